/*
 * Game tests that build bosses from a wither skeleton in an empty template and check boss
 * behaviour through Bosses and BossAbility. They cover the uber boss's three phases, the doom
 * circles firing without a target, the shortening of slowness and weakness, shield minions, and
 * /kill getting through the shield. Each test spawns its boss through spawn(), so Elites treats it
 * as already checked before Bosses reshapes it. The tests that depend on phase changes use
 * startSequence with thenWaitUntil, since the phase switches happen on later ticks and not at the
 * moment health is set.
 */
package com.calrebex.elite;

import com.calrebex.Text;
import com.calrebex.gametest.TestPlayers;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Gametests for bossernes faser, skjold og evner. */
@GameTestHolder("calrebex")
@PrefixGameTestTemplate(false)
public final class BossTests {

    /**
     * Ticks the doom-circle test idles after spawning, before it casts the ability.
     */
    private static final int SPAWN_PROTECTION = 61;

    private BossTests() {}

    private static WitherSkeleton spawn(GameTestHelper helper) {
        // The skeleton is marked and positioned before addFreshEntity, so Elites never sees it as
        // an unchecked fresh mob.
        WitherSkeleton boss = EntityType.WITHER_SKELETON.create(helper.getLevel());
        Elites.markChecked(boss); // ellers kan Elites rulle den om
        // Relative (5.5, 2, 5.5) is the centre of a block inside the test area, turned into world
        // coordinates.
        Vec3 in = helper.absoluteVec(new Vec3(5.5, 2, 5.5));
        boss.moveTo(in.x, in.y, in.z, 0, 0);
        helper.getLevel().addFreshEntity(boss);
        return boss;
    }

    /** Uber-bossen: fase 2 med skjold ved 45% liv, fase 3 ved 20% liv. */
    @GameTest(template = "empty", timeoutTicks = 100)
    public static void uberBossPhases(GameTestHelper helper) {
        WitherSkeleton boss = spawn(helper);
        Bosses.makeUberBoss(boss);
        helper.assertTrue(Text.is(boss.getCustomName(), "boss.uber"), "Uber-bossen hedder " + boss.getName()
                .getString());
        helper.assertTrue(
                boss.getAttributeValue(Attributes.SCALE) >= 2.0,
                "Uber-bossen er ikke større end en normal boss");

        // 45% health should trigger phase 2 and the shield, but not phase 3.
        boss.setHealth(boss.getMaxHealth() * 0.45F);
        helper.startSequence()
                .thenWaitUntil(() -> helper.assertTrue(Bosses.isEnraged(boss), "Fase 2 startede ikke ved halvt liv"))
                .thenExecute(() -> {
                    helper.assertTrue(Bosses.isShielded(boss), "Intet skjold i fase 2");
                    helper.assertFalse(Bosses.inFinalPhase(boss), "Fase 3 startede allerede ved 45% liv");
                    // Skjoldet skal tage hele slaget.
                    float health = boss.getHealth();
                    // A 10-point generic hit must leave health exactly unchanged while the shield
                    // is up.
                    boss.hurt(helper.getLevel().damageSources().generic(), 10.0F);
                    helper.assertTrue(boss.getHealth() == health, "Skjoldet tog ikke slaget");

                    // Dropping to 20% should then bring in the final phase on a later tick.
                    boss.setHealth(boss.getMaxHealth() * 0.2F);
                })
                .thenWaitUntil(
                        () -> helper.assertTrue(Bosses.inFinalPhase(boss), "Fase 3 startede ikke ved en fjerdedel liv"))
                .thenSucceed();
    }

    /** Dødscirklerne går af, selv når bossen intet mål har. */
    @GameTest(template = "empty", timeoutTicks = 200)
    public static void doomCirclesGoOffWithoutTarget(GameTestHelper helper) {
        WitherSkeleton boss = spawn(helper);
        Bosses.makeBoss(boss);
        // Ingen AI, så bossen ikke selv finder et mål.
        boss.setNoAi(true);
        // The player stands at relative (2, 2, 2), about 5 blocks horizontally from the boss, well
        // within the 32-block pick-up range.
        ServerPlayer player = TestPlayers.survivor(helper, new BlockPos(2, 2, 2));

        helper.startSequence()
                .thenIdle(SPAWN_PROTECTION)
                .thenExecute(() -> BossAbility.DOOM_CIRCLES.use(helper.getLevel(), boss, player))
                .thenWaitUntil(() -> helper.assertTrue(
                        player.getHealth() < player.getMaxHealth(), "Dødscirklen gik ikke af, da bossen intet mål havde"))
                .thenExecute(() -> TestPlayers.remove(player))
                .thenSucceed();
    }

