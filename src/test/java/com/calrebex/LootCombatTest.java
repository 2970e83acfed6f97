/*
 * Drives one server and the client instance through a logged-in player named Looter, checking loot
 * and combat the way a player meets them. The tests kill seeded zombies and read their drops,
 * press keys, click buttons on the bag screen, and read drawn frame text and particles. They also
 * wear gear, swing and shoot. Server, client and the spot counter are static and shared: boot runs
 * once, and reset clears mobs, items, bag, inventory, effects and health before each test. Nothing
 * advances on its own; helpers call server.tick explicitly. Tests switch Config chances on around
 * a single spawn and set them back at once, so later spawns stay plain.
 */
package com.calrebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calrebex.elite.Bosses;
import com.calrebex.elite.ElitePacks;
import com.calrebex.elite.Elites;
import com.calrebex.elite.MonsterLevels;
import com.calrebex.loot.Favorites;
import com.calrebex.loot.ItemSet;
import com.calrebex.loot.LegendaryPower;
import com.calrebex.loot.Loot;
import com.calrebex.loot.LootBag;
import com.calrebex.loot.LootBagScreen;
import com.calrebex.loot.MythicItem;
import com.calrebex.loot.Rarity;
import com.calrebex.smithy.Smithy;
import com.mojang.blaze3d.platform.InputConstants;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.fml.loading.StandInLauncher;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Loot and combat as a player meets them: kills, keys, the bag screen, gear, hits and commands. */
class LootCombatTest {
    /**
     * The name is used both to join and to look the player up again, because respawning and
     * rejoining create a new ServerPlayer.
     */
    private static final String NAME = "Looter";
    private static MinecraftServer server;
    private static Minecraft mc;
    /** Each test mob stands in its own spot, so drops of different kills never mix. */
    private static int spot;

    @BeforeAll
    static void boot() throws Exception {
        server = StandInLauncher.start(Files.createTempDirectory("calrebex-loot"), true);
        // The player joins with 2, the permission level the admin-command test expects its direct
        // commands to pass at.
        StandInLauncher.join(server, NAME, 2);
        mc = Minecraft.getInstance();
        Config.ELITE_CHANCE.set(0.0); // mobs spawn plain unless a test asks otherwise
        Config.BOSS_CHANCE.set(0.0);
        Config.DROP_CHANCE.set(1.0); // and a normal mob always drops
        ticks(60); // past the new player's spawn protection
    }

    @AfterAll
    static void stop() {
        server.stopServer();
    }

    /** No screen, no mobs or items about, an empty bag and inventory, full health. */
    @BeforeEach
    void reset() {
        // A screen left open by the previous test would otherwise still draw and take input.
        mc.setScreen(null);
        ServerPlayer player = player();
        // Every monster and dropped item is removed, so drop scans and the beam particle filter
        // see only what the current test makes.
        for (Entity entity : player.serverLevel().getAllEntities())
            if (entity instanceof Monster || entity instanceof ItemEntity) entity.discard();
        // The loot bag is emptied slot by slot through the container LootBag.get returns for this
        // player.
        for (int i = 0; i < bag().getContainerSize(); i++) bag().setItem(i, ItemStack.EMPTY);
        player.getInventory().clearContent();
        player.removeAllEffects();
        // The tick lets the removals settle before health is set to its maximum.
        ticks(1);
        player.setHealth(player.getMaxHealth());
        // Restarting the counter gives each test the same mob positions, whatever order the tests
        // run in.
        spot = 0;
    }

    // ---------- helpers ----------

    private static ServerPlayer player() {
        // Looked up on every call rather than cached, since respawn and rejoin replace the
        // ServerPlayer object.
        return server.getPlayerList().getPlayerByName(NAME);
    }

    private static void ticks(int n) {
        // One call is one game tick; at 20 per second the fire check below reads 80 ticks as 4
        // seconds.
        for (int i = 0; i < n; i++) server.tick();
    }

    private static List<String> log() {
        // The connection's log records what the player was sent, each entry prefixed with where it
        // shows, such as "[chat] " or "[action bar] ".
        return player().connection.log;
    }

    private static String lastMessage() {
        // Throws when nothing has been logged yet.
        return log().get(log().size() - 1);
    }

    /** A zombie standing still in its own spot, its random seeded so its rolls repeat. */
    private static Zombie zombie(long seed) {
        ServerPlayer player = player();
        Zombie zombie = EntityType.ZOMBIE.create(player.serverLevel());
        // The spot is incremented before use, giving rows of eight 6 blocks apart. For example,
        // spot 1 is at x-14, z+6 and spot 7 at x+22, z+6. Spot 8 wraps to x-20, z+12. The 6-block
        // gaps keep the 1.5-block drop scan of one kill clear of its neighbours.
        zombie.moveTo(player.getX() + 6 * (++spot % 8) - 20, player.getY(), player.getZ() + 6 + 6 * (spot / 8), 0, 0);
        // Seeding the mob's own random makes what is rolled from it repeat from run to run.
        zombie.getRandom().setSeed(seed);
        // Without AI it neither walks off its spot nor attacks the player.
        zombie.setNoAi(true);
        player.serverLevel().addFreshEntity(zombie);
        return zombie;
    }

