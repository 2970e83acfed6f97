/*
 * Drives an integrated server and its client through the mod's smithy, gems, death wear, jewelry,
 * merchant and training dummy by pressing keys and clicking screen widgets as a player would. It
 * then checks inventory contents, essence counts, attribute modifiers and the lines logged on the
 * player's connection. One server and one player named Smith serve every test: boot starts them
 * once, turns on keepInventory and picks the barbarian class, and fresh resets screens, inventory,
 * health and extra players before each test. Most actions are followed by server ticks, so packets
 * and menu changes are handled before the assertions read state.
 */
package com.calrebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calrebex.dummy.TrainingDummy;
import com.calrebex.elite.Bosses;
import com.calrebex.elite.Elites;
import com.calrebex.jewelry.Jewelry;
import com.calrebex.jewelry.JewelryScreen;
import com.calrebex.loot.LegendaryPower;
import com.calrebex.loot.Loot;
import com.calrebex.loot.Masterwork;
import com.calrebex.loot.Rarity;
import com.calrebex.merchant.MerchantScreen;
import com.calrebex.progress.ChooseClassPayload;
import com.calrebex.progress.PlayerClass;
import com.calrebex.skill.Mana;
import com.calrebex.smithy.Gem;
import com.calrebex.smithy.Gems;
import com.calrebex.smithy.Smithy;
import com.calrebex.smithy.SmithyMenu;
import com.calrebex.smithy.SmithyScreen;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Smithy, gems, durability, jewelry, merchant and training dummy, driven as a player drives them. */
class SmithyJewelryTest {
    /**
     * Shared by every test; started once in boot and stopped in stop.
     */
    private static MinecraftServer server;
    private static Minecraft mc;
    /**
     * Smith is found again by this UUID on each call, because respawning and rejoining give the
     * server a new ServerPlayer object.
     */
    private static UUID id;

    @BeforeAll
    static void boot() throws Exception {
        // Each run gets a new temporary directory for the world, so no state from an earlier run
        // carries over.
        server = StandInLauncher.start(Files.createTempDirectory("calrebex-smithy"), true);
        id = StandInLauncher.join(server, "Smith", 2).getUUID();
        mc = Minecraft.getInstance();
        // Keeping the inventory on death lets the death tests check that gear and jewelry are
        // still there after respawning.
        server.overworld().getGameRules().getRule(GameRules.RULE_KEEPINVENTORY).set(true, server);
        // Sent from the client, so the class choice goes through the same network path a player's
        // choice would take.
        PacketDistributor.sendToServer(new ChooseClassPayload(PlayerClass.BARBARIAN));
        tick(2);
    }

    @AfterAll
    static void stop() {
        server.stopServer();
    }

    @BeforeEach
    void fresh() {
        // The list is copied first, because removing players while iterating the live list would
        // fail; this drops any extra player a failed test left behind, such as Squire.
        for (ServerPlayer other : List.copyOf(server.getPlayerList().getPlayers()))
            if (!other.getUUID().equals(id)) server.getPlayerList().remove(other);
        // Closing through the player also closes the server-side menu; setScreen(null) then clears
        // any screen that is not a container.
        if (mc.screen != null) mc.player.closeContainer();
        mc.setScreen(null);
        player().getInventory().clearContent();
        player().setHealth(player().getMaxHealth());
        tick(1);
    }

    // ---------------------------------------------------------------- job 1

