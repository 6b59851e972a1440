/*
 * Asks for the camera, location and storage permissions listed in permissions, explained by two
 * texts whose first lines are bold. The button goes straight to IntroActivity when every
 * permission is held, and otherwise requests them all with requestCode. The result callback opens
 * the intro only if every result is granted, and finishes this activity in either case. goToIntro
 * also records in the "AtLast" preferences that the first launch is over.
 */
package com.dorredor.faceting.intro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.melvavex.DialogClickListener;

import com.dorredor.faceting.R;
import com.dorredor.faceting.common.AtLastActivity;

import java.util.LinkedHashMap;

public final class PermissionActivity extends AtLastActivity {
    public LinkedHashMap viewCache;
    /**
     * Sent with the request and compared in onRequestPermissionsResult, so results for other
     * requests are ignored.
     */
    public final int requestCode;
    /**
     * Both the check and the request use this whole array, so any permission added here becomes
     * required.
     */
    public final String[] permissions;

    @Override
    public View findCachedView(int viewId) {
        View view = (View)this.viewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            if (view != null) {
                this.viewCache.put(viewId, view);
            } else {
                view = null;
            }
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_permission);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        ((Button)this.findCachedView(R.id.toolbar_text_left))
                .setText(R.string.language);
        ((Button)this.findCachedView(R.id.toolbar_text_left))
                .setOnClickListener(new DialogClickListener(this, 2));
        // The first line of each text is shown in bold
        SpannableStringBuilder mustText = new SpannableStringBuilder();
        String permissionMust = this.getString(R.string.permission_must);
        mustText.append((CharSequence)permissionMust);
        // If the text has no line break, indexOf returns -1 and setSpan throws. Both strings must
        // therefore contain a newline.
        mustText.setSpan(new StyleSpan(1), 0, permissionMust.indexOf('\n'), 33);
        ((TextView)this.findCachedView(R.id.permission_text_must)).setText((CharSequence)mustText);
        SpannableStringBuilder optionText = new SpannableStringBuilder();
        String permissionOption = this.getString(R.string.permission_option);
        optionText.append((CharSequence)permissionOption);
        optionText.setSpan(new StyleSpan(1), 0, permissionOption.indexOf('\n'), 33);
        ((TextView)this.findCachedView(R.id.permission_text_option)).setText((CharSequence)optionText);
    }

    public void onPermissionClick(View view) {
        // Starts true and ANDs in each result, so one denied permission sends the full request.
        boolean allGranted = true;

        for (String permission : this.permissions) {
            int permissionState = ContextCompat.checkSelfPermission(this, permission);
            boolean granted;
            if (permissionState == PackageManager.PERMISSION_DENIED) {
                granted = false;
            } else {
                granted = true;
            }

            allGranted &= granted;
        }

        if (!allGranted) {
            ActivityCompat.requestPermissions(this, this.permissions, this.requestCode);
        } else {
            this.goToIntro();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == this.requestCode) {
            // A length mismatch, such as the empty array from a cancelled request, skips goToIntro
            // and only finishes.
            if (grantResults.length == this.permissions.length) {
                boolean allGranted = true;
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        allGranted = false;
                    }
                }
                if (allGranted) {
                    this.goToIntro();
                }
            }
            // Reached whether or not access was granted, so a denial closes this screen without
            // opening the intro.
            this.finish();
        }
    }

    public void goToIntro() {
        this.startActivity(new Intent(this, IntroActivity.class));
        this.finish();
        // The flag is written after finish is called. apply saves it asynchronously, so nothing
        // waits for the disk write.
        SharedPreferences preferences = this.getBaseContext().getSharedPreferences("AtLast", 0);
        preferences.edit().putBoolean("IsFirstLaunching", false).apply();
    }

    public PermissionActivity() {
        super();
        this.viewCache = new LinkedHashMap();
        this.requestCode = 1234;
        this.permissions = new String[]{"android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.WRITE_EXTERNAL_STORAGE"};
    }
}