    /** A zombie with 1000 health and no armor, so each hit lands as dealt. */
    private static Zombie dummy(long seed) {
        Zombie zombie = zombie(seed);
        // Max health is raised before health is set, since setHealth caps health at the current
        // maximum.
        zombie.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        // No armor means health lost equals damage dealt, so the helpers can read damage as 1000
        // minus health.
        zombie.getAttribute(Attributes.ARMOR).setBaseValue(0);
        zombie.setHealth(1000);
        return zombie;
    }

    /** The player's finishing blow on a worn-down mob; returns what it dropped. */
    private static List<ItemStack> kill(LivingEntity mob) {
        ticks(6); // a full-strength swing
        // At 0.1 health any landing blow kills, and the death comes from the player's attack
        // rather than from direct damage.
        mob.setHealth(0.1F);
        player().attack(mob);
        assertTrue(mob.isDeadOrDying(), "the blow killed " + mob.getName().getString());
        List<ItemStack> drops = new ArrayList<>();
        // Collects every item entity within 1.5 blocks of the mob's box and discards it, so a
        // later scan or particle count never sees it again.
        for (ItemEntity item : mob.level().getEntitiesOfClass(ItemEntity.class, mob.getBoundingBox().inflate(1.5), e -> true)) {
            drops.add(item.getItem());
            item.discard();
        }
        return drops;
    }

    /** The player's full-strength swing (its crushing roll seeded); returns the damage it did. */
    private static float swing(LivingEntity target, long seed) {
        ticks(25); // past the target's hurt cooldown, the swing recharged
        float before = target.getHealth();
        // Seeding the player's random right before the attack makes the crushing roll repeat for a
        // given seed.
        player().getRandom().setSeed(seed);
        player().attack(target);
        // This is health lost, which equals the hit only while the target survives it.
        return before - target.getHealth();
    }

    /** An arrow loosed from the bow straight into the target; returns the damage it did. */
    private static float shoot(ItemStack bow, LivingEntity target) {
        ServerPlayer player = player();
        // The bow is passed as the arrow's firing weapon, so the bow's affixes can affect its
        // damage.
        Arrow arrow = new Arrow(player.serverLevel(), player, new ItemStack(Items.ARROW), bow);
        // Placed 2 blocks short of the target along -z at body height and shot along +z at speed 2
        // with no spread, so it reaches the target within a tick or two.
        arrow.setPos(target.getX(), target.getY() + 1, target.getZ() - 2);
        arrow.shoot(0, 0, 1, 2.0F, 0);
        player.serverLevel().addFreshEntity(arrow);
        // Ticks at most 10 times and stops as soon as the arrow has been removed by its hit.
        for (int i = 0; i < 10 && !arrow.isRemoved(); i++) ticks(1);
        // Assumes the target began at 1000 health, so this helper only suits dummies.
        return 1000 - target.getHealth();
    }

    private static List<ItemStack> loot(List<ItemStack> drops) {
        // Keeps only stacks that carry a rarity, dropping flesh, essence and other plain items.
        return drops.stream().filter(stack -> Loot.getRarity(stack) != null).toList();
    }

    private static boolean atLeast(ItemStack stack, Rarity rarity) {
        // The ordinal comparison only holds while Rarity declares its constants from lowest to
        // highest.
        return Loot.getRarity(stack) != null && Loot.getRarity(stack).ordinal() >= rarity.ordinal();
    }

    private static int count(List<ItemStack> drops, Item item) {
        // Adds up stack counts, so a single stack of two flesh counts as 2.
        return drops.stream().filter(stack -> stack.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    private static ItemStack rolled(Rarity rarity, long seed) {
        // The item level is fixed at 10, and the item type is left to Loot.create; the same seed
        // is expected to roll the same piece.
        return Loot.create(RandomSource.create(seed), rarity, 10);
    }

    private static ItemStack rolled(Rarity rarity, int level, Item item, long seed) {
        return Loot.create(RandomSource.create(seed), rarity, level, item);
    }

    /** The same rolled piece (picking loot up may add a "found" mark to it). */
    private static boolean same(ItemStack expected, ItemStack actual) {
        // Item, rarity, item power and item level are compared instead of full stack equality, so
        // an extra tag added on pickup does not break the match.
        return actual.is(expected.getItem()) && Loot.getRarity(actual) == Loot.getRarity(expected)
                && Loot.itemPower(actual) == Loot.itemPower(expected) && Loot.itemLevel(actual) == Loot.itemLevel(expected);
    }

    /** Sets the five special affixes of a piece (0 leaves one off). */
    private static ItemStack affixes(ItemStack stack, int lifesteal, int fire, int crushing, int arrow, int thorns) {
        // The two arrays are parallel: values[i] is written under tags[i].
        int[] values = {lifesteal, fire, crushing, arrow, thorns};
        String[] tags = {Loot.LIFESTEAL_TAG, Loot.FIRE_TAG, Loot.CRUSHING_TAG, Loot.ARROW_DAMAGE_TAG, Loot.THORNS_TAG};
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            for (int i = 0; i < tags.length; i++) {
                // A value of zero or less removes that tag, so one piece can be reused with a
                // different affix set.
                if (values[i] > 0) tag.putInt(tags[i], values[i]);
                else tag.remove(tags[i]);
            }
        });
        return stack;
    }