    @Test
    void smithyButtonsDoTheirWork() {
        // The smithy actions run in order on one item, so each essence figure is the one before it
        // minus that action's cost.
        ServerPlayer p = player();
        ItemStack known = Loot.createLegendary(p.getRandom(), 30, LegendaryPower.BLOODLUST);
        ItemStack work = ItemStack.EMPTY;
        while (!work.isDamageableItem()) work = Loot.createLegendary(p.getRandom(), 30, LegendaryPower.CHEAT_DEATH);
        // Two sockets, because two rubies are socketed later.
        Gems.setSockets(work, 2);
        work.setDamageValue(work.getMaxDamage() / 2);
        // Essence arrives as 64 and 36, which makes 100 to start. The four single tier-1 rubies
        // merge into one stack of 4, which becomes 3 after the first socket.
        give(new ItemStack(Smithy.ESSENCE.get(), 64), new ItemStack(Smithy.ESSENCE.get(), 36), known, work,
                Gems.stack(Gem.RUBY, 1), Gems.stack(Gem.RUBY, 1), Gems.stack(Gem.RUBY, 1), Gems.stack(Gem.RUBY, 1));
        // These fixed main-inventory slots hold the salvage-all targets: two magic items at or
        // below the limit, and one rare item above it.
        p.getInventory().setItem(20, Loot.create(p.getRandom(), Rarity.MAGIC, 10, Items.IRON_SWORD));
        p.getInventory().setItem(21, Loot.create(p.getRandom(), Rarity.MAGIC, 10, Items.IRON_HELMET));
        p.getInventory().setItem(22, Loot.create(p.getRandom(), Rarity.RARE, 10, Items.IRON_HELMET));
        tick(1);

        openFromSkills("smithy.title", SmithyScreen.class);
        // Shift-clicking moves the matching stack into the smithy's item slot, which is slot 0 of
        // the menu; slot 1 is the gem slot.
        shiftClick(stack -> LegendaryPower.of(stack) == LegendaryPower.BLOODLUST);
        click("smithy.extract");
        assertTrue(lastLine().endsWith("is saved in your codex!"), lastLine());
        // Extraction costs nothing, and it consumes the item, so slot 0 is empty afterward.
        assertEquals(100, essence());
        assertTrue(smithySlot(0).isEmpty());

        shiftClick(stack -> LegendaryPower.of(stack) == LegendaryPower.CHEAT_DEATH);
        click("smithy.repair.cost"); // 5 of 10 durability lost: 5 essence
        assertEquals(95, essence());
        assertEquals(0, smithySlot(0).getDamageValue());
        click("smithy.imprint");
        // Imprinting the codex power costs 25: 95 falls to 70.
        assertEquals(70, essence());
        assertEquals(LegendaryPower.BLOODLUST, LegendaryPower.of(smithySlot(0)));
        ItemStack before = smithySlot(0);
        click("smithy.reroll.cost");
        // A reroll costs 15 (70 to 55) and replaces the stack object. The identity check below
        // proves it is a new stack with the same power.
        assertEquals(55, essence());
        assertTrue(before != smithySlot(0) && LegendaryPower.of(smithySlot(0)) == LegendaryPower.BLOODLUST);
        click("smithy.masterwork.next");
        // The first masterwork rank costs 3: 55 falls to 52.
        assertEquals(52, essence());
        assertEquals(1, Masterwork.rank(smithySlot(0)));
        assertTrue(lastLine().contains("Masterwork 1/12"), lastLine());

        shiftClick(stack -> Gem.of(stack) == Gem.RUBY);
        click("smithy.socket");
        assertEquals(1, Gems.gems(smithySlot(0)).size());
        assertEquals(3, smithySlot(1).getCount());
        click("smithy.combine.into"); // 3 chipped rubies and 2 essence: one flawed ruby
        assertEquals(50, essence());
        // Tier 2 is one step above the chipped rubies, which are tier 1.
        assertEquals(2, Gems.tier(smithySlot(1)));
        click("smithy.socket");
        assertEquals(List.of(new Gems.Socketed(Gem.RUBY, 1), new Gems.Socketed(Gem.RUBY, 2)), Gems.gems(smithySlot(0)));
        click("smithy.unsocket");
        // Unsocketing costs 3 essence (50 to 47) and returns both gems to the inventory. Tiers 1
        // and 2 share one item, so the count is 2.
        assertEquals(47, essence());
        assertFalse(Gems.hasGems(smithySlot(0)));
        assertEquals(2, p.getInventory().countItem(Smithy.GEMS.get(Gem.RUBY).get()));
        screenshot("smithy");

        click("smithy.salvage.gives");
        // Salvaging the item in the smithy gives 10: 47 rises to 57.
        assertEquals(57, essence());
        click("smithy.salvage_all"); // up to magic: the two magic items in the main inventory
        assertEquals("[action bar] Salvaged 2 items for 4 essence.", lastLine());
        // Two magic items give 4 essence, 2 each, so 57 rises to 61.
        assertEquals(61, essence());
        assertEquals(Rarity.RARE, Loot.getRarity(p.getInventory().getItem(22)), "above the limit: kept");
    }

