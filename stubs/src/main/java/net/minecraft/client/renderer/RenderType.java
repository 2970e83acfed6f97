// Stand-in for Minecraft's RenderType (host not available here): a named render state; nothing is drawn.
package net.minecraft.client.renderer;

public class RenderType {
    private static final RenderType LIGHTNING = new RenderType("lightning");

    private final String name;

    protected RenderType(String name) {
        this.name = name;
    }

    public static RenderType lightning() {
        return LIGHTNING;
    }

    @Override
    public String toString() {
        return name;
    }
}
