/*
 * Lets the user position a photo under a mask overlay and saves the masked region as a PNG,
 * reported back through the activity result. launch packs the URIs, crop rectangle, output path
 * and segment mode into the intent, and onCreate reads them and starts loading the mask and mask
 * background on a worker thread. In mode 0 the input photo is set straight from its URI; in other
 * modes it is loaded only after the masks arrive, either from SegmentCacheUtils or decoded and
 * processed by VenusProcessor. Worker results reach the main thread through posted runnables that
 * onDestroy removes. confirmCrop cuts the image using cropState scaled by the displayScale that
 * layoutImages computed.
 */
package com.yy.bi.videoeditor.ui.cropper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dralavo.commonutil.thread.ThreadUtils;
import com.dralavo.commonutil.util.DisplayUtils;
import com.yy.bi.videoeditor.common.R;
import com.yy.bi.videoeditor.widget.GestureZoomImageView;
import com.yy.bi.videoeditor.widget.ViewTouchListener;

import app.jalvevan.StatsManager;
import app.jalvevan.VenusProcessor;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;

import app.media.SegmentCacheUtils;

public class VEMaskImageCropperActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String EXT_KEY_INPUT_URI = "ext_key_input_uri";
    public static final String EXT_KEY_MASK_URI = "ext_key_mask_uri"; // 蒙版
    public static final String EXT_KEY_MASK_BG_URI = "ext_key_mask_bg_uri"; // 蒙版背景

    /**
     * Crop rectangle in mask-bitmap pixels. confirmCrop uses its size as the output size and a
     * copy scaled by displayScale as the region to cut on screen.
     */
    public static final String EXT_KEY_CROP_RECT = "ext_key_crop_rect";
    public static final String EXT_KEY_OUTPUT_PATH = "ext_key_output_path";
    /**
     * Segment mode. With 0 the input is shown directly. With 1 it is rotated, with 3 it is scaled,
     * and any other non-zero value sharpens it before display.
     */
    public static final String KEY_ENABLE_SEGMENT_OPERATE = "key_enable_segment_operate";

    public int segmentOperate;
    public Uri inputUri;
    public Uri maskUri;
    public Uri maskBgUri;

    public String outputPath;
    public ImageView maskImageView;
    public ImageView maskBgImageView;

    /**
     * 人脸图片的裁剪界面
     */
    public GestureZoomImageView cropImageView;
    public ProgressDialog progressDialog;
    /**
     * 是否正在提交结果
     */
    public boolean submitting = false;
    /**
     * 裁剪区域与蒙版尺寸
     */
    public CropState cropState = new CropState();

    /**
     * On-screen pixels per mask pixel, set by layoutImages. It stays 1 until the masks have
     * loaded.
     */
    public float displayScale = 1;

    /**
     * Processed input bitmap kept for the cache backup in confirmCrop. It is set only when
     * SegmentCacheUtils had no stored image for this URI and mode.
     */
    public Bitmap cachedBitmap;

    /**
     * object must be a Fragment or an Activity. A null object does nothing, a fragment without a
     * context is skipped silently, and any other type throws. maskBgUri may be null as long as
     * maskUri is not.
     */
    public static void launch(Object object, Uri inputUri, Uri maskUri, @Nullable Uri maskBgUri, Rect cropRect, String outputPath, int segmentOperate, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra(EXT_KEY_INPUT_URI, inputUri);
        intent.putExtra(EXT_KEY_MASK_URI, maskUri);
        intent.putExtra(EXT_KEY_MASK_BG_URI, maskBgUri);
        intent.putExtra(EXT_KEY_CROP_RECT, cropRect);
        intent.putExtra(EXT_KEY_OUTPUT_PATH, outputPath);
        intent.putExtra(KEY_ENABLE_SEGMENT_OPERATE, segmentOperate);

        if (object instanceof Fragment) {
            Fragment fragment = (Fragment) object;
            if (fragment.getContext() != null) {
                intent.setClass(fragment.getContext(), VEMaskImageCropperActivity.class);
                fragment.startActivityForResult(intent, requestCode);
            }
        } else if (object instanceof Activity) {
            Activity activity = (Activity) object;
            intent.setClass(activity, VEMaskImageCropperActivity.class);
            activity.startActivityForResult(intent, requestCode);
        } else if (object != null) {
            throw new InvalidParameterException("必须传递一个 Fragment 或 Activity");
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.video_editor_mask_image_cropper_activity);

        maskImageView = findViewById(R.id.mask_image_view);
        maskBgImageView = findViewById(R.id.mask_image_bg_view);
        cropImageView = findViewById(R.id.my_face_image_view);

        // Dims the mask to 0.7 alpha while a finger is down so the photo below shows through.
        // Returning false leaves the event to the zoom view's own gesture handling.
        cropImageView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                maskImageView.setAlpha(0.7f);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                maskImageView.setAlpha(1f);
            }
            return false;
        });

        bindClickListeners();

        // Runs after the click listeners are bound because it may call finish right away on bad
        // extras.
        readIntentExtras();
    }

    public void readIntentExtras() {
        Intent intent = getIntent();
        Rect extCropRect = intent.getParcelableExtra(EXT_KEY_CROP_RECT);
        inputUri = intent.getParcelableExtra(EXT_KEY_INPUT_URI);
        maskUri = intent.getParcelableExtra(EXT_KEY_MASK_URI);
        maskBgUri = intent.getParcelableExtra(EXT_KEY_MASK_BG_URI);
        outputPath = intent.getStringExtra(EXT_KEY_OUTPUT_PATH);
        segmentOperate = intent.getIntExtra(KEY_ENABLE_SEGMENT_OPERATE, 0);

        // The input URI, output path and crop rect are required, plus at least one of the mask and
        // mask background. Otherwise a toast is shown and the activity finishes without setting a
        // result, so the caller receives the default cancelled result.
        if (inputUri == null || (maskUri == null && maskBgUri == null) || outputPath == null || extCropRect == null) {
            StatsManager.getInstance().getToastDisplay().showResource(R.string.video_editor_image_error_cancel_crop);
            finish();
        } else {
            cropState.setRect(extCropRect);

            // Mode 0 shows the photo now, rotated by the image's own orientation. Other modes
            // leave the view empty until onBitmapsLoaded starts ImageLoadTask.
            if (segmentOperate == 0) {
                int nDegree = GestureZoomImageView.getImageRotationDegrees(this, inputUri);
                cropImageView.setInitRotationDegree(nDegree);

                cropImageView.setImageURI(inputUri);
                cropImageView.reset();
            }

            // Always runs when the extras are valid, and shows the progress dialog until the masks
            // (and, for non-zero modes, the photo) are ready.
            startMaskLoading();
        }
    }

    /**
     * Loads and processes the input photo off the main thread. It holds the activity only weakly,
     * and the volatile cancelled flag is set by onDestroy on the main thread and read here.
     */
    public static class ImageLoadTask implements Runnable {
        public WeakReference<VEMaskImageCropperActivity> activityRef;
        public Uri uri;

        public volatile boolean cancelled;

        public ImageLoadTask(VEMaskImageCropperActivity activity, Uri uri) {
            activityRef = new WeakReference<>(activity);
            this.uri = uri;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            VEMaskImageCropperActivity activity = activityRef.get();
            if (activity == null || isCancelled()) {
                return;
            }

            VenusProcessor venusProcessor = StatsManager.getInstance().getVenusProcessor();
            // A cache hit, keyed by URI and mode, skips decoding and processing entirely, so
            // cachedBitmap stays null and confirmCrop writes no backup.
            Bitmap inputBitmap = SegmentCacheUtils.loadSegmentImage(uri, activity.segmentOperate);
            if (inputBitmap == null) {
                // Decode bounds are 1.4 times the screen size. For example, a 1080x2340 screen
                // gives 1512x3276.
                Bitmap bitmap = GestureZoomImageView.decodeUri(activity, uri, (int) (DisplayUtils.getScreenWidth() * 1.4f), (int) (DisplayUtils.getScreenHeight() * 1.4f));
                if (bitmap == null) {
                    // On decode failure, hides the progress dialog, shows a toast and closes the
                    // screen on the main thread, but only if the activity is still alive.
                    final VEMaskImageCropperActivity failedActivity = activity;
                    ThreadUtils.postToMain(() -> {
                        if (!failedActivity.isDestroyed()) {
                            failedActivity.hideProgress();
                            StatsManager.getInstance().getToastDisplay().showResource(R.string.video_editor_image_error_cancel_crop);
                            failedActivity.finish();
                        }
                    });
                    return;
                }
                // 按分割操作类型处理原图
                if (activity.segmentOperate == 1) {
                    inputBitmap = venusProcessor.rotate(bitmap);
                } else if (activity.segmentOperate == 3) {
                    inputBitmap = venusProcessor.scale(bitmap, true);
                } else {
                    inputBitmap = venusProcessor.sharpen(bitmap);
                }
                activity.cachedBitmap = inputBitmap;
            }

            // Checks again after the slow decode and processing, because the activity may have
            // been collected, cancelled or destroyed meanwhile. In that case the result is
            // recycled rather than shown.
            if ((activity = activityRef.get()) == null || isCancelled() || activity.isDestroyed()) {
                if (inputBitmap != null && !inputBitmap.isRecycled()) {
                    inputBitmap.recycle();
                    if (activity != null) {
                        activity.hideProgress();
                    }
                }
                return;
            }

            // Hands the bitmap to the main thread through showBitmap.
            activity.showBitmap(inputBitmap);
        }
    }

    /**
     * Decodes the mask and background from uris[0] and uris[1]; either entry may be null.
     * decodeFile reads the URI's path, so these URIs are expected to point at local files.
     */
    public static class MaskLoadTask implements Runnable {
        public WeakReference<VEMaskImageCropperActivity> activityRef;
        public Uri[] uris;

        public volatile boolean cancelled;

        public MaskLoadTask(VEMaskImageCropperActivity activity, Uri... uris) {
            activityRef = new WeakReference<>(activity);
            this.uris = uris;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            if (isCancelled()) {
                return;
            }

            Bitmap bitmapMask = null;
            // A missing or unreadable file leaves the bitmap null, and null is passed on to
            // onBitmapsLoaded.
            if (uris[0] != null && uris[0].getPath() != null) {
                bitmapMask = BitmapFactory.decodeFile(uris[0].getPath());
            }
            Bitmap bitmapMaskBg = null;
            if (uris[1] != null && uris[1].getPath() != null) {
                bitmapMaskBg = BitmapFactory.decodeFile(uris[1].getPath());
            }

            // A cancel that arrives during decoding means nobody will take these bitmaps, so they
            // are recycled here.
            if (isCancelled()) {
                if (bitmapMask != null && !bitmapMask.isRecycled()) {
                    bitmapMask.recycle();
                }
                if (bitmapMaskBg != null && !bitmapMaskBg.isRecycled()) {
                    bitmapMaskBg.recycle();
                }
                return;
            }

            // The activity may have been collected or destroyed while decoding ran.
            VEMaskImageCropperActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed()) {
                return;
            }

            activity.postShowBitmaps(bitmapMask, bitmapMaskBg);
        }
    }

    /**
     * left, top, right and bottom hold the crop rect in mask pixels, taken from the intent. width
     * and height hold the decoded mask or background size set in onBitmapsLoaded, which
     * layoutImages scales to the screen.
     */
    public static class CropState {
        public int left = 0;
        public int top = 0;
        public int right = 0;
        public int bottom = 0;
        public int width = 0;
        public int height = 0;

        public void setRect(Rect rect) {
            this.left = rect.left;
            this.top = rect.top;
            this.right = rect.right;
            this.bottom = rect.bottom;
        }

        public Rect toRect() {
            return new Rect(left, top, right, bottom);
        }

        /**
         * Each edge is truncated separately. For example, left 100 and right 500 at scale 0.75
         * give 75 and 375.
         */
        public Rect toScaledRect(float scale) {
            return new Rect((int) (left * scale), (int) (top * scale), (int) (right * scale), (int) (bottom * scale));
        }
    }

    public ImageLoadTask imageLoadTask;
    public MaskLoadTask maskLoadTask;

    /**
     * Cancelling makes in-flight tasks drop or recycle their bitmaps. Removing the pending posts
     * keeps the load callbacks from running after teardown. Only the two mask views have their
     * bitmaps recycled here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (maskLoadTask != null) {
            maskLoadTask.cancel();
            maskLoadTask = null;
        }
        if (imageLoadTask != null) {
            imageLoadTask.cancel();
            imageLoadTask = null;
        }

        if (showBitmapsRunnable != null) {
            ThreadUtils.getMainHandler().removeCallbacks(showBitmapsRunnable);
        }
        if (showMaskRunnable != null) {
            ThreadUtils.getMainHandler().removeCallbacks(showMaskRunnable);
        }

        recycleImageView(maskImageView);
        recycleImageView(maskBgImageView);
    }

    /**
     * Swaps in an empty ColorDrawable before recycling, so the view never keeps drawing a recycled
     * bitmap.
     */
    public final void recycleImageView(ImageView imageView) {
        if (imageView != null) {
            if (imageView.getDrawable() instanceof BitmapDrawable) {
                BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
                if (drawable.getBitmap() != null && !drawable.getBitmap().isRecycled()) {
                    Bitmap bitmap = drawable.getBitmap();
                    imageView.setImageDrawable(new ColorDrawable());
                    bitmap.recycle();
                }
            }
        }
    }

    public Runnable showBitmapsRunnable;

    public Runnable showMaskRunnable;

    /**
     * Called from the worker thread. Removing the pending runnable first means only the latest
     * bitmap is delivered, and the field is assigned inside the post call so onDestroy can remove
     * it.
     */
    public final void showBitmap(Bitmap bitmap) {
        if (showMaskRunnable != null) {
            ThreadUtils.getMainHandler().removeCallbacks(showMaskRunnable);
        }
        ThreadUtils.postToMain(showMaskRunnable = () -> onInputBitmapLoaded(bitmap));
    }

    /**
     * Same pattern as showBitmap, for the mask and background pair.
     */
    public final void postShowBitmaps(Bitmap bitmapMask, Bitmap bitmapMaskBg) {
        if (showBitmapsRunnable != null) {
            ThreadUtils.getMainHandler().removeCallbacks(showBitmapsRunnable);
        }
        ThreadUtils.postToMain(showBitmapsRunnable = () -> onBitmapsLoaded(bitmapMask, bitmapMaskBg));
    }

    public final void startMaskLoading() {
        showProgress();
        // maskUri is passed before maskBgUri to match the uris[0] and uris[1] order that
        // MaskLoadTask reads.
        ThreadUtils.runAsync(maskLoadTask = new MaskLoadTask(this, maskUri, maskBgUri));
    }

    /**
     * Runs on the main thread. If the activity is already destroyed, the bitmap is recycled
     * because no view will take it.
     */
    private void onInputBitmapLoaded(Bitmap bitmap) {
        if (isDestroyed()) {
            if (null != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            return;
        }

        hideProgress();

        // Rotation is read from the source URI and set before the bitmap, and reset is called
        // afterwards so the initial transform uses that rotation.
        int nDegree = GestureZoomImageView.getImageRotationDegrees(this, inputUri);
        cropImageView.setInitRotationDegree(nDegree);
        cropImageView.setImageBitmap(bitmap);
        cropImageView.reset();
        StatsManager.getInstance().getToastDisplay().showResource(R.string.video_editor_tips_draw_and_zoom);
    }

    private void onBitmapsLoaded(Bitmap bitmapMask, Bitmap bitmapMaskBg) {
        if (isDestroyed()) {
            if (null != bitmapMask && !bitmapMask.isRecycled()) {
                bitmapMask.recycle();
            }
            if (null != bitmapMaskBg && !bitmapMaskBg.isRecycled()) {
                bitmapMaskBg.recycle();
            }
            return;
        }

        // In mode 0 the photo is already shown, so loading ends here. Otherwise the dialog stays
        // up until onInputBitmapLoaded.
        if (segmentOperate == 0) {
            hideProgress();
        }

        // Display size comes from the mask when it decoded, otherwise from the background.
        if (bitmapMask != null && !bitmapMask.isRecycled()) {
            cropState.width = bitmapMask.getWidth();
            cropState.height = bitmapMask.getHeight();
            maskImageView.setImageBitmap(bitmapMask);
        } else if (bitmapMaskBg != null && !bitmapMaskBg.isRecycled()) {
            cropState.width = bitmapMaskBg.getWidth();
            cropState.height = bitmapMaskBg.getHeight();
        }

        if (bitmapMaskBg != null && !bitmapMaskBg.isRecycled()) {
            maskBgImageView.setImageBitmap(bitmapMaskBg);
        }

        layoutImages();

        // Starting the photo load only after layout gives a fixed order: masks, then layout, then
        // photo.
        if (segmentOperate != 0) {
            ThreadUtils.runAsync(imageLoadTask = new ImageLoadTask(this, inputUri));
        }
    }

    /**
     * Fits the mask size inside the screen minus a 45 dp button bar, keeping its aspect ratio, and
     * gives all three views that size so they overlap. For example, 1080x2340 at density 3 leaves
     * 1080x2205; a 720x1280 mask gives scales 1.5 and about 1.72, so it uses 1.5 and sizes the
     * views to 1080x1920.
     */
    public final void layoutImages() {
        int buttonBarHeight = (int) (45 * getResources().getDisplayMetrics().density);

        int availWidth = getResources().getDisplayMetrics().widthPixels;
        int availHeight = getResources().getDisplayMetrics().heightPixels - buttonBarHeight;

        int leftMaskWidth = cropState.width;
        int leftMaskHeight = cropState.height;

        float widthScale = availWidth / (float) leftMaskWidth;
        float heightScale = availHeight / (float) leftMaskHeight;

        displayScale = Math.min(widthScale, heightScale);
        leftMaskWidth = (int) (leftMaskWidth * displayScale);
        leftMaskHeight = (int) (leftMaskHeight * displayScale);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) maskImageView.getLayoutParams();
        layoutParams.width = leftMaskWidth;
        layoutParams.height = leftMaskHeight;
        maskImageView.setLayoutParams(layoutParams);
        // The background view is given the same LayoutParams object as the mask view.
        maskBgImageView.setLayoutParams(layoutParams);

        FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) cropImageView.getLayoutParams();
        layoutParams1.width = leftMaskWidth;
        layoutParams1.height = leftMaskHeight;
        cropImageView.setLayoutParams(layoutParams1);
    }

    /**
     * The dialog is created once and reused, and touches outside it do not cancel it.
     */
    public final void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getText(R.string.video_editor_please_wait));
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public final void hideProgress() {
        if (progressDialog != null) {
            // Dismissing is skipped once the activity is destroyed.
            if (progressDialog.isShowing() && !isDestroyed()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            confirmExit();
        } else if (v.getId() == R.id.tv_h_mirror) {
            // Copies the current matrix, then scales x by -1 and shifts it by the view width. This
            // maps x to width − x, mirroring the image about the view's vertical centre line.
            Matrix matrix = new Matrix();
            matrix.set(cropImageView.getImageMatrix());
            matrix.postScale(-1f, 1f);
            matrix.postTranslate(cropImageView.getWidth(), 0);
            cropImageView.setImageMatrix(matrix);
        } else if (v.getId() == R.id.tv_ok) {
            confirmCrop();
        }
    }

    public final void bindClickListeners() {
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        findViewById(R.id.tv_h_mirror).setOnClickListener(this);

        ViewTouchListener viewTouchListener = new ViewTouchListener();
        findViewById(R.id.tv_cancel).setOnTouchListener(viewTouchListener);
        findViewById(R.id.tv_ok).setOnTouchListener(viewTouchListener);
    }

    /**
     * The submitting flag lets only the first tap through. The crop and file write then run on a
     * worker thread, and the result is posted back to the main thread.
     */
    public final void confirmCrop() {
        if (submitting) {
            return;
        }
        submitting = true;
        showProgress();

        cropImageView.setClickable(false);

        ThreadUtils.runAsync(() -> {

            // The scaled rect is the region in view pixels, and the raw rect's size is the output
            // size. For example, (100,200,500,600) at displayScale 1.5 gives (150,300,750,900) on
            // screen and a 400x400 output.
            Rect rScreen = this.cropState.toScaledRect(displayScale);

            Rect rectRaw = this.cropState.toRect();

            // A rect with zero width or height, either raw or scaled, cannot be cropped, so the
            // user is told the size is not confirmed.
            if (rectRaw.width() > 0 && rectRaw.height() > 0 && rScreen.width() > 0 && rScreen.height() > 0) {
                Bitmap bitmap = cropImageView.cropImage(rScreen, rectRaw.width(), rectRaw.height());
                Intent intent = new Intent();
                intent.putExtra(EXT_KEY_OUTPUT_PATH, outputPath);

                // intent carries the output path whether or not saving succeeds.
                final boolean saved = saveBitmapAsPng(bitmap, outputPath);

                // Backs up the processed input only when it was produced in this session, so the
                // next open with the same URI and mode hits the cache.
                if (cachedBitmap != null) {
                    SegmentCacheUtils.backupSegmentImage(inputUri, cachedBitmap, segmentOperate);
                }
                ThreadUtils.postToMain(() -> finishWithResult(saved, intent));
            } else {
                ThreadUtils.postToMain(this::onSizeNotConfirmed);
            }

        });
    }

    /**
     * Makes the image view clickable again after the failed size check.
     */
    private void onSizeNotConfirmed() {
        hideProgress();

        cropImageView.setClickable(true);

        StatsManager.getInstance().getToastDisplay().showResource(R.string.video_editor_image_size_no_confirm);
    }

    private void finishWithResult(boolean saved, Intent intent) {
        // RESULT_OK is set only when the PNG was written; the intent with the path is returned in
        // both cases.
        setResult(saved ? RESULT_OK : RESULT_CANCELED, intent);

        hideProgress();

        finish();
    }

    /**
     * PNG is lossless, so the quality value of 100 has no effect. An IOException, including a
     * failure to open the path, shows a toast and returns false.
     */
    public final boolean saveBitmapAsPng(Bitmap bitmap, String path) {
        try (FileOutputStream fileOutputStream = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            StatsManager.getInstance().getToastDisplay().showResource(R.string.video_editor_failed_to_export_cropped_picture);
            return false;
        }
    }

    /**
     * Asks before leaving. Choosing no just closes the dialog, and any exception from building or
     * showing it is only logged.
     */
    public final void confirmExit() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.video_editor_image_crop_tips);
            builder.setNegativeButton(R.string.video_editor_no, null);
            builder.setPositiveButton(R.string.video_editor_yes, (dialog, which) -> onExitConfirmed(dialog, which));
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes without calling setResult, so the caller sees the default cancelled result.
     */
    private void onExitConfirmed(DialogInterface dialog, int which) {
        finish();
    }
}
