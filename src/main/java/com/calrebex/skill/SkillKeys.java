/*
 * Defines the mod's key mappings and turns their queued presses into actions once per client tick.
 * Dodge is applied locally to the player's motion, while skill and potion presses become
 * SkillPayload packets and the loot keys send loot payloads. The skills key opens a screen
 * instead. onClientTickPre runs before the Post handler and drains vanilla hotbar clicks that
 * share a key with a skill or potion key, so pressing 1 casts without also switching the held
 * item. The dodge cooldown is a static tick counter kept here and read by the skill bar for its
 * sweep overlay.
 */
package com.calrebex.skill;

import com.mojang.blaze3d.platform.InputConstants;
import com.calrebex.Text;
import com.calrebex.loot.LootFilter;
import com.calrebex.loot.OpenLootBagPayload;
import com.calrebex.progress.ClassScreen;
import com.calrebex.progress.ClientProgress;
import com.calrebex.progress.PlayerClass;
import com.calrebex.progress.SkillScreen;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Key mappings for dodge, skills, potions, the skill screen and the loot bag. Hotbar keys that
 * share a key with a skill or potion key are swallowed every tick.
 */
public final class SkillKeys {

    /**
     * Dodge defaults to V, and every mapping here shares the calrebex key category.
     */
    public static final KeyMapping DODGE = new KeyMapping(
            "key.calrebex.dodge", InputConstants.Type.KEYSYM, InputConstants.KEY_V, "key.categories.calrebex");

    /** Four ability slots, on 1 to 4 by default. */
    public static final List<KeyMapping> SKILL_SLOTS = List.of(
            slot(1, InputConstants.KEY_1),
            slot(2, InputConstants.KEY_2),
            slot(3, InputConstants.KEY_3),
            slot(4, InputConstants.KEY_4));

    /**
     * Potion keys default to R and G, keys no vanilla hotbar slot uses, so only the four slot keys
     * normally clash.
     */
    public static final KeyMapping HEALTH_POTION = new KeyMapping(
            "key.calrebex.health_potion", InputConstants.Type.KEYSYM, InputConstants.KEY_R, "key.categories.calrebex");

    public static final KeyMapping MANA_POTION = new KeyMapping(
            "key.calrebex.mana_potion", InputConstants.Type.KEYSYM, InputConstants.KEY_G, "key.categories.calrebex");

    /** Keys whose matching hotbar keys get swallowed. */
    private static final List<KeyMapping> SKILL_KEYS =
            List.of(SKILL_SLOTS.get(0), SKILL_SLOTS.get(1), SKILL_SLOTS.get(2), SKILL_SLOTS.get(3), HEALTH_POTION, MANA_POTION);

    public static final KeyMapping SKILLS = new KeyMapping(
            "key.calrebex.skills", InputConstants.Type.KEYSYM, InputConstants.KEY_K, "key.categories.calrebex");

    /** Cycles the loot filter. */
    public static final KeyMapping LOOT_FILTER = new KeyMapping(
            "key.calrebex.loot_filter", InputConstants.Type.KEYSYM, InputConstants.KEY_J, "key.categories.calrebex");

    /** Opens the loot bag. */
    public static final KeyMapping LOOT_BAG = new KeyMapping(
            "key.calrebex.loot_bag", InputConstants.Type.KEYSYM, InputConstants.KEY_I, "key.categories.calrebex");

    /**
     * Forty ticks is two seconds at 20 ticks per second, and the skill bar uses it as the sweep
     * total.
     */
    static final int DODGE_COOLDOWN = 40; // ticks

    /**
     * Ticks until the next dodge is allowed, where 0 means ready; only the tick handler and dodge
     * change it.
     */
    private static int dodgeCooldown;

    private SkillKeys() {}

    /**
     * Numbers 1 to 4 become the translation keys key.calrebex.skill_1 to key.calrebex.skill_4.
     */
    private static KeyMapping slot(int number, int keycode) {
        return new KeyMapping(
                "key.calrebex.skill_" + number, InputConstants.Type.KEYSYM, keycode, "key.categories.calrebex");
    }

    /**
     * Package-private so the skill bar can draw the dodge cooldown without being able to change
     * it.
     */
    static int dodgeCooldown() {
        return dodgeCooldown;
    }

