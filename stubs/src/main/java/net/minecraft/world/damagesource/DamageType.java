// Stand-in for Minecraft's DamageType (host not available here): the message id and food exhaustion of a kind of damage.
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
    public DamageType(String msgId) {
        this(msgId, 0.1F);
    }
}
