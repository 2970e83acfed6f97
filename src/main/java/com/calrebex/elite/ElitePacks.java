/*
 * Builds packs around elite leaders and settles their fights. makeLeader stores the leader's UUID
 * as the pack id, with a pending flag. On the leader's next server tick, same-type members spawn
 * with that id, the leader's monster level, its non-aura prefixes, and boosted health and damage.
 * A static map counts living pack monsters per id. Deaths and discards lower it, the kill that
 * empties it flags the victim, and the drop hook rewards the killing player. Shielding and healing
 * leaders pulse auras on tick, a leader's death enrages survivors, and a game-master command
 * spawns a test zombie leader.
 */
package com.calrebex.elite;

import com.calrebex.Config;
import com.calrebex.Text;
import com.calrebex.loot.Loot;
import com.calrebex.loot.LootFilter;
import com.calrebex.loot.Rarity;
import com.calrebex.progress.Progression;
import com.calrebex.smithy.Smithy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Elites call their pack: more monsters of the leader's kind spawn around it and carry the
 * leader's combat prefixes. Shielding and healing leaders keep those prefixes to themselves and
 * pulse a defensive or restorative aura over their pack. When a whole pack dies, the last one
 * killed drops gear and Forge Essence.
 */
public final class ElitePacks {
    /**
     * Holds the pack id, the leader's UUID string, on leader and members alike; an empty value
     * means the monster is in no pack.
     */
    private static final String PACK_TAG = "calrebex_pack";
    private static final String MEMBER_TAG = "calrebex_pack_member";
    /**
     * Set by makeLeader and removed on the first tick, so spawnPack runs once per leader.
     */
    private static final String PENDING_TAG = "calrebex_pack_pending";
    /**
     * Set by countDown on the killed monster that empties its pack's count; onDrops reads it,
     * relying on the death event firing before the drops event.
     */
    private static final String LAST_TAG = "calrebex_pack_last";
    /**
     * One id for both member boosts; they go on different attributes so they don't clash.
     */
    private static final ResourceLocation MEMBER_BOOST = ResourceLocation.fromNamespaceAndPath("calrebex", "pack_member_boost");
    /**
     * Fixed id, so boost leaves an already enraged member unchanged instead of stacking.
     */
    private static final ResourceLocation ENRAGED = ResourceLocation.fromNamespaceAndPath("calrebex", "pack_enraged");

    // group tuning
    private static final double MEMBER_HEALTH = 1.8;
    /**
     * makeMember adds these minus one as total multipliers: a 20 HP member gets 20 × 1.8 = 36 HP,
     * and 3 damage becomes 3.45.
     */
    private static final double MEMBER_DAMAGE = 1.15;
    /**
     * Blocks added on each side of a monster's bounding box when auras and enraging look for
     * pack-mates.
     */
    private static final double PACK_RANGE = 16;

    // aura tuning
    private static final int SHIELD_INTERVAL = 160;   // ticks between shield pulses
    private static final int SHIELD_TIME = 60;        // ticks of resistance per pulse
    private static final int HEAL_INTERVAL = 120;     // ticks between healing pulses
    private static final float HEAL_SHARE = 0.10f;    // share of max HP restored per pulse

    /** Chance that a pack member drops its own loot. */
    private static final double MEMBER_LOOT_CHANCE = 0.4;
    /**
     * Pack id to the number of pack monsters still counted, leader included. It lives only in
     * memory, so packs from before a restart have no entry and onDrops falls back to a range
     * search.
     */
    private static final Map<String, Integer> ALIVE = new HashMap<>();
    /** Search range for leftover members of a pack whose count isn't tracked. */
    private static final double UNTRACKED_RANGE = 48;

    private ElitePacks() {
    }

