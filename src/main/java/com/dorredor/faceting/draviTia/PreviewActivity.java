/*
 * Shows a picked image on screen, runs face detection on it, and returns the path of a saved copy
 * to the caller. onCreate builds the detector. It shows the image from the "image" extra and hands
 * the activity and detector to a loader: Glide for http URIs, a new thread otherwise.
 * detectFacesInBitmap takes a detector and a bitmap. It writes the bitmap to a JPEG file, converts
 * a copy no taller than the screen into a YUV byte buffer, detects faces, gives them unique
 * tracking ids and posts them to the UI thread. The buttons share imagePath: onDecidedClicked
 * returns it, and onReChoiceClicked deletes its file.
 */
package com.dorredor.faceting.draviTia;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.dorredor.faceting.R;
import com.dorredor.faceting.common.AtLastActivity;

import app.billing.ClickDispatcher;
import app.chatting.ActivityUiRunnable;
import app.dravitia.ImageFileLoader;
import app.dravitia.ImageLoadListener;

import com.google.android.gms.vision.ImageSize;
import com.google.android.gms.vision.TrackingIdMapper;

import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import com.google.android.gms.vision.face.internal.client.FaceDetectorOptions;
import com.google.android.gms.vision.face.internal.client.NativeFaceDetector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;

import com.google.android.gms.vision.Frame.Metadata;

public final class PreviewActivity extends AtLastActivity {
    /**
     * Views found by id. Once a lookup succeeds, that id never goes through findViewById again.
     */
    public LinkedHashMap viewCache;
    /**
     * Absolute path of the JPEG created by createImageFile. It is null before that, and is reset
     * to null if writing the file fails.
     */
    public String imagePath;

    public PreviewActivity() {
        super();
        this.viewCache = new LinkedHashMap<>();
    }

    @Override
    public View findCachedView(int viewId) {
        View view = (View)this.viewCache.get(viewId);
        if(view == null) {
            view = this.findViewById(viewId);
            if(view != null) {
                this.viewCache.put(viewId, view);
            } else {
                view = null;
            }
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.getWindow().setFlags(512, 512);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_preview);
        View toolbar = this.findCachedView(R.id.preview_toolbar);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
        // The height comes from the platform's dimen resource. If the lookup returns 0, topMargin
        // stays 0 and the toolbar sits at the very top.
        int statusBarHeightId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if(statusBarHeightId > 0) {
            layoutParams.topMargin = (int)this.getResources().getDimension(statusBarHeightId);
        }

        toolbar.setLayoutParams(layoutParams);
        ((ImageButton)this.findCachedView(R.id.toolbar_image_left)).setImageResource(R.drawable.ic_preview_back);
        ((TextView)this.findCachedView(R.id.toolbar_image_title)).setTextColor(ContextCompat.getColor(this, android.R.color.white));
        ((ImageButton)this.findCachedView(R.id.toolbar_image_right)).setVisibility(View.GONE);
        ((ImageButton)this.findCachedView(R.id.toolbar_image_left)).setOnClickListener(new ClickDispatcher(this, 2));
        ((TextView)this.findCachedView(R.id.toolbar_image_title)).setText((CharSequence)this.getString(R.string.preview));
        this.showDialogFragment();

        FaceDetectorOptions options = new FaceDetectorOptions();
        options.mode = 0;
        options.landmarkType = 0;
        options.classificationType = 0;
        options.prominentFaceOnly = false;
        options.trackingEnabled = false;
        options.minFaceSize = -1.0F;
        NativeFaceDetector nativeDetector = new NativeFaceDetector(this, options);
        FaceDetector detector = new FaceDetector(nativeDetector);
        // A null native handle means the native detector is unusable. In that case no image is
        // loaded and only an error dialog is shown.
        if (detector.nativeDetector.getNativeHandle() != null) {
            Uri imageUri = (Uri) this.getIntent().getParcelableExtra("image");
            // The image is displayed at once with a cross-fade, independent of the detection that
            // follows.
            Glide.with(this).asDrawable().load(imageUri).centerCrop()
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into((ImageView) this.findCachedView(R.id.preview_image));
            // Remote images are fetched through Glide, local ones are decoded on a worker thread
            if (String.valueOf(imageUri).startsWith("http")) {
                Glide.with(this).asBitmap().load(imageUri).into(new ImageLoadListener(this, detector));
            } else {
                new Thread(new ImageFileLoader(this, imageUri, detector)).start();
            }
        } else {
            showDialogByResIds(R.string.error, R.string.error, null, null, null);
        }
    }

    /**
     * Deletes the saved JPEG if there is one, then finishes with result code 0 and no data, so the
     * caller gets no path.
     */
    public void onReChoiceClicked(View view) {
        if (this.imagePath != null) {
            new File(this.imagePath).delete();
        }
        this.setResult(0);
        this.finish();
    }

    /**
     * With no saved image there is nothing to return, so an error dialog is shown and the activity
     * stays open.
     */
    public void onDecidedClicked(View view) {
        if (this.imagePath == null) {
            showDialogByResIds(R.string.error, R.string.error, null, null, null);
            return;
        }
        // The path is put on this activity's own launching intent, which is then returned as the
        // result data.
        this.getIntent().putExtra("imagePath", this.imagePath);
        this.setResult(RESULT_OK, this.getIntent());
        this.finish();
    }