    /**
     * All ten mappings are registered here; SKILL_KEYS needs no registration of its own, as it
     * only lists mappings already in this set.
     */
    public static void register(RegisterKeyMappingsEvent event) {
        event.register(DODGE);
        for (var slot : SKILL_SLOTS) event.register(slot);
        event.register(HEALTH_POTION);
        event.register(MANA_POTION);
        event.register(SKILLS);
        event.register(LOOT_FILTER);
        event.register(LOOT_BAG);
    }

    /** Swallow clicks on hotbar keys that a skill or potion key also uses. */
    public static void onClientTickPre(ClientTickEvent.Pre event) {
        // Each of the nine vanilla hotbar keys is compared with every skill and potion key, and
        // any match has all its queued clicks drained this tick.
        for (var key : Minecraft.getInstance().options.keyHotbarSlots) {
            if (SKILL_KEYS.stream().anyMatch(skill -> skill.getKey().equals(key.getKey())))
                while (key.consumeClick()) {}
        }
    }

    /**
     * No local player means no input is read, so clicks queued then stay pending until a player
     * exists.
     */
    public static void onClientTick(ClientTickEvent.Post event) {
        var player = Minecraft.getInstance().player;
        if (player == null) return;

        // The count stops at zero and never goes negative.
        if (dodgeCooldown > 0) dodgeCooldown--;

        while (DODGE.consumeClick()) dodge(player);

        // Four slots fire four assigned skills in the same visible order
        var playerClass = ClientProgress.get().chosenClass();
        // Every queued press on a slot is handled, and each press reads that slot's assigned skill
        // afresh, while the class was read once above for all slots.
        for (int i = 0; i < SKILL_SLOTS.size(); i++) while (SKILL_SLOTS.get(i).consumeClick()) {
            var skill = ClientProgress.get().slot(i);
            // With no class chosen a press only shows an action-bar hint, with a class but an
            // empty slot a different hint, and otherwise the skill is sent for the server to use.
            if (playerClass == null) player.displayClientMessage(Text.tr("skill.pick_class"), true);
            else if (skill == null) player.displayClientMessage(Text.tr("skill.empty_key"), true);
            else PacketDistributor.sendToServer(new SkillPayload(skill));
        }
        while (HEALTH_POTION.consumeClick()) PacketDistributor.sendToServer(new SkillPayload(Skill.HEALTH_POTION));
        while (MANA_POTION.consumeClick()) PacketDistributor.sendToServer(new SkillPayload(Skill.MANA_POTION));

        // Before a class is chosen this key opens the class screen, after it the skill screen;
        // several queued presses just set a new screen each time.
        while (SKILLS.consumeClick()) Minecraft.getInstance()
                .setScreen(playerClass == null ? new ClassScreen() : new SkillScreen());

        while (LOOT_FILTER.consumeClick()) PacketDistributor.sendToServer(new LootFilter.CyclePayload());

        while (LOOT_BAG.consumeClick()) PacketDistributor.sendToServer(OpenLootBagPayload.INSTANCE);
    }

    /** Burst along the way you are moving; facing forward when standing still. */
    private static void dodge(LocalPlayer player) {
        // Further queued presses in the same tick end here, because the first dodge has already
        // set the cooldown.
        if (dodgeCooldown > 0) return;
        dodgeCooldown = DODGE_COOLDOWN;

        // local (strafe, forward) -> world, by the facing angle
        var local = new Vec3(player.input.leftImpulse, 0, player.input.forwardImpulse);
        // A squared length under 0.01 means no movement input, so the dodge goes straight ahead,
        // which is +Z in local space.
        if (local.lengthSqr() < 0.01) local = new Vec3(0, 0, 1);
        // Normalising keeps diagonal dodges as fast as straight ones; rotating by minus the yaw
        // maps local forward to facing, e.g. yaw 90 turns (0, 0, 1) into about (-1, 0, 0), which
        // is west.
        local = local.normalize().yRot(-player.getYRot() * Mth.DEG_TO_RAD);

        // This replaces the current velocity with 1.4 blocks per tick horizontally plus a small
        // 0.25 upward hop.
        player.setDeltaMovement(local.x * 1.4, 0.25, local.z * 1.4);
        player.playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 0.6f, 1.6f);
        // Eight cloud particles with no velocity are spawned at random points around the feet, on
        // the client level only.
        for (int i = 0; i < 8; i++) player.level()
                .addParticle(
                        ParticleTypes.CLOUD,
                        player.getRandomX(0.5),
                        player.getY() + 0.2,
                        player.getRandomZ(0.5),
                        0,
                        0,
                        0);
    }
}
