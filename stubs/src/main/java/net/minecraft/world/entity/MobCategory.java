// Stand-in for Minecraft's MobCategory (host not available here): the spawn category of an entity type.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER("monster"),
    CREATURE("creature"),
    MISC("misc");

    private final String name;

    MobCategory(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
