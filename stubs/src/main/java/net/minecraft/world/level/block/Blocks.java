// Stand-in for Minecraft's Blocks (host not available here): the vanilla blocks the mod names (plus stone, water, lava for floors and liquids), registered in BuiltInRegistries.BLOCK.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Every entry built with the no-argument Block here is a full, solid, colliding block with no
 * state properties and no behaviour of its own, unlike vanilla: bone block has no axis property,
 * magma block does no damage when stood on, and the ice blocks are not slippery.
 */
public final class Blocks {
    public static final Block AIR = register("air", new Block(true, false, false, false));
    public static final Block BLACKSTONE = register("blackstone", new Block());
    public static final Block BLUE_ICE = register("blue_ice", new Block());
    public static final Block BONE_BLOCK = register("bone_block", new Block());
    public static final Block CHISELED_DEEPSLATE = register("chiseled_deepslate", new Block());
    public static final Block CHISELED_NETHER_BRICKS = register("chiseled_nether_bricks", new Block());
    public static final Block COARSE_DIRT = register("coarse_dirt", new Block());
    public static final Block COBBLESTONE = register("cobblestone", new Block());
    public static final Block CRAFTING_TABLE = register("crafting_table", new CraftingTableBlock());
    public static final Block CRACKED_DEEPSLATE_BRICKS = register("cracked_deepslate_bricks", new Block());
    public static final Block CRACKED_NETHER_BRICKS = register("cracked_nether_bricks", new Block());
    public static final Block CRACKED_POLISHED_BLACKSTONE_BRICKS = register("cracked_polished_blackstone_bricks", new Block());
    public static final Block CRACKED_STONE_BRICKS = register("cracked_stone_bricks", new Block());
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", new Block());
    public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks", new Block());
    public static final Block DEEPSLATE_TILES = register("deepslate_tiles", new Block());
    public static final Block DIRT = register("dirt", new Block());
    public static final Block GILDED_BLACKSTONE = register("gilded_blackstone", new Block());
    public static final Block LODESTONE = register("lodestone", new Block());
    public static final Block MAGMA_BLOCK = register("magma_block", new Block());
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", new Block());
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks", new Block());
    public static final Block MOSS_BLOCK = register("moss_block", new Block());
    public static final Block NETHERRACK = register("netherrack", new Block());
    public static final Block NETHER_BRICKS = register("nether_bricks", new Block());
    public static final Block PACKED_ICE = register("packed_ice", new Block());
    public static final Block POLISHED_BLACKSTONE = register("polished_blackstone", new Block());
    public static final Block POLISHED_BLACKSTONE_BRICKS = register("polished_blackstone_bricks", new Block());
    public static final Block POLISHED_DEEPSLATE = register("polished_deepslate", new Block());
    public static final Block POLISHED_DIORITE = register("polished_diorite", new Block());
    public static final Block RED_NETHER_BRICKS = register("red_nether_bricks", new Block());
    public static final Block ROOTED_DIRT = register("rooted_dirt", new Block());
    public static final Block SHROOMLIGHT = register("shroomlight", new Block());
    public static final Block SNOW_BLOCK = register("snow_block", new Block());
    public static final Block STONE = register("stone", new Block());
    public static final Block STONE_BRICKS = register("stone_bricks", new Block());
    public static final Block COBWEB = register("cobweb", new Block(false, false, false, false));
    public static final Block LAVA = register("lava", new Block(false, false, false, true));
    public static final Block CHEST = register("chest", new ChestBlock());
    public static final Block IRON_BARS = register("iron_bars", new IronBarsBlock());
    public static final Block LANTERN = register("lantern", new LanternBlock());
    public static final Block SOUL_LANTERN = register("soul_lantern", new LanternBlock());

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        block.id = name;
        Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
        return block;
    }
}