    /** Langsomhed og svaghed på en boss bliver svækket og forkortet. */
    @GameTest(template = "empty")
    public static void bossesCannotBeHeldStill(GameTestHelper helper) {
        WitherSkeleton boss = spawn(helper);
        Bosses.makeBoss(boss);
        // Slowness amplifier 9 for 60 ticks and weakness amplifier 4 should both come out capped,
        // to at most amplifier 1 and 0 and at most 30 ticks.
        boss.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 9));
        boss.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60, 4));
        MobEffectInstance slow = boss.getEffect(MobEffects.MOVEMENT_SLOWDOWN);
        MobEffectInstance weak = boss.getEffect(MobEffects.WEAKNESS);
        helper.assertTrue(
                slow != null && slow.getAmplifier() <= 1 && slow.getDuration() <= 30,
                "Bossen fik langsomhed "
                        + (slow != null ? slow.getAmplifier() + " i " + slow.getDuration() + " ticks" : "slet ikke"));
        helper.assertTrue(
                weak != null && weak.getAmplifier() == 0 && weak.getDuration() <= 30,
                "Bossen fik for stærk svaghed");

        // Et almindeligt monster får den fulde virkning.
        WitherSkeleton normal = spawn(helper);
        // The control skeleton is never made a boss, so the amplifier of 9 must stay as given.
        normal.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 9));
        helper.assertTrue(
                normal.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier() == 9,
                "Et almindeligt monster fik ikke den fulde langsomhed");

        // Effects are adjusted when they are added, so everything is checked on the same tick and
        // no sequence is needed.
        helper.succeed();
    }

    /** En normal boss har ingen fase 3. */
    @GameTest(template = "empty", timeoutTicks = 100)
    public static void normalBossHasNoThirdPhase(GameTestHelper helper) {
        WitherSkeleton boss = spawn(helper);
        Bosses.makeBoss(boss);
        // At 20% a normal boss enters phase 2; the 10 idle ticks give a third phase time to appear
        // if it were going to.
        boss.setHealth(boss.getMaxHealth() * 0.2F);
        helper.startSequence()
                .thenWaitUntil(() -> helper.assertTrue(Bosses.isEnraged(boss), "Fase 2 startede ikke"))
                .thenIdle(10)
                .thenExecute(() -> helper.assertFalse(Bosses.inFinalPhase(boss), "En normal boss fik fase 3"))
                .thenSucceed();
    }

    /** Skjoldet brydes, når tjenerne der holder det oppe, dør. */
    @GameTest(template = "empty", timeoutTicks = 100)
    public static void shieldBreaksWhenHelpersDie(GameTestHelper helper) {
        WitherSkeleton boss = spawn(helper);
        Bosses.makeBoss(boss);
        boss.setHealth(boss.getMaxHealth() * 0.45F);
        helper.startSequence()
                .thenWaitUntil(() -> helper.assertTrue(Bosses.isShielded(boss), "Intet skjold i fase 2"))
                .thenExecute(() -> {
                    // Gathers every monster within 32 blocks of the boss that Bosses reports as
                    // holding up this boss's shield.
                    List<Monster> helpers = helper.getLevel()
                            .getEntitiesOfClass(
                                    Monster.class,
                                    boss.getBoundingBox().inflate(32),
                                    monster -> Bosses.isShieldMinion(monster, boss));
                    helper.assertTrue(!helpers.isEmpty(), "Bossen kaldte ingen tjenere");
                    // Killing all helpers at once should let the shield drop on a later tick.
                    helpers.forEach(LivingEntity::kill);
                })
                .thenWaitUntil(() -> helper.assertFalse(
                        Bosses.isShielded(boss), "Skjoldet blev ikke brudt, da tjenerne døde"))
                .thenSucceed();
    }

    /** /kill går gennem skjoldet. */
    @GameTest(template = "empty", timeoutTicks = 100)
    public static void killGoesThroughShield(GameTestHelper helper) {
        WitherSkeleton boss = spawn(helper);
        Bosses.makeBoss(boss);
        boss.setHealth(boss.getMaxHealth() * 0.45F);
        helper.startSequence()
                .thenWaitUntil(() -> helper.assertTrue(Bosses.isShielded(boss), "Intet skjold i fase 2"))
                .thenExecute(() -> {
                    // kill() is checked on the same tick, so it must bring the boss to dead or
                    // dying directly while the shield is still up.
                    boss.kill();
                    helper.assertTrue(boss.isDeadOrDying(), "/kill gik ikke gennem skjoldet");
                })
                .thenSucceed();
    }
}
