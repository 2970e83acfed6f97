// Stand-in for Minecraft's KeyMapping (host not available here): a named key binding with its held state and queued clicks.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;

public class KeyMapping implements Comparable<KeyMapping> {
    /** Every mapping ever made, by name, as the host keeps them. */
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final InputConstants.Key defaultKey;
    private final String category;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.key = type.getOrCreate(keyCode);
        this.defaultKey = this.key;
        this.category = category;
        ALL.put(name, this);
    }

    /** A press of the key: every mapping bound to it gets one click (and is held until released). */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : ALL.values()) if (mapping.key.equals(key)) mapping.clickCount++;
    }

    /** The key went down or up: every mapping bound to it follows. */
    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : ALL.values()) if (mapping.key.equals(key)) mapping.setDown(down);
    }

    public static void releaseAll() {
        for (KeyMapping mapping : ALL.values()) mapping.release();
    }

    /** Takes one queued click; false when none is left. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean isDown() {
        return isDown;
    }

    public void setDown(boolean down) {
        this.isDown = down;
    }

    private void release() {
        clickCount = 0;
        setDown(false);
    }

    public String getName() {
        return name;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public boolean isDefault() {
        return key.equals(defaultKey);
    }

    public boolean isUnbound() {
        return key.equals(InputConstants.UNKNOWN);
    }

    public boolean matches(int keysym, int scancode) {
        return keysym == InputConstants.UNKNOWN.getValue()
                ? key.getType() == InputConstants.Type.SCANCODE && key.getValue() == scancode
                : key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keysym;
    }

    public Component getTranslatedKeyMessage() {
        return key.getDisplayName();
    }

    @Override
    public int compareTo(KeyMapping other) {
        return category.equals(other.category) ? name.compareTo(other.name) : category.compareTo(other.category);
    }
}
