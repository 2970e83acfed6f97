package com.calrebex.elite;

import com.mojang.serialization.Codec;
import com.calrebex.Config;
import com.calrebex.progress.Progression;

import java.util.function.Supplier;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Gives monsters a level keyed to the nearest player's progress. The level
 * scales health and damage.
 */
public final class MonsterLevels {

    /** How far out a player still gets to set a monster's level. */
    private static final double PLAYER_RANGE = 128.0;

    /**
     * This id differs from the elite boost's, so both modifiers can sit on the same attribute.
     */
    private static final ResourceLocation LEVEL_BOOST =
            ResourceLocation.fromNamespaceAndPath("calrebex", "monster_level");

    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "calrebex");

    /** Saved with the mob and synced to the client. */
    public static final Supplier<AttachmentType<Integer>> LEVEL = ATTACHMENTS.register(
            "monster_level",
            () -> AttachmentType.builder(() -> 0)
                    .serialize(Codec.INT)
                    .sync(ByteBufCodecs.VAR_INT)
                    .build());

    private MonsterLevels() {}

    public static void register(IEventBus modEventBus) {
        // The attachment type only exists once this deferred register is attached to the mod bus.
        ATTACHMENTS.register(modEventBus);
    }

    /** The mob's level, or zero when levels are switched off. */
    public static int get(Entity entity) {
        return entity.getData(LEVEL);
    }

    /**
     * Rolls a level for a fresh spawn. Elites and bosses are handed a
     * {@code bonus} on top of the roll.
     */
    static int roll(Monster monster, int bonus) {
        Player player = monster.level().getNearestPlayer(monster, PLAYER_RANGE);
        // With no player within range, the base level is 1.
        int base = player instanceof ServerPlayer serverPlayer
                ? Progression.monsterLevel(serverPlayer)
                : 1;

        int spread = Config.MONSTER_LEVEL_SPREAD.get();
        // The result is uniform over base ± spread. Base 5 with spread 2 gives 3 to 7, and spread
        // 0 always gives base. Spread must not be negative.
        int rolled = base + monster.getRandom().nextInt(spread * 2 + 1) - spread;
        // The floor applies after the bonus. Base 1, offset -2 and bonus 1 gives 0, which is
        // raised to 1.
        return Math.max(1, rolled + bonus);
    }

    /** Applies a level outright. */
    public static void apply(Monster monster, int level) {
        monster.setData(LEVEL, level);

        // Level 1 adds nothing. Level 5 at 0.1 per level adds 40% of base, turning 20 into 28.
        int strength = level - 1;
        boost(monster.getAttribute(Attributes.MAX_HEALTH),
                strength * Config.HEALTH_PER_LEVEL.get());
        boost(monster.getAttribute(Attributes.ATTACK_DAMAGE),
                strength * Config.DAMAGE_PER_LEVEL.get());

        monster.setHealth(monster.getMaxHealth());
    }

    private static void boost(AttributeInstance attribute, double amount) {
        // Negated so NaN is rejected too, and levels of 1 or below add no modifier.
        if (attribute == null || !(amount > 0)) {
            return;
        }
        attribute.addPermanentModifier(new AttributeModifier(
                LEVEL_BOOST, amount, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
    }
}
