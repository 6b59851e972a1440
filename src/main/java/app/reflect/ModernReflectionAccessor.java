/*
 * Calls setAccessible(true) and wraps any runtime refusal in an IllegalStateException that names
 * the member, keeping the original exception as its cause.
 */
package app.reflect;

import java.lang.reflect.AccessibleObject;

/** From Java 9 on a module may refuse access; the refusal names the member that was asked for. */
final class ModernReflectionAccessor extends ReflectionAccessor {
    @Override
    public void makeAccessible(AccessibleObject ao) {
        try {
            ao.setAccessible(true);
        } catch (RuntimeException refused) {
            throw new IllegalStateException("Cannot make " + ao + " accessible", refused);
        }
    }
}
