/*
 * Stateless listener whose only action is dismissing the clicked dialog; one shared instance is
 * BaseDialogFragment's default button listener.
 */
package api;

import android.content.DialogInterface;

public final class DefaultDialogListener implements DialogInterface.OnClickListener {

    public static final DefaultDialogListener INSTANCE = new DefaultDialogListener();

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
