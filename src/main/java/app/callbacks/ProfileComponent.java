package app.callbacks;

import registry.ClassKeyedMap;
import state.ProfileEvent;
import state.ProfileState;

/**
 * Three classes map to one shared INSTANCE handler each; the map is built once, when this class
 * first loads.
 */
public abstract class ProfileComponent {
    // Handlers keyed by the class they are registered for, built once.
    public static final ClassKeyedMap mapper;

    public abstract ProfileState state();

    static {
        final ClassKeyedMap.Builder builder = new ClassKeyedMap.Builder();
        builder.put(ProfileComponent.class, ProfileStateFactory.INSTANCE);
        builder.put(ProfileState.class, ProfileStateStore.INSTANCE);
        builder.put(ProfileEvent.class, ProfileStateSink.INSTANCE);
        mapper = builder.build();
    }
}
