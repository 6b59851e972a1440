/* Stand-in for Firebase components (merged into this app by its minifier; the served firebase-components keeps the members the merged code reaches, such as OptionalProvider's provider and handler, private): a component, its dependencies and the factory that makes its instance. */
package com.google.firebase.components;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class Component<T> {
    private final Set<Dependency> dependencies;
    private final boolean inSet;
    private final ComponentFactory<T> factory;

    private Component(Set<Dependency> dependencies, boolean inSet, ComponentFactory<T> factory) {
        this.dependencies = Collections.unmodifiableSet(dependencies);
        this.inSet = inSet;
        this.factory = factory;
    }

    /**
     * Takes a single interface; Firebase's builder also accepts extra interfaces, and its
     * components carry a name and eager or lazy setup, none of which exist here.
     */
    public static <T> Builder<T> builder(Class<T> anInterface) {
        return new Builder<>(anInterface);
    }

    public Set<Dependency> getDependencies() {
        return dependencies;
    }

    /** True for a component that adds its instance to the set of its interface. */
    public boolean isValue() {
        return !inSet;
    }

    public ComponentFactory<T> getFactory() {
        return factory;
    }

    public static final class Builder<T> {
        private final Class<T> providedInterface;
        private final Set<Dependency> dependencies = new HashSet<>();
        private boolean inSet;
        private ComponentFactory<T> factory;

        private Builder(Class<T> providedInterface) {
            this.providedInterface = providedInterface;
        }

        public Builder<T> add(Dependency dependency) {
            if (dependency.getInterface() == providedInterface) {
                throw new IllegalArgumentException("Components are not allowed to depend on interfaces they themselves provide.");
            }
            dependencies.add(dependency);
            return this;
        }

        /** The instance joins the set of its interface instead of standing alone. */
        public Builder<T> intoSet() {
            inSet = true;
            return this;
        }

        public Builder<T> factory(ComponentFactory<T> value) {
            factory = value;
            return this;
        }

        public Component<T> build() {
            if (factory == null) {
                throw new IllegalStateException("Missing required property: factory.");
            }
            return new Component<>(new HashSet<>(dependencies), inSet, factory);
        }
    }
}
