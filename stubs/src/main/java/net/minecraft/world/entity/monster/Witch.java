// Stand-in for Minecraft's Witch (host not available here): a 26-health monster with a few loot items.
package net.minecraft.world.entity.monster;

import java.util.List;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Witch extends Monster {
    public Witch(EntityType<? extends Witch> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 26.0).add(Attributes.MOVEMENT_SPEED, 0.25);
    }

    @Override
    protected void dropFromLootTable(DamageSource source, boolean recentlyHit) {
        // Minecraft's witch pool also holds glowstone dust, glass bottles and sticks, but this
        // stub draws only from these four.
        List<Item> pool = List.of(Items.REDSTONE, Items.SUGAR, Items.GUNPOWDER, Items.SPIDER_EYE);
        int rolls = 1 + random.nextInt(3);
        for (int i = 0; i < rolls; i++) dropRandom(new ItemStack(pool.get(random.nextInt(pool.size()))), 0, 2);
    }
}
