/*
 * Shows one image, whose URL comes from the launching intent, scaled to fit with rounded corners
 * over a dimmed background. There is a close button, and a download button appears only when the
 * intent's isSaveEnabled extra is true; without that extra it is GONE. Views are found through a
 * per-activity cache, so repeated lookups skip findViewById.
 */
package com.dorredor.faceting.user;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dorredor.faceting.R;
import com.dorredor.faceting.common.AtLastActivity;

import app.melvavex.DialogClickListener;

import java.util.LinkedHashMap;

import app.dravitia.MultiClickListener;

/**
 * 사진 세부 화면
 */

public final class PhotoViewerActivity extends AtLastActivity {

    /**
     * Maps view ids to the views found so far. An id whose view was not found is not stored, so it
     * is searched for again on the next call.
     */
    public LinkedHashMap<Integer, View> cachedViews = new LinkedHashMap<>();

    @Override
    public final void onCreate(Bundle saveInstance) {

        // set dim
        final WindowManager.LayoutParams windowLayoutParams = getWindow().getAttributes();
        // The dim is set on the window before super.onCreate and setContentView run. dimAmount
        // runs from 0 (no dim) to 1 (fully dark), so 0.75 darkens most of what lies behind this
        // window.
        windowLayoutParams.dimAmount = 0.75f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(windowLayoutParams);

        // super onCreate
        super.onCreate(saveInstance);

        // content view
        setContentView(R.layout.activity_photo_viewer);

        // action bar
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // buttons
        final Button downloadButton = (Button) findCachedView(R.id.photo_viewer_download);
        downloadButton.setOnClickListener(new DialogClickListener(this, 11));

        final Button closeButton = (Button) findCachedView(R.id.photo_viewer_closer);
        closeButton.setOnClickListener(new MultiClickListener(this, 14));

        // pass url
        final Intent intent = getIntent();
        final String url = intent.getStringExtra("imageUrl");

        // loading image
        final RequestBuilder<Drawable> drawTypeRequest = Glide.with(this)
                .load(url);

        // The 14 dp corner radius is converted to whole pixels for the screen and truncated, e.g.
        // at density 2.625, 14 × 2.625 = 36.75 becomes 36.
        drawTypeRequest
                .fitCenter()
                .apply(RequestOptions
                        .bitmapTransform(new RoundedCorners((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics())))
                )
                .into((ImageView) findCachedView(R.id.photo_viewer_image));

        // save button
        final boolean isSaveEnabled = intent.getBooleanExtra("isSaveEnabled", false);

        // download button
        downloadButton.setVisibility(isSaveEnabled ? View.VISIBLE : View.GONE);
    }

    // looks a view up once and keeps it for later calls
    @Override
    public final View findCachedView(int id) {
        final LinkedHashMap<Integer, View> cachedViews = this.cachedViews;
        View view = cachedViews.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                cachedViews.put(id, view);
            }
        }
        return view;
    }

}
