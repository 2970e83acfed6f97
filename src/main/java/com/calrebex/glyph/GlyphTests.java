/*
 * Game tests for glyphs that go through the real item path. The use helper puts a glyph stack in
 * the main hand, calls use, and reads success from the hand being emptied, since GlyphItem.use
 * shrinks the stack only after Glyphs.socket succeeds. Each test makes a survivor with a chosen
 * paragon level, which sets the socket count through Glyph.slots, and removes that player at the
 * end. The damage tests compare hits on training dummies against an unbuffed baseline, with the
 * expected ratios worked out from Glyph.bonus.
 */
package com.calrebex.glyph;

import com.calrebex.dummy.TrainingDummy;
import com.calrebex.gametest.TestPlayers;
import com.calrebex.progress.PlayerClass;
import com.calrebex.progress.Progression;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Tests for glyph sockets, glyph levels and glyph effects. */
@GameTestHolder("calrebex")
@PrefixGameTestTemplate(false)
public final class GlyphTests {
    private GlyphTests() {}

    /**
     * Only the paragon level changes between tests; the other progression values passed to
     * setForTests are fixed.
     */
    private static ServerPlayer player(GameTestHelper helper, int paragonLevel) {
        ServerPlayer player = TestPlayers.survivor(helper, new BlockPos(2, 2, 2));
        Progression.setForTests(player, 100, paragonLevel, PlayerClass.BARBARIAN, Map.of());
        return player;
    }

    /**
     * The return value of use is ignored; success is read from the main hand being empty
     * afterwards, which only holds if the stack carries a single item.
     */
    private static boolean use(ServerPlayer player, ItemStack glyph) {
        player.setItemInHand(InteractionHand.MAIN_HAND, glyph);
        player.getMainHandItem().use(player.level(), player, InteractionHand.MAIN_HAND);
        return player.getMainHandItem().isEmpty();
    }

    @GameTest(template = "empty")
    public static void glyphSlotsComeWithParagon(GameTestHelper helper) {
        ServerPlayer player = player(helper, 0);
        // Paragon 0 gives Glyph.slots(0) == 0, so socketing must fail and the item must stay in
        // the hand.
        helper.assertFalse(use(player, Glyphs.stack(Glyph.WRATH, 1)),
                "En glyf kunne s\u00e6ttes i uden paragon");

        // Checks the lower edge of each step plus a far higher level: 1→1, 10→2, 25→3, 50→4 and
        // 500 still 4, which is MAX_SLOTS.
        helper.assertTrue(Glyph.slots(1) == 1 && Glyph.slots(10) == 2
                        && Glyph.slots(25) == 3 && Glyph.slots(50) == 4 && Glyph.slots(500) == 4,
                "Glyf-pladserne \u00e5bner ikke ved paragon 1, 10, 25 og 50");
        TestPlayers.remove(player);
        helper.succeed();
    }

    @GameTest(template = "empty")
    public static void socketReplaceAndRemove(GameTestHelper helper) {
        // Paragon 10 gives two sockets, which the third glyph below is expected to exceed.
        ServerPlayer player = player(helper, 10);
        helper.assertTrue(use(player, Glyphs.stack(Glyph.WRATH, 5)), "Glyffen blev ikke sat i");
        helper.assertTrue(Glyphs.level(player, Glyph.WRATH) == 5, "Vrede sidder ikke p\u00e5 level 5");

        // The test expects a weaker copy of a socketed glyph to be refused and a stronger one to
        // replace it, with the replaced level-5 glyph handed back to the inventory.
        helper.assertFalse(use(player, Glyphs.stack(Glyph.WRATH, 3)),
                "En d\u00e5rligere Vrede tog pladsen");
        helper.assertTrue(use(player, Glyphs.stack(Glyph.WRATH, 8)),
                "En bedre Vrede blev ikke sat i");
        helper.assertTrue(Glyphs.level(player, Glyph.WRATH) == 8, "Den bedre Vrede sidder ikke");
        helper.assertTrue(hasGlyph(player, Glyph.WRATH, 5), "Den gamle Vrede kom ikke tilbage");

        helper.assertTrue(use(player, Glyphs.stack(Glyph.FLAME, 1)),
                "Flamme kom ikke i den anden plads");
        // Wrath and Flame already fill both sockets at paragon 10, so Dominion must be refused.
        helper.assertFalse(use(player, Glyphs.stack(Glyph.DOMINION, 1)),
                "En tredje glyf kom i, selvom der kun er to pladser ved paragon 10");

        // Wrath was socketed first and its upgrade is expected to keep the same socket, so slot 0
        // holds it; level 0 afterwards means it is no longer socketed.
        Glyphs.remove(player, 0);
        helper.assertTrue(Glyphs.level(player, Glyph.WRATH) == 0, "Vrede blev ikke taget ud");
        helper.assertTrue(hasGlyph(player, Glyph.WRATH, 8), "Vrede kom ikke tilbage i inventaret");
        TestPlayers.remove(player);
        helper.succeed();
    }

    private static boolean hasGlyph(ServerPlayer player, Glyph glyph, int level) {
        // Only the main inventory list is searched, not armour or the offhand.
        for (ItemStack stack : player.getInventory().items) {
            Glyphs.Socketed socketed = Glyphs.of(stack);
            if (socketed != null && socketed.glyph() == glyph && socketed.level() == level) return true;
        }
        return false;
    }

