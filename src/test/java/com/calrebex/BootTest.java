/*
 * Boots a server in a fresh temporary game folder and joins one player at op level 2. It then
 * checks, in order, that the mod's item is registered, that a payload sent from the client reaches
 * its handler, that the loot command gives legendary gear, and that a command with a bad argument
 * answers with its error in chat.
 */
package com.calrebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calrebex.loot.Loot;
import com.calrebex.loot.LootFilter;
import com.calrebex.loot.Rarity;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** The boot leaves the mod's items, payloads and commands in place, as a player meets them. */
class BootTest {
    @Test
    void bootRegistersItemsPayloadsAndCommands() throws Exception {
        MinecraftServer server = StandInLauncher.start(Files.createTempDirectory("calrebex-boot"), true);
        ServerPlayer player = StandInLauncher.join(server, "Dev", 2);
        assertTrue(BuiltInRegistries.ITEM.containsKey(ResourceLocation.fromNamespaceAndPath("calrebex", "town_portal")));

        // The next line checks the handler's effect with no tick in between, so the payload must
        // be handled by the time sendToServer returns.
        PacketDistributor.sendToServer(new LootFilter.CyclePayload());
        assertTrue(LootFilter.hides(player, Rarity.COMMON), "the loot filter payload reached its handler");

        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), "/calrebex loot legendary 10");
        // Scans only the main inventory list and takes the first stack rolled legendary, or the
        // empty stack if there is none.
        ItemStack got = player.getInventory().items.stream()
                .filter(stack -> Loot.getRarity(stack) == Rarity.LEGENDARY).findFirst().orElse(ItemStack.EMPTY);
        assertFalse(got.isEmpty(), "the loot command gave a legendary item");

        // The log size before the command marks where its reply will land, so earlier lines are
        // skipped.
        int messages = player.connection.log.size();
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), "/calrebex level 0");
        // A level of 0 is below the argument's lower bound of 1, so the command never runs and the
        // parse error is what the player sees.
        assertEquals("[chat] Integer must not be less than 1, found 0", player.connection.log.get(messages));
        server.stopServer();
    }
}
