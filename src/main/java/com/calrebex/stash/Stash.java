package com.calrebex.stash;

import com.calrebex.Calrebex;
import com.calrebex.Text;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * The personal stash: an Ender-Chest-like inventory per player.
 *
 * <h2>Where it is stored</h2>
 * The storage lives in {@code gameDir/calrebex/stash/<uuid>.dat}, i.e. outside the world save,
 * one file per player UUID.
 */
public final class Stash {
    /**
     * Six rows of nine give 54 slots; this must match MenuType.GENERIC_9x6 used in open.
     */
    private static final int ROWS = 6;

    private Stash() {}

    public static void register(IEventBus modBus) {
        modBus.addListener(Stash::registerPayloads);
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        event.registrar("1")
                .playToServer(OpenStashPayload.TYPE, OpenStashPayload.STREAM_CODEC, (payload, context) -> {
                    var player = context.player();
                    // Anything but a ServerPlayer is ignored, so the stash is only ever opened on
                    // the server.
                    if (player instanceof ServerPlayer sp) open(sp);
                });
    }

    private static void open(ServerPlayer player) {
        // A menu still open (a stash too) saves on close before the snapshot is read.
        if (player.containerMenu != player.inventoryMenu) player.closeContainer();
        var registries = player.registryAccess();
        // A local snapshot, loaded only from disk: the menu works on this copy and writes it back
        // to the file on close.
        var stash = new SimpleContainer(ROWS * 9);
        var uuid = player.getUUID();
        if (!load(uuid, stash, registries)) {
            // When the file cannot be read cleanly we do NOT open an empty snapshot. Otherwise the
            // close would overwrite the player's saved stash with an empty one, and whatever was
            // in it would be gone after one accidental open.
            player.displayClientMessage(Text.tr("stash.load_failed").withStyle(ChatFormatting.RED), true);
            return;
        }

        player.openMenu(new SimpleMenuProvider(
                (id, inventory, owner) -> new ChestMenu(MenuType.GENERIC_9x6, id, inventory, stash, ROWS) {
                    @Override
                    public void removed(Player closer) {
                        super.removed(closer);
                        // Each open gets its own snapshot, and the file is rewritten from it on
                        // every close.
                        save(uuid, stash, registries);
                        // Also flush all player data to disk.
                        player.server.getPlayerList().saveAll();
                    }
                },
                Text.tr("stash.title")));
        player.playNotifySound(SoundEvents.ENDER_CHEST_OPEN, SoundSource.PLAYERS, 0.6f, 1.0f);
    }

    private static Path file(UUID uuid) {
        // For a UUID like 123e4567-e89b-12d3-a456-426614174000 this gives
        // gameDir/calrebex/stash/123e4567-e89b-12d3-a456-426614174000.dat.
        return FMLPaths.GAMEDIR.get().resolve("calrebex").resolve("stash").resolve(uuid + ".dat");
    }

    private static boolean load(UUID uuid, SimpleContainer stash, HolderLookup.Provider registries) {
        var file = file(uuid);
        if (!Files.exists(file)) return true; // no stash yet is not an error, opening is allowed
        try {
            // No size limit is applied while reading the file.
            CompoundTag tag = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            // The list is sized to the container, and loadAllItems skips slot indices outside it,
            // so extra slots in the file are dropped.
            var items = NonNullList.withSize(stash.getContainerSize(), ItemStack.EMPTY);
            ContainerHelper.loadAllItems(tag, items, registries);
            for (int i = 0; i < items.size(); i++) stash.setItem(i, items.get(i));
            return true;
        } catch (IOException | RuntimeException e) {
            Calrebex.LOGGER.error("Could not load the stash {}", file, e);
            return false;
        }
    }

    private static void save(UUID uuid, SimpleContainer stash, HolderLookup.Provider registries) {
        var file = file(uuid);
        var items = NonNullList.withSize(stash.getContainerSize(), ItemStack.EMPTY);
        for (int i = 0; i < items.size(); i++) items.set(i, stash.getItem(i));
        // saveAllItems writes only the occupied slots
        CompoundTag tag = ContainerHelper.saveAllItems(new CompoundTag(), items, true, registries);
        try {
            // The directory is created on the first save; load treats a missing file as an empty
            // stash.
            Files.createDirectories(file.getParent());
            // Write to a temporary file and move it in one step, so a crash mid-write can never
            // leave a truncated stash behind.
            var tmp = file.resolveSibling(uuid + ".dat.tmp");
            NbtIo.writeCompressed(tag, tmp);
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Calrebex.LOGGER.error("Could not save the stash {}", file, e);
        }
    }
}