    /** Presses a key with no screen open and lets the client tick read it. */
    private static void press(int key) {
        mc.setScreen(null);
        mc.keyboardHandler.press(key);
        ticks(1);
    }

    private static LootBagScreen openBag() {
        press(InputConstants.KEY_I);
        // assertInstanceOf returns the screen already cast, so callers can use it as a
        // LootBagScreen.
        return assertInstanceOf(LootBagScreen.class, mc.screen, "key I opens the loot bag");
    }

    private static void clickButton(String label) {
        // Takes the first widget whose label text matches exactly; an AssertionError names the
        // missing label instead of a bare exception.
        AbstractWidget button = mc.screen.children().stream().filter(AbstractWidget.class::isInstance)
                .map(AbstractWidget.class::cast).filter(w -> w.getMessage().getString().equals(label))
                .findFirst().orElseThrow(() -> new AssertionError("no button " + label));
        // Clicks 4 pixels inside the button's top-left corner with button 0, the left mouse
        // button.
        mc.mouseHandler.click(button.getX() + 4, button.getY() + 4, 0);
        ticks(1);
    }

    /** Moves the pointer over a slot of the open bag (a frame is drawn). */
    private static void hover(int slot) {
        LootBagScreen screen = (LootBagScreen) mc.screen;
        Slot at = screen.getMenu().slots.get(slot);
        // Slot coordinates are relative to the screen's GUI origin; adding 8 moves the pointer to
        // the middle of the 16-pixel slot.
        mc.mouseHandler.moveTo(screen.getGuiLeft() + at.x + 8, screen.getGuiTop() + at.y + 8);
    }

    /** Saves the current frame as /tmp/screenshots/calrebex-(name).png, to look at. */
    private static void screenshot(String name) {
        // Screenshot.grab writes into a screenshots folder under the given directory; the callback
        // ignores its result message.
        Screenshot.grab(new File("/tmp"), "calrebex-" + name + ".png", mc.getMainRenderTarget(), message -> {});
    }

    private static Container bag() {
        // Fetched fresh on each call, so it follows the current player after a respawn or rejoin.
        return LootBag.get(player());
    }

    // ---------- 1. drops ----------

    @Test
    void killsRollLootForTheMobsTierAtItsLevel() {
        // Normal zombies with plain gear: the sword is junk and becomes an extra roll; flesh is cut.
        for (long seed = 1; seed <= 6; seed++) {
            Zombie zombie = zombie(seed);
            zombie.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
            // A guaranteed drop would always let the sword fall, so its absence below shows it was
            // swapped rather than missing by chance.
            zombie.setGuaranteedDrop(EquipmentSlot.MAINHAND);
            List<ItemStack> drops = kill(zombie);
            assertEquals(0, count(drops, Items.IRON_SWORD), "plain gear is swapped for loot");
            assertTrue(count(drops, Items.ROTTEN_FLESH) <= 1, "a zombie drops at most one flesh: " + drops);
            // With DROP_CHANCE at 1.0, each kill gives one roll for the mob and one that replaces
            // the sword.
            assertEquals(2, loot(drops).size(), "one roll for the kill and one for the junk: " + drops);
            for (ItemStack stack : loot(drops))
                assertEquals(MonsterLevels.get(zombie), Loot.itemLevel(stack), "loot is rolled at the mob's level");
        }

        // An elite drops one rare or better item, its pack members magic or better.
        Config.ELITE_CHANCE.set(1.0);
        // The elite chance is on only for this one spawn, so every other mob in the test spawns
        // plain.
        Zombie elite = zombie(7);
        Config.ELITE_CHANCE.set(0.0);
        assertTrue(Elites.isElite(elite));
        ticks(1); // the pack gathers around its leader
        List<ItemStack> eliteLoot = loot(kill(elite));
        assertTrue(eliteLoot.size() == 1 && atLeast(eliteLoot.get(0), Rarity.RARE), "an elite's drop: " + eliteLoot);
        // Pack members are found within 8 blocks of the elite's box, using ElitePacks.isMember as
        // the filter.
        List<Monster> pack = player().serverLevel().getEntitiesOfClass(Monster.class, elite.getBoundingBox().inflate(8), ElitePacks::isMember);
        assertFalse(pack.isEmpty(), "the elite led a pack");
        // A member may drop no loot at all; only what does drop is checked.
        for (Monster member : pack)
            for (ItemStack stack : loot(kill(member))) assertTrue(atLeast(stack, Rarity.MAGIC), "a pack member's drop: " + stack);

        // A boss drops its big item (here always mythic, announced to the server) and two rare or better.
        Config.BOSS_CHANCE.set(1.0);
        // Both boss settings are switched on only around this one spawn and kill, then set back.
        Config.MYTHIC_CHANCE_BOSS.set(1.0);
        Zombie boss = zombie(8);
        Config.BOSS_CHANCE.set(0.0);
        assertTrue(Bosses.isBoss(boss));
        List<ItemStack> bossLoot = loot(kill(boss));
        Config.MYTHIC_CHANCE_BOSS.set(0.03);
        List<ItemStack> mythic = bossLoot.stream().filter(stack -> Loot.getRarity(stack) == Rarity.MYTHIC).toList();
        // Exactly three pieces, exactly one of them mythic; the next line requires all three to be
        // rare or better.
        assertTrue(bossLoot.size() == 3 && mythic.size() == 1, "a boss's drops: " + bossLoot);
        assertTrue(bossLoot.stream().allMatch(stack -> atLeast(stack, Rarity.RARE)), bossLoot.toString());
        assertTrue(log().contains("[chat] ✦ " + NAME + " found a mythic item: " + mythic.get(0).getHoverName().getString() + "!"),
                "the mythic find is announced: " + log());
    }