    /** Each refused action (as a client could still send it) says why and takes no essence, item or gem. */
    @Test
    void smithyRefusalsTakeNothing() {
        // A common sword, a rare sword with no sockets at half durability, three perfect rubies
        // and 4 essence cover each refusal. The final asserts check that none of them changed.
        ServerPlayer p = player();
        ItemStack worn = Loot.create(p.getRandom(), Rarity.RARE, 10, Items.IRON_SWORD);
        Gems.setSockets(worn, 0);
        worn.setDamageValue(worn.getMaxDamage() / 2);
        ItemStack perfect = Gems.stack(Gem.RUBY, 5);
        // Three perfect gems are enough for a combine, so the refusal below can only come from
        // their tier.
        perfect.setCount(3);
        p.getInventory().setItem(9, Loot.create(p.getRandom(), Rarity.COMMON, 10, Items.IRON_SWORD));
        p.getInventory().setItem(10, worn);
        p.getInventory().setItem(11, perfect);
        p.getInventory().setItem(12, new ItemStack(Smithy.ESSENCE.get(), 4));
        tick(1);
        openFromSkills("smithy.title", SmithyScreen.class);
        shiftClick(stack -> Loot.getRarity(stack) == Rarity.COMMON);
        refused(SmithyMenu.REROLL, "Common items cannot be rerolled.");
        refused(SmithyMenu.SOCKET, "Put a gem in the gem slot.");
        refused(SmithyMenu.UNSOCKET, "The item has no gems to remove.");
        refused(SmithyMenu.EXTRACT, "This item has no legendary power.");
        refused(SmithyMenu.REPAIR, "This item is not damaged.");
        refused(SmithyMenu.IMPRINT, "Only legendary items can be imprinted.");
        refused(SmithyMenu.COMBINE, "Put 3 gems of the same kind in the gem slot.");
        // Salvage-all buttons are offset by rarity ordinal. Nothing is salvaged because the only
        // common item sits in the smithy's item slot at this point.
        refused(SmithyMenu.SALVAGE_ALL + Rarity.COMMON.ordinal(), "Nothing to salvage.");
        shiftClick(stack -> Loot.getRarity(stack) == Rarity.COMMON); // back out

        shiftClick(stack -> Loot.getRarity(stack) == Rarity.RARE);
        shiftClick(stack -> Gem.of(stack) == Gem.RUBY);
        // The half-worn rare sword's repair costs 5, and only 4 essence is held.
        refused(SmithyMenu.REPAIR, "You need 5 essence.");
        refused(SmithyMenu.SOCKET, "The item has no free socket.");
        refused(SmithyMenu.COMBINE, "Perfect gems cannot be combined further.");
        // Holding left Alt while clicking is what marks the item a favorite; the salvage refusal
        // below depends on it.
        clickWith(InputConstants.KEY_LALT, stack -> Loot.getRarity(stack) == Rarity.RARE); // marks it a favorite
        refused(SmithyMenu.SALVAGE, "Favorites cannot be salvaged or extracted.");
        // Durability, gem count and essence are all unchanged after every refusal.
        assertEquals(worn.getMaxDamage() / 2, smithySlot(0).getDamageValue());
        assertEquals(3, smithySlot(1).getCount());
        assertEquals(4, essence());
    }

    // ---------------------------------------------------------------- job 2

