package com.calrebex.loot;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.joml.Vector3f;

/**
 * Draws a beam of dust particles in the rarity's colour above dropped items
 * of rare or better rarity; mythic items also get circling end-rod sparks.
 */
public final class LootBeams {
    private LootBeams() {
    }

    public static void onEntityTick(EntityTickEvent.Post event) {
        // Runs only on the client, and only every third tick, which thins out the particles.
        if (!(event.getEntity() instanceof ItemEntity item)
            || !item.level().isClientSide() || item.tickCount % 3 != 0) {
            return;
        }
        Rarity rarity = Loot.getRarity(item.getItem());
        // Relies on ordinal order: anything below RARE, or with no rarity, gets no beam.
        if (rarity == null || rarity.ordinal() < Rarity.RARE.ordinal()) {
            return;
        }
        int rgb = rarity.beamColor;
        // Splits a 0xRRGGBB colour into 0 to 1 floats for the dust.
        DustParticleOptions column = new DustParticleOptions(new Vector3f(
            ((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f), 1.2f);

        // Mythic beams are tallest, legendary and up taller than rare.
        int height = rarity == Rarity.MYTHIC ? 20 : rarity.ordinal() >= Rarity.LEGENDARY.ordinal() ? 12 : 6;
        // Particles are 0.4 blocks apart, starting 0.3 above the item. A mythic beam of 20
        // particles reaches 0.3 + 19 * 0.4 = 7.9 blocks.
        for (int i = 0; i < height; i++) {
            item.level().addParticle(column, item.getX(), item.getY() + 0.3 + i * 0.4, item.getZ(), 0, 0, 0);
        }
        if (rarity == Rarity.MYTHIC) {
            // Two sparks sit PI apart on a circle of radius 0.5 and turn 0.3 radians per tick.
            // They rise and restart every 30 ticks, up to 0.3 + 29 * 0.25 = 7.55 blocks.
            double angle = item.tickCount * 0.3;
            for (int i = 0; i < 2; i++) {
                double a = angle + i * Math.PI;
                item.level().addParticle(ParticleTypes.END_ROD,
                    item.getX() + Math.cos(a) * 0.5, item.getY() + 0.3 + (item.tickCount % 30) * 0.25,
                    item.getZ() + Math.sin(a) * 0.5, 0, 0, 0);
            }
        }
    }
}
