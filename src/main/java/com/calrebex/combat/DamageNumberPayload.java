package com.calrebex.combat;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/** Tells the attacking player's client to show a damage number over the entity it hit. */
public record DamageNumberPayload(int entityId, float amount, boolean crushing) implements CustomPacketPayload {
    public static final Type<DamageNumberPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("calrebex", "damage_number"));

    public static final StreamCodec<ByteBuf, DamageNumberPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, DamageNumberPayload::entityId,
            ByteBufCodecs.FLOAT, DamageNumberPayload::amount,
            ByteBufCodecs.BOOL, DamageNumberPayload::crushing,
            DamageNumberPayload::new);

    /** The handler only runs on a client, so DamageNumbers is never loaded on a server. */
    static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("1")
                .playToClient(TYPE, STREAM_CODEC, (payload, context) -> DamageNumbers.add(payload));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
