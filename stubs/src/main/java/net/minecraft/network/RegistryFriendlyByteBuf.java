// Stand-in for Minecraft's RegistryFriendlyByteBuf (host not available here): a FriendlyByteBuf that carries the registries.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import java.util.function.Function;
import net.minecraft.core.RegistryAccess;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    private final RegistryAccess registryAccess;

    /** A new buffer with a copy of {@code source}'s readable bytes (see FriendlyByteBuf). */
    public RegistryFriendlyByteBuf(ByteBuf source, RegistryAccess registryAccess) {
        super(source);
        this.registryAccess = registryAccess;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }
}