    @Test
    void bossesAndElitesDropGemsWithNamesTooltipsAndTint() {
        // The two zombies stand 4 blocks to either side, so each one's drops stay inside its own
        // gemsAround box.
        ServerPlayer p = player();
        Zombie boss = monster(p, 4);
        Bosses.makeBoss(boss);
        // Damage of Float.MAX_VALUE kills at once, whatever armor or health the boss was given.
        boss.hurt(p.damageSources().playerAttack(p), Float.MAX_VALUE);
        List<ItemStack> gems = gemsAround(boss);
        assertTrue(boss.isDeadOrDying() && gems.size() >= 1 && gems.size() <= 2, "a boss drops 1 or 2 gems: " + gems);

        Zombie elite = monster(p, -4);
        Elites.makeElite(elite, 1);
        elite.hurt(p.damageSources().playerAttack(p), Float.MAX_VALUE);
        assertTrue(elite.isDeadOrDying() && gemsAround(elite).size() <= 1, "an elite drops at most one gem");

        ItemStack ruby = Gems.stack(Gem.RUBY, 4);
        assertEquals("Flawless Ruby", ruby.getHoverName().getString());
        List<String> tooltip = ruby.getTooltipLines(Item.TooltipContext.EMPTY, p, TooltipFlag.NORMAL).stream()
                .map(Component::getString).toList();
        assertEquals(List.of("Flawless Ruby", "+6 attack damage", "Quality 4/5", "Socket it into an item at the smithy.",
                "Combine 3 alike at the smithy for a better gem."), tooltip);
        // Tier 5 is the top tier, so its tooltip leaves out the combine hint.
        assertFalse(Gems.stack(Gem.RUBY, 5).getTooltipLines(Item.TooltipContext.EMPTY, p, TooltipFlag.NORMAL).stream()
                .anyMatch(line -> line.getString().startsWith("Combine")), "a perfect gem does not combine");
        // Item colors come back as ARGB, so full alpha is ORed onto gem.color before comparing.
        for (Gem gem : Gem.values())
            assertEquals(0xFF000000 | gem.color, mc.getItemColors().getColor(Gems.stack(gem, 1), 0), gem + " tint");
    }

    // ---------------------------------------------------------------- job 3

    @Test
    void deathWearsGearAndBrokenGearGivesNothingUntilRepaired() {
        ServerPlayer p = player();
        ItemStack chest = ItemStack.EMPTY;
        while (affix(chest) == null) chest = Loot.create(p.getRandom(), Rarity.LEGENDARY, 50, Items.NETHERITE_CHESTPLATE);
        Loot.setPower(chest, LegendaryPower.BLOODLUST); // Cheat Death would keep the player alive
        ItemStack sword = Loot.create(p.getRandom(), Rarity.RARE, 50, Items.IRON_SWORD);
        // Death takes 10% of maximum durability, rounded up; a vanilla iron sword with 250
        // durability ends with 25 damage.
        int swordLoss = (int) Math.ceil(sword.getMaxDamage() * 0.1);
        Gems.setSockets(chest, 1);
        Gems.insert(chest, Gem.SAPPHIRE, 1); // +20% mana regeneration
        // With 3 durability left, the 10% loss on death breaks the chestplate.
        chest.setDamageValue(chest.getMaxDamage() - 3);
        p.setItemSlot(EquipmentSlot.CHEST, chest);
        p.getInventory().setItem(0, sword);
        // 20 essence covers the repair, which brings it down to 10.
        give(new ItemStack(Smithy.ESSENCE.get(), 20));
        tick(1);
        assertTrue(chestBonus(p), "the chestplate's bonus is dealt out");

        p.kill();
        assertTrue(p.connection.log.contains("[chat] " + chest.getHoverName().getString()
                + " is broken! It gives no bonuses until repaired at the smithy."), p.connection.log.toString());
        assertTrue(p.connection.log.contains("[chat] Death cost your gear 10% durability."));
        assertEquals(swordLoss, sword.getDamageValue());
        // Over these ticks the client's respawn request is handled, and the new player object is
        // fetched after that.
        tick(21); // the client presses Respawn
        p = player();
        assertTrue(p.isAlive(), "respawned");
        // The same stack object is still worn, because keepInventory is on.
        assertTrue(p.getItemBySlot(EquipmentSlot.CHEST) == chest, "kept: " + p.getItemBySlot(EquipmentSlot.CHEST));
        tick(1);
        assertFalse(chestBonus(p), "a broken chestplate gives no bonus");
        assertTrue(p.getAttributeValue(Attributes.ARMOR) > 0, "but it is still armor");

        openFromSkills("button.equipment", JewelryScreen.class);
        // Mana.regenPerSecond with no extra bonuses gives the value the panel should show when the
        // broken chestplate's sapphire counts for nothing.
        assertEquals(String.format(java.util.Locale.ROOT, "%.1f", Mana.regenPerSecond(p, List.of())), statValue("Mana/s"),
                "nor does its sapphire on the stats panel");
        shiftClick(stack -> stack.is(Items.NETHERITE_CHESTPLATE)); // off, into the inventory
        click("button.skills");
        click("smithy.title");
        shiftClick(stack -> stack.is(Items.NETHERITE_CHESTPLATE));
        click("smithy.repair.cost");
        assertEquals(10, essence());
        // Closing the smithy returns the stack in its slot to the inventory, so the chestplate can
        // be equipped again.
        mc.keyboardHandler.press(InputConstants.KEY_ESCAPE); // the chestplate comes back out of the smithy
        tick(1);
        openFromSkills("button.equipment", JewelryScreen.class);
        shiftClick(stack -> stack.is(Items.NETHERITE_CHESTPLATE)); // and on again
        tick(1);
        assertTrue(chestBonus(player()), "the repaired chestplate's bonus is back");
    }

