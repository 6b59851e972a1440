/* Stand-in for the SpinKit loading-animation view (a JitPack-only library, not served): a plain indeterminate progress spinner. */
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {
    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Ignores SpinKit_Style; draws the plain platform spinner.
        setIndeterminate(true);
    }
}
