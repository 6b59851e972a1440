/*
 * Makes any reflected member accessible with setAccessible(true) and lets any failure propagate
 * unchanged.
 */
package app.reflect;

import java.lang.reflect.AccessibleObject;

/** Before Java 9 every member can simply be made accessible. */
final class LegacyReflectionAccessor extends ReflectionAccessor {
    @Override
    public void makeAccessible(AccessibleObject ao) {
        ao.setAccessible(true);
    }
}