    // ---------------------------------------------------------------- job 4

    @Test
    void wornJewelryReachesStatsPanelTooltipsAndComesBack() {
        ServerPlayer p = player();
        // The emerald adds 4 to max health, and the modifier check and the Health stat rely on
        // that.
        ItemStack ring = new ItemStack(Jewelry.RING.get());
        Gems.setSockets(ring, 1);
        Gems.insert(ring, Gem.EMERALD, 1); // +4 max health
        // Three amulets in all: two get worn, and the spare in slot 12 is used to check the
        // tooltip comparison.
        ItemStack spare = Loot.create(p.getRandom(), Rarity.RARE, 20, Jewelry.AMULET.get());
        p.getInventory().setItem(9, ring);
        p.getInventory().setItem(10, Loot.create(p.getRandom(), Rarity.RARE, 20, Jewelry.AMULET.get()));
        p.getInventory().setItem(11, Loot.create(p.getRandom(), Rarity.RARE, 20, Jewelry.AMULET.get()));
        p.getInventory().setItem(12, spare);
        tick(1);
        // Before anything is worn, the spare amulet's tooltip points to a free slot.
        assertTrue(tooltip(spare).contains("You have a free slot for this piece"), tooltip(spare).toString());

        openFromSkills("button.equipment", JewelryScreen.class);
        tick(10);
        // The baseline is read after the screen opens, because the panel shows change relative to
        // that moment.
        float before = p.getMaxHealth();
        assertEquals(whole(before), statValue("Health"));
        shiftClick(stack -> ItemStack.matches(stack, ring));
        tick(10);
        // The ring's health bonus is a MAX_HEALTH modifier with the id calrebex:jewelry_0_0 and an
        // amount of 4.
        assertEquals(4, player().getAttribute(Attributes.MAX_HEALTH)
                .getModifier(ResourceLocation.fromNamespaceAndPath("calrebex", "jewelry_0_0")).amount());
        float after = player().getMaxHealth();
        assertTrue(after > before);
        assertEquals(whole(after), statValue("Health"));
        // For example, with before = 20 and after = 24, the panel must show "+4".
        assertTrue(frameText().contains("+" + whole(after - before)), "the change since the screen opened: " + frameText());
        ItemStack first = p.getInventory().getItem(10), second = p.getInventory().getItem(11);
        shiftClick(stack -> ItemStack.matches(stack, first));
        shiftClick(stack -> ItemStack.matches(stack, second));
        screenshot("jewelry");
        assertTrue(tooltip(spare).stream().anyMatch(line -> line.startsWith("Compared with ")),
                "a third amulet is compared with a worn one: " + tooltip(spare));

        mc.keyboardHandler.press(InputConstants.KEY_ESCAPE);
        float worn = player().getMaxHealth();
        // Max health must come back from the worn jewelry after a respawn, and again after leaving
        // and rejoining.
        player().kill();
        tick(21);
        assertEquals(worn, player().getMaxHealth(), "back after respawning");
        server.getPlayerList().remove(player());
        tick(1);
        StandInLauncher.join(server, "Smith", 2);
        tick(1);
        assertEquals(worn, player().getMaxHealth(), "back after joining");
        assertTrue(tooltip(spare).stream().anyMatch(line -> line.startsWith("Compared with ")), "and on the client");
    }

