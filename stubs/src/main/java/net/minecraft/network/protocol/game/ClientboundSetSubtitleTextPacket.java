// Stand-in for Minecraft's ClientboundSetSubtitleTextPacket (host not available here): carries the subtitle text to show.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetSubtitleTextPacket(Component text) implements Packet<ClientGamePacketListener> {
}
