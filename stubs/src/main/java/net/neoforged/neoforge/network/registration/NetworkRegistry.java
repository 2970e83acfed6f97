// Stand-in for NeoForge's NetworkRegistry (host not available here): the registered payload types with their stream codec and the handler of each side.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import org.jetbrains.annotations.Nullable;

public final class NetworkRegistry {
    /** One payload type: its codec, and the handler on the client and/or on the server (null: not accepted there). */
    public record Entry<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            @Nullable IPayloadHandler<T> clientHandler,
            @Nullable IPayloadHandler<T> serverHandler) {
    }

    private static final Map<ResourceLocation, Entry<?>> PAYLOADS = new HashMap<>();

    private NetworkRegistry() {
    }

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            @Nullable IPayloadHandler<T> clientHandler, @Nullable IPayloadHandler<T> serverHandler) {
        if (PAYLOADS.containsKey(type.id())) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
        }
        PAYLOADS.put(type.id(), new Entry<>(type, codec, clientHandler, serverHandler));
    }

    @Nullable
    public static Entry<?> get(ResourceLocation id) {
        return PAYLOADS.get(id);
    }

    /** Forgets every payload (a new boot registers them again). */
    public static void clear() {
        PAYLOADS.clear();
    }
}
