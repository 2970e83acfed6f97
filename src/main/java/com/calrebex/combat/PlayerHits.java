package com.calrebex.combat;

import com.calrebex.Config;
import com.calrebex.jewelry.Jewelry;
import com.calrebex.loot.ItemKind;
import com.calrebex.loot.ItemSet;
import com.calrebex.loot.LegendaryPower;
import com.calrebex.loot.Loot;
import com.calrebex.loot.SetBonuses;
import com.calrebex.progress.Paragon;
import com.calrebex.progress.PlayerClass;
import com.calrebex.progress.Progression;
import com.calrebex.progress.Upgrade;
import com.calrebex.smithy.Durability;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Applies the weapon/armor affixes whenever a player hits or is hit. */
public final class PlayerHits {

    /** Target of the last crushing blow; consumed by the next post event. */
    private static LivingEntity crushedTarget;
    /**
     * Caps are percentages.
     */
    private static final int MAX_LIFESTEAL = 30;
    private static final int MAX_CRUSHING = 50;
    private static final int MAX_THORNS = 100;
    private static final int MAX_ARROW_DAMAGE = 200;

    private PlayerHits() {
    }

    /**
     * The payload type must be registered on the mod bus before the damage listeners can send it.
     */
    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(DamageNumberPayload::register);
        NeoForge.EVENT_BUS.addListener(PlayerHits::onDamagePre);
        NeoForge.EVENT_BUS.addListener(PlayerHits::onDamagePost);
        LegendaryEffects.register();
        MythicEffects.register();
    }

    private static void onDamagePre(LivingDamageEvent.Pre event) {
        // Permanent upgrades reduce incoming damage.
        if (event.getEntity() instanceof ServerPlayer victim) {
            // The reductions multiply, and they apply to any damage a player takes, before the
            // attacker check. Example: Unyielding 5 and Toughness 50 → 0.85 × 0.9 = 0.765.
            event.setNewDamage(event.getNewDamage()
                    * (1.0F - 0.03F * Progression.rank(victim, Upgrade.UNYIELDING))
                    * (1.0F - 0.002F * Progression.rank(victim, Paragon.TOUGHNESS)));
        }
        // Only direct melee or arrow hits by a player get affix effects.
        ServerPlayer player = attacker(event.getEntity(), event.getSource());
        if (player == null) {
            return;
        }
        ItemStack weapon = weapon(player, event.getSource());
        // Affixes from the weapon and worn gear.
        List<ItemStack> items = affixItems(player, weapon);

        if (event.getSource().getDirectEntity() instanceof AbstractArrow) {
            // Percent bonus, capped at 200, so at most ×3 before scaling. Example: 50 % affix plus
            // Marksman rank 2 (12) → ×1.62.
            float multiplier = 1.0F + Math.min(MAX_ARROW_DAMAGE,
                    total(items, "calrebex_arrow_damage") + 6 * Progression.rank(player, Upgrade.MARKSMAN)) / 100.0F;
            if (Loot.getRarity(weapon) != null) {
                // Item level 1 adds nothing; each level above it adds the configured fraction.
                multiplier *= 1.0 + Config.AFFIX_PER_LEVEL.get() * (Loot.itemLevel(weapon) - 1);
            }
            if (Progression.playerClass(player) == PlayerClass.RANGER) {
                multiplier *= 1.25F;
            }
            event.setNewDamage(event.getNewDamage() * multiplier);
        }

        // Crushing blow: chance to double the hit.
        int crushing = Math.min(MAX_CRUSHING,
                total(items, "calrebex_crushing") + 4 * Progression.rank(player, Upgrade.RELENTLESS));
        // nextInt(100) returns 0..99, so a crushing value of 50 means a 50 % chance.
        if (crushing > 0 && player.getRandom().nextInt(100) < crushing) {
            event.setNewDamage(event.getNewDamage() * 2.0F);
            // Remembered so the post event can mark the damage number as a crushing blow.
            crushedTarget = event.getEntity();
            if (LegendaryPower.has(player, LegendaryPower.THUNDERSTRIKE)) {
                // With Thunderstrike a crushing blow deals ×3 in total.
                event.setNewDamage(event.getNewDamage() * 1.5F);
                LegendaryEffects.thunder(player, event.getEntity());
            }
        }
    }

    private static void onDamagePost(LivingDamageEvent.Post event) {
        // Consume the crush flag on every hit so it never carries over to a later one.
        boolean crushed = crushedTarget == event.getEntity();
        crushedTarget = null;
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        // Runs before the attacker check, so player victims reflect thorns from any living
        // attacker.
        if (event.getEntity() instanceof ServerPlayer hitPlayer) {
            thorns(hitPlayer, event);
        }
        ServerPlayer player = attacker(event.getEntity(), event.getSource());
        // Zero-damage hits get no number, lifesteal, fire or mythic effect.
        if (player == null || event.getNewDamage() <= 0.0F) {
            return;
        }
        // Floating damage number for the attacker.
        PacketDistributor.sendToPlayer(player,
                new DamageNumberPayload(event.getEntity().getId(), event.getNewDamage(), crushed));
        ItemStack weapon = weapon(player, event.getSource());
        List<ItemStack> items = affixItems(player, weapon);
        // Lifesteal from gear, the Bloodhunter set bonus and upgrades, capped.
        float lifesteal = Math.min(MAX_LIFESTEAL,
                total(items, "calrebex_lifesteal")
                        + (SetBonuses.has(player, ItemSet.BLOODHUNTER, 2)
                        ? 6 : 0)
                        + 2 * Progression.rank(player, Upgrade.BLOODTHIRSTY)
                        + 0.1F * Progression.rank(player, Paragon.LIFESTEAL));
        // Heals a share of the damage dealt, e.g. 12 damage at 25 % heals 3. The total is capped
        // at 30 %, and Paragon ranks add 0.1 % each.
        if (lifesteal > 0.0F) {
            player.heal(event.getNewDamage() * lifesteal / 100.0F);
        }
        int fire = total(items, "calrebex_fire");
        if (fire > 0) {
            // The fire affix is the number of seconds the target burns.
            event.getEntity().igniteForSeconds(fire);
        }
        // Receives the final post-event damage, which the mythic effects scale.
        MythicEffects.afterHit(player, event.getEntity(), event.getSource(), weapon, event.getNewDamage());
    }

    private static void thorns(ServerPlayer victim, LivingDamageEvent.Post event) {
        // Avoid feedback loops: never reflect thorns, or damage without a living attacker.
        if (event.getSource().is(DamageTypes.THORNS) || !(event.getSource().getEntity() instanceof LivingEntity enemy)
                || enemy == victim) {
            return;
        }
        // Thorns come from the shield, armor and jewelry only (no weapon), plus 25 from the
        // four-piece Guardian bonus, capped at 100 %.
        int thorns = Math.min(MAX_THORNS,
                total(affixItems(victim, ItemStack.EMPTY), "calrebex_thorns")
                        + (SetBonuses.has(victim, ItemSet.GUARDIAN, 4) ? 25 : 0));
        // Reflect the hit including its blocked part.
        float damage = (event.getNewDamage() + event.getBlockedDamage()) * thorns / 100.0F;
        // Includes the blocked part, e.g. 8 taken + 4 blocked at 50 % reflects 6. Thorns damage is
        // never reflected, so two thorns wearers can't bounce hits back and forth.
        if (damage > 0.0F) {
            enemy.hurt(victim.damageSources().thorns(victim), damage);
        }
    }

    /** The attacking player behind a direct melee or arrow hit (no explosions or thorns), or null. */
    private static ServerPlayer attacker(LivingEntity target, DamageSource source) {
        // Explosions and thorns are excluded even when a player caused them.
        if (target.level().isClientSide() || !(source.getEntity() instanceof ServerPlayer player)
                || player == target || source.is(DamageTypeTags.IS_EXPLOSION) || source.is(DamageTypes.THORNS)) {
            return null;
        }
        // Only direct melee or arrow hits.
        boolean melee = source.getDirectEntity() == player;
        // Any arrow credited to the player counts, whatever fired it.
        boolean arrow = source.getDirectEntity() instanceof AbstractArrow;
        return melee || arrow ? player : null;
    }

    /** The affix-bearing weapon: the actual bow for arrows, the held item for melee. */
    private static ItemStack weapon(ServerPlayer player, DamageSource source) {
        if (source.getDirectEntity() instanceof AbstractArrow arrow) {
            // Only a ranged weapon's affixes apply to arrows; anything else yields EMPTY.
            ItemStack bow = arrow.getWeaponItem();
            return bow != null && ItemKind.of(bow) == ItemKind.RANGED ? bow : ItemStack.EMPTY;
        }
        ItemStack held = player.getMainHandItem();
        // Holding anything other than a melee weapon contributes no weapon affixes.
        return ItemKind.of(held) == ItemKind.MELEE ? held : ItemStack.EMPTY;
    }

    /** The weapon plus the shield and all worn armor and jewelry. Broken gear never counts. */
    private static List<ItemStack> affixItems(ServerPlayer player, ItemStack weapon) {
        List<ItemStack> items = new ArrayList<>();
        // The weapon slot may be EMPTY.
        items.add(weapon);
        if (ItemKind.of(player.getOffhandItem()) == ItemKind.SHIELD) {
            items.add(player.getOffhandItem());
        }
        for (ItemStack piece : player.getArmorSlots()) {
            if (ItemKind.of(piece) == ItemKind.ARMOR) {
                items.add(piece);
            }
        }
        items.addAll(Jewelry.worn(player));
        // Filtering happens after collection, so a broken weapon is dropped too.
        items.removeIf(Durability::isBroken);
        return items;
    }

    /** The affix-bearing weapon and gear the player is currently wearing and wielding. */
    public static List<ItemStack> equippedItems(ServerPlayer player) {
        ItemStack held = player.getMainHandItem();
        ItemKind kind = ItemKind.of(held);
        // Either weapon kind counts here, because this method does not know which attack is
        // coming.
        return affixItems(player, kind == ItemKind.MELEE || kind == ItemKind.RANGED ? held : ItemStack.EMPTY);
    }

    /** Sums a numeric affix over the given items. */
    public static int total(List<ItemStack> items, String tag) {
        // Each item adds its own value, so the same affix on several pieces stacks.
        int sum = 0;
        for (ItemStack item : items) {
            sum += Loot.affix(item, tag);
        }
        return sum;
    }
}
