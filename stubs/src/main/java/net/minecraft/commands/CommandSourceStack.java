// Stand-in for Minecraft's CommandSourceStack (host not available here): who runs a command, with permission level, place and feedback to its chat.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    /**
     * Plain English text here; Minecraft builds this error from a translatable key.
     */
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER = new SimpleCommandExceptionType(
            new LiteralMessage("A player is required to run this command here"));

    private final CommandSource source;
    private final Vec3 worldPosition;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final Entity entity;
    private final boolean silent;

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, ServerLevel level, int permissionLevel,
            String textName, Component displayName, MinecraftServer server, Entity entity) {
        this(source, worldPosition, level, permissionLevel, textName, displayName, server, entity, false);
    }

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, ServerLevel level, int permissionLevel,
            String textName, Component displayName, MinecraftServer server, Entity entity, boolean silent) {
        this.source = source;
        this.worldPosition = worldPosition;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    public CommandSourceStack withPermission(int level) {
        return new CommandSourceStack(source, worldPosition, this.level, level, textName, displayName, server, entity,
                silent);
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public Vec3 getPosition() {
        return worldPosition;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Component getDisplayName() {
        return displayName;
    }

    public Entity getEntity() {
        return entity;
    }

    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw ERROR_NOT_PLAYER.create();
    }

    /** Feedback of a command that worked; only built when the source shows it. */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        // The allowLogging flag is ignored here, whereas Minecraft also broadcasts the message to
        // operators when it is true and the source informs admins.
        if (!silent && source.acceptsSuccess()) source.sendSystemMessage(message.get());
    }

    /** Feedback of a command that failed, in red. */
    public void sendFailure(Component message) {
        if (!silent && source.acceptsFailure()) {
            source.sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
        }
    }

    public void sendSystemMessage(Component message) {
        if (!silent) source.sendSystemMessage(message);
    }
}
