// Stand-in for Minecraft's ServerPlayer (host not available here): the server's player with its connection log, game mode, menus, respawn point, teleports across levels, death and NBT saving.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.HashMap;
import java.util.Map;
import java.util.OptionalInt;
import java.util.Set;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stat;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;

/**
 * Extends the host's Player with server state: a game mode set to survival when built, a respawn
 * point, a menu id counter running 1 to 100, a dimension-change flag and in-memory stats. Messages
 * are dropped while the connection is null. A teleport to another level takes the player out of
 * the old level and adds it to the new one. While isChangingDimension is set, hurt is refused.
 * restoreFrom and the save methods carry state across respawns and loads.
 */
public class ServerPlayer extends Player implements CommandSource {
    public ServerGamePacketListenerImpl connection;
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    private final ClientInformation clientInformation;
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;
    private BlockPos respawnPosition;
    private float respawnAngle;
    private boolean respawnForced;
    /** The 60 ticks of protection a newly placed player has. */
    public int spawnInvulnerableTime = 60;
    private boolean isChangingDimension;
    public boolean wonGame;
    private int containerCounter;
    private boolean deathAnnounced;
    private final Map<Stat<?>, Integer> stats = new HashMap<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation clientInformation) {
        super(level, level.getSharedSpawnPos(), 0.0F, profile);
        this.server = server;
        this.clientInformation = clientInformation;
        this.gameMode = new ServerPlayerGameMode(this);
        setUUID(profile.getId());
        gameMode.changeGameModeForPlayer(GameType.SURVIVAL);
    }

    public ClientInformation clientInformation() {
        return clientInformation;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public MinecraftServer getServer() {
        return server;
    }

    // --- game mode ---

    public boolean setGameMode(GameType type) {
        if (!gameMode.changeGameModeForPlayer(type)) return false;
        if (type == GameType.SPECTATOR) stopRiding();
        return true;
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    // --- messages ---

    @Override
    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    public void sendSystemMessage(Component message, boolean actionBar) {
        if (connection != null) connection.sendSystemMessage(message, actionBar);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        sendSystemMessage(message, actionBar);
    }

    @Override
    public boolean acceptsSuccess() {
        // Always true in this stub, unlike Minecraft, where command success feedback depends on
        // the sendCommandFeedback game rule.
        return true;
    }

    @Override
    public boolean acceptsFailure() {
        return true;
    }

    @Override
    public boolean shouldInformAdmins() {
        return true;
    }

    /**
     * Plays nothing in this stub, unlike Minecraft, which sends the sound to this player's client.
     */
    @Override
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /**
     * Counts stay only in this map in this stub, unlike Minecraft, which adds them to the player's
     * stats file and to matching scoreboard objectives.
     */
    @Override
    public void awardStat(Stat<?> stat, int amount) {
        stats.merge(stat, amount, Integer::sum);
    }

    /**
     * Sends nothing in this stub, unlike Minecraft, where picking up an entity shows the pickup
     * animation to players nearby.
     */
    @Override
    public void take(Entity entity, int amount) {
    }

    // --- commands ---

    public int getPermissionLevel() {
        return server.getProfilePermissions(getGameProfile());
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), serverLevel(), getPermissionLevel(),
                getName().getString(), getDisplayName(), server, this);
    }

    // --- menus ---

    public void nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
    }

    /** Builds the server menu with the next id; with a client for this player, the client builds its own menu and screen. */
    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        nextContainerCounter();
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        if (ClientSide.runsFor(this)) ClientSide.openScreen(menu, containerCounter, provider.getDisplayName());
        menu.broadcastChanges();
        return OptionalInt.of(containerCounter);
    }

    /** Closes the open menu on the server and tells the client, as the close packet does. */
    @Override
    public void closeContainer() {
        boolean open = containerMenu != inventoryMenu;
        doCloseContainer();
        if (open && ClientSide.runsFor(this)) ClientSide.closeScreen();
    }

    /** The close itself (also what a client's close of its screen reaches). */
    @Override
    public void doCloseContainer() {
        if (containerMenu == inventoryMenu) return;
        super.doCloseContainer();
    }

    // --- respawn point ---

    public ResourceKey<Level> getRespawnDimension() {
        return respawnDimension;
    }

    public BlockPos getRespawnPosition() {
        return respawnPosition;
    }

    public float getRespawnAngle() {
        return respawnAngle;
    }

    public void setRespawnPosition(ResourceKey<Level> dimension, BlockPos position, float angle, boolean forced,
            boolean sendMessage) {
        if (position == null) {
            respawnPosition = null;
            respawnDimension = Level.OVERWORLD;
            respawnAngle = 0.0F;
            respawnForced = false;
            return;
        }
        if (sendMessage && !position.equals(respawnPosition)) {
            sendSystemMessage(Component.translatable("block.minecraft.set_spawn"));
        }
        respawnPosition = position;
        respawnDimension = dimension;
        respawnAngle = angle;
        respawnForced = forced;
    }

    // --- moving ---

    public boolean isChangingDimension() {
        return isChangingDimension;
    }

    /** The client's acknowledgement that it arrived in the new level. */
    public void hasChangedDimension() {
        isChangingDimension = false;
    }

    @Override
    public void teleportTo(double x, double y, double z) {
        teleportTo(serverLevel(), x, y, z, getYRot(), getXRot());
    }

    /** Moves the player, into another level when asked (EntityTravelToDimensionEvent can stop that). */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level == level()) {
            if (connection != null) {
                connection.teleport(x, y, z, yRot, xRot);
            } else {
                moveTo(x, y, z, yRot, xRot);
                setYHeadRot(yRot);
            }
            return;
        }
        if (NeoForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(this, level.dimension())).isCanceled()) return;
        if (containerMenu != inventoryMenu) closeContainer();
        isChangingDimension = true;
        ServerLevel from = serverLevel();
        from.removePlayerImmediately(this, Entity.RemovalReason.CHANGED_DIMENSION);
        unsetRemoved();
        setServerLevel(level);
        moveTo(x, y, z, yRot, xRot);
        setYHeadRot(yRot);
        resetFallDistance();
        level.addDuringTeleport(this);
    }

    @Override
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<RelativeMovement> relative,
            float yRot, float xRot) {
        double tx = relative.contains(RelativeMovement.X) ? getX() + x : x;
        double ty = relative.contains(RelativeMovement.Y) ? getY() + y : y;
        double tz = relative.contains(RelativeMovement.Z) ? getZ() + z : z;
        float ry = relative.contains(RelativeMovement.Y_ROT) ? getYRot() + yRot : yRot;
        float rx = relative.contains(RelativeMovement.X_ROT) ? getXRot() + xRot : xRot;
        teleportTo(level, tx, ty, tz, ry, rx);
        return level() == level;
    }

    public void setServerLevel(ServerLevel level) {
        setLevel(level);
    }

    // --- damage, death ---

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return super.isInvulnerableTo(source) || isChangingDimension;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        // Attacks by other players are not checked against the server's PvP setting in this stub,
        // unlike Minecraft.
        if (spawnInvulnerableTime > 0 && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        return super.hurt(source, amount);
    }

    /** Death as the host does it: the living death chain (event, drops), the death message, the menu closed. */
    @Override
    public void die(DamageSource source) {
        super.die(source);
        if (deathAnnounced || !isDeadOrDying()) return;
        deathAnnounced = true;
        Entity killer = source.getEntity();
        // In this stub the message is built as plain text from the names, unlike Minecraft, which
        // takes it from the combat tracker and sends it only when the showDeathMessages game rule
        // allows.
        Component message = killer != null && killer != this
                ? Component.literal(getName().getString() + " was slain by " + killer.getDisplayName().getString())
                : Component.literal(getName().getString() + " died");
        server.getPlayerList().broadcastSystemMessage(message, false);
        if (containerMenu != inventoryMenu) closeContainer();
    }

    // --- ticking ---

    /**
     * The level's (light) tick of the player, as the host's: spawn protection and hurt cooldown count down,
     * the open menu syncs and closes when no longer valid. The full player tick is doTick, which the
     * connection runs once per server tick.
     */
    @Override
    public void tick() {
        if (spawnInvulnerableTime > 0) spawnInvulnerableTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        containerMenu.broadcastChanges();
        if (containerMenu != inventoryMenu && !containerMenu.stillValid(this)) {
            closeContainer();
            containerMenu = inventoryMenu;
        }
    }

    /** The full player tick (Player.tick: PlayerTickEvent.Pre/Post, living tick, food, attack strength). */
    public void doTick() {
        super.tick();
    }

    // --- respawn copy and saving ---

    /**
     * Copies what passes from the old player to the respawned one: everything when not a death;
     * after a death the respawn point, the PlayerPersisted data and the copy-on-death attachments.
     */
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        gameMode.changeGameModeForPlayer(old.gameMode.getGameModeForPlayer());
        if (keepEverything || old.isSpectator()) {
            getInventory().replaceWith(old.getInventory());
            setHealth(old.getHealth());
            foodData = old.foodData;
            experienceLevel = old.experienceLevel;
            totalExperience = old.totalExperience;
            experienceProgress = old.experienceProgress;
        } else if (level().getGameRules().getBoolean(net.minecraft.world.level.GameRules.RULE_KEEPINVENTORY)) {
            getInventory().replaceWith(old.getInventory());
            experienceLevel = old.experienceLevel;
            totalExperience = old.totalExperience;
            experienceProgress = old.experienceProgress;
        }
        if (keepEverything) {
            CompoundTag data = old.getPersistentData();
            for (String key : data.getAllKeys()) getPersistentData().put(key, data.get(key).copy());
        } else if (old.getPersistentData().contains(PERSISTED_NBT_TAG)) {
            getPersistentData().put(PERSISTED_NBT_TAG, old.getPersistentData().getCompound(PERSISTED_NBT_TAG).copy());
        }
        net.neoforged.neoforge.attachment.AttachmentInternals.copyEntityAttachments(old, this, !keepEverything);
        respawnDimension = old.respawnDimension;
        respawnPosition = old.respawnPosition;
        respawnAngle = old.respawnAngle;
        respawnForced = old.respawnForced;
        spawnInvulnerableTime = keepEverything ? old.spawnInvulnerableTime : 60;
        wonGame = false;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("playerGameType", gameMode.getGameModeForPlayer().getId());
        tag.putBoolean("seenCredits", wonGame);
        if (respawnPosition != null) {
            tag.putInt("SpawnX", respawnPosition.getX());
            tag.putInt("SpawnY", respawnPosition.getY());
            tag.putInt("SpawnZ", respawnPosition.getZ());
            tag.putBoolean("SpawnForced", respawnForced);
            tag.putFloat("SpawnAngle", respawnAngle);
            tag.putString("SpawnDimension", respawnDimension.location().toString());
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("playerGameType")) {
            gameMode.changeGameModeForPlayer(GameType.byId(tag.getInt("playerGameType")));
        }
        if (tag.contains("SpawnX")) {
            respawnPosition = new BlockPos(tag.getInt("SpawnX"), tag.getInt("SpawnY"), tag.getInt("SpawnZ"));
            respawnForced = tag.getBoolean("SpawnForced");
            respawnAngle = tag.getFloat("SpawnAngle");
            respawnDimension = ResourceKey.create(Registries.DIMENSION,
                    ResourceLocation.parse(tag.getString("SpawnDimension")));
        }
    }

    /** The player's save file contents (the entity save: position, health, inventory, modes, persistent data, attachments) plus its level. */
    public CompoundTag savePlayerData() {
        CompoundTag tag = saveWithoutId(new CompoundTag());
        tag.putString("Dimension", level().dimension().location().toString());
        return tag;
    }

    /** Reads a save written by savePlayerData; the level is chosen by the caller from dimensionOf(tag). */
    public void loadPlayerData(CompoundTag tag) {
        load(tag);
        moveTo(getX(), getY(), getZ(), getYRot(), getXRot());
    }

    public static ResourceKey<Level> dimensionOf(CompoundTag tag) {
        if (!tag.contains("Dimension")) return Level.OVERWORLD;
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(tag.getString("Dimension")));
    }

    @Override
    public String toString() {
        return "ServerPlayer['" + getGameProfile().getName() + "'/" + getId() + ", " + level().dimension().location()
                + ", x=" + getX() + ", y=" + getY() + ", z=" + getZ() + "]";
    }

    /** The client half of the integrated game, reached only when a client runs for this player. */
    private static final class ClientSide {
        static boolean runsFor(ServerPlayer player) {
            if (FMLEnvironment.dist != Dist.CLIENT) return false;
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            return mc != null && mc.player != null && mc.player.getUUID().equals(player.getUUID());
        }

        static void openScreen(AbstractContainerMenu menu, int id, Component title) {
            net.minecraft.client.gui.screens.MenuScreens.create(menu.getType(),
                    net.minecraft.client.Minecraft.getInstance(), id, title);
        }

        static void closeScreen() {
            net.minecraft.client.Minecraft.getInstance().setScreen(null);
        }
    }
}
