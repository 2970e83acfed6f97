// Stand-in for Minecraft's ServerGamePacketListenerImpl (host not available here): a player's connection; records chat, action bar and title lines instead of sending packets.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final MinecraftServer server;
    public ServerPlayer player;
    /** Every line the player was shown: "[chat] ...", "[action bar] ...", "[title] ...", "[subtitle] ...". */
    public final List<String> log = new ArrayList<>();
    /** Where each line also goes as it is written (for example System.out::println); may be null. */
    public Consumer<String> output;
    /** True when a client answers for this player: it acknowledges dimension changes and presses Respawn. */
    public boolean client;
    /** When true (the default) the connection runs the player's full tick (doTick) once per server tick, as a client's movement packets do. */
    public boolean ticked = true;
    private boolean disconnected;
    private int deadTicks;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
        player.connection = this;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    /** Title packets become "[title]"/"[subtitle]" lines; other packets need no client here and are dropped. */
    public void send(Packet<?> packet) {
        if (packet instanceof ClientboundSetTitleTextPacket title) {
            record("[title] " + title.text().getString());
        } else if (packet instanceof ClientboundSetSubtitleTextPacket subtitle) {
            record("[subtitle] " + subtitle.text().getString());
        }
    }

    public void sendSystemMessage(Component message, boolean actionBar) {
        record((actionBar ? "[action bar] " : "[chat] ") + message.getString());
    }

    public void record(String line) {
        log.add(line);
        if (output != null) output.accept(line);
    }

    /** Moves the player within its level, as the position packet a client accepts would. */
    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.moveTo(x, y, z, yRot, xRot);
        player.setYHeadRot(yRot);
        player.resetFallDistance();
    }

    /** One tick of the connection: the player's full tick; with a client, its dimension acknowledgement and Respawn button. */
    public void tick() {
        if (disconnected) return;
        if (ticked && !player.isRemoved()) player.doTick();
        if (!client) return;
        if (player.isChangingDimension()) player.hasChangedDimension();
        if (player.isDeadOrDying()) {
            if (++deadTicks >= 20) {
                deadTicks = 0;
                server.getPlayerList().respawn(player, false);
            }
        } else {
            deadTicks = 0;
        }
    }

    public void disconnect(Component reason) {
        if (disconnected) return;
        disconnected = true;
        record("[disconnect] " + reason.getString());
        server.getPlayerList().remove(player);
    }
}
