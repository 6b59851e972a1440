/*
 * Records the gender choice from the PoolConfigureFragment spinner. Positions 0 and 1 map to codes
 * 1 and 2 and any other position maps to 3, matching the male, female, both adapter order.
 * Clearing the selection leaves gender unchanged.
 */
package app.ui.screen;

import android.view.View;
import android.widget.AdapterView;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

    public final PoolConfigureFragment fragment;
    public SpinnerSelectionListener(PoolConfigureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        int item = 0;
        switch (position) {
            case 0:
                item = 1;
                break;
            case 1:
                item = 2;
                break;
            default:
                item = 3;
        }

        this.fragment.gender = item;
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }

}
