// Stand-in for Minecraft's Items (host not available here): the vanilla items the mod names, with their 1.21.1 classes and properties.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.alchemy.PotionContents;

public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));

    // plain items, and block items (BlockItem places its block)
    public static final Item BLUE_ICE = simple("blue_ice");
    public static final Item BONE = simple("bone");
    public static final Item BONE_BLOCK = simple("bone_block");
    public static final Item BOOK = simple("book");
    public static final Item CLOCK = simple("clock");
    public static final Item COBBLESTONE = register("cobblestone", new BlockItem(net.minecraft.world.level.block.Blocks.COBBLESTONE, new Item.Properties()));
    public static final Item CRACKED_STONE_BRICKS = simple("cracked_stone_bricks");
    public static final Item CRAFTING_TABLE = register("crafting_table", new BlockItem(net.minecraft.world.level.block.Blocks.CRAFTING_TABLE, new Item.Properties()));
    /**
     * A plain Item here, where Minecraft uses EnderpearlItem, which throws the pearl when used.
     */
    public static final Item ENDER_PEARL = register("ender_pearl", new Item(new Item.Properties().stacksTo(16)));
    public static final Item FEATHER = simple("feather");
    public static final Item FERMENTED_SPIDER_EYE = simple("fermented_spider_eye");
    public static final Item FIRE_CHARGE = simple("fire_charge");
    public static final Item GLASS = simple("glass");
    public static final Item GOAT_HORN = register("goat_horn", new Item(new Item.Properties().rarity(Rarity.UNCOMMON).stacksTo(1)));
    public static final Item GUNPOWDER = simple("gunpowder");
    public static final Item IRON_BARS = simple("iron_bars");
    public static final Item LAPIS_LAZULI = simple("lapis_lazuli");
    public static final Item LEAD = simple("lead");
    public static final Item LIGHTNING_ROD = simple("lightning_rod");
    public static final Item MAGMA_BLOCK = simple("magma_block");
    public static final Item PACKED_ICE = simple("packed_ice");
    /**
     * A plain Item here, where Minecraft uses PotionItem, which can be drunk; only the stack size
     * of one and the empty potion contents match.
     */
    public static final Item POTION = register("potion", new Item(new Item.Properties().stacksTo(1)
            .component(DataComponents.POTION_CONTENTS, PotionContents.EMPTY)));
    public static final Item RABBIT_FOOT = simple("rabbit_foot");
    public static final Item REDSTONE = simple("redstone");
    public static final Item REDSTONE_BLOCK = simple("redstone_block");
    public static final Item RED_DYE = simple("red_dye");
    public static final Item ROTTEN_FLESH = simple("rotten_flesh");
    public static final Item SADDLE = register("saddle", new Item(new Item.Properties().stacksTo(1)));
    public static final Item SCULK = simple("sculk");
    /**
     * A plain Item here, where Minecraft uses ShearsItem, which can shear; the 238 durability
     * matches.
     */
    public static final Item SHEARS = register("shears", new Item(new Item.Properties().durability(238)));
    /**
     * A plain Item here, where Minecraft uses a block item that places the skull;
     * WITHER_SKELETON_SKULL below is built the same way.
     */
    public static final Item SKELETON_SKULL = register("skeleton_skull", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final Item SOUL_LANTERN = simple("soul_lantern");
    public static final Item SPIDER_EYE = simple("spider_eye");
    public static final Item SUGAR = simple("sugar");
    public static final Item TNT = simple("tnt");
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", new Item(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));
    public static final Item TRIPWIRE_HOOK = simple("tripwire_hook");
    public static final Item WITHER_SKELETON_SKULL = register("wither_skeleton_skull", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));

    // ammunition
    public static final Item ARROW = register("arrow", new ArrowItem(new Item.Properties()));
    /**
     * A plain ArrowItem here, where Minecraft uses SpectralArrowItem, which fires a spectral
     * arrow.
     */
    public static final Item SPECTRAL_ARROW = register("spectral_arrow", new ArrowItem(new Item.Properties()));
    public static final Item TIPPED_ARROW = register("tipped_arrow", new ArrowItem(new Item.Properties()
            .component(DataComponents.POTION_CONTENTS, PotionContents.EMPTY)));

    // weapons
    public static final Item STONE_SWORD = sword("stone_sword", Tiers.STONE);
    public static final Item GOLDEN_SWORD = sword("golden_sword", Tiers.GOLD);
    public static final Item IRON_SWORD = sword("iron_sword", Tiers.IRON);
    public static final Item DIAMOND_SWORD = sword("diamond_sword", Tiers.DIAMOND);
    public static final Item NETHERITE_SWORD = register("netherite_sword", new SwordItem(Tiers.NETHERITE,
            new Item.Properties().fireResistant().attributes(SwordItem.createAttributes(Tiers.NETHERITE, 3, -2.4F))));
    public static final Item IRON_AXE = axe("iron_axe", Tiers.IRON, 6.0F, -3.1F);
    public static final Item DIAMOND_AXE = axe("diamond_axe", Tiers.DIAMOND, 5.0F, -3.0F);
    public static final Item NETHERITE_AXE = axe("netherite_axe", Tiers.NETHERITE, 5.0F, -3.0F);
    public static final Item BOW = register("bow", new BowItem(new Item.Properties().durability(384)));
    public static final Item CROSSBOW = register("crossbow", new CrossbowItem(new Item.Properties().stacksTo(1).durability(465)));
    public static final Item SHIELD = register("shield", new ShieldItem(new Item.Properties().durability(336)));
    public static final Item TRIDENT = register("trident", new TridentItem(new Item.Properties().rarity(Rarity.EPIC)
            .durability(250).attributes(TridentItem.createAttributes())));
    public static final Item MACE = register("mace", new MaceItem(new Item.Properties().rarity(Rarity.EPIC)
            .durability(500).attributes(MaceItem.createAttributes())));

    // armor
    public static final Item CHAINMAIL_HELMET = armor("chainmail_helmet", ArmorMaterials.CHAIN, ArmorItem.Type.HELMET, 15, false);
    public static final Item CHAINMAIL_CHESTPLATE = armor("chainmail_chestplate", ArmorMaterials.CHAIN, ArmorItem.Type.CHESTPLATE, 15, false);
    public static final Item CHAINMAIL_LEGGINGS = armor("chainmail_leggings", ArmorMaterials.CHAIN, ArmorItem.Type.LEGGINGS, 15, false);
    public static final Item CHAINMAIL_BOOTS = armor("chainmail_boots", ArmorMaterials.CHAIN, ArmorItem.Type.BOOTS, 15, false);
    public static final Item IRON_HELMET = armor("iron_helmet", ArmorMaterials.IRON, ArmorItem.Type.HELMET, 15, false);
    public static final Item IRON_CHESTPLATE = armor("iron_chestplate", ArmorMaterials.IRON, ArmorItem.Type.CHESTPLATE, 15, false);
    public static final Item IRON_LEGGINGS = armor("iron_leggings", ArmorMaterials.IRON, ArmorItem.Type.LEGGINGS, 15, false);
    public static final Item IRON_BOOTS = armor("iron_boots", ArmorMaterials.IRON, ArmorItem.Type.BOOTS, 15, false);
    public static final Item DIAMOND_HELMET = armor("diamond_helmet", ArmorMaterials.DIAMOND, ArmorItem.Type.HELMET, 33, false);
    public static final Item DIAMOND_CHESTPLATE = armor("diamond_chestplate", ArmorMaterials.DIAMOND, ArmorItem.Type.CHESTPLATE, 33, false);
    public static final Item DIAMOND_LEGGINGS = armor("diamond_leggings", ArmorMaterials.DIAMOND, ArmorItem.Type.LEGGINGS, 33, false);
    public static final Item DIAMOND_BOOTS = armor("diamond_boots", ArmorMaterials.DIAMOND, ArmorItem.Type.BOOTS, 33, false);
    public static final Item NETHERITE_HELMET = armor("netherite_helmet", ArmorMaterials.NETHERITE, ArmorItem.Type.HELMET, 37, true);
    public static final Item NETHERITE_CHESTPLATE = armor("netherite_chestplate", ArmorMaterials.NETHERITE, ArmorItem.Type.CHESTPLATE, 37, true);
    public static final Item NETHERITE_LEGGINGS = armor("netherite_leggings", ArmorMaterials.NETHERITE, ArmorItem.Type.LEGGINGS, 37, true);
    public static final Item NETHERITE_BOOTS = armor("netherite_boots", ArmorMaterials.NETHERITE, ArmorItem.Type.BOOTS, 37, true);
    public static final Item WOLF_ARMOR = register("wolf_armor", new AnimalArmorItem(ArmorMaterials.ARMADILLO,
            AnimalArmorItem.BodyType.CANINE, new Item.Properties().durability(ArmorItem.Type.BODY.getDurability(4))));

    private Items() {}

    /** Forces the static init, so every vanilla item is in BuiltInRegistries.ITEM. */
    public static void bootstrap() {}

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }

    /**
     * Every call gives a plain Item, so blue_ice, glass, tnt, redstone_block and the other block
     * names here place nothing, unlike Minecraft, which registers them as block items; only
     * COBBLESTONE and CRAFTING_TABLE are BlockItem here.
     */
    private static Item simple(String name) {
        return register(name, new Item(new Item.Properties()));
    }

    private static Item sword(String name, Tier tier) {
        return register(name, new SwordItem(tier, new Item.Properties().attributes(SwordItem.createAttributes(tier, 3, -2.4F))));
    }

    private static Item axe(String name, Tier tier, float damage, float speed) {
        return register(name, new AxeItem(tier, new Item.Properties().attributes(AxeItem.createAttributes(tier, damage, speed))));
    }

    private static Item armor(String name, net.minecraft.core.Holder<ArmorMaterial> material, ArmorItem.Type type,
                              int durabilityMultiplier, boolean fireResistant) {
        Item.Properties properties = new Item.Properties().durability(type.getDurability(durabilityMultiplier));
        if (fireResistant) properties.fireResistant();
        return register(name, new ArmorItem(material, type, properties));
    }
}
