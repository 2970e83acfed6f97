// Stand-in for Minecraft's GameTest (host not available here): marks a static method taking a GameTestHelper as a game test.
package net.minecraft.gametest.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GameTest {
    int timeoutTicks() default 100;

    String batch() default "defaultBatch";

    boolean required() default true;

    String template() default "";

    long setupTicks() default 0L;
}
