/*
 * Drives a running server and its client through key presses to check class skills, potions, the
 * dodge, mana regeneration with its HUD, minions and storm bolts. boot starts the server once,
 * joins one player and registers a damage listener that records into HITS every hit whose source
 * entity is that player. Each test first calls arena, which clears the field, sets the player's
 * class and skill, refills mana, respawns a dummy and empties HITS; press sends a key and runs one
 * tick, and hits and effect assert on the result. All tests share the one player and level, and
 * the class-choice test is ordered first because it needs a player without a class.
 */
package com.calrebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calrebex.dummy.BalanceTests;
import com.calrebex.dummy.TrainingDummy;
import com.calrebex.elite.Elites;
import com.calrebex.progress.AssignSlotPayload;
import com.calrebex.progress.ClassScreen;
import com.calrebex.progress.ClientProgress;
import com.calrebex.progress.PlayerClass;
import com.calrebex.progress.Progression;
import com.calrebex.progress.SkillScreen;
import com.calrebex.progress.Upgrade;
import com.calrebex.skill.Mana;
import com.calrebex.skill.Minions;
import com.calrebex.skill.Skill;
import com.calrebex.skill.SkillPayload;
import com.calrebex.skill.Skills;
import com.calrebex.skill.StormBolt;
import com.calrebex.skill.StormBoltRenderer;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.Holder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.joml.Matrix4f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/** Class skills, potions, dodge, mana, minions and the storm bolt, from the keys a player presses. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SkillTest {
    /**
     * Where the caster stands in every arena; dummies are placed along +x from it, and box()
     * searches 64 blocks around it.
     */
    private static final Vec3 SPOT = new Vec3(0.5, 2, 0.5);
    /**
     * Shared by every test: one server, one player and the client instance, all set once in boot.
     */
    private static MinecraftServer server;
    private static ServerPlayer player;
    private static Minecraft mc;

    /** Damage the caster dealt: the amount the hit was made with. */
    private record Hit(LivingEntity target, float amount) {
    }

    /**
     * Filled by the damage listener in arrival order and emptied by arena, so each test sees only
     * hits made after its own setup.
     */
    private static final List<Hit> HITS = new ArrayList<>();

    @BeforeAll
    static void boot() throws Exception {
        // A new temporary directory on each run, so no world from an earlier run carries over.
        server = StandInLauncher.start(Files.createTempDirectory("calrebex-skill"), true);
        player = StandInLauncher.join(server, "Caster", 2);
        mc = Minecraft.getInstance();
        // The sword adds to the attack damage attribute, which the expected skill damage below is
        // computed from.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        // Records the damage the hit started with rather than what remained after reductions, so
        // expectations need not account for armor.
        NeoForge.EVENT_BUS.addListener((LivingDamageEvent.Post e) -> {
            if (e.getSource().getEntity() == player) HITS.add(new Hit(e.getEntity(), e.getOriginalDamage()));
        });
        // Runs a few ticks so the joined player has been ticked before any test presses a key.
        tick(5);
    }

    // Job 7 (runs first: the player has no class yet). The skill keys and K lead a new player to the class choice.
    @Test
    @Order(1)
    void skillsKeyOpensClassScreenWithoutClassAndSkillScreenWithOne() {
        // Only the messages logged after this count are compared, whatever earlier tests logged.
        int seen = player.connection.log.size();
        press(InputConstants.KEY_1);
        // Sending the payload directly skips the client key, so the second line shows the server
        // refuses on its own and logs the same text.
        PacketDistributor.sendToServer(new SkillPayload(Skill.WHIRLWIND)); // the server asks the same
        assertEquals(List.of("[action bar] Choose a class first (K).", "[action bar] Choose a class first (K)."),
                player.connection.log.subList(seen, seen + 2));

        press(InputConstants.KEY_K);
        ClassScreen classes = assertInstanceOf(ClassScreen.class, mc.screen);
        screenshot("skill-class-screen.png");
        // Picks the button by the class's ordinal, which assumes the class screen adds one child
        // per class in enum order, starting at index 0.
        AbstractWidget pick = (AbstractWidget) classes.children().get(PlayerClass.SORCERER.ordinal());
        // Clicks at the button's horizontal centre, 5 pixels below its top edge, inside the
        // widget.
        mc.mouseHandler.click(pick.getX() + pick.getWidth() / 2.0, pick.getY() + 5, 0);
        assertEquals(PlayerClass.SORCERER, Progression.playerClass(player));
        assertInstanceOf(SkillScreen.class, mc.screen, "the choice opens the skill screen");

        // With the screen closed, K alone must now open the skill screen, since the player has a
        // class.
        mc.setScreen(null);
        press(InputConstants.KEY_K);
        assertInstanceOf(SkillScreen.class, mc.screen);
        screenshot("skill-skill-screen.png");
        mc.setScreen(null);
    }

    // Job 1: each class skill, cast with key 1 from its slot, does what its cast computes.
    @ParameterizedTest
    @EnumSource(value = Skill.class, names = {"HEALTH_POTION", "MANA_POTION"}, mode = EnumSource.Mode.EXCLUDE)
    void eachClassSkillDoesWhatItsCastComputes(Skill skill) {
        // Each skill gets a fresh arena, so casts from earlier parameters leave no hits, effects
        // or cooldowns.
        Husk near = arena(skill, skill == Skill.LEAP ? 15.5 : 3); // a leap lands about 15.5 blocks ahead
        // The far dummy stands 18 blocks behind the caster, who faces +x; the last assertion
        // checks it was never touched.
        Husk far = TrainingDummy.spawn(player.serverLevel(), SPOT.add(-18, 0, 0), 90);
        // Ranged skills scale from bow rather than attack damage: 1.25 × 1.15 = 1.4375, so an
        // explosive arrow is expected to deal 8.4 × 1.4375 = 12.075.
        double ad = player.getAttributeValue(Attributes.ATTACK_DAMAGE), bow = 1.25 * 1.15; // ranger, rank 1
        // Captured before the cast so heals can be checked as an exact gain; arena left health 4
        // below max so a heal has room.
        float health = player.getHealth(), max = player.getMaxHealth();
        press(InputConstants.KEY_1);
        // arena filled mana, so what remains is exactly the full bar minus the skill's cost.
        assertEquals(Mana.MAX - skill.manaCost(), Mana.get(player), 1e-4, "the cast paid its mana");
        // Skills that strike later need ticks for projectiles, waves, strikes and summons to land;
        // a 0 means the effect lands within the key press's own tick.
        tick(switch (skill) {
            case LEAP -> 21;
            case ARROW_RAIN, METEOR -> 30;
            case EARTHQUAKE -> 51;
            case THUNDERSTORM -> 57;
            case DOOM_SLAM -> 24;
            case ARROW_HURRICANE -> 48;
            case ARMY_OF_THE_DEAD -> 46;
            case BEAR_TRAP, MULTISHOT, EXPLOSIVE_ARROW -> 1;
            default -> 0;
        });
        switch (skill) {
            case WHIRLWIND -> {
                // Melee expectations are attack damage × the skill's multiplier × 1.2; if attack
                // damage were 7, whirlwind would expect 7 × 2.1 × 1.2 = 17.64.
                hits(near, 1, ad * 2.1 * 1.2, 0);
                assertTrue(near.getDeltaMovement().x > 0, "thrown outward");
            }
            case FROST_NOVA -> {
                hits(near, 1, ad * 0.5, 0);
                // Amplifier 9 is slowness at level X.
                effect(near, MobEffects.MOVEMENT_SLOWDOWN, 9);
                // Frozen ticks past the threshold mean the target counts as fully frozen.
                assertTrue(near.getTicksFrozen() > near.getTicksRequiredToFreeze());
            }
            case BLINK -> {
                // The eye ray at the arena's downward pitch meets the floor after eye height /
                // sin(pitch) blocks; the caster is expected half a block short of that, and
                // cos(pitch) turns that length into its x distance.
                double pitch = Math.toRadians(player.getXRot()), reach = (player.getEyeHeight()) / Math.sin(pitch);
                assertEquals(SPOT.x + (reach - 0.5) * Math.cos(pitch), player.getX(), 0.05, "the free spot before the ground");
            }
            case CHAIN_LIGHTNING -> hits(near, 1, ad * 1.2 * 1.15, 0);
            case BATTLE_CRY -> {
                effect(player, MobEffects.DAMAGE_BOOST, 0);
                effect(player, MobEffects.DAMAGE_RESISTANCE, 0);
                effect(near, MobEffects.WEAKNESS, 0);
            }
            case LEAP -> hits(near, 1, ad * 2.5 * 1.2, 0);
            case FRENZY -> {
                effect(player, MobEffects.DIG_SPEED, 2);
                // Frenzy heals 15% of max health: with max 20 and health 16 from arena, health
                // becomes 19.
                assertEquals(health + 0.15F * max, player.getHealth(), 1e-4);
            }
            case FIREBALL -> {
                hits(near, 1, ad * 2 * 1.2, 0);
                assertTrue(near.isOnFire());
            }
            // ceil(3 × 0.9 × 1.15) = ceil(3.105) = 4 damage for each counted arrow.
            case MULTISHOT -> hits(near, 3, Math.ceil(3 * 0.9 * 1.15), 0); // the fan's middle three arrows
            // 6.2 × 1.4375 = 8.9125 for each of three arrows.
            case ARROW_RAIN -> hits(near, 3, 6.2 * bow, 0);
            case SMOKE_BOMB -> {
                effect(player, MobEffects.INVISIBILITY, 0);
                effect(near, MobEffects.BLINDNESS, 0);
            }
            case WOLVES -> {
                // Only wolves owned by the caster count, and both must have chosen the near dummy
                // as their target.
                List<Wolf> wolves = player.serverLevel().getEntitiesOfClass(Wolf.class, box(), w -> w.isOwnedBy(player));
                assertEquals(2, wolves.size());
                wolves.forEach(w -> assertEquals(near, w.getTarget()));
            }
            case BONE_SPEAR -> hits(near, 1, ad * 2.2 * 1.2, 0);
            // Skeletons are counted through Minions.owner, matched against the caster.
            case RAISE_SKELETONS -> assertEquals(2, player.serverLevel().getEntitiesOfClass(WitherSkeleton.class, box(),
                    s -> Minions.owner(player.serverLevel(), s) == player).size());
            case BONE_ARMOR -> {
                // Absorption comes in 4-point steps: with max 20, 20 × 0.35 / 4 = 1.75, rounded to
                // 2 steps, so amplifier 1.
                effect(player, MobEffects.ABSORPTION, Math.round(max * 0.35F / 4) - 1);
                effect(player, MobEffects.DAMAGE_RESISTANCE, 0);
            }
            case CURSE -> {
                effect(near, MobEffects.MOVEMENT_SLOWDOWN, 0);
                effect(near, MobEffects.WEAKNESS, 0);
            }
            case EARTHQUAKE -> hits(near, 6, ad * 1.2, 0);
            case RUSH -> {
                hits(near, 1, ad * 2.1 * 1.2, 0);
                assertTrue(near.getDeltaMovement().z > 0.3, "knocked to the side");
            }
            case METEOR -> {
                hits(near, 1, ad * 5.4 * 1.2, 0);
                assertTrue(near.isOnFire());
            }
            case ICE_ARMOR -> effect(player, MobEffects.ABSORPTION, 1);
            case EXPLOSIVE_ARROW -> hits(near, 1, 8.4 * bow, 0);
            case BEAR_TRAP -> {
                hits(near, 1, 8 * bow, 0);
                effect(near, MobEffects.MOVEMENT_SLOWDOWN, 9);
            }
            case BLOOD_NOVA -> {
                hits(near, 1, ad * 1.4 * 1.2, 0);
                // 3% of max health back: with max 20 and health 16, health becomes 16.6.
                assertEquals(health + 0.03F * max, player.getHealth(), 1e-4);
            }
            case BONE_PRISON -> effect(near, MobEffects.MOVEMENT_SLOWDOWN, 9);
            case THUNDERSTORM -> hits(near, 8, ad * 1.6 * 1.2, 0);
            case DOOM_SLAM -> {
                hits(near, 1, ad * 4.8 * 1.2, 0);
                assertTrue(near.getDeltaMovement().y > 0.5, "thrown up by the wave");
            }
            // ceil(2.6 × 2.3) = ceil(5.98) = 6, and the tolerance of 1 accepts 5 to 7 for each
            // arrow.
            case ARROW_HURRICANE -> hits(near, 20, Math.ceil(2.6 * 2.3), 1); // 10 volleys of 2 arrows; a little speed rounds up
            case ARMY_OF_THE_DEAD -> hits(near, 10, ad * 1.2 * 1.2, 0);
            // A skill with no case here fails rather than passing without checks.
            default -> throw new AssertionError(skill);
        }
        // The dummy behind the caster must have taken no hit and gained no effect from any skill.
        assertTrue(HITS.stream().noneMatch(h -> h.target() == far) && far.getActiveEffects().isEmpty(), "out of reach");
    }

    // Job 1: Skills.use refuses a skill that is not unlocked, still cooling down or too dear, and says why.
    @Test
    @Order(2)
    void castingRefusesLockedCoolingAndUnaffordableSkills() throws Exception {
        Husk near = arena(Skill.WHIRLWIND, 3);
        int seen = player.connection.log.size();
        PacketDistributor.sendToServer(new SkillPayload(Skill.FIREBALL)); // another class's skill: nothing at all
        tick(1);
        // Full mana and no new message show the refusal of another class's skill is silent.
        assertEquals(Mana.MAX, Mana.get(player));
        assertEquals(seen, player.connection.log.size());

        // Two presses in consecutive ticks: the first casts, the second meets the cooldown and
        // logs the wait, so exactly one hit lands.
        press(InputConstants.KEY_1);
        press(InputConstants.KEY_1);
        // 2.52 is whirlwind's 2.1 × 1.2.
        hits(near, 1, player.getAttributeValue(Attributes.ATTACK_DAMAGE) * 2.52, 0);
        int cooldown = Skill.WHIRLWIND.cooldown();
        // The second press came one tick after the cast, so cooldown − 1 ticks remain; adding 19
        // before dividing by 20 rounds up, e.g. a 100-tick cooldown gives (99 + 19) / 20 = 5 s.
        assertTrue(player.connection.log.contains("[action bar] Whirlwind is ready in " + (cooldown - 1 + 19) / 20 + " s"));
        // A balance run's tick in which the skill only cools down is one for a basic attack.
        Method useSkills = BalanceTests.class.getDeclaredMethod("useSkills", ServerPlayer.class, List.class);
        useSkills.setAccessible(true);
        assertEquals(false, useSkills.invoke(null, player, List.of(Skill.WHIRLWIND)));
        // With the two press ticks, the next press lands cooldown − 1 ticks after the cast, one
        // tick early, and must not cast; the press after it is exactly on time.
        tick(cooldown - 3);
        press(InputConstants.KEY_1);
        assertEquals(1, HITS.size(), "not ready a tick early");
        press(InputConstants.KEY_1);
        hits(near, 2, player.getAttributeValue(Attributes.ATTACK_DAMAGE) * 2.52, 0);

        // Leaves 1 mana; waiting a full cooldown first rules out the cooldown as the reason for
        // the refusal below.
        Mana.spend(player, Mana.get(player) - 1);
        tick(Skill.WHIRLWIND.cooldown());
        seen = player.connection.log.size();
        press(InputConstants.KEY_1);
        assertEquals(2, HITS.size());
        assertTrue(player.connection.log.subList(seen, player.connection.log.size())
                .contains("[action bar] Not enough mana for Whirlwind"));
    }

    // Job 2: R drinks a health potion, G a mana potion; neither is drunk when already full.
    @Test
    void potionKeysHealAndRestoreManaButNotWhenFull() {
        arena(Skill.FIREBALL, 3);
        // Full health here and full mana from arena make each potion key refuse with one message.
        player.setHealth(player.getMaxHealth());
        int seen = player.connection.log.size();
        press(InputConstants.KEY_R);
        press(InputConstants.KEY_G);
        assertEquals(List.of("[action bar] Your health is already full", "[action bar] Your mana is already full"),
                player.connection.log.subList(seen, seen + 2));

        player.setHealth(5);
        press(InputConstants.KEY_R);
        // The heal is a config fraction of max health added to the 5 left.
        assertEquals(5 + player.getMaxHealth() * Config.HEALTH_POTION_HEAL.get(), player.getHealth(), 1e-4);
        // A regeneration step during the coming tick would add to mana and break the exact
        // expectation below.
        if (player.tickCount % 10 == 9) tick(1); // no mana regeneration in the next tick
        // The expected 20 below is what 80 less than a full bar leaves.
        Mana.spend(player, 80);
        press(InputConstants.KEY_G);
        assertEquals(20 + Config.MANA_POTION_MANA.get(), Mana.get(player), 1e-4);
    }

    // Job 3: V pushes the local player the way its movement keys point, once per 40 ticks.
    @Test
    void dodgeKeyPushesInInputDirectionOncePerFortyTicks() {
        arena(Skill.FIREBALL, 3);
        mc.keyboardHandler.keyPress(InputConstants.KEY_A, true); // strafe left while facing +x: -z
        press(InputConstants.KEY_V);
        mc.keyboardHandler.keyPress(InputConstants.KEY_A, false);
        // The push is 1.4 sideways with a 0.25 lift, rounded to three decimals so Vec3 equality
        // holds.
        assertEquals(new Vec3(0, 0.25, -1.4), round(player.getDeltaMovement()));
        tick(1);
        // One tick later the player has moved the full 1.4 along -z.
        assertEquals(SPOT.z - 1.4, player.getZ(), 1e-3);

        tick(37);
        press(InputConstants.KEY_V); // 39 ticks after the dodge
        // Still refused, so the player barely moves horizontally.
        assertTrue(player.getDeltaMovement().horizontalDistance() < 0.1);
        press(InputConstants.KEY_V); // 40 ticks: straight ahead, with no movement key held
        // With no key held the push follows facing: arena's yaw of -90 faces +x.
        assertEquals(new Vec3(1.4, 0.25, 0), round(player.getDeltaMovement()));
    }

    // Job 4: mana comes back every 10 ticks; the HUD draws the mana, the cooldown sweep and the key labels.
    @Test
    void manaRegeneratesAndHudDrawsManaCooldownAndKeys() {
        arena(Skill.FIREBALL, 3);
        // x is 91 pixels right of the screen centre, the vanilla hotbar's half width, plus 4;
        // bottom is the last pixel row.
        int x = mc.getWindow().getGuiScaledWidth() / 2 + 91 + 4, bottom = mc.getWindow().getGuiScaledHeight() - 1;
        int slotX = x + 12 + 17, slotY = bottom + 1 - 19; // skill slot 1, right of the dodge slot
        // The frame before the cast is the reference for every darkness check.
        BufferedImage before = mc.renderFrame();
        press(InputConstants.KEY_1);
        BufferedImage frame = mc.renderFrame();
        // Checked just inside the slot's top-left corner, since a fresh cooldown shades the whole
        // slot.
        assertTrue(darker(frame, before, slotX + 2, slotY + 2), "a fresh cooldown darkens the whole slot");
        // One tick has passed since the cast, so one less than the full cooldown remains.
        int cooldown = Skill.FIREBALL.cooldown() - 1;
        // The seconds left must appear directly before the slot's key label in the frame's text,
        // rounded up.
        assertTrue(Collections.indexOfSubList(mc.frameText(), List.of(String.valueOf((cooldown + 19) / 20), "1")) >= 0,
                "seconds left over the key label");
        assertTrue(mc.frameText().containsAll(List.of("V", "1", "2", "3", "4", "R", "G")), "key labels");

        float mana = Mana.get(player);
        assertEquals(Mana.MAX - Skill.FIREBALL.manaCost(), mana, 1e-4);
        // If the config rate were 2, each step would add 2 × 1.4 / 2 = 1.4.
        double regen = Config.MANA_REGEN.get() * 1.4 / 2; // a sorcerer's regeneration, half a second's worth
        for (int i = 0; i < 20; i++) {
            tick(1);
            // Mana rises only when tickCount is a multiple of 10, so 20 ticks add exactly two
            // steps; the running total is updated inside the assertion.
            assertEquals(mana += player.tickCount % 10 == 0 ? regen : 0, Mana.get(player), 1e-4);
        }
        frame = mc.renderFrame();
        // The bar is 22 pixels tall: a bar 60% full gives round(13.2) = 13 filled rows.
        int fill = Math.round(22 * mana / Mana.MAX);
        // The fill's top row and the row above it must have the two bar colours, checked 3 pixels
        // into the column.
        assertEquals(0xFFA8C0FF, frame.getRGB(x + 3, bottom - fill), "top of the mana fill");
        assertEquals(0xFF12122A, frame.getRGB(x + 3, bottom - fill - 1), "empty part of the bar");
        // Rows of the 16-pixel icon still shaded after 20 more ticks: with a 100-tick cooldown,
        // round(16 × 79 / 100) = 13.
        int dark = Math.round(16F * (cooldown - 20) / Skill.FIREBALL.cooldown());
        // The edge must lie between these two rows, so the shade sits at the bottom and shrinks
        // from the top.
        assertFalse(darker(frame, before, slotX + 2, slotY + 15 - dark), "the sweep drains downward");
        assertTrue(darker(frame, before, slotX + 2, slotY + 16 - dark));
    }

    // Job 5: wolves and skeletons fight enemies for their owner, spare the owner, credit the kills and expire.
    @Test
    void minionsFightForTheirOwnerAndVanishInTime() {
        ServerLevel level = player.serverLevel();
        // Discarding the dummy leaves the prey as the wolves' only target.
        arena(Skill.WOLVES, 3).discard();
        Husk prey = prey(level);
        press(InputConstants.KEY_1);
        // The wolves are expected to last for the skill's cooldown.
        long wolvesUntil = level.getGameTime() + Skill.WOLVES.cooldown();
        List<Wolf> wolves = level.getEntitiesOfClass(Wolf.class, box(), w -> w.isOwnedBy(player));
        wolves.forEach(w -> assertEquals(prey, w.getTarget()));
        // The XP is read from the client's progress, so the credit must have reached the client.
        int xp = ClientProgress.get().xp();
        tick(60);
        assertFalse(prey.isAlive());
        assertTrue(ClientProgress.get().xp() > xp, "the wolves' kill is the owner's");

        Upgrade raise = Upgrade.forSkill(Skill.RAISE_SKELETONS);
        // Switches class without a new arena, so the wolves stay in play for the follow and expiry
        // checks below.
        Progression.setForTests(player, 1, raise.playerClass, Map.of(raise, 1));
        PacketDistributor.sendToServer(new AssignSlotPayload(0, Skill.RAISE_SKELETONS));
        player.setHealth(player.getMaxHealth());
        press(InputConstants.KEY_1);
        // Skeletons are expected to last 800 ticks from the cast.
        long skeletonsUntil = level.getGameTime() + 800;
        List<WitherSkeleton> skeletons = level.getEntitiesOfClass(WitherSkeleton.class, box(), Minions::isAlly);
        assertEquals(2, skeletons.size());
        WitherSkeleton skeleton = skeletons.get(0);
        float health = player.getHealth(), skeletonHealth = skeleton.getHealth();
        // Hits in both directions must leave both healths unchanged.
        player.attack(skeleton);
        skeleton.doHurtTarget(player);
        assertEquals(skeletonHealth, skeleton.getHealth(), "the owner cannot hurt his skeleton");
        assertEquals(health, player.getHealth(), "nor it him");

        Husk next = prey(level);
        xp = ClientProgress.get().xp();
        tick(100);
        assertFalse(next.isAlive());
        assertInstanceOf(WitherSkeleton.class, next.getLastHurtByMob(), "the skeletons hunt the enemy");
        assertTrue(ClientProgress.get().xp() > xp, "and the kill is the owner's");
        assertEquals(health, player.getHealth(), "the minions never touched their owner");

        // The player moves 16 blocks so the follow check below means something.
        player.connection.teleport(SPOT.x + 16, SPOT.y, SPOT.z, -90, 0); // the owner walks off
        tick(100);
        for (Mob minion : List.<Mob>of(wolves.get(0), wolves.get(1), skeletons.get(0), skeletons.get(1)))
            assertTrue(minion.distanceTo(player) < 8, "follows the owner: " + minion);

        // 20 ticks past each deadline allow for removal on a later tick; at the first check only
        // the wolves are gone.
        tick((int) (wolvesUntil - level.getGameTime()) + 20);
        assertTrue(wolves.stream().allMatch(Entity::isRemoved) && skeletons.stream().noneMatch(Entity::isRemoved));
        tick((int) (skeletonsUntil - level.getGameTime()) + 20);
        assertTrue(skeletons.stream().allMatch(Entity::isRemoved), "the skeletons' time ran out");
    }

    // Job 6: Thunderstorm's bolts live 10 ticks and are drawn by their renderer until their light fades.
    @Test
    void thunderstormBoltLivesTenTicksAndReachesItsRenderer() {
        arena(Skill.THUNDERSTORM, 3);
        press(InputConstants.KEY_1);
        StormBolt bolt = null;
        // Polls up to 20 ticks, since the first strike comes some ticks after the cast.
        for (int i = 0; i < 20 && bolt == null; i++) {
            tick(1);
            bolt = player.serverLevel().getEntitiesOfClass(StormBolt.class, box(), b -> true).stream().findFirst().orElse(null);
        }
        assertNotNull(bolt, "the first bolt strikes");
        var dispatcher = mc.getEntityRenderDispatcher();
        assertInstanceOf(StormBoltRenderer.class, dispatcher.getRenderer(bolt));
        // Identity matrices with the frustum placed at the eye.
        Frustum frustum = new Frustum(new Matrix4f(), new Matrix4f());
        Vec3 eye = mc.player.getEyePosition();
        frustum.prepare(eye.x, eye.y, eye.z);
        while (!bolt.isRemoved()) {
            assertTrue(dispatcher.shouldRender(bolt, frustum, eye.x, eye.y, eye.z));
            // A one-element array lets the anonymous consumer count vertices.
            int[] vertices = {0};
            VertexConsumer counter = new VertexConsumer() {
                @Override
                public VertexConsumer addVertex(float x, float y, float z) {
                    vertices[0]++;
                    return this;
                }
            };
            // Only the lightning render type reaches the counter and all others discard, so the
            // count is the bolt's lightning geometry alone.
            dispatcher.render(bolt, bolt.getX() - eye.x, bolt.getY() - eye.y, bolt.getZ() - eye.z, 0, 0,
                    new PoseStack(), type -> type == RenderType.lightning() ? counter : VertexConsumer.NOOP, 0xF000F0);
            // Vertices must appear exactly while the bolt is younger than LIFETIME; after that it
            // may still exist but draws nothing.
            assertEquals(bolt.tickCount < StormBolt.LIFETIME, vertices[0] > 0, "drawn while it lights, age " + bolt.tickCount);
            assertTrue(bolt.tickCount < 10);
            tick(1);
        }
        // The loop ends on the tick the bolt is removed, and its age then must be 10.
        assertEquals(10, bolt.tickCount, "removed on its 10th tick");
    }

    // --- helpers ---

    /** A fresh field: the caster at SPOT facing a training dummy `reach` blocks away, with the skill at rank 1 in slot 1. */
    private static Husk arena(Skill skill, double reach) {
        ServerLevel level = player.serverLevel();
        mc.setScreen(null);
        // Discards every entity in box() except the player, including minions, projectiles and
        // dummies from earlier tests.
        for (Entity e : level.getEntities(player, box(), e -> true)) e.discard();
        tick(60); // what an earlier cast left pending runs out
        Skills.resetCooldowns(player);
        player.removeAllEffects();
        player.clearFire();
        Upgrade upgrade = Upgrade.forSkill(skill);
        Progression.setForTests(player, 1, upgrade.playerClass, Map.of(upgrade, 1));
        // Four below max so heals have room and checks start from a known health.
        player.setHealth(player.getMaxHealth() - 4);
        Mana.add(player, Mana.MAX);
        Husk near = TrainingDummy.spawn(level, SPOT.add(reach, 0, 0), 90);
        // Zero knockback resistance lets the throw and knockback checks see the full push.
        near.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(0);
        // Aims the eye at the dummy's mid-height: with eye height 1.62, a 1.95-high dummy and
        // reach 3, atan2(0.645, 3) ≈ 12.1°.
        float pitch = (float) Math.toDegrees(Math.atan2(player.getEyeHeight() - near.getBbHeight() / 2, reach));
        player.connection.teleport(SPOT.x, SPOT.y, SPOT.z, -90, pitch);
        player.setDeltaMovement(Vec3.ZERO);
        // Slot index 0 is the one key 1 casts.
        PacketDistributor.sendToServer(new AssignSlotPayload(0, skill));
        tick(1);
        // Cleared after the setup ticks, so nothing from setup counts as a hit.
        HITS.clear();
        return near;
    }

    /** A weak husk that stands still 3 blocks ahead. */
    private static Husk prey(ServerLevel level) {
        Husk husk = EntityType.HUSK.create(level);
        husk.moveTo(SPOT.x + 3, SPOT.y, SPOT.z);
        // Without AI it stays in place and never fights back.
        husk.setNoAi(true);
        Elites.markChecked(husk);
        // Only 6 health, so the minions kill it within the test's wait.
        husk.setHealth(6);
        level.addFreshEntity(husk);
        return husk;
    }

    private static AABB box() {
        // A cube 64 blocks each way from SPOT, used for every entity search.
        return new AABB(SPOT, SPOT).inflate(64);
    }

    private static void tick(int n) {
        // Every wait in these tests is counted in server ticks.
        for (int i = 0; i < n; i++) server.tick();
    }

    /** A key press, then one tick for the client to act on it. */
    private static void press(int key) {
        mc.keyboardHandler.press(key);
        tick(1);
    }

    private static void hits(LivingEntity target, int count, double amount, double tolerance) {
        // Only hits on the given target count; each is compared with a tolerance of at least 1e-4
        // of the amount, so float rounding in products passes.
        List<Float> got = HITS.stream().filter(h -> h.target() == target).map(Hit::amount).toList();
        assertEquals(count, got.size(), "hits " + got);
        for (float a : got) assertEquals(amount, a, Math.max(tolerance, 1e-4 * amount), "hits " + got);
    }

    private static void effect(LivingEntity entity, Holder<MobEffect> effect, int amplifier) {
        assertTrue(entity.hasEffect(effect), effect.value() + " on " + entity);
        // Amplifiers start at 0 for level I.
        assertEquals(amplifier, entity.getEffect(effect).getAmplifier());
    }

    private static Vec3 round(Vec3 v) {
        // Rounds each component to three decimals so computed speeds compare exactly.
        return new Vec3(Math.round(v.x * 1000) / 1000.0, Math.round(v.y * 1000) / 1000.0, Math.round(v.z * 1000) / 1000.0);
    }

    private static boolean darker(BufferedImage frame, BufferedImage before, int x, int y) {
        int a = frame.getRGB(x, y), b = before.getRGB(x, y);
        // Compares the sum of the red, green and blue channels and ignores alpha.
        return (a & 0xFF) + (a >> 8 & 0xFF) + (a >> 16 & 0xFF) < (b & 0xFF) + (b >> 8 & 0xFF) + (b >> 16 & 0xFF);
    }

    private static void screenshot(String name) {
        // One tick first, so the open screen has been drawn before the frame is saved.
        tick(1);
        Screenshot.grab(new File("/tmp"), name, mc.getMainRenderTarget(), message -> { });
    }
}
