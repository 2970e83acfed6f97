/*
 * Per-player loot filter setting stored as an integer data attachment that defaults to 0, is saved
 * with Codec.INT and is copied on death. The client sends an empty CyclePayload; the server
 * handler advances the setting and reports it in the action bar. hides answers, for a player and
 * rarity, whether the current setting filters it out. register must be given the mod event bus so
 * both the attachment type and the payload handler exist.
 */
package com.calrebex.loot;

import com.mojang.serialization.Codec;
import com.calrebex.Text;

import io.netty.buffer.ByteBuf;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * A loot filter the player cycles through with a packet from the client:
 * each setting hides more of the lower rarities. Legendary and better are
 * never hidden. The setting is saved on the player and kept on death.
 */
public final class LootFilter {
    private static final int SETTINGS = 4; //setting n hides rarities with an ordinal below n

    /**
     * Registry for the attachment type; it is attached to the mod bus in register.
     */
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
        DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "calrebex");
    /**
     * Default 0, which hides nothing.
     */
    private static final Supplier<AttachmentType<Integer>> SETTING = ATTACHMENTS.register(
        "loot_filter", () -> AttachmentType.builder(() -> 0).serialize(Codec.INT).copyOnDeath().build());

    public record CyclePayload() implements CustomPacketPayload {
        public static final Type<CyclePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("calrebex", "loot_filter"));
        /**
         * A unit codec writes no bytes and always decodes to the same empty payload.
         */
        public static final StreamCodec<ByteBuf, CyclePayload> STREAM_CODEC = StreamCodec.unit(new CyclePayload());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    private LootFilter() {
    }

    static void register(IEventBus modEventBus) {
        ATTACHMENTS.register(modEventBus);
        // Registered under version "1" and only for client-to-server traffic.
        modEventBus.addListener((RegisterPayloadHandlersEvent event) -> event
            .registrar("1").playToServer(CyclePayload.TYPE, CyclePayload.STREAM_CODEC, LootFilter::handle));
    }

    /** Legendary and better are always shown, whatever the setting. */
    public static boolean hides(ServerPlayer player, Rarity rarity) {
        // Setting 2 hides ordinals 0 and 1; the LEGENDARY check keeps higher rarities visible even
        // when the setting exceeds their ordinal.
        return rarity.ordinal() < Rarity.LEGENDARY.ordinal()
            && rarity.ordinal() < player.getData(SETTING);
    }

    private static void handle(CyclePayload payload, IPayloadContext context) {
        // Only server players have a stored setting to change.
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        // Cycles 0, 1, 2, 3 and then back to 0.
        int setting = (player.getData(SETTING) + 1) % SETTINGS;
        player.setData(SETTING, setting);
        // Needs translation keys filter.0 through filter.3, one per setting.
        player.displayClientMessage(Text.tr("filter.title").withStyle(ChatFormatting.GOLD)
            .append(Text.tr("filter." + setting).withStyle(ChatFormatting.YELLOW)), true);
        player.playNotifySound(SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.PLAYERS, 0.5F, 1.2F);
    }
}
