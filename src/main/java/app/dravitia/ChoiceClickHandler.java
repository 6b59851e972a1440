/*
 * Writes the picked row into the fragment's match rate, refreshes label 3 and closes the dialog.
 */
package app.dravitia;

import android.content.DialogInterface;

import app.ui.screen.PoolConfigureFragment;

/**
 * The match-rate dialog's single-choice listener: row 0 is match rate 1 ("does not matter"), row 1
 * is 2 (high). The button label follows and the dialog closes.
 */
public final class ChoiceClickHandler implements DialogInterface.OnClickListener {
    private final PoolConfigureFragment fragment;
    private final int kind;

    public ChoiceClickHandler(PoolConfigureFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is zero-based, so row 0 stores 1 and row 1 stores 2; the field is set with no
        // range check.
        fragment.matchRate = which + 1;
        fragment.updateLabel(3);
        dialog.dismiss();
    }
}