    /**
     * Saves the bitmap, detects faces in a screen-height copy and posts the faces, keyed by
     * coerced tracking id, to the UI thread. It throws RuntimeException when the detector is not
     * active.
     */
    public void detectFacesInBitmap(FaceDetector detector, Bitmap bitmap) {
        Bitmap scaledBitmap = bitmap;

        try {
            // createImageFile sets imagePath first. So a failure while creating, writing or
            // closing the file nulls the path, and detection still runs.
            File imageFile = createImageFile();

            FileOutputStream fos = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.close();
        } catch (IOException e) {
            imagePath = null;
        }

        ImageSize detectingImageSize = new ImageSize();
        Point rawScreenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(rawScreenSize);

        int scaledWidth = bitmap.getWidth();
        int scaledHeight = bitmap.getHeight();

        // Shrink the bitmap to the screen height, keeping its aspect ratio
        while (scaledHeight > rawScreenSize.y) {
            // Multiplying before dividing keeps integer precision. For example, a 3000x4000 bitmap
            // on a 1920-high screen gives width 3000*1920/4000 = 1440, so the copy is 1440x1920.
            // The real size is then re-read for the loop test.
            scaledWidth *= rawScreenSize.y;
            scaledWidth /= scaledHeight;
            scaledHeight = rawScreenSize.y;
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
            scaledWidth = scaledBitmap.getWidth();
            scaledHeight = scaledBitmap.getHeight();
        }

        // The frame metadata must describe the buffer, whose size is that of the scaled copy, not
        // of the original bitmap.
        detectingImageSize.width = scaledBitmap.getWidth();
        detectingImageSize.height = scaledBitmap.getHeight();

        int width = scaledBitmap.getWidth();
        int height = scaledBitmap.getHeight();

        // NV21-style buffer: full Y plane followed by interleaved, subsampled U/V values
        int pixelCount = width * height;
        // Chroma is half size per axis, rounded up, with two bytes per sample. For 1440x1920 that
        // is 2,764,800 + 720*960*2 = 4,147,200 bytes.
        int bytesCount = pixelCount + (((width + 1) / 2) * ((height + 1) / 2) << 1);

        ByteBuffer buffer = ByteBuffer.allocateDirect(bytesCount);

        int currentBufferOffset = pixelCount;

        // Each pixel writes its Y byte at index i. Pixels at even x and even y also append a U
        // byte and then a V byte after the Y plane, giving one chroma pair per 2x2 block in row
        // order.
        for (int i = 0; i < pixelCount; i++) {
            int currX = i % width;
            int currY = i / width;
            int rgb = scaledBitmap.getPixel(currX, currY);
            int R = Color.red(rgb);
            int G = Color.green(rgb);
            int B = Color.blue(rgb);
            // The (byte) casts keep the low 8 bits, so values from 128 to 255 are stored as their
            // unsigned bit pattern. U and V are offset by 128 to fit that range.
            int Y = (int) (0.299f * R + 0.587f * G + 0.114f * B);

            buffer.put(i, (byte) Y);

            if ((currY % 2 == 0) && (currX % 2 == 0)) {
                int U = (int) (-0.169f * R + -0.331f * G + 0.5f * B + 128);
                int V = (int) (0.5f * R + -0.419f * G + -0.081f * B + 128);

                buffer.put(currentBufferOffset++, (byte) U);
                buffer.put(currentBufferOffset++, (byte) V);
            }

        }

        Face[] faces;
        // The active check and the detect call both run under detector.lock, so other code holding
        // that lock cannot change active between them.
        synchronized (detector.lock) {
            if (detector.active) {
                Metadata frameMetadata = new Metadata();
                frameMetadata.width = detectingImageSize.width;
                frameMetadata.height = detectingImageSize.height;
                frameMetadata.rotation = 0;
                frameMetadata.id = 0;
                frameMetadata.timestampMillis = 0L;

                faces = detector.nativeDetector.detect(buffer, frameMetadata);
            } else {
                throw new RuntimeException("Cannot use detector after release()");
            }
        }

        // A duplicate raw id is replaced by one above the largest id seen so far. For example, raw
        // ids 3, 3, 4 become 3, 4, 5.
        HashSet usedIds = new HashSet<>();
        SparseArray<Face> coercedFaces = new SparseArray(faces.length);

        int maxId = 0;

        for (Face detectedFace : faces) {
            int id = detectedFace.trackingId;
            maxId = Math.max(maxId, id);
            if (usedIds.contains(id)) {
                id = ++maxId;
            }
            usedIds.add(id);

            TrackingIdMapper mapper = detector.trackingIdMapper;
            int trackingId;
            // Under the mapper's static lock, a raw id seen before reuses its coerced id. A new
            // raw id takes the shared static nextId and is recorded in both maps.
            synchronized (TrackingIdMapper.lock) {
                Integer existingId = mapper.originalToCoerced.get(id);
                if (existingId != null) {
                    trackingId = existingId;
                } else {
                    trackingId = TrackingIdMapper.nextId;
                    TrackingIdMapper.nextId = trackingId + 1;
                    mapper.originalToCoerced.append(id, trackingId);
                    mapper.coercedToOriginal.append(trackingId, id);
                }
            }
            // SparseArray.append is cheapest for ascending keys, but out-of-order keys are still
            // stored correctly.
            coercedFaces.append(trackingId, detectedFace);
        }

        // Results go through runOnUiThread because this method can run on the loader thread
        // started in onCreate.
        this.runOnUiThread((Runnable) (new ActivityUiRunnable(this, coercedFaces, 1)));
    }

    /**
     * Creates a uniquely named empty .jpg, named from a JPEG_ prefix and the local time, and
     * stores its path in imagePath before returning it. If getExternalFilesDir returns null,
     * createTempFile falls back to the default temporary directory.
     */
    public File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName,
                ".jpg",
                storageDir);

        imagePath = image.getAbsolutePath();

        return image;
    }
}