    /**
     * Hooks the handlers onto the NeoForge bus. Emptying ALIVE on server stop keeps counts from
     * one world out of the next one loaded in the same process.
     */
    static void register() {
        NeoForge.EVENT_BUS.addListener(ElitePacks::onEntityTick);
        NeoForge.EVENT_BUS.addListener(ElitePacks::onDeath);
        NeoForge.EVENT_BUS.addListener(ElitePacks::onDrops);
        NeoForge.EVENT_BUS.addListener(ElitePacks::onLeaveLevel);
        NeoForge.EVENT_BUS.addListener((ServerStoppingEvent event) -> ALIVE.clear());
        NeoForge.EVENT_BUS.addListener(ElitePacks::registerCommands);
    }

    private static void registerCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("calrebex").then(Commands.literal("pack")
            .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
            .executes(context -> {
                ServerPlayer player = context.getSource().getPlayerOrException();
                ServerLevel level = player.serverLevel();
                Monster leader = EntityType.ZOMBIE.create(level);
                if (leader == null) {
                    return 0;
                }
                // five blocks ahead in the look direction, facing the player
                Vec3 flat = player.getLookAngle().multiply(1, 0, 1);
                // Looking straight up or down flattens the look vector to near zero, which can't
                // be normalized, so a fixed five-block +X offset is used instead.
                Vec3 spot = player.position().add(flat.lengthSqr() < 0.01 ? new Vec3(5, 0, 0) : flat.normalize().scale(5));
                // Adding 180 to the player's yaw turns the zombie to face the player.
                leader.moveTo(spot.x, player.getY(), spot.z, player.getYRot() + 180, 0);
                leader.finalizeSpawn(level, level.getCurrentDifficultyAt(leader.blockPosition()), MobSpawnType.COMMAND, null);
                Elites.markChecked(leader);
                if (Config.MONSTER_LEVELS.get()) {
                    MonsterLevels.apply(leader, Progression.monsterLevel(player));
                }
                Elites.makeElite(leader, 2);
                // Marked before addFreshEntity, so the pending flag is already set on the zombie's
                // first tick.
                makeLeader(leader);
                level.addFreshEntity(leader);
                return 1;
            })));
    }

    /**
     * Mark {@code leader} as the head of a new pack; the pack spawns around it on its next tick.
     */
    static void makeLeader(Monster leader) {
        // Using the leader's own UUID gives each pack a distinct id.
        leader.getPersistentData().putString(PACK_TAG, leader.getStringUUID());
        leader.getPersistentData().putBoolean(PENDING_TAG, true);
    }

    public static boolean isMember(Entity entity) {
        return entity.getPersistentData().getBoolean(MEMBER_TAG);
    }

    public static double memberLootChance() {
        return MEMBER_LOOT_CHANCE;
    }

    private static String pack(Entity entity) {
        return entity.getPersistentData().getString(PACK_TAG);
    }

    /**
     * Lists other living monsters with near's pack id inside its box grown by range. A packless
     * monster gets an empty list, because otherwise every other packless monster would match the
     * empty id.
     */
    private static List<Monster> rest(ServerLevel level, Monster near, double range) {
        String pack = pack(near);
        if (pack.isEmpty()) {
            return List.of();
        }
        return level.getEntitiesOfClass(Monster.class, near.getBoundingBox().inflate(range),
            other -> other != near && other.isAlive() && pack.equals(pack(other)));
    }

    // ticker

    private static void onEntityTick(EntityTickEvent.Post event) {
        // only pack monsters and elites
        if (!(event.getEntity() instanceof Monster monster) || !(monster.level() instanceof ServerLevel level)
            || pack(monster).isEmpty() && !Elites.isElite(monster)) {
            // Skips non-monsters, client ticks, and monsters with neither a pack id nor elite
            // status; && binds before ||, so both of those last two must hold.
            return;
        }
        // newly marked leader: call in the pack
        if (monster.getPersistentData().getBoolean(PENDING_TAG)) {
            // Removed before spawning, so a spawn that places nobody isn't retried every tick.
            monster.getPersistentData().remove(PENDING_TAG);
            spawnPack(level, monster);
        }
        // defensive and restorative prefixes center a pack aura on their own leader.
        if (isMember(monster) || !monster.isAlive()) {
            // Members and dead monsters never pulse; a leader or a solo elite can.
            return;
        }
        // The modulo fires once every 160 ticks of the monster's life. A solo SHIELDING elite
        // still shields itself, because rest returns nothing without a pack id.
        if (EliteModifier.SHIELDING.isOn(monster) && monster.tickCount % SHIELD_INTERVAL == 0) {
            shield(level, monster);
        }
        if (EliteModifier.HEALING.isOn(monster) && monster.tickCount % HEAL_INTERVAL == 0) {
            heal(level, monster);
        }
    }

    private static void spawnPack(ServerLevel level, Monster leader) {
        RandomSource random = leader.getRandom();
        int max = Config.PACK_MAX_SIZE.get();
        // Clamping min to max keeps the nextInt bound at least 1. With min 2 and max 4, the size
        // is 2 + nextInt(3), so 2 to 4.
        int min = Math.min(Config.PACK_MIN_SIZE.get(), max);
        int size = min + random.nextInt(max - min + 1);

        List<EliteModifier> modifiers = new ArrayList<>();
        // Gathers the leader's prefixes, leaving out the two aura ones, for makeMember to apply to
        // every member.
        for (EliteModifier modifier : EliteModifier.values()) {
            // the aura prefixes stay with the leader
            if (modifier.isOn(leader) && modifier != EliteModifier.SHIELDING && modifier != EliteModifier.HEALING) {
                modifiers.add(modifier);
            }
        }

        int spawned = 0;
        for (int i = 0; i < size; i++) {
            if (!(leader.getType().create(level) instanceof Monster member)) {
                // A type that doesn't create a Monster ends all spawning. A blocked spot only
                // skips that one attempt, so fewer than size members can appear.
                break;
            }
            // Offsets fall uniformly within ±2.5 blocks on x and z, at the leader's height.
            double x = leader.getX() + (random.nextDouble() - 0.5) * 5;
            double z = leader.getZ() + (random.nextDouble() - 0.5) * 5;
            member.moveTo(x, leader.getY(), z, random.nextFloat() * 360, 0);
            if (!level.noCollision(member)) {
                continue;
            }
            member.finalizeSpawn(level, level.getCurrentDifficultyAt(member.blockPosition()), MobSpawnType.MOB_SUMMONED, null);
            Elites.markChecked(member);
            int leaderLevel = MonsterLevels.get(leader);
            // Members copy the leader's monster level only when it is above zero.
            if (leaderLevel > 0) {
                MonsterLevels.apply(member, leaderLevel);
            }
            makeMember(member, leader, modifiers);
            // Members join whatever the leader targets, possibly nothing.
            member.setTarget(leader.getTarget());
            level.addFreshEntity(member);
            level.sendParticles(ParticleTypes.POOF, x, leader.getY() + 0.5, z, 8, 0.3, 0.3, 0.3, 0.02);
            spawned++;
        }

        if (spawned == 0) {
            // nothing fits around the leader: stay solo instead of claiming a pack that doesn't exist
            leader.getPersistentData().remove(PACK_TAG);
        } else {
            // The count uses spawned rather than size, since blocked attempts add no monster, plus
            // one for the leader; three members give 4.
            ALIVE.put(pack(leader), spawned + 1);
        }
    }

    /** Every death or despawn counts a pack member down; zero means the fight is over. */
    private static void countDown(Monster monster, boolean killed) {
        String pack = pack(monster);
        Integer alive = ALIVE.get(pack);
        // Packs with no entry are ignored, whether never counted or lost to a restart.
        if (alive == null) {
            return;
        }
        if (alive > 1) {
            ALIVE.put(pack, alive - 1);
        } else {
            // The removal that empties the count ends the pack. Only a kill flags it as last, so a
            // pack that ends by despawn pays no reward.
            ALIVE.remove(pack);
            if (killed) {
                monster.getPersistentData().putBoolean(LAST_TAG, true);
            }
        }
    }

    private static void onLeaveLevel(EntityLeaveLevelEvent event) {
        if (event.getLevel().isClientSide()
            || !(event.getEntity() instanceof Monster monster) || pack(monster).isEmpty()) {
            return;
        }
        // only discarded monsters count; chunk unloads and deaths don't
        if (monster.getRemovalReason() == Entity.RemovalReason.DISCARDED) {
            // Dead monsters leave with KILLED, so checking DISCARDED alone keeps a death from
            // counting twice after onDeath.
            countDown(monster, false);
        }
    }

    // ability

    private static void makeMember(Monster member, Monster leader, List<EliteModifier> modifiers) {
        // Members share the leader's pack id, which ties them to the same ALIVE entry.
        member.getPersistentData().putString(PACK_TAG, pack(leader));
        member.getPersistentData().putBoolean(MEMBER_TAG, true);

        // The fixed id means a repeat boost on the same monster does nothing.
        boost(member.getAttribute(Attributes.MAX_HEALTH), MEMBER_BOOST, MEMBER_HEALTH - 1);
        boost(member.getAttribute(Attributes.ATTACK_DAMAGE), MEMBER_BOOST, MEMBER_DAMAGE - 1);

        // members carry the leader's combat prefixes
        MutableComponent name = Component.empty();
        for (EliteModifier modifier : modifiers) {
            modifier.apply(member);
            // Each prefix gets its own color and a trailing space before the next, and the type
            // name follows in blue.
            name.append(modifier.displayName().append(" ").withStyle(modifier.color));
        }
        name.append(member.getType().getDescription().copy().withStyle(ChatFormatting.BLUE));
        // Refills health after the max-health boost; otherwise the member would spawn below its
        // new maximum.
        member.setHealth(member.getMaxHealth());
        member.setCustomName(name);
        member.setCustomNameVisible(true);
    }

    /** Pack aura: resistance pulse over all pack members still nearby. */
    private static void shield(ServerLevel level, Monster leader) {
        // Copied because rest can return the immutable List.of(), which couldn't take the leader.
        List<Monster> pack = new ArrayList<>(rest(level, leader, PACK_RANGE));
        pack.add(leader);
        for (Monster member : pack) {
            // Amplifier 1 is Resistance II. It lasts 60 ticks, shorter than the 160-tick interval,
            // so protection lapses between pulses.
            member.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, SHIELD_TIME, 1));
            for (int i = 0; i < 12; i++) {
                // Twelve particles evenly spaced on a 0.8-block ring at half the monster's height.
                double angle = 2 * Math.PI * i / 12;
                level.sendParticles(ParticleTypes.ENCHANTED_HIT, member.getX() + Math.cos(angle) * 0.8, member.getY() + member.getBbHeight() / 2f, member.getZ() + Math.sin(angle) * 0.8, 1, 0, 0.1, 0, 0);
            }
        }
        level.playSound(null, leader.blockPosition(), SoundEvents.ARMOR_EQUIP_NETHERITE.value(), SoundSource.HOSTILE, 1.0f, 0.7f);
    }

    /** Pack aura: the leader restores a fraction of the max HP of all members still nearby. */
    private static void heal(ServerLevel level, Monster leader) {
        List<Monster> pack = new ArrayList<>(rest(level, leader, PACK_RANGE));
        pack.add(leader);
        for (Monster member : pack) {
            if (member.getHealth() < member.getMaxHealth()) {
                // A 36 HP member regains 3.6 HP per pulse. Full-health monsters are skipped, so
                // they show no hearts.
                member.heal(member.getMaxHealth() * HEAL_SHARE);
                level.sendParticles(ParticleTypes.HEART, member.getX(), member.getY() + member.getBbHeight() + 0.3, member.getZ(), 3, 0.3, 0.2, 0.3, 0);
            }
        }
        level.playSound(null, leader.blockPosition(), SoundEvents.ILLUSIONER_CAST_SPELL, SoundSource.HOSTILE, 1.0f, 1.2f);
    }

    // hooks

    private static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Monster leader) || !(leader.level() instanceof ServerLevel level)
            || pack(leader).isEmpty()) {
            return;
        }
        // Counted before the member check, so member and leader deaths both shrink the pack.
        countDown(leader, true);
        if (isMember(leader)) {
            return; // a fallen member just shrinks the group
        }
        List<Monster> rest = rest(level, leader, PACK_RANGE);
        if (rest.isEmpty()) {
            // No survivors within range means no roar and no message.
            return;
        }
        for (Monster member : rest) {
            // Survivors gain 30% damage and 25% speed as total multipliers; the ENRAGED id keeps
            // repeat calls from stacking.
            boost(member.getAttribute(Attributes.ATTACK_DAMAGE), ENRAGED, 0.30);
            boost(member.getAttribute(Attributes.MOVEMENT_SPEED), ENRAGED, 0.25);
            level.sendParticles(ParticleTypes.ANGRY_VILLAGER, member.getX(), member.getY() + member.getBbHeight() + 0.3, member.getZ(), 4, 0.3, 0.2, 0.3, 0);
        }
        level.playSound(null, leader.blockPosition(), SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 1.0f, 1.3f);
        // Every player within 32 blocks of the fallen leader sees the action-bar warning.
        for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class, leader.getBoundingBox().inflate(32))) {
            player.displayClientMessage(Text.tr("pack.leader_fallen").withStyle(ChatFormatting.RED), true);
        }
    }

    private static void onDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof Monster monster) || !(monster.level() instanceof ServerLevel level)
            || pack(monster).isEmpty()) {
            return;
        }
        // only a player's kill earns the spoils
        if (!(monster.getKillCredit() instanceof ServerPlayer player)) {
            // Without a player credited for the kill there is no pack reward.
            return;
        }
        // A monster is last if countDown flagged it. It is also last if ALIVE has no entry for its
        // pack and no living pack-mate is within 48 blocks. A pack still counted above zero never
        // qualifies here.
        boolean last = monster.getPersistentData().getBoolean(LAST_TAG)
            || !ALIVE.containsKey(pack(monster)) && rest(level, monster, UNTRACKED_RANGE).isEmpty();
        if (!last) {
            return;
        }
        RandomSource random = monster.getRandom();
        // Monsters with no monster level still give item level 1.
        int itemLevel = Math.max(1, MonsterLevels.get(monster));
        // the defeated pack drops at least a rare gear piece
        Rarity rarity = Rarity.roll(random, Rarity.RARE);
        // Base essence is 5 to 10.
        int essence = 5 + random.nextInt(6);

        List<ItemStack> bonus = new ArrayList<>();
        // a rarity hidden by the loot filter turns into extra essence instead
        if (LootFilter.hides(player, rarity)) {
            essence += Smithy.salvageValue(rarity);
        } else {
            bonus.add(Loot.create(random, rarity, itemLevel, Progression.playerClass(player)));
        }
        // Essence always drops, raised by the salvage value when the gear roll was filtered out.
        bonus.add(new ItemStack(Smithy.ESSENCE.get(), essence));

        for (ItemStack stack : bonus) {
            // Added to the event's drop list, so the bonus lands where the monster died along with
            // its ordinary drops.
            event.getDrops().add(new ItemEntity(
                level, monster.getX(), monster.getY(), monster.getZ(), stack));
        }
        player.displayClientMessage(
            Text.tr("pack.defeated").withStyle(ChatFormatting.GOLD), true);
        level.playSound(null, monster.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.8f, 1.4f);
        level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, monster.getX(), monster.getY() + 1, monster.getZ(), 30, 0.4, 0.6, 0.4, 0.3);
    }

    /**
     * ADD_MULTIPLIED_TOTAL multiplies the final value by 1 + amount. Skipped for a missing
     * attribute or an id already present, so repeated calls never stack.
     */
    private static void boost(AttributeInstance attribute, ResourceLocation id, double amount) {
        if (attribute != null && !attribute.hasModifier(id)) {
            attribute.addPermanentModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }
}
