/* Stand-in for Firebase components (see Component.java): makes a component's instance from its container. */
package com.google.firebase.components;

public interface ComponentFactory<T> {
    T create(ComponentContainer container);
}
