// Stand-in for Minecraft's ClientGamePacketListener (host not available here): the client side of the game protocol.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
}
