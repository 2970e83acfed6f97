// Stand-in for Minecraft's ComponentSerialization (host not available here): component codecs (NBT: the JSON text as a string tag; stream: the JSON as UTF-8).
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import java.util.Optional;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public final class ComponentSerialization {
    public static final Codec<Component> CODEC = Codec.STRING.xmap(
            json -> Component.Serializer.fromJson(json, null), c -> Component.Serializer.toJson(c, null));
    public static final StreamCodec<ByteBuf, Component> TRUSTED_CONTEXT_FREE_STREAM_CODEC = ByteBufCodecs.stringUtf8(262144)
            .map(json -> Component.Serializer.fromJson(json, null), c -> Component.Serializer.toJson(c, null));
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = StreamCodec.of(
            TRUSTED_CONTEXT_FREE_STREAM_CODEC::encode, TRUSTED_CONTEXT_FREE_STREAM_CODEC::decode);
    public static final StreamCodec<RegistryFriendlyByteBuf, Optional<Component>> OPTIONAL_STREAM_CODEC = ByteBufCodecs.optional(STREAM_CODEC);

    private ComponentSerialization() {
    }
}