    // ---------------------------------------------------------------- job 5

    @Test
    void merchantSellsWaresForEssence() {
        // The ring costs 20: 30 falls to 10.
        give(new ItemStack(Smithy.ESSENCE.get(), 30));
        tick(1);
        MerchantScreen screen = openFromSkills("merchant.title", MerchantScreen.class);
        screenshot("merchant");
        click("ware.ring");
        assertEquals(10, essence());
        assertTrue(frameText().contains("Essence: 10"), frameText().toString());
        ItemStack ring = player().getInventory().items.stream().filter(s -> s.is(Jewelry.RING.get())).findFirst().orElseThrow();
        // A bought ring rolls as magic, rare or legendary, never common.
        assertTrue(List.of(Rarity.MAGIC, Rarity.RARE, Rarity.LEGENDARY).contains(Loot.getRarity(ring)));
        assertTrue(player().connection.log.contains("[action bar] You bought " + ring.getHoverName().getString() + "."));

        assertFalse(widget("ware.ring").active, "greyed out without 20 essence");
        // Sends the menu-button packet directly, skipping the greyed widget; the server must
        // refuse and keep the 10 essence.
        mc.gameMode.handleInventoryButtonClick(screen.getMenu().containerId, 8); // a client that sends it anyway
        assertEquals("[action bar] You need 20 essence.", lastLine());
        assertEquals(10, essence());
    }

    // ---------------------------------------------------------------- job 6

    @Test
    void trainingDummyIsPlacedTalliesHitsAndIsPickedUp() {
        ServerPlayer p = player();
        p.getInventory().setItem(0, new ItemStack(TrainingDummy.ITEM.get()));
        // Key 1 selects hotbar slot 0, where the dummy item is.
        mc.keyboardHandler.press(InputConstants.KEY_1);
        // Centering the player on the block and pitching down 45 degrees points the right-click at
        // a floor block ahead.
        p.connection.teleport(p.getBlockX() + 0.5, p.getY(), p.getBlockZ() + 0.5, 0, 45); // looking at the floor ahead
        tick(1);
        mc.mouseHandler.click(0, 0, InputConstants.MOUSE_BUTTON_RIGHT);
        tick(1);
        // The dummy is a Husk that isDummy recognizes, found within 4 blocks of the player.
        Husk dummy = p.serverLevel().getEntitiesOfClass(Husk.class, p.getBoundingBox().inflate(4), TrainingDummy::isDummy).get(0);
        assertTrue(p.getInventory().getItem(0).isEmpty(), "the item is used up");

        ServerPlayer squire = StandInLauncher.join(server, "Squire", 0);
        // Placed 1.5 blocks toward +X with a yaw of 90, which faces toward -X, so Squire faces the
        // dummy.
        squire.connection.teleport(dummy.getX() + 1.5, dummy.getY(), dummy.getZ(), 90, 0);
        p.connection.teleport(p.getX(), p.getY(), p.getZ(), 0, 0); // looking at the dummy
        tick(20);
        // Two hits from each player, spaced 12 ticks apart; the final chat result must report ", 2
        // hits, ".
        for (int hit = 0; hit < 2; hit++) {
            mc.mouseHandler.click(0, 0, InputConstants.MOUSE_BUTTON_LEFT);
            tick(12);
            squire.attack(dummy); // another player's hit, as its attack packet
            tick(12);
        }
        // Both players have their own tallies, and the dummy's health returns to full.
        assertTrue(TrainingDummy.total(dummy, p) > 0 && TrainingDummy.total(dummy, squire) > 0 && dummy.getHealth() == dummy.getMaxHealth(),
                "each player's hits are tallied and the dummy heals");
        tick(20);
        assertTrue(lastLine().matches("\\[action bar\\] [0-9.,]+ DPS \\| [0-9.,]+ damage, biggest hit [0-9.,]+"), lastLine());
        tick(100);
        // Once the session ends, a chat summary is posted and the player's tally is reset to 0.
        assertTrue(lastLine().startsWith("[chat] Training result: ") && lastLine().contains(", 2 hits, "), lastLine());
        assertEquals(0, TrainingDummy.total(dummy, p), "the session is over");
        server.getPlayerList().remove(squire);

        // Shift held during a right-click picks the dummy back up as an item.
        mc.keyboardHandler.keyPress(InputConstants.KEY_LSHIFT, true);
        tick(1);
        mc.mouseHandler.click(0, 0, InputConstants.MOUSE_BUTTON_RIGHT);
        tick(1);
        mc.keyboardHandler.keyPress(InputConstants.KEY_LSHIFT, false);
        assertTrue(dummy.isRemoved(), "picked up");
        assertEquals(1, p.getInventory().countItem(TrainingDummy.ITEM.get()));
    }

