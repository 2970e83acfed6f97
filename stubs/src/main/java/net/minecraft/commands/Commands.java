// Stand-in for Minecraft's Commands (host not available here): the server's command dispatcher; runs a typed command and reports errors to the source as the host does.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import org.slf4j.Logger;

public class Commands {
    private static final Logger LOGGER = LogUtils.getLogger();
    public static final int LEVEL_GAMEMASTERS = 2;
    public static final int LEVEL_OWNERS = 4;

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /**
     * Registers no commands in this stub; Minecraft's constructor fills the dispatcher with all
     * vanilla commands.
     */
    public Commands() {
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Runs a command typed with or without its leading slash. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        command = command.startsWith("/") ? command.substring(1) : command;
        performCommand(dispatcher.parse(command, source), command);
    }

    /** Runs a parsed command; a syntax error goes to the source as a red line plus the "...text<--[HERE]" line. */
    public void performCommand(ParseResults<CommandSourceStack> parse, String command) {
        CommandSourceStack source = parse.getContext().getSource();
        try {
            dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getRawMessage().getString()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                int cursor = Math.min(e.getInput().length(), e.getCursor());
                MutableComponent here = Component.empty().withStyle(ChatFormatting.GRAY);
                if (cursor > 10) here.append(Component.literal("..."));
                here.append(Component.literal(e.getInput().substring(Math.max(0, cursor - 10), cursor)));
                if (cursor < e.getInput().length()) {
                    here.append(Component.literal(e.getInput().substring(cursor))
                            .withStyle(ChatFormatting.RED, ChatFormatting.UNDERLINE));
                }
                here.append(Component.literal("<--[HERE]").withStyle(ChatFormatting.RED, ChatFormatting.ITALIC));
                source.sendFailure(here);
            }
        } catch (Exception e) {
            LOGGER.error("Command exception: /{}", command, e);
            String message = e.getMessage() == null ? e.getClass().getName() : e.getMessage();
            // Plain literal text here; Minecraft uses translatable text for this message and for
            // the syntax-error marker lines.
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
            source.sendFailure(Component.literal(message));
        }
    }
}
