/*
 * Handles a chip's checked change by first notifying the chip's u listener, which must be a z7.a_2
 * or the cast throws, and then the chip's own t listener, in that order.
 */
package chip;

import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

import java.util.Objects;

import z7.i_2;

public final class ChipCheckedListener
        implements CompoundButton.OnCheckedChangeListener {
    public final Chip chip;

    public ChipCheckedListener(Chip chip) {
        this.chip = chip;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        i_2.a_2<Chip> checkedListener = this.chip.u;
        if (checkedListener != null) {
            z7.a_2 groupListener = (z7.a_2) (Object) checkedListener;
            Objects.requireNonNull(groupListener);
            // Checking calls a(chip) and unchecking calls e(chip, e) on the held object; d() runs
            // only when that call returns true.
            if (isChecked) {
                if (groupListener.a.a(this.chip)) {
                    groupListener.a.d();
                }
            } else if (groupListener.a.e(this.chip, groupListener.a.e)) {
                groupListener.a.d();
            }
        }
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener =
                this.chip.t;
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(compoundButton, isChecked);
        }
    }
}
