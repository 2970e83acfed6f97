// Stand-in for Minecraft's ItemArgument (host not available here): reads an item id (namespace:path, minecraft by default) from BuiltInRegistries.ITEM.
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ItemArgument implements ArgumentType<ItemInput> {
    private static final DynamicCommandExceptionType ERROR_UNKNOWN_ITEM = new DynamicCommandExceptionType(
            id -> new LiteralMessage("Unknown item '" + id + "'"));

    /**
     * The context is ignored here; Minecraft looks items up through the context's registries.
     */
    public ItemArgument(CommandBuildContext context) {
    }

    public static ItemArgument item(CommandBuildContext context) {
        return new ItemArgument(context);
    }

    public static <S> ItemInput getItem(CommandContext<S> context, String name) {
        return context.getArgument(name, ItemInput.class);
    }

    @Override
    public ItemInput parse(StringReader reader) throws CommandSyntaxException {
        // Reads only the item id; Minecraft also parses an optional bracketed component list after
        // it.
        int start = reader.getCursor();
        while (reader.canRead() && isIdChar(reader.peek())) reader.skip();
        String id = reader.getString().substring(start, reader.getCursor());
        ResourceLocation location = id.isEmpty() ? null : ResourceLocation.tryParse(id);
        if (location == null || !BuiltInRegistries.ITEM.containsKey(location)) {
            reader.setCursor(start);
            throw ERROR_UNKNOWN_ITEM.createWithContext(reader, id);
        }
        Item item = BuiltInRegistries.ITEM.get(location);
        return new ItemInput(item);
    }

    private static boolean isIdChar(char c) {
        return c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c == '_' || c == ':' || c == '/' || c == '.'
                || c == '-';
    }
}
