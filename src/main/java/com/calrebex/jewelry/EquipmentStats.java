/*
 * Builds the labelled numbers the equipment screen shows and sends them to one player as a custom
 * payload. send calls lines. lines first takes the weapon from the menu's weapon slot and gathers
 * the worn gear with worn. Attack damage and speed are read as if that weapon were held, through
 * withWeapon. Extra effects are summed by PlayerHits over the worn list and shown only when
 * positive. Each Line carries its group, name, value, decimal count and unit, and the codecs write
 * these in that order.
 */
package com.calrebex.jewelry;

import com.calrebex.combat.PlayerHits;
import com.calrebex.loot.ItemKind;
import com.calrebex.skill.Mana;
import com.calrebex.skill.Skills;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The numbers the equipment screen shows, computed on the server and sent as a
 * list of lines.
 */
public final class EquipmentStats {

    private EquipmentStats() {}

    /** One line on the screen. */
    public record Line(String group, String name, float value, int decimals, String unit) {
        /**
         * Components are written in the order listed and read back through the canonical
         * constructor, so adding or reordering a component needs this codec changed to match;
         * decimals travels as a variable-length int.
         */
        public static final StreamCodec<ByteBuf, Line> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, Line::group,
                ByteBufCodecs.STRING_UTF8, Line::name,
                ByteBufCodecs.FLOAT, Line::value,
                ByteBufCodecs.VAR_INT, Line::decimals,
                ByteBufCodecs.STRING_UTF8, Line::unit,
                Line::new);
    }

    public record Payload(List<Line> lines) implements CustomPacketPayload {
        /**
         * Jewelry.registerPayloads registers this id as a server-to-client payload.
         */
        public static final CustomPacketPayload.Type<Payload> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("calrebex", "equipment_stats"));
        /**
         * The list goes out as a count followed by each Line through Line.STREAM_CODEC.
         */
        public static final StreamCodec<ByteBuf, Payload> STREAM_CODEC = StreamCodec.composite(
                Line.STREAM_CODEC.apply(ByteBufCodecs.list()), Payload::lines,
                Payload::new);

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Works out the numbers and sends them to the player. */
    static void send(ServerPlayer player) {
        // Jewelry.open calls this right after opening the menu, so the numbers are computed at
        // that moment.
        PacketDistributor.sendToPlayer(player, new Payload(lines(player)));
    }

    private static List<Line> lines(ServerPlayer player) {
        // The weapon comes from the inventory slot the menu marks as the weapon slot, not from the
        // main hand. Anything JewelryMenu.isWeapon rejects becomes an empty stack, and the attack
        // numbers are then computed as if nothing were held.
        ItemStack main = player.getInventory().getItem(JewelryMenu.WEAPON_SLOT);
        ItemStack weapon = JewelryMenu.isWeapon(main) ? main : ItemStack.EMPTY;
        List<ItemStack> worn = worn(player, weapon);

        List<Line> lines = new ArrayList<>();

        float damage = (float) withWeapon(player, Attributes.ATTACK_DAMAGE, weapon);
        float speed = (float) withWeapon(player, Attributes.ATTACK_SPEED, weapon);
        // DPS is damage times attacks per second; damage 7 and speed 1.6 give 11.2, shown with one
        // decimal.
        lines.add(new Line("attack", "dps", damage * speed, 1, ""));
        lines.add(new Line("attack", "damage", damage, 1, ""));
        lines.add(new Line("attack", "attack_speed", speed, 2, ""));
        // Each of these four lines appears only when the worn gear gives a positive total. Fire is
        // shown in seconds, the others in percent.
        special(lines, "attack", "crushing", worn, "calrebex_crushing", "%");
        special(lines, "attack", "lifesteal", worn, "calrebex_lifesteal", "%");
        special(lines, "attack", "fire", worn, "calrebex_fire", "s");
        special(lines, "attack", "arrow_damage", worn, "calrebex_arrow_damage", "%");

        lines.add(new Line("defense", "health", player.getMaxHealth(), 0, ""));
        lines.add(new Line("defense", "armor", (float) player.getAttributeValue(Attributes.ARMOR), 0, ""));
        lines.add(new Line("defense", "toughness", (float) player.getAttributeValue(Attributes.ARMOR_TOUGHNESS), 0, ""));
        special(lines, "defense", "thorns", worn, "calrebex_thorns", "%");

        lines.add(new Line("other", "mana", Mana.regenPerSecond(player, worn), 1, ""));
        // A cooldown scale of 0.8 gives (1 - 0.8) * 100 = 20, shown as 20%.
        lines.add(new Line("other", "cooldowns", (1.0f - Skills.cooldownScale(player)) * 100.0f, 0, "%"));
        // Movement speed is shown as a percentage of 0.1, so 0.13 gives 130%.
        lines.add(new Line("other", "speed", (float) (player.getAttributeValue(Attributes.MOVEMENT_SPEED) / 0.1 * 100.0), 0, "%"));
        float luck = (float) player.getAttributeValue(Attributes.LUCK);
        // Luck of zero or below gets no line.
        if (luck > 0.0f) lines.add(new Line("other", "luck", luck, 0, ""));

        return lines;
    }

    /** A line for one extra effect, left out when the worn items give none of it. */
    private static void special(List<Line> lines, String group, String name, List<ItemStack> worn, String key, String unit) {
        int value = PlayerHits.total(worn, key);
        if (value > 0) lines.add(new Line(group, name, value, 0, unit));
    }

    /** The chosen weapon, a shield in the off hand, worn armor and jewelry. */
    private static List<ItemStack> worn(ServerPlayer player, ItemStack weapon) {
        List<ItemStack> worn = new ArrayList<>();
        // The weapon is added even when it is the empty stack.
        worn.add(weapon);
        // An off-hand item counts only when it is a shield.
        if (ItemKind.of(player.getOffhandItem()) == ItemKind.SHIELD) worn.add(player.getOffhandItem());
        for (ItemStack armor : player.getArmorSlots()) {
            if (ItemKind.of(armor) == ItemKind.ARMOR) worn.add(armor);
        }
        worn.addAll(Jewelry.worn(player));
        // Broken gear gives nothing in play (PlayerHits.equippedItems), so it shows nothing here.
        worn.removeIf(com.calrebex.smithy.Durability::isBroken);
        return worn;
    }

    /**
     * An attribute's value as if `weapon` were wielded: the held item's
     * modifiers are taken off and the weapon's put on, in a throwaway copy
     * of the attribute.
     */
    private static double withWeapon(ServerPlayer player, Holder<Attribute> attribute, ItemStack weapon) {
        AttributeInstance live = player.getAttribute(attribute);
        // An attribute the player lacks reads as 0, which also makes DPS 0.
        if (live == null) return 0.0;
        ItemStack held = player.getMainHandItem();
        // The same stack object is already applied in the hand, so the live value needs no
        // adjustment.
        if (held == weapon) return live.getValue();

        // The copy's change callback does nothing, so editing it never touches the player's real
        // attribute.
        AttributeInstance pretend = new AttributeInstance(attribute, instance -> {});
        pretend.replaceFrom(live);
        // The held item's main-hand modifiers are removed by id. The weapon's modifiers are added
        // as transient ones on the copy only.
        held.forEachModifier(EquipmentSlot.MAINHAND, (att, mod) -> {
            if (att.equals(attribute)) pretend.removeModifier(mod.id());
        });
        weapon.forEachModifier(EquipmentSlot.MAINHAND, (att, mod) -> {
            if (att.equals(attribute)) pretend.addOrUpdateTransientModifier(mod);
        });
        return pretend.getValue();
    }
}