    @Test
    void hiddenDropsBecomeEssence() {
        for (int i = 0; i < 3; i++) press(InputConstants.KEY_J); // hide everything below legendary
        int essence = 0;
        for (long seed = 11; seed <= 14; seed++) {
            List<ItemStack> drops = kill(zombie(seed));
            // Every piece that still drops must be legendary or better; anything lower should have
            // come out as essence.
            for (ItemStack stack : loot(drops)) assertTrue(atLeast(stack, Rarity.LEGENDARY), "a hidden rarity dropped: " + stack);
            // Essence is summed over four kills, since a single kill may roll nothing below
            // legendary.
            essence += count(drops, Smithy.ESSENCE.get());
        }
        press(InputConstants.KEY_J); // back to showing everything
        assertTrue(essence > 0, "hidden drops were salvaged into essence");
    }

    // ---------- 2. loot filter ----------

    @Test
    void keyJCyclesTheLootFilter() {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Four presses go round the whole cycle, so the filter ends where it started. Reset
            // does not touch the filter, so a changed filter would carry into later tests.
            press(InputConstants.KEY_J);
            shown.add(lastMessage());
        }
        assertEquals(List.of("[action bar] Loot filter: hide common items", "[action bar] Loot filter: hide common and magic items",
                "[action bar] Loot filter: hide everything below legendary", "[action bar] Loot filter: show everything"), shown);
    }

    // ---------- 3. loot bag ----------

    @Test
    void theLootBagFillsSortsSalvagesAndIsKept() {
        // The menu lists the 54 bag slots followed by the 36 player inventory slots.
        assertEquals(54 + 36, openBag().getMenu().slots.size(), "54 bag slots above the inventory");
        mc.setScreen(null);

        // Walking over dropped loot puts it in the bag, not the inventory.
        ServerPlayer player = player();
        ItemStack magic = rolled(Rarity.MAGIC, 1), legendary = rolled(Rarity.LEGENDARY, 2);
        double x = player.getX() + 3;
        for (ItemStack stack : List.of(magic, legendary))
            player.serverLevel().addFreshEntity(new ItemEntity(player.serverLevel(), x, player.getY(), player.getZ(), stack.copy()));
        // Standing on the items and ticking twice lets the pickup run, which should fill bag slots
        // 0 and 1 in spawn order.
        player.teleportTo(x, player.getY(), player.getZ());
        ticks(2);
        assertTrue(same(magic, bag().getItem(0)) && same(legendary, bag().getItem(1)), "both pieces went to the bag");
        assertTrue(player.getInventory().isEmpty(), "and not to the inventory");

        // Sort puts the legendary first; Salvage (up to magic) turns the magic piece into essence.
        openBag();
        clickButton("Sort");
        assertTrue(same(legendary, bag().getItem(0)) && same(magic, bag().getItem(1)), "sorted best first");
        clickButton("Salvage");
        assertTrue(bag().getItem(1).isEmpty(), "the magic piece was salvaged");
        // The essence goes into the player's inventory, in the amount salvageValue gives for one
        // magic piece; the message below shows 2.
        assertEquals(Smithy.salvageValue(Rarity.MAGIC), player.getInventory().countItem(Smithy.ESSENCE.get()));
        assertEquals("[action bar] Salvaged 1 items for 2 essence.", lastMessage());
        mc.setScreen(null);

        // The bag is kept through death and through leaving and joining again.
        player.kill();
        // Respawn returns a new ServerPlayer, so the local variable is replaced and the bag is
        // read from the new player.
        player = StandInLauncher.respawn(player);
        assertTrue(same(legendary, LootBag.get(player).getItem(0)), "kept through death");
        server.getPlayerList().remove(player);
        // Removing and joining again goes through the player list, so the bag must survive the
        // player being unloaded.
        player = StandInLauncher.join(server, NAME, 2);
        ticks(1);
        assertTrue(same(legendary, LootBag.get(player).getItem(0)), "kept through leaving and joining");
    }

    @Test
    void aFullBagSaysSoAndLeavesThePickupToTheInventory() {
        ServerPlayer player = player();
        // All 54 bag slots are filled with commons rolled from seeds 100 to 153.
        for (int i = 0; i < 54; i++) bag().setItem(i, rolled(Rarity.COMMON, 100 + i));
        while ((player.tickCount + 1) % 60 != 0) ticks(1); // the message shows once every 60 ticks
        // The rare is dropped at the player's feet, so the very next tick both picks it up and
        // triggers the full-bag warning.
        ItemStack extra = rolled(Rarity.RARE, 3);
        player.serverLevel().addFreshEntity(new ItemEntity(player.serverLevel(), player.getX(), player.getY(), player.getZ(), extra.copy()));
        ticks(1);
        assertEquals("[action bar] Your loot bag is full!", lastMessage());
        // Slot 0 is the first inventory slot, empty since reset.
        assertTrue(same(extra, player.getInventory().getItem(0)), "the pickup went to the inventory");
    }

    // ---------- 4. favorites ----------

    @Test
    void altClickMarksAFavoriteThatSalvageKeeps() {
        bag().setItem(0, rolled(Rarity.MAGIC, 4));
        bag().setItem(1, rolled(Rarity.MAGIC, 5));
        openBag();
        hover(0);
        // Alt is held only for the click and released afterwards, so later input is not modified.
        mc.keyboardHandler.keyPress(InputConstants.KEY_LALT, true);
        // Clicks at wherever hover(0) left the pointer, on bag slot 0.
        mc.mouseHandler.click(mc.mouseHandler.xpos(), mc.mouseHandler.ypos(), 0);
        mc.keyboardHandler.keyPress(InputConstants.KEY_LALT, false);
        ticks(1);
        assertTrue(Favorites.is(bag().getItem(0)), "Alt + click marked the item");
        assertTrue(mc.player.containerMenu.getCarried().isEmpty(), "the click did not pick the item up");
        // Exactly one star in the drawn text shows that only the marked slot is decorated.
        assertEquals(1, mc.frameText().stream().filter("★"::equals).count(), "a star on the marked slot");
        // Moving the pointer to the corner keeps the tooltip out of the screenshot.
        mc.mouseHandler.moveTo(0, 0);
        screenshot("loot-bag");

        clickButton("Salvage");
        assertTrue(Favorites.is(bag().getItem(0)), "the favorite is kept");
        assertTrue(bag().getItem(1).isEmpty(), "the other one is salvaged");
    }

    // ---------- 5. tooltips ----------

    @Test
    void hoveringLootShowsItsMarkersGreaterAffixesAndComparison() {
        ItemStack worn = rolled(Rarity.RARE, 10, Items.IRON_CHESTPLATE, 30), hovered = ItemStack.EMPTY;
        // The hovered variable starts empty, so the loop always rolls once. It then keeps trying
        // seeds from 1 up until a legendary diamond chestplate carries the "calrebex_greater" key.
        for (long seed = 1; hovered.isEmpty() || !hovered.get(DataComponents.CUSTOM_DATA).copyTag().contains("calrebex_greater"); seed++)
            hovered = rolled(Rarity.LEGENDARY, 20, Items.DIAMOND_CHESTPLATE, seed);
        CustomData.update(DataComponents.CUSTOM_DATA, hovered, tag -> tag.putBoolean("calrebex_favorite", true));
        // One point below max damage leaves the piece at its last durability point, which the
        // tooltip should report as broken.
        hovered.setDamageValue(hovered.getMaxDamage() - 1); // broken
        // The worn chestplate is what the tooltip compares the hovered piece against.
        player().setItemSlot(EquipmentSlot.CHEST, worn);
        bag().setItem(0, hovered);
        openBag();
        hover(0);
        // The frame text is read before the chestplate is taken off, so the comparison lines are
        // in it.
        List<String> lines = mc.frameText();
        screenshot("loot-tooltip");
        player().setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);

        // All further lines are located relative to the name line: favorite, broken, greater
        // affix, then the line starting with "✦ ".
        int name = lines.indexOf(hovered.getHoverName().getString());
        assertTrue(name >= 0, "the tooltip is drawn: " + lines);
        assertEquals("★ Favorite", lines.get(name + 1));
        assertEquals("Broken: gives no bonuses until repaired at the smithy", lines.get(name + 2));
        assertTrue(lines.get(name + 3).startsWith("Greater affix") && lines.get(name + 4).startsWith("✦ "), lines.toString());
        assertTrue(lines.indexOf("Compared with " + worn.getHoverName().getString() + ":") > name, "compared with what is worn: " + lines);
        int power = Loot.itemPower(hovered) - Loot.itemPower(worn);
        // Only a positive difference gets a plus sign: 12 shows as "+12", while 0 and -5 show as
        // "0" and "-5".
        assertTrue(lines.contains((power > 0 ? "+" : "") + power + " item power"), lines.toString());
    }

    // ---------- 6. loot beams ----------

    @Test
    void rareAndBetterLootOnTheGroundSendsABeamEveryThirdTick() {
        ServerPlayer player = player();
        // One piece of each rarity from magic to mythic, each dropped where its beam can be
        // counted on its own.
        List<ItemStack> stacks = List.of(rolled(Rarity.MAGIC, 1), rolled(Rarity.RARE, 2), rolled(Rarity.LEGENDARY, 3),
                Loot.createMythic(RandomSource.create(4), 10, MythicItem.STARFALL));
        List<ItemEntity> items = new ArrayList<>();
        for (int i = 0; i < stacks.size(); i++) {
            // A row 3 blocks apart and 10 blocks away on both axes; with the 0.6 filter in beam(),
            // the counts never overlap.
            ItemEntity item = new ItemEntity(player.serverLevel(), player.getX() - 10 - 3 * i, player.getY(), player.getZ() - 10,
                    stacks.get(i), 0, 0, 0);
            // setNeverPickUp keeps the nearby player from taking the items while ticks run.
            item.setNeverPickUp();
            player.serverLevel().addFreshEntity(item);
            items.add(item);
        }
        ticks(1);
        // One tick lets the items settle; clearing particles afterwards makes every count start
        // from zero.
        mc.particleEngine.clearParticles();
        List<Integer> rare = new ArrayList<>();
        for (int t = 0; t < 6; t++) {
            ticks(1);
            rare.add(beam(items.get(1)).size());
        }
        // Counts are cumulative. The third tick shows one rare beam of 6 and the sixth shows 12,
        // so a beam lands every third tick and its particles last through the six ticks.
        assertEquals(List.of(6, 12), List.of(rare.get(2), rare.get(5)), "a rare beam of 6 every third tick: " + rare);
        assertEquals(0, beam(items.get(0)).size(), "magic items get no beam");
        // Two beams of 12 particles each over the six ticks.
        assertEquals(2 * 12, beam(items.get(2)).size(), "legendary beams are taller");
        // Two mythic beams of 20 particles plus 2 sparks each.
        assertEquals(2 * (20 + 2), beam(items.get(3)).size(), "mythic beams are tallest and spark");
        DustParticleOptions dust = (DustParticleOptions) beam(items.get(1)).get(0).options;
        // The colour is read from the first particle of the rare beam.
        assertEquals(new Vector3f(1F, 1F, 0x33 / 255F), dust.getColor(), "in the rarity's colour");
    }

    private static List<ParticleEngine.Live> beam(ItemEntity item) {
        // Selects particles within 0.6 blocks of the item on x and z at any height.
        return mc.particleEngine.particles().stream()
                .filter(p -> Math.abs(p.x - item.getX()) < 0.6 && Math.abs(p.z - item.getZ()) < 0.6).toList();
    }

    // ---------- 7. set bonuses ----------

    @Test
    void wearingSetPiecesAddsAndRemovesTheBonus() {
        ServerPlayer player = player();
        // Baselines are taken before any set piece is worn.
        double armor = player.getAttributeValue(Attributes.ARMOR), health = player.getAttributeValue(Attributes.MAX_HEALTH);
        ItemStack helmet = Loot.createSet(RandomSource.create(1), 1, ItemSet.GUARDIAN, ItemSet.Piece.HELMET);
        ItemStack boots = Loot.createSet(RandomSource.create(2), 1, ItemSet.GUARDIAN, ItemSet.Piece.BOOTS);
        player.setItemSlot(EquipmentSlot.HEAD, helmet);
        player.setItemSlot(EquipmentSlot.FEET, boots);
        ticks(20);
        assertTrue(log().contains("[chat] Guardian set (2 pieces): +4 armor and +4 max health"), log().toString());
        // Expected armor is the baseline plus each piece's flat armor plus the 4 from the
        // two-piece bonus.
        assertEquals(armor + added(helmet, Attributes.ARMOR) + added(boots, Attributes.ARMOR) + 4,
                player.getAttributeValue(Attributes.ARMOR), 1e-6);
        assertEquals(health + added(helmet, Attributes.MAX_HEALTH) + added(boots, Attributes.MAX_HEALTH) + 4,
                player.getAttributeValue(Attributes.MAX_HEALTH), 1e-6);

        player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        player.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
        ticks(20);
        // With both pieces off, the bonus removal is the last message, and both attributes return
        // to their baselines.
        assertEquals("[action bar] Guardian set bonus lost (0 pieces worn)", lastMessage());
        assertEquals(armor, player.getAttributeValue(Attributes.ARMOR), 1e-6);
        assertEquals(health, player.getAttributeValue(Attributes.MAX_HEALTH), 1e-6);
    }

    /** What a worn piece adds flat to an attribute. */
    private static double added(ItemStack stack, Holder<Attribute> attribute) {
        // Sums only ADD_VALUE modifiers on the given attribute; multiplying modifiers are left
        // out.
        return stack.getAttributeModifiers().modifiers().stream().filter(e -> e.attribute().equals(attribute)
                && e.modifier().operation() == AttributeModifier.Operation.ADD_VALUE).mapToDouble(e -> e.modifier().amount()).sum();
    }

    // ---------- 8. admin commands ----------

    @Test
    void adminCommandsGiveLootAtPermissionTwoOnly() {
        ServerPlayer player = player();
        // Each command runs as the player itself, who joined at permission 2.
        for (String command : List.of("set guardian", "loot rare 10 minecraft:iron_sword", "legendary cheat_death", "mythic doombringer"))
            StandInLauncher.command(player, "/calrebex " + command);
        List<ItemStack> got = player.getInventory().items.stream().filter(stack -> !stack.isEmpty()).toList();
        // Seven stacks: the four Guardian pieces, the sword, the legendary and the mythic.
        assertEquals(7, got.size(), got.toString());
        assertEquals(4, got.stream().filter(stack -> ItemSet.of(stack) == ItemSet.GUARDIAN).map(ItemSet::piece).distinct().count());
        assertTrue(got.stream().anyMatch(stack -> stack.is(Items.IRON_SWORD) && Loot.getRarity(stack) == Rarity.RARE && Loot.itemLevel(stack) == 10));
        assertTrue(got.stream().anyMatch(stack -> LegendaryPower.of(stack) == LegendaryPower.CHEAT_DEATH));
        assertTrue(got.stream().anyMatch(stack -> MythicItem.of(stack) == MythicItem.DOOMBRINGER));
        assertTrue(log().contains("[chat] You got the full Guardian set.") && log().contains("[chat] You got Doombringer."), log().toString());
        StandInLauncher.command(player, "/calrebex legendary");
        // The header sits exactly as many lines before the end as LegendaryPower has values, so
        // one line per power follows it.
        assertEquals("[chat] Legendary powers (/calrebex legendary <power>):", log().get(log().size() - 1 - LegendaryPower.values().length));

        int messages = log().size();
        // The same player's source, lowered to permission 0, runs a command that just succeeded at
        // level 2.
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack().withPermission(0), "/calrebex mythic doombringer");
        // Still seven stacks, so no Doombringer was added.
        assertEquals(7, player.getInventory().items.stream().filter(stack -> !stack.isEmpty()).count(), "refused below permission 2");
        // Some reply was logged, and it is not a grant message.
        assertTrue(log().size() > messages && !lastMessage().startsWith("[chat] You got"), log().toString());
    }

    // ---------- 9. hits with gear ----------

    @Test
    void gearAffixesChangeDamageAndHealth() {
        ServerPlayer player = player();
        // A rare iron sword with 20% lifesteal and fire 4, all other affixes off.
        ItemStack sword = affixes(rolled(Rarity.RARE, 10, Items.IRON_SWORD, 40), 20, 4, 0, 0, 0);
        player.setItemSlot(EquipmentSlot.MAINHAND, sword);
        Zombie target = dummy(41);
        ticks(25);
        // Health 5 leaves room below the maximum, so the heal shows in full. For example, a hit of
        // 6 should leave 5 + 1.2 = 6.2.
        player.setHealth(5);
        player.attack(target);
        float dealt = 1000 - target.getHealth();
        assertEquals(5 + dealt * 0.20F, player.getHealth(), 1e-4, "lifesteal heals 20% of the hit");
        // Fire 4 becomes 4 seconds, which is 80 ticks.
        assertEquals(80, target.getRemainingFireTicks(), "the fire affix sets the target burning for 4 s");

        // Crushing blows (50% chance) double a hit.
        affixes(sword, 0, 0, 50, 0, 0);
        // A fresh dummy is used because the first one is burning, which would take health between
        // swings.
        Zombie unburnt = dummy(42);
        List<Float> hits = new ArrayList<>();
        // Each seeded swing is divided by the first plain hit, so a normal swing gives 1 and a
        // crushing blow gives 2.
        for (long seed = 1; seed <= 8; seed++) hits.add(swing(unburnt, seed) / dealt);
        assertTrue(hits.stream().allMatch(r -> Math.abs(r - Math.round(r)) < 1e-4), "whole multiples of a plain hit: " + hits);
        // Across seeds 1 to 8, both a normal hit and a crushing blow must occur.
        assertEquals(java.util.Set.of(1, 2), hits.stream().map(Math::round).collect(java.util.stream.Collectors.toSet()), hits.toString());
        player.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);

        // An arrow from a bow with +50% arrow damage at item level 21 (x2): x3 a plain bow's.
        float plain = shoot(new ItemStack(Items.BOW), dummy(43));
        float strong = shoot(affixes(rolled(Rarity.RARE, 21, Items.BOW, 44), 0, 0, 0, 50, 0), dummy(45));
        // With a hypothetical AFFIX_PER_LEVEL of 0.05, level 21 gives 1 + 20 × 0.05 = 2, and 1.5 ×
        // 2 = 3 times the plain bow's damage.
        assertEquals(plain * 1.5F * (1 + 20 * Config.AFFIX_PER_LEVEL.get().floatValue()), strong, 1e-3);

        // Thorns on worn armor send 30% of a hit back to the attacker.
        player.setItemSlot(EquipmentSlot.CHEST, affixes(rolled(Rarity.RARE, 10, Items.IRON_CHESTPLATE, 46), 0, 0, 0, 0, 30));
        Zombie attacker = dummy(47);
        ticks(20);
        // doHurtTarget makes the zombie hit the player directly, even though its AI is off.
        attacker.doHurtTarget(player);
        // For example, an attack damage of 3 would send back 0.9, leaving the attacker at 999.1.
        assertEquals(1000 - attacker.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.3, attacker.getHealth(), 1e-3);
        player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
    }

    @Test
    void legendaryPowersAndMythicsChangeHits() {
        ServerPlayer player = player();
        // Cheat Death: a lethal hit leaves the wearer at one health, with Resistance V.
        ItemStack chest = rolled(Rarity.LEGENDARY, 10, Items.IRON_CHESTPLATE, 50);
        Loot.setPower(chest, LegendaryPower.CHEAT_DEATH);
        player.setItemSlot(EquipmentSlot.CHEST, chest);
        Zombie brute = dummy(51);
        // 100 attack damage makes the hit lethal against 6 health.
        brute.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(100);
        ticks(20);
        player.setHealth(6);
        brute.doHurtTarget(player);
        assertEquals(1, player.getHealth(), 1e-4, "cheated death");
        // Amplifier 4 is Resistance level V.
        assertEquals(4, player.getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier());
        player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);

        // Doombringer: every fourth swing sends a shadow wave hitting other enemies around for 150%.
        player.setItemSlot(EquipmentSlot.MAINHAND, affixes(Loot.createMythic(RandomSource.create(52), 10, MythicItem.DOOMBRINGER), 0, 0, 0, 0, 0));
        Zombie target = dummy(53), bystander = dummy(54);
        // The player stands 2 blocks from the target, and the bystander 3 blocks from the player,
        // both within reach of the wave but not of the swing.
        player.teleportTo(target.getX() - 2, target.getY(), target.getZ());
        bystander.teleportTo(player.getX(), player.getY(), player.getZ() - 3);
        float last = 0;
        // Each swing uses its number as its seed; the check before each swing proves the first
        // three sent no wave.
        for (int swing = 1; swing <= 4; swing++) {
            assertEquals(1000, bystander.getHealth(), "no wave before the fourth swing");
            last = swing(target, swing);
        }
        // The wave deals 1.5 times the fourth swing's own damage.
        assertEquals(1000 - 1.5F * last, bystander.getHealth(), 1e-3, "the wave on the fourth swing");
        player.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
    }

    // ---------- 10. damage numbers and the target frame ----------

    @Test
    void aHitShowsItsNumberAndTheTargetFrame() {
        ServerPlayer player = player();
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("da-DK")); // a decimal-comma system
        try {
            Zombie hit = dummy(60);
            // The player stands 4 blocks from the dummy, facing away per the next line.
            player.teleportTo(hit.getX() + 4, hit.getY(), hit.getZ());
            player.setYRot(180); // facing away: nothing under the crosshair
            float dealt = swing(hit, 0); // bare-handed: a number below 10, with one decimal
            // One more tick lets the client draw the damage number and frame.
            ticks(1);
            List<String> frame = mc.frameText();
            // The number must appear as Locale.ROOT formats it, with a point, even though the
            // default locale is set to a comma system above.
            assertTrue(frame.contains(String.format(Locale.ROOT, "%.1f", dealt)), "the damage number, with a point: " + frame);
            assertTrue(frame.contains("Zombie") && frame.contains("Level " + MonsterLevels.get(hit)), "the target frame: " + frame);
            // Both health and max health are shown rounded to whole numbers.
            assertTrue(frame.contains(Math.round(hit.getHealth()) + " / " + Math.round(hit.getMaxHealth())), frame.toString());
            screenshot("target-frame");
        } finally {
            // The finally block restores the locale even when an assertion above fails, so later
            // tests do not format with commas.
            Locale.setDefault(locale);
        }

        // The enemy under the crosshair takes the frame over.
        Config.BOSS_CHANCE.set(1.0);
        Zombie looked = zombie(61);
        Config.BOSS_CHANCE.set(0.0);
        looked.teleportTo(player.getX(), player.getY(), player.getZ() + 2);
        // Yaw 0 faces +z, turning the player toward the zombie placed 2 blocks away on that axis.
        player.setYRot(0);
        ticks(1);
        // The frame now shows the looked-at zombie's own display name and level instead of the
        // last hit dummy.
        assertTrue(mc.frameText().contains(looked.getDisplayName().getString()), mc.frameText().toString());
        assertTrue(mc.frameText().contains("Level " + MonsterLevels.get(looked)), mc.frameText().toString());
    }
}
