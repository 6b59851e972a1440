/*
 * Writes the picked row into the fragment's distance, refreshes label 2 and closes the dialog.
 */
package app.chatting;

import android.content.DialogInterface;

import app.ui.screen.PoolConfigureFragment;

/**
 * The distance dialog's single-choice listener: row 0 is distance 1 ("does not matter"), row 1 is
 * 2 ("near me"). The button label follows and the dialog closes.
 */
public final class SingleChoiceListener implements DialogInterface.OnClickListener {
    private final PoolConfigureFragment fragment;
    private final int kind;

    public SingleChoiceListener(PoolConfigureFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the zero-based row, so row 1 stores distance 2; the fragment field is set
        // directly, with no check on which.
        fragment.distance = which + 1;
        fragment.updateLabel(2);
        dialog.dismiss();
    }
}
