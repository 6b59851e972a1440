/* Stand-in for Firebase components (see Component.java): an interface a component needs from its container. */
package com.google.firebase.components;

import java.util.Objects;

public final class Dependency {
    private final Class<?> anInterface;
    private final boolean required;

    private Dependency(Class<?> anInterface, boolean required) {
        this.anInterface = anInterface;
        this.required = required;
    }

    /**
     * Only required ones exist here; Firebase adds optional, set, provider and deferred kinds.
     */
    public static Dependency required(Class<?> anInterface) {
        return new Dependency(anInterface, true);
    }

    public Class<?> getInterface() {
        return anInterface;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Dependency && ((Dependency) other).anInterface == anInterface
                && ((Dependency) other).required == required;
    }

    @Override
    public int hashCode() {
        return Objects.hash(anInterface, required);
    }
}