    // ---------------------------------------------------------------- helpers

    private static ServerPlayer player() {
        // Looked up again each call, so it returns the current object after a respawn or rejoin.
        return server.getPlayerList().getPlayer(id);
    }

    private static void tick(int ticks) {
        // Only the server is ticked here; client input and screens are driven through mc directly.
        for (int i = 0; i < ticks; i++) server.tick();
    }

    private static void give(ItemStack... stacks) {
        for (ItemStack stack : stacks) player().getInventory().add(stack);
    }

    private static int essence() {
        // Counts essence in the player's inventory only, so any essence held in a menu slot is not
        // counted.
        return player().getInventory().countItem(Smithy.ESSENCE.get());
    }

    private static String lastLine() {
        List<String> log = player().connection.log;
        // Returns an empty string when nothing has been logged, so startsWith and endsWith asserts
        // fail with a message rather than an index error.
        return log.isEmpty() ? "" : log.get(log.size() - 1);
    }

    private static ItemStack smithySlot(int index) {
        // Reads the slot of whichever menu is open; in the smithy, 0 is the item and 1 the gem.
        return player().containerMenu.slots.get(index).getItem();
    }

    /** Presses the skills key, then the named button of the skill screen; the screen it opens is returned. */
    private static <T extends Screen> T openFromSkills(String button, Class<T> screen) {
        // K opens the skill screen, which holds the buttons to the smithy, merchant and equipment
        // screens.
        mc.keyboardHandler.press(InputConstants.KEY_K);
        tick(1);
        click(button);
        return assertInstanceOf(screen, mc.screen);
    }

    private static AbstractWidget widget(String key) {
        // Widgets are matched by the translation key of their message with "calrebex." in front.
        // The first match in render order wins, and plain-text widgets are skipped.
        for (Renderable renderable : mc.screen.renderables()) {
            if (renderable instanceof AbstractWidget widget
                    && widget.getMessage().getContents() instanceof TranslatableContents contents
                    && contents.getKey().equals("calrebex." + key)) return widget;
        }
        throw new AssertionError("no button " + key + " on " + mc.screen);
    }

    /** Clicks the button with that text key in its middle, then lets a tick pass. */
    private static void click(String key) {
        AbstractWidget widget = widget(key);
        // Fails with the key's name when the button is greyed out, instead of the click quietly
        // doing nothing.
        assertTrue(widget.active, key + " is greyed out");
        // Button 0 is the left mouse button, aimed at the widget's center.
        mc.mouseHandler.click(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0, 0);
        tick(1);
    }

    private static void refused(int button, String why) {
        // Sends the button id straight to the server, as a client could even when the widget is
        // greyed. The refusal must be the last action-bar line.
        mc.gameMode.handleInventoryButtonClick(player().containerMenu.containerId, button);
        assertEquals("[action bar] " + why, lastLine());
    }

