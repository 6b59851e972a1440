/*
 * Hands the lookup to ViewBindings.findChildViewById. T is inferred from the caller, so a wrong
 * type fails at the caller's assignment.
 */
package views;

import android.view.View;

import androidx.viewbinding.ViewBindings;

/** Finds a descendant view by id, as the generated bindings check their included layouts. */
public final class ViewFinder {
    private ViewFinder() {
    }

    public static <T extends View> T findChild(View root, int id) {
        return ViewBindings.findChildViewById(root, id);
    }
}
