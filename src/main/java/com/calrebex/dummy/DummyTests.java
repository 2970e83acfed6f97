/*
 * Game tests for the training dummy, each run in the empty template with a fresh survival player.
 * Most spawn a dummy and hurt it with a player attack, a tamed wolf's attack or fire damage, then
 * check through TrainingDummy.total that the damage is credited to that player. Other tests check
 * that the dummy stays alive and fully healed after a huge hit, still dies from kill(), and can be
 * placed from its item and taken back by sneaking and interacting. Each test removes its player
 * before succeeding.
 */
package com.calrebex.dummy;

import com.calrebex.elite.Elites;
import com.calrebex.gametest.TestPlayers;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Tester traeningsdukken: den doer ikke af skade, taeller skade fra spilleren,
 * hans kaeledyr og ild, kan fjernes med /kill og kan stilles op og tages ned.
 */
@GameTestHolder("calrebex")
@PrefixGameTestTemplate(false)
public final class DummyTests {

    private DummyTests() {
    }

    private static Husk dummy(GameTestHelper helper) {
        // Spawns one dummy at a fixed spot relative to the test structure.
        return TrainingDummy.spawn(helper.getLevel(), helper.absoluteVec(new Vec3(5.5, 2, 5.5)), 0);
    }

    @GameTest(template = "empty")
    public static void dummyCountsDamageAndNeverDies(GameTestHelper helper) {
        Husk dummy = dummy(helper);
        ServerPlayer player = TestPlayers.survivor(helper, new BlockPos(2, 2, 2));

        // A freshly spawned dummy must not be turned into an elite.
        helper.assertFalse(Elites.isElite(dummy), "Træningsdukken blev en elite");

        // 5000 damage would kill an ordinary mob; the dummy must survive it and be back at full
        // health.
        dummy.hurt(player.damageSources().playerAttack(player), 5000);
        helper.assertTrue(dummy.isAlive() && dummy.getHealth() == dummy.getMaxHealth(), "Træningsdukken døde eller blev ikke helet");

        // TrainingDummy.total returns damage counted for this player on this dummy, and must be
        // positive after the hit.
        double first = TrainingDummy.total(dummy, player);
        helper.assertTrue(first > 0, "Træningsdukken talte ikke slaget");

        // Nulstiller usaarligheden, saa det andet slag ogsaa rammer.
        dummy.invulnerableTime = 0;
        dummy.hurt(player.damageSources().playerAttack(player), 10);
        // Must rise strictly, so the second hit has to add to the first.
        helper.assertTrue(TrainingDummy.total(dummy, player) > first, "Træningsdukken talte ikke det andet slag");

        TestPlayers.remove(player);
        helper.succeed();
    }

    @GameTest(template = "empty")
    public static void dummyCountsPets(GameTestHelper helper) {
        Husk dummy = dummy(helper);
        ServerPlayer player = TestPlayers.survivor(helper, new BlockPos(2, 2, 2));

        // The wolf is never added to the world; taming only ties it to the player so the damage
        // can be credited to its owner.
        Wolf wolf = EntityType.WOLF.create(helper.getLevel());
        wolf.tame(player);
        dummy.hurt(dummy.damageSources().mobAttack(wolf), 6);

        helper.assertTrue(TrainingDummy.total(dummy, player) > 0, "Ulvens skade tæller ikke for spilleren");
        TestPlayers.remove(player);
        helper.succeed();
    }

    @GameTest(template = "empty")
    public static void dummyCountsBurning(GameTestHelper helper) {
        Husk dummy = dummy(helper);
        ServerPlayer player = TestPlayers.survivor(helper, new BlockPos(2, 2, 2));

        // Spillerens slag goer ham til den, der faar aeren for den efterfoelgende ildskade.
        dummy.hurt(player.damageSources().playerAttack(player), 1);
        // Baseline after the player's hit, which the fire damage must then raise.
        double hit = TrainingDummy.total(dummy, player);

        dummy.invulnerableTime = 0;
        // Fire damage carries no attacking entity, so the check depends on the credit from the
        // player's earlier hit.
        dummy.hurt(dummy.damageSources().onFire(), 4);

        helper.assertTrue(TrainingDummy.total(dummy, player) > hit, "Ilden tæller ikke for spilleren, der satte ild til");
        TestPlayers.remove(player);
        helper.succeed();
    }

    @GameTest(template = "empty")
    public static void dummyCanBeKilled(GameTestHelper helper) {
        Husk dummy = dummy(helper);
        // kill() must end the dummy even though ordinary damage never does.
        dummy.kill();
        helper.assertTrue(dummy.isDeadOrDying(), "/kill fjernede ikke træningsdukken");
        helper.succeed();
    }

    @GameTest(template = "empty")
    public static void dummyItemPlacesAndTakesDown(GameTestHelper helper) {
        ServerPlayer player = TestPlayers.survivor(helper, new BlockPos(2, 2, 2));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TrainingDummy.ITEM.get()));

        // Uses the item on the top face of the block at (5, 0, 5), inside the test structure.
        helper.placeAt(player, player.getMainHandItem(), new BlockPos(5, 0, 5), Direction.UP);

        helper.assertTrue(player.getMainHandItem().isEmpty(), "Genstanden blev ikke brugt op");
        // Counts dummies inside the test bounds; exactly one must appear.
        List<Husk> placed = helper.getLevel().getEntitiesOfClass(Husk.class, helper.getBounds(), TrainingDummy::isDummy);
        helper.assertTrue(placed.size() == 1, "Genstanden stillede " + placed.size() + " træningsdukker op");

        Husk dummy = placed.get(0);
        // Sneaking while interacting is what takes the dummy down.
        player.setShiftKeyDown(true);
        net.neoforged.neoforge.common.CommonHooks.onInteractEntity(player, dummy, InteractionHand.MAIN_HAND);

        helper.assertTrue(dummy.isRemoved(), "Træningsdukken blev ikke taget ned");
        // Exactly one dummy item must be back in the inventory.
        helper.assertTrue(player.getInventory().countItem(TrainingDummy.ITEM.get()) == 1, "Spilleren fik ikke træningsdukken tilbage");
        TestPlayers.remove(player);
        helper.succeed();
    }
}
