package androidx.databinding;

/**
 * What the data-binding build step would generate: the app declares no binding adapters that
 * need instances, so the component has no members.
 */
public interface DataBindingComponent {
}
