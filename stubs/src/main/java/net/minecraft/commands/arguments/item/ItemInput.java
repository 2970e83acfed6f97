// Stand-in for Minecraft's ItemInput (host not available here): an item named in a command, able to make stacks of it.
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Dynamic2CommandExceptionType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemInput {
    private final Item item;

    public ItemInput(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }

    public String serialize() {
        return BuiltInRegistries.ITEM.getKey(item).toString();
    }
}
