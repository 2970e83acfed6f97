package com.calrebex.elite;

import com.calrebex.Config;
import com.calrebex.Text;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Turns ordinary hostile mobs into elites: empowered, affixed, dramatically
 * tougher. Chance rolls happen when the mob first joins the level.
 */
public final class Elites {

    private static final String ELITE_TAG = "calrebex_elite";
    /** Set once the mob has been rolled, so each mob is rolled exactly once. */
    private static final String CHECKED_TAG = "calrebex_elite_checked";
    private static final ResourceLocation ELITE_BOOST =
            ResourceLocation.fromNamespaceAndPath("calrebex", "elite_boost");

    private Elites() {}

    public static void register(IEventBus modEventBus) {
        NeoForge.EVENT_BUS.addListener(Elites::onJoinLevel);
        NeoForge.EVENT_BUS.addListener(Elites::onDamagePost);
        NeoForge.EVENT_BUS.addListener(Elites::onEntityTick);
        Bosses.register();
        WorldBoss.register();
        ElitePacks.register();
    }

    public static boolean isElite(Entity entity) {
        return entity.getPersistentData().getBoolean(ELITE_TAG);
    }

    /** Rolls once per spawned mob for either an elite modifier set or a boss. */
    private static void onJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) {
            return;
        }
        if (!(event.getEntity() instanceof Monster monster)) {
            return;
        }
        // The join event also fires when a saved mob is loaded again, so this persisted flag is
        // what stops a second roll.
        if (monster.getPersistentData().getBoolean(CHECKED_TAG)) {
            return;
        }
        // The flag is set before anything else, so mobs that roll nothing are never rolled again
        // either.
        markChecked(monster);

        // A single roll decides both, so boss and elite are mutually exclusive.
        float roll = monster.getRandom().nextFloat();
        // Bosses claim the bottom of the roll first. A mob that cannot be a boss can still become
        // an elite from the same roll. With BOSS_CHANCE 0.01 and ELITE_CHANCE 0.1, a boss-eligible
        // mob is an elite only for rolls in [0.01, 0.1).
        boolean isBoss = roll < Config.BOSS_CHANCE.get() && Bosses.canBeBoss(monster);
        boolean isElite = !isBoss && roll < Config.ELITE_CHANCE.get();

        if (Config.MONSTER_LEVELS.get()) {
            int bonus = isBoss ? 2 : isElite ? 1 : 0;
            // Level modifiers multiply the base value and the elite boost multiplies the total.
            // Base health 20 at level 3 with 0.1 per level gives 24, and ELITE_HEALTH 2.0 then
            // gives 48.
            MonsterLevels.apply(monster, MonsterLevels.roll(monster, bonus));
        }

        if (isBoss) {
            Bosses.makeBoss(monster);
        } else if (isElite) {
            int affixes = monster.getRandom().nextFloat() < Config.SECOND_MODIFIER_CHANCE.get() ? 2 : 1;
            makeElite(monster, affixes);
            // Let the rolled elite lead a pack.
            ElitePacks.makeLeader(monster);
        }
    }

    /** Prevents this mob from ever rolling for elite status. */
    public static void markChecked(Entity entity) {
        entity.getPersistentData().putBoolean(CHECKED_TAG, true);
    }

    /** Forces elite status onto a mob with the given number of modifiers. */
    public static List<EliteModifier> makeElite(Monster monster, int modifierCount) {
        return makeElite(monster, modifierCount, List.of());
    }

    /**
     * Forces elite status, rolling modifiers that avoid everything in {@code exclude}.
     */
    static List<EliteModifier> makeElite(Monster monster, int modifierCount, List<EliteModifier> exclude) {
        monster.getPersistentData().putBoolean(ELITE_TAG, true);
        // The config holds a plain multiplier, but ADD_MULTIPLIED_TOTAL scales by one plus the
        // amount. So 3.0 becomes 2.0 and triples the stat, while values below 1 shrink it.
        boost(monster.getAttribute(Attributes.MAX_HEALTH), Config.ELITE_HEALTH.get() - 1.0);
        boost(monster.getAttribute(Attributes.ATTACK_DAMAGE), Config.ELITE_DAMAGE.get() - 1.0);

        // This is a mutable copy so rolled and excluded modifiers can be removed.
        List<EliteModifier> available = new ArrayList<>(List.of(EliteModifier.values()));
        available.removeAll(exclude);

        List<EliteModifier> rolled = new ArrayList<>();
        MutableComponent name = Component.empty();
        // The loop stops early once exclusions run out, so fewer than modifierCount modifiers, or
        // none, may be returned.
        for (int i = 0; i < modifierCount && !available.isEmpty(); i++) {
            // Removing the pick means no modifier is rolled twice.
            EliteModifier modifier = available.remove(monster.getRandom().nextInt(available.size()));
            modifier.apply(monster);
            rolled.add(modifier);
            name.append(modifier.displayName().append(" ").withStyle(modifier.color));
        }
        name.append(Text.tr("elite.name", monster.getType().getDescription())
                .withStyle(ChatFormatting.GOLD));

        // This raises current health to the boosted maximum, so the elite does not start out
        // wounded.
        monster.setHealth(monster.getMaxHealth());
        monster.setCustomName(name);
        monster.setCustomNameVisible(true);
        // Indefinite glow marks the elite from a distance.
        monster.addEffect(new MobEffectInstance(MobEffects.GLOWING, -1, 0, false, false));
        return rolled;
    }

    /** Both regular elites and pack members carry modifiers worth honouring. */
    private static boolean hasModifiers(Entity entity) {
        return isElite(entity) || ElitePacks.isMember(entity);
    }

    /** Elite modifiers that profit from a hit once that hit has actually landed. */
    private static void onDamagePost(LivingDamageEvent.Post event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        // getEntity is the causing entity, so projectile hits from a modified monster count too.
        if (!(event.getSource().getEntity() instanceof Monster elite) || !hasModifiers(elite)) {
            return;
        }
        // Hits reduced to nothing give no fire, slow or healing.
        if (event.getNewDamage() <= 0) {
            return;
        }
        LivingEntity target = event.getEntity();
        if (EliteModifier.BURNING.isOn(elite)) {
            target.igniteForSeconds(4F);
        }
        if (EliteModifier.FROST.isOn(elite)) {
            // 60 ticks is three seconds, and amplifier 1 is Slowness II.
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1));
        }
        if (EliteModifier.VAMPIRIC.isOn(elite)) {
            // This heals by the damage that actually landed.
            elite.heal(event.getNewDamage());
        }
    }

    private static void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof Monster monster)
                || !(monster.level() instanceof ServerLevel level)) {
            return;
        }
        // This work runs four times a second at 20 ticks per second.
        if (monster.tickCount % 5 != 0 || !hasModifiers(monster)) {
            return;
        }
        if (EliteModifier.BURNING.isOn(monster)) {
            aura(level, monster, ParticleTypes.FLAME);
        }
        if (EliteModifier.FROST.isOn(monster)) {
            aura(level, monster, ParticleTypes.SNOWFLAKE);
        }
        // The check passes once a second with a one-in-three chance, so a distant target draws a
        // blink about every three seconds.
        if (EliteModifier.TELEPORTING.isOn(monster) && monster.tickCount % 20 == 0
                && monster.getRandom().nextInt(3) == 0) {
            LivingEntity target = monster.getTarget();
            if (target != null && target.isAlive()
                    && monster.distanceTo(target) > TELEPORT_DISTANCE) {
                teleportTo(level, monster, target);
            }
        }
    }

    /** Distance to the target beyond which a teleporting elite blinks to it. */
    private static final double TELEPORT_DISTANCE = 6.0;

    /**
     * Blinks next to the target rather than to a random spot.
     */
    private static void teleportTo(ServerLevel level, Monster monster, LivingEntity target) {
        // The start point is kept for the departure particles, since the teleport moves the mob.
        double fromX = monster.getX();
        double fromY = monster.getY();
        double fromZ = monster.getZ();

        // Try a few positions around the target so it lands close enough
        // to attack quickly, but not right on top of the player.
        for (int attempt = 0; attempt < 8; attempt++) {
            double angle = monster.getRandom().nextDouble() * Math.PI * 2;
            // Each candidate lies on a ring 2 to 4 blocks from the target.
            double distance = 2 + monster.getRandom().nextDouble() * 2;
            double x = target.getX() + Math.cos(angle) * distance;
            double z = target.getZ() + Math.sin(angle) * distance;
            // Keep the target's height; the vanilla teleport searches downward
            // for ground to land on.
            if (monster.randomTeleport(x, target.getY(), z, false)) {
                level.sendParticles(ParticleTypes.PORTAL, fromX, fromY + 1.0, fromZ,
                        30, 0.4, 0.8, 0.4, 0.2);
                level.sendParticles(ParticleTypes.PORTAL, monster.getX(), monster.getY() + 1.0, monster.getZ(),
                        30, 0.4, 0.8, 0.4, 0.2);
                level.playSound(null, monster.blockPosition(),
                        SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 1.0F, 1.0F);
                // The first landing ends the search. If all eight attempts fail, the mob stays put
                // with no effects.
                return;
            }
        }
    }

    private static void aura(ServerLevel level, Monster monster, ParticleOptions particle) {
        level.sendParticles(particle,
                monster.getX(), monster.getY() + monster.getBbHeight() / 2, monster.getZ(),
                2, monster.getBbWidth() / 2, monster.getBbHeight() / 3, monster.getBbWidth() / 2, 0.01);
    }

    private static void boost(AttributeInstance attribute, double amount) {
        // Mobs lacking the attribute, such as those with no attack damage, are skipped.
        if (attribute != null) {
            attribute.addPermanentModifier(new AttributeModifier(
                    ELITE_BOOST, amount, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }
}