    private static void shiftClick(Predicate<ItemStack> which) {
        clickWith(InputConstants.KEY_LSHIFT, which);
    }

    /** Clicks the first slot of the open container screen whose stack matches, with that key held. */
    private static void clickWith(int key, Predicate<ItemStack> which) {
        // Only works with a container screen open; any other screen fails the cast.
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) mc.screen;
        for (Slot slot : screen.getMenu().slots) {
            if (!slot.getItem().isEmpty() && which.test(slot.getItem())) {
                mc.keyboardHandler.keyPress(key, true);
                // Slot coordinates are relative to the GUI's corner, and +8 reaches the middle of
                // a 16-pixel slot.
                mc.mouseHandler.click(screen.getGuiLeft() + slot.x + 8, screen.getGuiTop() + slot.y + 8, 0);
                // The key is released before the tick, so it cannot affect later input.
                mc.keyboardHandler.keyPress(key, false);
                tick(1);
                return;
            }
        }
        throw new AssertionError("no such stack on " + mc.screen);
    }

    private static Zombie monster(ServerPlayer p, int dx) {
        // The zombie is placed dx blocks along x from the player, and Elites.markChecked runs on
        // it before it enters the world.
        Zombie zombie = EntityType.ZOMBIE.create(p.serverLevel());
        zombie.moveTo(p.getX() + dx, p.getY(), p.getZ(), 0, 0);
        Elites.markChecked(zombie);
        p.serverLevel().addFreshEntity(zombie);
        return zombie;
    }

    private static List<ItemStack> gemsAround(Zombie killed) {
        // Searches a box around the killed mob's block, grown by 2, and keeps only item entities
        // that Gem.of recognizes.
        return killed.level().getEntitiesOfClass(ItemEntity.class, new AABB(killed.blockPosition()).inflate(2),
                item -> Gem.of(item.getItem()) != null).stream().map(ItemEntity::getItem).toList();
    }

    private static String affix(ItemStack stack) {
        // Returns the path of the first attribute modifier starting with affix_, or null if there
        // is none; the loop above retries on null.
        return stack.getAttributeModifiers().modifiers().stream().map(e -> e.modifier().id().getPath())
                .filter(path -> path.startsWith("affix_")).findFirst().orElse(null);
    }

    private static boolean chestBonus(ServerPlayer p) {
        // Checks every registered attribute the player has for a calrebex modifier whose path
        // starts with affix_ and ends with _chest.
        return BuiltInRegistries.ATTRIBUTE.holders().map(p::getAttribute).filter(a -> a != null)
                .flatMap(a -> a.getModifiers().stream())
                .anyMatch(m -> m.id().getNamespace().equals("calrebex") && m.id().getPath().startsWith("affix_")
                        && m.id().getPath().endsWith("_chest"));
    }

    private static List<String> tooltip(ItemStack stack) {
        // Builds the tooltip as the client would show it, so client-side lines such as "Compared
        // with" are included.
        return Screen.getTooltipFromItem(mc, stack).stream().map(Component::getString).toList();
    }

    private static List<String> frameText() {
        // Renders a frame first, so the captured text matches what the screen draws now.
        mc.renderFrame();
        return mc.frameText();
    }

    /** The value drawn right after a stat's name on the stats panel. */
    private static String statValue(String name) {
        List<String> text = frameText();
        // Relies on the panel drawing each stat's name and then its value as the next text entry.
        return text.get(text.indexOf(name) + 1);
    }

    private static String whole(float value) {
        // The ROOT locale keeps the decimal formatting the same on every machine; %.0f rounds half
        // up, so 24.5 becomes "25".
        return String.format(java.util.Locale.ROOT, "%.0f", value);
    }

    private static void screenshot(String name) {
        // A tick first, so the image shows the state after the last action.
        tick(1);
        // The message callback is empty, so nothing is reported about the file written under /tmp.
        Screenshot.grab(new File("/tmp"), "smithy-part-" + name + ".png", mc.getMainRenderTarget(), message -> {});
    }
}
