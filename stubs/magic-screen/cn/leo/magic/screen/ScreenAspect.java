/*
 * Stand-in for the magic-screen library (not served by any registry here): its screen-adaptation
 * aspect. This one adapts nothing and lets the advised methods run as written.
 */
package cn.leo.magic.screen;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class ScreenAspect {
    private static final ScreenAspect instance = new ScreenAspect();

    /**
     * Marks a method whose screen switches adaptation.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface KtScreenChange {
        boolean value();
    }

    public static ScreenAspect aspectOf() {
        return instance;
    }

    /**
     * The app's hand-built join points carry no closure, so proceeding returns null and the caller
     * runs the method's body itself.
     */
    public Object around(JoinPoint joinPoint) throws Throwable {
        if (joinPoint instanceof ProceedingJoinPoint) {
            return ((ProceedingJoinPoint) joinPoint).proceed();
        }
        return null;
    }
}
