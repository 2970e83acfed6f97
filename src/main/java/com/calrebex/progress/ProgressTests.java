package com.calrebex.progress;

import com.calrebex.gametest.TestPlayers;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Game tests checking that a speed modifier can't push a player's movement
 * speed past its cap.
 */
@GameTestHolder("calrebex")
@PrefixGameTestTemplate(false)
public final class ProgressTests {
    /**
     * The same id is used to add the modifier and to remove it again.
     */
    private static final ResourceLocation TEST_SPEED = ResourceLocation.fromNamespaceAndPath("calrebex", "test_speed");

    private ProgressTests() {}

    /**
     * A huge ADD_MULTIPLIED_TOTAL modifier must be held at 2.5 times the base
     * speed, and once it is removed the speed must return to normal.
     */
    @GameTest(template = "empty", timeoutTicks = 100)
    public static void speedIsCapped(GameTestHelper helper) {
        ServerPlayer player = TestPlayers.survivor(helper, new BlockPos(2, 2, 2));
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        // Read before the modifier is added, so it can be compared after removal.
        double normal = speed.getValue();

        // ADD_MULTIPLIED_TOTAL multiplies the total by 1 + 5.0, so uncapped speed would be 6 times
        // the base, well above 2.5.
        speed.addTransientModifier(new AttributeModifier(TEST_SPEED, 5.0,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

        // The check runs only after 21 player ticks, so it also covers a cap applied while
        // ticking.
        helper.startSequence()
                .thenExecuteFor(21, () -> TestPlayers.tick(player))
                .thenExecute(() -> {
                    // The 1e-9 margin absorbs floating-point rounding in the attribute
                    // calculation.
                    helper.assertTrue(speed.getValue() <= speed.getBaseValue() * 2.5 + 1e-9,
                            "Farten er " + speed.getValue() / speed.getBaseValue() + " gange den normale");
                    speed.removeModifier(TEST_SPEED);
                })
                .thenExecuteFor(21, () -> TestPlayers.tick(player))
                .thenExecute(() -> {
                    // With the modifier gone, the speed must be exactly what it was before.
                    helper.assertTrue(Math.abs(speed.getValue() - normal) < 1e-9,
                            "Grænsen blev ikke fjernet igen, farten er " + speed.getValue());
                    // The player is removed only after the last check, so every assertion sees a
                    // live player.
                    TestPlayers.remove(player);
                })
                .thenSucceed();
    }
}
