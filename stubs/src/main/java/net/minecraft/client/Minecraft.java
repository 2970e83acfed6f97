// Stand-in for Minecraft's Minecraft client (host not available here): the integrated client: its player mirroring the joined server player, level view, options, screens, HUD layers, input, the registration events at boot, client ticks (dropped items ticked as client entities, particles kept and aged, not drawn) and GUI frames drawn into an image.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;

public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui;
    public final MouseHandler mouseHandler;
    public final KeyboardHandler keyboardHandler;
    public final ParticleEngine particleEngine = new ParticleEngine();
    /** The plain text of every string drawn into the last frame, see frameText(). */
    final List<String> frameText = new ArrayList<>();
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public Screen screen;
    public Entity crosshairPickEntity;
    public HitResult hitResult;
    private final Window window = new Window(854, 480, 2.0);
    private final RenderTarget mainRenderTarget = new RenderTarget(427, 240);
    private final DeltaTracker.Timer deltaTracker = new DeltaTracker.Timer();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ItemColors itemColors = new ItemColors();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final Map<ResourceLocation, TextureAtlas> atlases = new HashMap<>();
    private final Camera camera = new Camera();
    private long clientTickCount;
    private boolean sneaking;
    /** Whether each client tick ends with a drawn frame (the host draws many frames per tick). */
    public boolean renderEachTick = true;

    private Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        this.gui = new Gui(this);
        this.mouseHandler = new MouseHandler(this);
        this.keyboardHandler = new KeyboardHandler(this);
    }

    /** The client, or null when the game runs without one. */
    public static Minecraft getInstance() {
        return instance;
    }

    /** Creates the client and posts the client registration events on every mod bus, keeping what they register. */
    public static Minecraft boot() {
        if (instance != null) return instance;
        instance = new Minecraft(FMLPaths.GAMEDIR.get().toFile());
        ModLoader.postEvent(new RegisterKeyMappingsEvent(instance.options));
        ModLoader.postEvent(new RegisterGuiLayersEvent(instance.gui.layers()));
        ModLoader.postEvent(new RegisterMenuScreensEvent());
        Map<EntityType<?>, EntityRendererProvider<?>> renderers = new HashMap<>();
        ModLoader.postEvent(new EntityRenderersEvent.RegisterRenderers(renderers));
        instance.entityRenderDispatcher.createRenderers(renderers);
        ModLoader.postEvent(new RegisterColorHandlersEvent.Item(instance.itemColors));
        return instance;
    }

    /** The server placed (or respawned) a player: the client's player becomes a mirror of it. */
    public static void joined(ServerPlayer serverPlayer) {
        Minecraft mc = instance;
        if (mc == null) return;
        boolean fresh = mc.player == null || !mc.player.getUUID().equals(serverPlayer.getUUID())
                || mc.player.serverPlayer().server != serverPlayer.server;
        if (fresh && mc.player != null) mc.disconnect();
        mc.level = new ClientLevel(mc, serverPlayer.serverLevel());
        mc.player = new LocalPlayer(mc, mc.level, serverPlayer);
        if (fresh) mc.gameMode = new MultiPlayerGameMode(mc);
        mc.player.syncFromServer();
        if (fresh) NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(mc.gameMode, mc.player));
    }

    /** Leaves the server: ClientPlayerNetworkEvent.LoggingOut, then the player and level are gone. */
    public void disconnect() {
        if (player != null) NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(gameMode, player));
        setScreen(null);
        player = null;
        level = null;
        gameMode = null;
        crosshairPickEntity = null;
        hitResult = null;
        particleEngine.clearParticles();
    }

    /** One client tick: the player's sync with the server (the packets), ClientTickEvent.Pre, screen tick, key bindings, the level's entities and particles (unless paused), ClientTickEvent.Post; then a frame. */
    public void tick() {
        clientTickCount++;
        if (player != null) {
            ServerPlayer mirrored = player.serverPlayer();
            if (mirrored.isRemoved() && mirrored.server.getPlayerList().getPlayer(player.getUUID()) == null) disconnect();
            else player.syncFromServer();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (player != null) {
            pick();
            gui.tick();
            if (screen != null) screen.tick();
            if (screen == null) handleKeybinds();
            // The player's tick reads the movement keys into its input (KeyboardInput).
            player.input.up = options.keyUp.isDown();
            player.input.down = options.keyDown.isDown();
            player.input.left = options.keyLeft.isDown();
            player.input.right = options.keyRight.isDown();
            player.input.tick();
        }
        if (level != null && !isPaused()) {
            level.tickEntities();
            particleEngine.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        if (renderEachTick) renderFrame();
    }

    /** The hotbar keys select a hotbar slot when no screen is open. */
    private void handleKeybinds() {
        for (int i = 0; i < 9; i++) {
            while (options.keyHotbarSlots[i].consumeClick()) player.selectHotbarSlot(i);
        }
        while (options.keyInventory.consumeClick()) {
        }
        while (options.keyUse.consumeClick()) startUseItem();
        while (options.keyAttack.consumeClick()) startAttack();
        if (options.keyShift.isDown() != sneaking) {
            sneaking = options.keyShift.isDown();
            player.setShiftKeyDown(sneaking); // the sneak packet, sent when the key changes
        }
    }

    /** The attack key, as the host's startAttack: the entity under the crosshair is hit, and the arm swings. */
    private void startAttack() {
        if (gameMode == null || crosshairPickEntity == null) return;
        gameMode.attack(player, crosshairPickEntity);
        player.swing(net.minecraft.world.InteractionHand.MAIN_HAND);
    }

    /** The use key, as the host's startUseItem: per hand, the entity (or else the block) under the crosshair, then the held item, until one acts. */
    private void startUseItem() {
        if (gameMode == null) return;
        for (net.minecraft.world.InteractionHand hand : net.minecraft.world.InteractionHand.values()) {
            if (crosshairPickEntity != null && gameMode.interact(player, crosshairPickEntity, hand).consumesAction()) return;
            if (hitResult instanceof net.minecraft.world.phys.BlockHitResult block && block.getType() == HitResult.Type.BLOCK) {
                net.minecraft.world.InteractionResult result = gameMode.useItemOn(player, hand, block);
                if (result.consumesAction() || result == net.minecraft.world.InteractionResult.FAIL) return;
            }
            if (!player.getItemInHand(hand).isEmpty() && gameMode.useItem(player, hand).consumesAction()) return;
        }
    }

    /** The entity under the crosshair, within the player's entity reach (3 blocks), else the block within 4.5 blocks. */
    private void pick() {
        crosshairPickEntity = null;
        hitResult = null;
        if (level == null || player == null) return;
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0F);
        double reach = 3.0;
        Vec3 end = eye.add(look.x * reach, look.y * reach, look.z * reach);
        AABB area = new AABB(eye, end).inflate(1.0);
        double best = Double.MAX_VALUE;
        for (Entity entity : level.getEntities(player.serverPlayer(), area, e -> !e.isSpectator() && e.isPickable())) {
            double t = rayHit(entity.getBoundingBox(), eye, end);
            if (t >= 0 && t < best) {
                best = t;
                crosshairPickEntity = entity;
            }
        }
        if (crosshairPickEntity == null) {
            Vec3 blockEnd = eye.add(look.x * 4.5, look.y * 4.5, look.z * 4.5);
            net.minecraft.world.phys.BlockHitResult block = level.clip(new net.minecraft.world.level.ClipContext(eye, blockEnd,
                    net.minecraft.world.level.ClipContext.Block.OUTLINE, net.minecraft.world.level.ClipContext.Fluid.NONE, player));
            if (block.getType() == HitResult.Type.BLOCK) hitResult = block;
        }
    }

    /** The fraction along eye..end where the ray enters the box, or -1. */
    private static double rayHit(AABB box, Vec3 from, Vec3 to) {
        double tMin = 0, tMax = 1;
        double[] origin = {from.x, from.y, from.z};
        double[] dir = {to.x - from.x, to.y - from.y, to.z - from.z};
        double[] min = {box.minX, box.minY, box.minZ};
        double[] max = {box.maxX, box.maxY, box.maxZ};
        for (int axis = 0; axis < 3; axis++) {
            if (Math.abs(dir[axis]) < 1e-9) {
                if (origin[axis] < min[axis] || origin[axis] > max[axis]) return -1;
            } else {
                double t1 = (min[axis] - origin[axis]) / dir[axis], t2 = (max[axis] - origin[axis]) / dir[axis];
                tMin = Math.max(tMin, Math.min(t1, t2));
                tMax = Math.min(tMax, Math.max(t1, t2));
                if (tMin > tMax) return -1;
            }
        }
        return tMin;
    }

    /** Draws one frame: the world stages (entity renderers and RenderLevelStageEvent, drawing nothing), the HUD layers, then the open screen. */
    public BufferedImage renderFrame() {
        deltaTracker.advance(clientTickCount);
        frameText.clear();
        BufferedImage image = new BufferedImage(window.getGuiScaledWidth(), window.getGuiScaledHeight(), BufferedImage.TYPE_INT_ARGB);
        GuiGraphics graphics = new GuiGraphics(this, image);
        graphics.fill(0, 0, image.getWidth(), image.getHeight(), 0xFF4A5A6A);
        if (level != null && player != null) renderLevel();
        if (!options.hideGui && player != null) gui.render(graphics, deltaTracker);
        if (screen != null) {
            graphics.pose().pushPose();
            graphics.pose().translate(0.0F, 0.0F, 1000.0F);
            screen.render(graphics, (int) mouseHandler.xpos(), (int) mouseHandler.ypos(), deltaTracker.getGameTimeDeltaPartialTick(false));
            graphics.pose().popPose();
        }
        mainRenderTarget.setImage(image);
        return image;
    }

    private void renderLevel() {
        camera.setup(player);
        PoseStack poseStack = new PoseStack();
        Matrix4f projection = new Matrix4f();
        Frustum frustum = new Frustum(new Matrix4f(), projection);
        Vec3 cam = camera.getPosition();
        frustum.prepare(cam.x, cam.y, cam.z);
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.ORDER) {
            if (stage == RenderLevelStageEvent.Stage.AFTER_ENTITIES)
                entityRenderDispatcher.renderAll(level, frustum, cam, poseStack, renderBuffers.bufferSource(), deltaTracker);
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, poseStack, projection, (int) clientTickCount,
                    deltaTracker, camera, frustum));
        }
    }

    /** Shows a screen (null closes it): the old one is removed, the new one initialized at the GUI-scaled size. */
    public void setScreen(Screen screen) {
        Screen old = this.screen;
        if (old != null && old != screen) old.removed();
        this.screen = screen;
        if (screen != null) {
            KeyMapping.releaseAll();
            screen.added();
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
        if (player != null) player.syncFromServer();
    }

    /** Stand-in: the plain text of every string drawn into the last frame (world text, HUD, screen, tooltips), in drawing order. */
    public List<String> frameText() {
        return frameText;
    }

    /** Stand-in: notes a string drawn into the current frame. */
    public void noteText(String text) {
        frameText.add(text);
    }

    public boolean isPaused() {
        return screen != null && screen.isPauseScreen();
    }

    public Window getWindow() {
        return window;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public ItemColors getItemColors() {
        return itemColors;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation location) {
        return atlases.computeIfAbsent(location, TextureAtlas::new)::getSprite;
    }
}
