// Stand-in for Minecraft's SoundSource (host not available here): the sound categories.
package net.minecraft.sounds;

public enum SoundSource {
    RECORDS("record"),
    BLOCKS("block"),
    HOSTILE("hostile"),
    NEUTRAL("neutral"),
    PLAYERS("player");

    private final String name;

    SoundSource(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
