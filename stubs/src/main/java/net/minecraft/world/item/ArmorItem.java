// Stand-in for Minecraft's ArmorItem (host not available here): a wearable piece with its slot and its armor/toughness modifiers.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;

public class ArmorItem extends Item {
    protected final Type type;
    private final Holder<ArmorMaterial> material;
    private ItemAttributeModifiers defaultModifiers;

    public ArmorItem(Holder<ArmorMaterial> material, Type type, Item.Properties properties) {
        super(properties);
        this.material = material;
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public EquipmentSlot getEquipmentSlot() {
        return type.getSlot();
    }

    @Override
    public EquipmentSlot getEquipmentSlot(ItemStack stack) {
        return type.getSlot();
    }

    public int getDefense() {
        return material.value().getDefense(type);
    }

    public float getToughness() {
        return material.value().toughness();
    }

    /** armor, toughness and (netherite) knockback resistance in the piece's slot, id minecraft:armor.<type>. */
    @Override
    public ItemAttributeModifiers getDefaultAttributeModifiers() {
        if (defaultModifiers == null) {
            ResourceLocation id = ResourceLocation.withDefaultNamespace("armor." + type.getName());
            EquipmentSlotGroup group = EquipmentSlotGroup.bySlot(type.getSlot());
            ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder()
                    .add(Attributes.ARMOR, new AttributeModifier(id, getDefense(), AttributeModifier.Operation.ADD_VALUE), group)
                    .add(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(id, getToughness(), AttributeModifier.Operation.ADD_VALUE), group);
            float knockback = material.value().knockbackResistance();
            if (knockback > 0) {
                builder.add(Attributes.KNOCKBACK_RESISTANCE, new AttributeModifier(id, knockback, AttributeModifier.Operation.ADD_VALUE), group);
            }
            defaultModifiers = builder.build();
        }
        return defaultModifiers;
    }

    /** Puts the piece on, swapping with what was worn. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // This skips steps that vanilla's equipment swap has. It does not check the binding curse
        // (PREVENTS_ARMOR_CHANGE), does not refuse a slot the player cannot use, and awards no
        // item-used stat. It also clears the held stack even for a creative player, who keeps it
        // in vanilla.
        ItemStack held = player.getItemInHand(hand);
        EquipmentSlot slot = getEquipmentSlot();
        ItemStack worn = player.getItemBySlot(slot);
        if (ItemStack.matches(held, worn)) return InteractionResultHolder.fail(held);
        ItemStack back = worn.isEmpty() ? held : worn.copyAndClear();
        player.setItemSlot(slot, held.copyAndClear());
        return InteractionResultHolder.sidedSuccess(back, level.isClientSide());
    }

    public enum Type {
        HELMET(EquipmentSlot.HEAD, 11, "helmet"),
        CHESTPLATE(EquipmentSlot.CHEST, 16, "chestplate"),
        LEGGINGS(EquipmentSlot.LEGS, 15, "leggings"),
        BOOTS(EquipmentSlot.FEET, 13, "boots"),
        BODY(EquipmentSlot.BODY, 16, "body");

        private final EquipmentSlot slot;
        private final int durability;
        private final String name;

        Type(EquipmentSlot slot, int durability, String name) {
            this.slot = slot;
            this.durability = durability;
            this.name = name;
        }

        public int getDurability(int multiplier) {
            return durability * multiplier;
        }

        public EquipmentSlot getSlot() {
            return slot;
        }

        public String getName() {
            return name;
        }
    }
}
