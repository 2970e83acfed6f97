// Stand-in for Minecraft's EquipmentSlotGroup (host not available here): the slot set an item's attribute modifier is active in.
package net.minecraft.world.entity;

import java.util.function.Predicate;

public enum EquipmentSlotGroup {
    ANY("any", slot -> true),
    MAINHAND("mainhand", slot -> slot == EquipmentSlot.MAINHAND),
    OFFHAND("offhand", slot -> slot == EquipmentSlot.OFFHAND),
    HAND("hand", slot -> slot.getType() == EquipmentSlot.Type.HAND),
    FEET("feet", slot -> slot == EquipmentSlot.FEET),
    LEGS("legs", slot -> slot == EquipmentSlot.LEGS),
    CHEST("chest", slot -> slot == EquipmentSlot.CHEST),
    HEAD("head", slot -> slot == EquipmentSlot.HEAD),
    ARMOR("armor", EquipmentSlot::isArmor),
    BODY("body", slot -> slot == EquipmentSlot.BODY);

    private final String name;
    private final Predicate<EquipmentSlot> predicate;

    EquipmentSlotGroup(String name, Predicate<EquipmentSlot> predicate) {
        this.name = name;
        this.predicate = predicate;
    }

    public boolean test(EquipmentSlot slot) {
        return predicate.test(slot);
    }

    public String getSerializedName() {
        return name;
    }

    public static EquipmentSlotGroup bySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> MAINHAND;
            case OFFHAND -> OFFHAND;
            case FEET -> FEET;
            case LEGS -> LEGS;
            case CHEST -> CHEST;
            case HEAD -> HEAD;
            case BODY -> BODY;
        };
    }

    public static EquipmentSlotGroup byName(String name) {
        for (EquipmentSlotGroup group : values()) {
            if (group.name.equals(name)) return group;
        }
        // An unknown name falls back to ANY here, while vanilla's codec for this enum rejects
        // names it doesn't know.
        return ANY;
    }
}
