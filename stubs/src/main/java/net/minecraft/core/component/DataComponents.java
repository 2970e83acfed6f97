// Stand-in for Minecraft's DataComponents (host not available here): the item component types the mod uses, with their NBT forms.
package net.minecraft.core.component;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.JukeboxPlayable;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.armortrim.ArmorTrim;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Only these component types exist in this stub, far fewer than in Minecraft, so any other
 * component id finds no type.
 */
public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data", new DataComponentType.NbtForm<>() {
        public Tag save(CustomData value, HolderLookup.Provider r) {
            return value.copyTag();
        }

        public CustomData load(Tag tag, HolderLookup.Provider r) {
            return CustomData.of((CompoundTag) tag);
        }
    });
    /**
     * There is no range check here: Minecraft's codec limits max_stack_size to 1 through 99, while
     * this form stores any int.
     */
    public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size", intForm());
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage", intForm());
    public static final DataComponentType<Integer> DAMAGE = register("damage", intForm());
    /**
     * In this stub this is a Boolean saved as a byte; in Minecraft unbreakable holds a record with
     * a show_in_tooltip flag, saved as a compound.
     */
    public static final DataComponentType<Boolean> UNBREAKABLE = register("unbreakable", boolForm());
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name", componentForm());
    public static final DataComponentType<Component> ITEM_NAME = register("item_name", componentForm());
    public static final DataComponentType<ItemLore> LORE = register("lore", new DataComponentType.NbtForm<>() {
        public Tag save(ItemLore value, HolderLookup.Provider r) {
            ListTag list = new ListTag();
            for (Component line : value.lines()) list.add(StringTag.valueOf(Component.Serializer.toJson(line, r)));
            return list;
        }

        public ItemLore load(Tag tag, HolderLookup.Provider r) {
            List<Component> lines = new ArrayList<>();
            ListTag list = (ListTag) tag;
            for (int i = 0; i < list.size(); i++) lines.add(Component.Serializer.fromJson(list.getString(i), r));
            return new ItemLore(lines);
        }
    });
    public static final DataComponentType<Rarity> RARITY = register("rarity", new DataComponentType.NbtForm<>() {
        public Tag save(Rarity value, HolderLookup.Provider r) {
            return StringTag.valueOf(value.getSerializedName());
        }

        public Rarity load(Tag tag, HolderLookup.Provider r) {
            // An unknown name falls back to COMMON here, where Minecraft's codec fails to decode
            // it.
            for (Rarity rarity : Rarity.values()) if (rarity.getSerializedName().equals(tag.getAsString())) return rarity;
            return Rarity.COMMON;
        }
    });
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments", enchantmentsForm());
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = register("attribute_modifiers", new DataComponentType.NbtForm<>() {
        public Tag save(ItemAttributeModifiers value, HolderLookup.Provider r) {
            CompoundTag tag = new CompoundTag();
            ListTag list = new ListTag();
            for (ItemAttributeModifiers.Entry e : value.modifiers()) {
                CompoundTag entry = new CompoundTag();
                entry.putString("type", e.attribute().getRegisteredName());
                entry.putString("id", e.modifier().id().toString());
                entry.putDouble("amount", e.modifier().amount());
                // Writes the enum constant name, such as ADD_VALUE, where Minecraft writes the
                // lowercase serialized name, such as add_value; valueOf on load expects the same
                // upper-case form.
                entry.putString("operation", e.modifier().operation().name());
                entry.putString("slot", e.slot().getSerializedName());
                list.add(entry);
            }
            tag.put("modifiers", list);
            tag.putBoolean("show_in_tooltip", value.showInTooltip());
            return tag;
        }

        public ItemAttributeModifiers load(Tag tag, HolderLookup.Provider r) {
            CompoundTag compound = (CompoundTag) tag;
            ListTag list = compound.getList("modifiers", Tag.TAG_COMPOUND);
            List<ItemAttributeModifiers.Entry> entries = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.getCompound(i);
                Optional<? extends Holder<Attribute>> attribute =
                        BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.parse(entry.getString("type")));
                // Entries with an unregistered attribute id are dropped here, while Minecraft's
                // codec rejects the component.
                if (attribute.isEmpty()) continue;
                AttributeModifier modifier = new AttributeModifier(ResourceLocation.parse(entry.getString("id")),
                        entry.getDouble("amount"), AttributeModifier.Operation.valueOf(entry.getString("operation")));
                entries.add(new ItemAttributeModifiers.Entry(attribute.get(), modifier,
                        EquipmentSlotGroup.byName(entry.getString("slot"))));
            }
            return new ItemAttributeModifiers(entries, !compound.contains("show_in_tooltip") || compound.getBoolean("show_in_tooltip"));
        }
    });
    public static final DataComponentType<Integer> REPAIR_COST = register("repair_cost", intForm());
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = register("enchantment_glint_override", boolForm());
    public static final DataComponentType<DyedItemColor> DYED_COLOR = register("dyed_color", new DataComponentType.NbtForm<>() {
        public Tag save(DyedItemColor value, HolderLookup.Provider r) {
            CompoundTag tag = new CompoundTag();
            tag.putInt("rgb", value.rgb());
            tag.putBoolean("show_in_tooltip", value.showInTooltip());
            return tag;
        }

        public DyedItemColor load(Tag tag, HolderLookup.Provider r) {
            CompoundTag c = (CompoundTag) tag;
            // A missing show_in_tooltip reads as false here; Minecraft defaults it to true.
            return new DyedItemColor(c.getInt("rgb"), c.getBoolean("show_in_tooltip"));
        }
    });
    public static final DataComponentType<PotionContents> POTION_CONTENTS = register("potion_contents", new DataComponentType.NbtForm<>() {
        public Tag save(PotionContents value, HolderLookup.Provider r) {
            CompoundTag tag = new CompoundTag();
            // Only the custom colour is kept; the potion and custom effects, which Minecraft saves
            // too, are lost on save and empty on load.
            value.customColor().ifPresent(color -> tag.putInt("custom_color", color));
            return tag;
        }

        public PotionContents load(Tag tag, HolderLookup.Provider r) {
            CompoundTag c = (CompoundTag) tag;
            return new PotionContents(Optional.empty(),
                    c.contains("custom_color") ? Optional.of(c.getInt("custom_color")) : Optional.empty(), List.of());
        }
    });
    public static final DataComponentType<ArmorTrim> TRIM = register("trim", new DataComponentType.NbtForm<>() {
        public Tag save(ArmorTrim value, HolderLookup.Provider r) {
            CompoundTag tag = new CompoundTag();
            tag.putString("material", value.material().toString());
            tag.putString("pattern", value.pattern().toString());
            tag.putBoolean("show_in_tooltip", value.showInTooltip());
            return tag;
        }

        public ArmorTrim load(Tag tag, HolderLookup.Provider r) {
            CompoundTag c = (CompoundTag) tag;
            // A missing show_in_tooltip reads as false here, not true as in Minecraft.
            return new ArmorTrim(ResourceLocation.parse(c.getString("material")), ResourceLocation.parse(c.getString("pattern")),
                    c.getBoolean("show_in_tooltip"));
        }
    });
    public static final DataComponentType<JukeboxPlayable> JUKEBOX_PLAYABLE = register("jukebox_playable", new DataComponentType.NbtForm<>() {
        public Tag save(JukeboxPlayable value, HolderLookup.Provider r) {
            CompoundTag tag = new CompoundTag();
            tag.putString("song", value.song().toString());
            tag.putBoolean("show_in_tooltip", value.showInTooltip());
            return tag;
        }

        public JukeboxPlayable load(Tag tag, HolderLookup.Provider r) {
            CompoundTag c = (CompoundTag) tag;
            // A missing show_in_tooltip reads as false here, not true as in Minecraft.
            return new JukeboxPlayable(ResourceLocation.parse(c.getString("song")), c.getBoolean("show_in_tooltip"));
        }
    });

    /** The components every item starts with, as in 1.21.1. */
    public static final DataComponentMap COMMON_ITEM_COMPONENTS = DataComponentMap.builder()
            .set(MAX_STACK_SIZE, 64)
            .set(LORE, ItemLore.EMPTY)
            .set(ENCHANTMENTS, ItemEnchantments.EMPTY)
            .set(REPAIR_COST, 0)
            .set(ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY)
            .set(RARITY, Rarity.COMMON)
            .build();

    private DataComponents() {}

    /** Forces the static init (so every type is known by id before stacks are read). */
    static void bootstrap() {}

    private static <T> DataComponentType<T> register(String name, DataComponentType.NbtForm<T> form) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        DataComponentType<T> type = new DataComponentType<>(id, form);
        Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, id, type);
        return type;
    }

    private static DataComponentType.NbtForm<Integer> intForm() {
        return new DataComponentType.NbtForm<>() {
            public Tag save(Integer value, HolderLookup.Provider r) {
                return IntTag.valueOf(value);
            }

            public Integer load(Tag tag, HolderLookup.Provider r) {
                return ((NumericTag) tag).getAsInt();
            }
        };
    }

    private static DataComponentType.NbtForm<Boolean> boolForm() {
        return new DataComponentType.NbtForm<>() {
            public Tag save(Boolean value, HolderLookup.Provider r) {
                return ByteTag.valueOf(value);
            }

            public Boolean load(Tag tag, HolderLookup.Provider r) {
                return ((NumericTag) tag).getAsByte() != 0;
            }
        };
    }

    private static DataComponentType.NbtForm<Component> componentForm() {
        return new DataComponentType.NbtForm<>() {
            public Tag save(Component value, HolderLookup.Provider r) {
                return StringTag.valueOf(Component.Serializer.toJson(value, r));
            }

            public Component load(Tag tag, HolderLookup.Provider r) {
                return Component.Serializer.fromJson(tag.getAsString(), r);
            }
        };
    }

    private static DataComponentType.NbtForm<ItemEnchantments> enchantmentsForm() {
        return new DataComponentType.NbtForm<>() {
            public Tag save(ItemEnchantments value, HolderLookup.Provider r) {
                CompoundTag levels = new CompoundTag();
                for (Map.Entry<ResourceLocation, Integer> e : value.levels().entrySet()) levels.putInt(e.getKey().toString(), e.getValue());
                CompoundTag tag = new CompoundTag();
                tag.put("levels", levels);
                tag.putBoolean("show_in_tooltip", value.showInTooltip());
                return tag;
            }

            public ItemEnchantments load(Tag tag, HolderLookup.Provider r) {
                CompoundTag c = (CompoundTag) tag;
                CompoundTag levels = c.getCompound("levels");
                Map<ResourceLocation, Integer> map = new LinkedHashMap<>();
                for (String key : levels.getAllKeys()) map.put(ResourceLocation.parse(key), levels.getInt(key));
                return new ItemEnchantments(map, !c.contains("show_in_tooltip") || c.getBoolean("show_in_tooltip"));
            }
        };
    }
}
