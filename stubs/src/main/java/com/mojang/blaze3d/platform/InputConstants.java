// Stand-in for Minecraft's InputConstants (host not available here): GLFW key codes, key identities and which keys are held.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.chat.Component;

public class InputConstants {
    public static final int KEY_SPACE = 32;
    public static final int KEY_0 = 48, KEY_1 = 49, KEY_2 = 50, KEY_3 = 51, KEY_4 = 52, KEY_5 = 53, KEY_6 = 54,
            KEY_7 = 55, KEY_8 = 56, KEY_9 = 57;
    public static final int KEY_A = 65, KEY_B = 66, KEY_C = 67, KEY_D = 68, KEY_E = 69, KEY_F = 70, KEY_G = 71,
            KEY_H = 72, KEY_I = 73, KEY_J = 74, KEY_K = 75, KEY_L = 76, KEY_M = 77, KEY_N = 78, KEY_O = 79,
            KEY_P = 80, KEY_Q = 81, KEY_R = 82, KEY_S = 83, KEY_T = 84, KEY_U = 85, KEY_V = 86, KEY_W = 87,
            KEY_X = 88, KEY_Y = 89, KEY_Z = 90;
    public static final int KEY_ESCAPE = 256, KEY_RETURN = 257, KEY_TAB = 258, KEY_BACKSPACE = 259;
    public static final int KEY_LSHIFT = 340, KEY_LCONTROL = 341, KEY_LALT = 342, KEY_RSHIFT = 344,
            KEY_RCONTROL = 345, KEY_RALT = 346;
    public static final int MOUSE_BUTTON_LEFT = 0, MOUSE_BUTTON_RIGHT = 1, MOUSE_BUTTON_MIDDLE = 2;

    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    /** Keys and mouse buttons held right now (stand-in for GLFW's key state). */
    private static final Set<Integer> HELD = new HashSet<>();

    /**
     * Ignores the window and reads only the HELD set, whereas Minecraft asks GLFW for the key's
     * state in that window.
     */
    public static boolean isKeyDown(long window, int key) {
        return HELD.contains(key);
    }

    /** Stand-in: records a key as held or released, as the window's key callback would. */
    public static void setKeyDown(int key, boolean down) {
        if (down) HELD.add(key);
        else HELD.remove(key);
    }

    public static Key getKey(int keysym, int scancode) {
        return keysym == -1 ? Type.SCANCODE.getOrCreate(scancode) : Type.KEYSYM.getOrCreate(keysym);
    }

    public enum Type {
        KEYSYM("key.keyboard"), SCANCODE("scancode"), MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> keys = new HashMap<>();

        Type(String prefix) {
            this.prefix = prefix;
        }

        public Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, v -> new Key(keyName(this, v), this, v));
        }

        private static String keyName(Type type, int value) {
            if (value == -1) return "key.keyboard.unknown";
            if (type == MOUSE) return "key.mouse." + (value + 1);
            if (type == KEYSYM) {
                // Names only digits, letters and the keys below, whereas Minecraft's table also
                // names function, arrow and other keys, which here fall to the number form.
                if (value >= KEY_0 && value <= KEY_9 || value >= KEY_A && value <= KEY_Z)
                    return type.prefix + "." + Character.toString((char) value).toLowerCase(Locale.ROOT);
                switch (value) {
                    case KEY_SPACE: return "key.keyboard.space";
                    case KEY_ESCAPE: return "key.keyboard.escape";
                    case KEY_RETURN: return "key.keyboard.enter";
                    case KEY_TAB: return "key.keyboard.tab";
                    case KEY_LSHIFT: return "key.keyboard.left.shift";
                    case KEY_RSHIFT: return "key.keyboard.right.shift";
                    case KEY_LALT: return "key.keyboard.left.alt";
                    case KEY_RALT: return "key.keyboard.right.alt";
                    case KEY_LCONTROL: return "key.keyboard.left.control";
                    case KEY_RCONTROL: return "key.keyboard.right.control";
                    default: return type.prefix + "." + value;
                }
            }
            return "scancode." + value;
        }
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        private Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        /** Printable keys show their character, as GLFW's key name does; others their translation key. */
        public Component getDisplayName() {
            // Fixes the text by key code alone, whereas GLFW's key name follows the keyboard
            // layout and also covers punctuation keys.
            if (type == Type.KEYSYM && (value >= KEY_0 && value <= KEY_9 || value >= KEY_A && value <= KEY_Z))
                return Component.literal(Character.toString((char) value));
            return Component.translatable(name);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
