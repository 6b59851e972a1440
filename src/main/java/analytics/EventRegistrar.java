package analytics;

public final class EventRegistrar {
    public final q8.a_2.b_2 bridge;

    public EventRegistrar(w6.a_2 measurementSdk, q8.a_2.b_2 listener) {
        this.bridge = listener;
        // Every logged event reaches EventForwarder, which decides what to pass on.
        measurementSdk.a(new EventForwarder(this));
    }
}
