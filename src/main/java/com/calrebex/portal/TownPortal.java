package com.calrebex.portal;

import com.calrebex.Text;
import com.calrebex.dungeon.Dungeons;
import com.calrebex.rift.Rifts;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The town portal scroll: read it to recall home, read it again to snap back. */
public final class TownPortal {
    /**
     * Key in the player's persistent data that holds the saved return point (dimension id and x,
     * y, z).
     */
    private static final String RETURN_TAG = "calrebex_portal_return";
    /** Within this distance of home, reading the scroll takes you back instead of home. */
    private static final double HOME_RANGE = 16.0;

    /**
     * The scroll item is registered under the "calrebex" namespace; register() must attach this
     * to the mod bus.
     */
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("calrebex");

    public static final DeferredItem<Item> SCROLL = ITEMS.registerItem(
            "town_portal", TownPortalItem::new, new Item.Properties().stacksTo(16));

    private TownPortal() {
    }

    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        // Lists the scroll in the tools creative tab.
        modEventBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) event.accept(SCROLL);
        });
    }

    /**
     * Use the scroll: recall to home, or back to where you came from if you are already home.
     * Disabled inside rifts and dungeons.
     *
     * <p>Returns whether the scroll should be consumed.
     */
    static boolean use(ServerPlayer player) {
        if (Rifts.isInRift(player)) {
            player.displayClientMessage(Text.tr("portal.not_in_rift"), true);
            return false;
        }
        if (Dungeons.isInDungeon(player)) {
            player.displayClientMessage(Text.tr("portal.not_in_dungeon"), true);
            return false;
        }

        // Home is the respawn point when it is usable, otherwise the world spawn in the chosen
        // level.
        ServerLevel home = homeLevel(player);
        Vec3 homePos = homePosition(player, home);
        CompoundTag data = player.getPersistentData();

        // Going back needs all three: a saved point, being in the home level, and standing within
        // HOME_RANGE of home. Anything else recalls home and overwrites the saved point.
        if (data.contains(RETURN_TAG) && player.level() == home && player.position().distanceTo(homePos) <= HOME_RANGE) {
            // Already home: go back where we came from.
            CompoundTag back = data.getCompound(RETURN_TAG);
            ServerLevel level = player.server.getLevel(ResourceKey.create(Registries.DIMENSION,
                    ResourceLocation.parse(back.getString("dimension"))));
            // If the saved dimension is not loaded, fall through and recall home; the old point is
            // then replaced.
            if (level != null) {
                // Cleared before leaving so each return point is used once; the next read records
                // a fresh one.
                data.remove(RETURN_TAG);
                teleport(player, level, new Vec3(back.getDouble("x"), back.getDouble("y"), back.getDouble("z")));
                player.displayClientMessage(Text.tr("portal.back").withStyle(ChatFormatting.AQUA), true);
                // The return leg costs nothing; only the recall below consumes a scroll.
                return false; // the scroll is a two-way ticket
            }
        }

        // Recall home, remembering where we stood.
        CompoundTag back = new CompoundTag();
        back.putString("dimension", player.level().dimension().location().toString());
        back.putDouble("x", player.getX());
        back.putDouble("y", player.getY());
        back.putDouble("z", player.getZ());
        // Saved before teleporting, so it holds the spot the player read the scroll from.
        data.put(RETURN_TAG, back);

        teleport(player, home, homePos);
        player.displayClientMessage(Text.tr("portal.home").withStyle(ChatFormatting.AQUA), true);
        return true;
    }

    /**
     * The respawn dimension counts only when a respawn position is set and that level is loaded;
     * otherwise the overworld.
     */
    private static ServerLevel homeLevel(ServerPlayer player) {
        ServerLevel level = player.getRespawnPosition() != null
                ? player.server.getLevel(player.getRespawnDimension()) : null;
        return level != null ? level : player.server.overworld();
    }

    private static Vec3 homePosition(ServerPlayer player, ServerLevel level) {
        BlockPos respawn = player.getRespawnPosition();
        // The respawn point in this level wins; otherwise the world spawn.
        if (respawn != null && level.dimension() == player.getRespawnDimension()) {
            // Centered on the block and lifted 0.6, e.g. respawn (10, 64, -3) gives (10.5, 64.6,
            // -2.5).
            return new Vec3(respawn.getX() + 0.5, respawn.getY() + 0.6, respawn.getZ() + 0.5);
        }
        // The world spawn is moved to the top of the heightmap, ignoring leaves, so the player
        // lands on the surface.
        BlockPos spawn = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, level.getSharedSpawnPos());
        return Vec3.atBottomCenterOf(spawn);
    }

    private static void teleport(ServerPlayer player, ServerLevel level, Vec3 to) {
        // The departure effect must be read before teleportTo, which changes the player's level
        // and position.
        portalEffect(player.serverLevel(), player.position());
        player.teleportTo(level, to.x, to.y, to.z, player.getYRot(), player.getXRot());
        // Clears any fall in progress so the player does not take fall damage on arrival.
        player.resetFallDistance();
        portalEffect(level, to);
    }

    private static void portalEffect(Level level, Vec3 at) {
        if (level instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.PORTAL, at.x, at.y + 1.0, at.z, 80, 0.4, 0.8, 0.4, 0.5);
            server.playSound(null, at.x, at.y, at.z, SoundEvents.ENDERMAN_TELEPORT,
                    SoundSource.PLAYERS, 1.0f, 0.8f);
        }
    }

    public static ItemStack scroll() {
        return new ItemStack(SCROLL.get());
    }
}
