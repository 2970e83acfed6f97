// Stand-in for Minecraft's ClientInformation (host not available here): the settings a client reports (language, view distance).
package net.minecraft.server.level;

public record ClientInformation(String language, int viewDistance) {
    public static ClientInformation createDefault() {
        return new ClientInformation("en_us", 2);
    }
}
