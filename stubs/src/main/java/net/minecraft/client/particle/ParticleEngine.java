// Stand-in for Minecraft's ParticleEngine (host not available here): the client's live particles, added through the client level and aged out each client tick; nothing is drawn.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;

public class ParticleEngine {
    /** Ticks a particle lives (the host's particles live a few ticks up to a few seconds). */
    private static final int LIFETIME = 20;

    /** Stand-in: one live particle, its options, where it was made and its age in ticks. */
    public static final class Live {
        public final ParticleOptions options;
        public final double x, y, z;
        int age;

        Live(ParticleOptions options, double x, double y, double z) {
            this.options = options;
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    private final List<Live> particles = new ArrayList<>();

    /** A particle made by the level (addParticle). */
    public void createParticle(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed,
            double zSpeed) {
        particles.add(new Live(options, x, y, z));
    }

    /** Ages every particle by one tick and removes the expired ones. */
    public void tick() {
        for (Iterator<Live> it = particles.iterator(); it.hasNext(); ) {
            if (++it.next().age >= LIFETIME) it.remove();
        }
    }

    /** Stand-in: the live particles, oldest first. */
    public List<Live> particles() {
        return List.copyOf(particles);
    }

    /** Leaving a level clears the particles. */
    public void clearParticles() {
        particles.clear();
    }
}
