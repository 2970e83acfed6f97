// Stand-in for Minecraft's ParticleOptions (host not available here): what a particle call carries (particles are no-ops).
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
