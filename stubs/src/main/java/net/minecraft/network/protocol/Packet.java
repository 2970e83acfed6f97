// Stand-in for Minecraft's Packet (host not available here): a message sent over a connection (the stand-in records, not sends).
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
    default void handle(T listener) {
    }
}