    @GameTest(template = "empty")
    public static void glyphsLevelWithDungeons(GameTestHelper helper) {
        ServerPlayer player = player(helper, 1);
        use(player, Glyphs.stack(Glyph.WRATH, 1));

        // The test expects a tier-1 clear to raise the glyph from 1 to 2 and no further, while a
        // tier-5 clear lifts it again.
        Glyphs.dungeonCleared(player, 1);
        helper.assertTrue(Glyphs.level(player, Glyph.WRATH) == 2, "Glyffen steg ikke efter et dungeon");

        Glyphs.dungeonCleared(player, 1);
        helper.assertTrue(Glyphs.level(player, Glyph.WRATH) == 2,
                "Glyffen steg over 2 i et tier I-dungeon");

        // A higher tier lets the glyph grow again.
        Glyphs.dungeonCleared(player, 5);
        helper.assertTrue(Glyphs.level(player, Glyph.WRATH) == 3,
                "Glyffen steg ikke i et h\u00f8jere tier");
        TestPlayers.remove(player);
        helper.succeed();
    }

    /** Hits a fresh dummy once and returns the damage the player is credited with. */
    private static double hit(GameTestHelper helper, ServerPlayer player, boolean slowed) {
        Husk dummy = TrainingDummy.spawn(helper.getLevel(),
                helper.absoluteVec(new Vec3(5.5, 2, 5.5)), 0f);
        // Slowness for 100 ticks at amplifier 0 sets up the slowed-enemy case that Frost is tested
        // on.
        if (slowed) dummy.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 0));
        // TrainingDummy.total reads back the damage credited to this player; the dummy is then
        // discarded so the next call starts fresh.
        dummy.hurt(player.damageSources().playerAttack(player), 10f);
        double done = TrainingDummy.total(dummy, player);
        dummy.discard();
        return done;
    }

    @GameTest(template = "empty")
    public static void glyphsAddDamage(GameTestHelper helper) {
        // Paragon 50 gives all four sockets, enough for Wrath, Frost and Legion together.
        ServerPlayer player = player(helper, 50);
        double plain = hit(helper, player, false);

        use(player, Glyphs.stack(Glyph.WRATH, 20));
        double wrath = hit(helper, player, false);
        // Wrath at level 20 gives 0.75 × 20 / 100 = 0.15, so the hit should be 1.15 times the
        // plain one, within 0.01.
        helper.assertTrue(Math.abs(wrath / plain - 1.15) < 0.01,
                "Vrede 20 gav " + (wrath / plain) + " gange skaden, ikke 1,15");

        use(player, Glyphs.stack(Glyph.FROST, 20));
        double frost = hit(helper, player, true);
        // Wrath stays socketed, and Frost adds 2.0 × 20 / 100 = 0.40 against the slowed dummy: 1 +
        // 0.15 + 0.40 = 1.55.
        helper.assertTrue(Math.abs(frost / plain - 1.55) < 0.01,
                "Vrede og Kulde 20 p\u00e5 en langsom fjende gav " + (frost / plain)
                        + " gange skaden, ikke 1,55");

        // The bite of a wolf tamed by the player is measured against the same plain hit.
        use(player, Glyphs.stack(Glyph.LEGION, 20));
        Husk dummyLegion = TrainingDummy.spawn(helper.getLevel(),
                helper.absoluteVec(new Vec3(5.5, 2, 5.5)), 0f);
        // The wolf is only created, never added to the level; taming it to the player is what ties
        // its bite to the player.
        Wolf wolf = EntityType.WOLF.create(helper.getLevel());
        wolf.tame(player);
        dummyLegion.hurt(dummyLegion.damageSources().mobAttack(wolf), 10f);
        double legion = TrainingDummy.total(dummyLegion, player);
        // This dummy is not slowed, so the expected 1.55 is Wrath 0.15 plus Legion 2.0 × 20 / 100
        // = 0.40.
        helper.assertTrue(Math.abs(legion / plain - 1.55) < 0.01,
                "Vrede og Legion 20 p\u00e5 en ulvs bid gav " + (legion / plain)
                        + " gange skaden, ikke 1,55");

        TestPlayers.remove(player);
        helper.succeed();
    }

    /**
     * Number of ticks the test idles before the first hit on the new player.
     */
    private static final int SPAWN_PROTECTION = 61;

    /**
     * A 200-tick timeout leaves room for the idle before the hits.
     */
    @GameTest(template = "empty", timeoutTicks = 200)
    public static void bulwarkTakesLessDamage(GameTestHelper helper) {
        ServerPlayer player = player(helper, 1);
        helper.startSequence().thenIdle(SPAWN_PROTECTION).thenExecute(() -> {
            float before = player.getHealth();
            player.hurt(player.damageSources().generic(), 10f);
            // The first hit is measured with no glyph socketed, as the player's drop in health.
            float plain = before - player.getHealth();

            player.setHealth(player.getMaxHealth());
            // Health goes back to full and invulnerableTime is cleared so the second hit is not
            // swallowed by the damage immunity left from the first.
            player.invulnerableTime = 0;
            use(player, Glyphs.stack(Glyph.BULWARK, 20));
            player.hurt(player.damageSources().generic(), 10f);
            // This works only because health was reset to the maximum before the hit.
            float shielded = player.getMaxHealth() - player.getHealth();
            // Bulwark at 20 gives 0.75 × 20 / 100 = 0.15, so 0.85 of the damage should land; plain
            // > 0 keeps a hit that did nothing from passing the ratio check.
            helper.assertTrue(plain > 0 && Math.abs(shielded / plain - 0.85) < 0.01,
                    "Bolv\u00e6rk 20 gav " + (shielded / plain) + " af skaden, ikke 0,85");
            // The player is removed inside the sequence because it has to live through the idle
            // first.
            TestPlayers.remove(player);
        }).thenSucceed();
    }
}
