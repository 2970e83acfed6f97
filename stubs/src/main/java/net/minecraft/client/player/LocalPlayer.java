// Stand-in for Minecraft's LocalPlayer (host not available here): the client's player, a mirror of the joined ServerPlayer (id, UUID, position, inventory, attributes, open menu) synced from it each client tick; its movement goes to the server player.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.PlayerRideableJumping;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer extends Player {
    protected final Minecraft minecraft;
    public Input input = new Input();
    private ServerPlayer serverPlayer;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.blockPosition(), serverPlayer.getYRot(), serverPlayer.getGameProfile());
        this.minecraft = minecraft;
        this.serverPlayer = serverPlayer;
        setId(serverPlayer.getId());
        setUUID(serverPlayer.getUUID());
    }

    /** Stand-in: the server player this client player mirrors. */
    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    /**
     * Takes the server's state, as the packets would bring it: the respawned player object, level, position,
     * rotation, motion, inventory, experience, and the open menu closed when the server closed it (an open
     * menu's slots and data come through its synchronizer, see MenuScreens).
     */
    public void syncFromServer() {
        ServerPlayer current = serverPlayer.server.getPlayerList().getPlayer(getUUID());
        if (current != null) serverPlayer = current;
        ServerPlayer sp = serverPlayer;
        if (!(level() instanceof ClientLevel clientLevel) || clientLevel.serverLevel() != sp.serverLevel()) {
            ClientLevel next = new ClientLevel(minecraft, sp.serverLevel());
            setLevel(next);
            minecraft.level = next;
        }
        setId(sp.getId());
        setPos(sp.getX(), sp.getY(), sp.getZ());
        setYRot(sp.getYRot());
        setXRot(sp.getXRot());
        setYHeadRot(sp.getYHeadRot());
        super.setDeltaMovement(sp.getDeltaMovement());
        setOnGround(sp.onGround());
        tickCount = sp.tickCount;
        experienceLevel = sp.experienceLevel;
        totalExperience = sp.totalExperience;
        experienceProgress = sp.experienceProgress;

        Inventory mine = getInventory(), theirs = sp.getInventory();
        for (int i = 0; i < theirs.getContainerSize(); i++) {
            if (!ItemStack.matches(mine.getItem(i), theirs.getItem(i))) mine.setItem(i, theirs.getItem(i).copy());
        }
        mine.selected = theirs.selected;

        if (sp.containerMenu == sp.inventoryMenu) containerMenu = inventoryMenu;
    }

    /** Picks a hotbar slot, on both sides (the carried-item packet). */
    public void selectHotbarSlot(int slot) {
        getInventory().selected = slot;
        serverPlayer.getInventory().selected = slot;
    }

    @Override
    public boolean isSpectator() {
        return serverPlayer != null && serverPlayer.isSpectator();
    }

    @Override
    public boolean isCreative() {
        return serverPlayer != null && serverPlayer.isCreative();
    }

    @Override
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return serverPlayer == null ? super.getAttribute(attribute) : serverPlayer.getAttribute(attribute);
    }

    @Override
    public float getHealth() {
        return serverPlayer == null ? super.getHealth() : serverPlayer.getHealth();
    }

    @Override
    public double getAttributeValue(Holder<Attribute> attribute) {
        return serverPlayer == null ? super.getAttributeValue(attribute) : serverPlayer.getAttributeValue(attribute);
    }

    @Override
    public float getAbsorptionAmount() {
        return serverPlayer == null ? super.getAbsorptionAmount() : serverPlayer.getAbsorptionAmount();
    }

    /** The client moves its own player: the motion goes to the server player too. */
    @Override
    public void setDeltaMovement(Vec3 motion) {
        super.setDeltaMovement(motion);
        if (serverPlayer != null) serverPlayer.setDeltaMovement(motion);
    }

    @Override
    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    @Override
    public void setShiftKeyDown(boolean down) {
        super.setShiftKeyDown(down);
        if (serverPlayer != null) serverPlayer.setShiftKeyDown(down);
    }

    /** Chat or action-bar text shown by the client itself; it lands in the same log as the server's lines. */
    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        if (serverPlayer.connection != null) {
            serverPlayer.connection.record((actionBar ? "[action bar] " : "[chat] ") + message.getString());
        }
        if (actionBar) minecraft.gui.setOverlayMessage(message, false);
    }

    @Override
    public void playSound(SoundEvent sound, float volume, float pitch) {
    }

    public PlayerRideableJumping jumpableVehicle() {
        return getVehicle() instanceof PlayerRideableJumping jumping ? jumping : null;
    }

    /** Closes the open menu: the server closes its menu (the close packet), then the client's screen closes. */
    @Override
    public void closeContainer() {
        if (serverPlayer.containerMenu != serverPlayer.inventoryMenu) serverPlayer.doCloseContainer();
        clientSideCloseContainer();
    }

    public void clientSideCloseContainer() {
        containerMenu = inventoryMenu;
        minecraft.setScreen(null);
    }
}
