/*
 * Shows an image fitted to the view and turned by an initial rotation, and lets the user drag it
 * with one finger and rotate and scale it with two. setImageURI and setImageResource decode a
 * bitmap downsampled toward the screen size, and setImageURI also stores a rotation read from the
 * media store or EXIF. updateImageMatrix builds the fit matrix from the view size that
 * onSizeChanged stores, so the fit is applied on a size change or on reset, not when an image is
 * set. Touch moves rebuild mMatrix from mSavedMatrix, a snapshot taken when each gesture phase
 * starts, and cropImage copies a region of what is drawn.
 */
package com.yy.bi.videoeditor.widget;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

import tv.athena.klog.api.KLog;

/**
 * 支持旋转和放大的PhotoView
 */
@SuppressWarnings("unused")
public class GestureZoomImageView extends AppCompatImageView {
    private static final String TAG = "BiZoomImageView";

    /**
     * onTouchEvent only ever sets None, Translate and Zoom; two-finger rotation happens inside
     * Zoom.
     */
    public enum Mode {
        None, Translate, Zoom, Rotate
    }

    /**
     * Set only by onSizeChanged and 0 before the first layout; updateImageMatrix and the cropImage
     * fallback read them.
     */
    private int mViewWidth, mViewHeight;
    private Mode mMode;
    /**
     * mMatrix is the matrix being edited and shown. mSavedMatrix is its snapshot at the start of
     * the current gesture phase, so each move starts again from the snapshot instead of
     * compounding on the last move.
     */
    public Matrix mMatrix, mSavedMatrix;
    /**
     * mStartPoint is where the drag delta is measured from. mCenterPoint is the two-finger
     * midpoint at ACTION_POINTER_DOWN, kept as the scale pivot for the whole pinch.
     */
    public PointF mStartPoint, mCenterPoint;
    /**
     * Finger distance and angle in radians when the second finger lands; the current distance
     * divided by this gives the zoom factor.
     */
    public float mStartDistance;
    public double mStartAngle;
    /**
     * Kept in 0..359 by setInitRotationDegree; only 90 and 270 take the swapped-fit branch of
     * updateImageMatrix.
     */
    public int mInitRotationDegree;

    // 手势放大
    private GestureDetector mGestureDetector = null;
    /**
     * Every callback keeps the SimpleOnGestureListener result of false, so the detector consumes
     * nothing and onTouchEvent's switch always runs.
     */
    private GestureDetector.SimpleOnGestureListener mOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    };

    public GestureZoomImageView(Context context) {
        this(context, null);
    }

    public GestureZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMatrix = new Matrix();
        mSavedMatrix = new Matrix();
        mStartPoint = new PointF();
        mMode = Mode.None;
        mStartDistance = 1f;
        mInitRotationDegree = 0;
        mCenterPoint = new PointF();
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public GestureZoomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mMatrix = new Matrix();
        mMatrix = new Matrix();
        mSavedMatrix = new Matrix();
        mStartPoint = new PointF();
        mMode = Mode.None;
        mStartDistance = 1f;
        mInitRotationDegree = 0;
        mCenterPoint = new PointF();
        init(attrs);
    }

    /**
     * MATRIX scale type is needed for setImageMatrix to take effect. The view must stay clickable
     * because onTouchEvent ignores all touches otherwise.
     */
    public final void init(AttributeSet attrs) {
        setScaleType(ScaleType.MATRIX);
        setClickable(true);
        mGestureDetector = new GestureDetector(getContext(), mOnGestureListener);
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        // Decodes with a sample size chosen against the screen size rather than loading the
        // resource at full size; mInitRotationDegree keeps whatever value it had.
        super.setImageBitmap(decodeResource(resId, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels));
    }

    @Override
    public void setImageURI(Uri uri) {
        int maxWidth = getResources().getDisplayMetrics().widthPixels;
        int maxHeight = getResources().getDisplayMetrics().heightPixels;
        // Can be null for a null URI, an unsupported scheme or a failed open, and is passed on to
        // super as is.
        Bitmap bitmap = decodeUri(getContext(), uri, maxWidth, maxHeight);
        int degree = getImageRotationDegrees(getContext(), uri);
        // Only stores the angle; the view shows it after the next onSizeChanged or reset.
        setInitRotationDegree(degree);

        super.setImageBitmap(bitmap);
    }

    public void setInitRotationDegree(int initRotationDegree) {
        // Example: 450 becomes 90, and -90 gives -90 % 360 = -90, then abs gives 90.
        mInitRotationDegree = Math.abs(initRotationDegree % 360);
    }

    /**
     * 获得图片的旋转角度
     */
    public static int getImageRotationDegrees(Context context, Uri uri) {
        // The media store ORIENTATION column is tried first and a nonzero value wins. hasException
        // stays true whenever no nonzero value was found, meaning a null cursor, no row or a zero
        // value, and EXIF is then read. IOException or RuntimeException is logged, and the value
        // found so far, normally 0, is returned.
        int rotateDegrees = 0;
        boolean hasException = true;
        Cursor cursor = null;
        try {
            String[] orientationColum = {MediaStore.Images.Media.ORIENTATION,};

            cursor = context.getContentResolver().query(uri, orientationColum, null, null, null);
            if (cursor != null && cursor.getColumnCount() > 0 && cursor.moveToFirst()) {
                int orientationColumIndex = cursor.getColumnIndex(orientationColum[0]);
                int orientation = cursor.getInt(orientationColumIndex);
                if (orientation != 0) {
                    hasException = false;
                    rotateDegrees = orientation;
                }
            }
            // 媒体库中没有旋转角度时，从EXIF信息中读取
            if (hasException) {
                // uri.getPath() is used as a filesystem path for the EXIF reader.
                final ExifInterface exif = new ExifInterface(uri.getPath());
                final int orientationVal = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientationVal) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotateDegrees = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotateDegrees = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotateDegrees = 270;
                        break;
                    // EXIF flip and transpose orientations fall through here and leave 0.
                    default:
                        break;
                }
            }
        } catch (IOException | RuntimeException e) {
            KLog.e(TAG, "Error determining rotation for image" + uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rotateDegrees;
    }

    /**
     * 将控件当前显示内容中 rect 区域绘制到目标尺寸的位图中
     *
     * @param rect         source area
     * @param targetWidth  target width
     * @param targetHeight target height
     * @return Bitmap
     */
    public Bitmap cropImage(Rect rect, int targetWidth, int targetHeight) {
        // rect is in view pixels and is stretched to the target size. Example: a 540x540 rect into
        // 1080x1080 doubles it, and unequal ratios distort it.
        Bitmap dstBmp = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Bitmap srcCopy = getDrawingCache();
        // getDrawingCache gives null unless the drawing cache is enabled. In that case the whole
        // view, with the current image matrix, is drawn into a view-sized bitmap.
        if(srcCopy == null){
            srcCopy = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(srcCopy);
            this.draw(c);
        }

        Canvas canvas = new Canvas(dstBmp);
        canvas.drawBitmap(srcCopy, rect,
                new Rect(0, 0, targetWidth, targetHeight), new Paint());
        return dstBmp;
    }

    public Bitmap decodeResource(int resid, int maxWidth, int maxHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), resid, options);

        // Calculate inSampleSize
        int tagSampleSize = 1;
        int width = options.outWidth; // 原始图片宽度
        int height = options.outHeight; // 原始图片高度
        // The sample size grows by 1 while a side divided by it is over the limit and also over
        // 1.4 times the limit. Example: width 4000, max 1080 (1.4x is 1512): 4000 at 1, 2000 at 2,
        // 1333 at 3, so 3 is kept unless the height needs more. A failed bounds pass leaves sizes
        // that stop the loop at 1.
        while (true) {
            if (width / tagSampleSize > maxWidth && width * 1.0f / tagSampleSize > maxWidth * 1.4) {
                tagSampleSize++;
            } else if (height / tagSampleSize > maxHeight && height * 1.0f / tagSampleSize > maxHeight * 1.4) {
                tagSampleSize++;
            } else {
                break;
            }
        }

        // Decode bitmap with inSampleSize set
        options.inSampleSize = tagSampleSize;
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap bitmap = null;
        try {
            // Any Throwable, out-of-memory included, is printed and null returned.
            bitmap = BitmapFactory.decodeResource(getResources(), resid, options);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static Bitmap decodeUri(Context context, Uri uri, int maxWidth, int maxHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Sizes are filled only for content and file URIs; for other schemes they stay 0, so the
        // sample stays 1 and the second pass returns null.
        resolveUri(context, uri, options);

        // Calculate inSampleSize
        int tagSampleSize = 1;
        int width = options.outWidth; // 原始图片宽度
        int height = options.outHeight; // 原始图片高度
        while (true) {
            if (width / tagSampleSize > maxWidth && width * 1.0f / tagSampleSize > maxWidth * 1.4) {
                tagSampleSize++;
            } else if (height / tagSampleSize > maxHeight && height * 1.0f / tagSampleSize > maxHeight * 1.4) {
                tagSampleSize++;
            } else {
                break;
            }
        }

        // Decode bitmap with inSampleSize set
        options.inSampleSize = tagSampleSize;
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap bitmap = null;
        try {
            bitmap = resolveUriForBitmap(context, uri, options);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Decode image from a given {@link Uri} and store the result in {@code outOptions}.
     */
    public static void resolveUri(Context context, Uri uri, BitmapFactory.Options outOptions) {
        // With inJustDecodeBounds set, only sizes land in outOptions. Android resource and other
        // schemes are just logged.
        if (uri == null) {
            return;
        }

        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_CONTENT.equals(scheme) ||
                ContentResolver.SCHEME_FILE.equals(scheme)) {
            InputStream stream = null;
            try {
                stream = context.getContentResolver().openInputStream(uri);
                BitmapFactory.decodeStream(stream, null, outOptions);
            } catch (Exception e) {
                KLog.w("ImageView", "Unable to open content: " + uri, e);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        KLog.w("ImageView", "Unable to close content: " + uri, e);
                    }
                }
            }
        } else if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
            KLog.w("ImageView", "Unable to close content: " + uri);
        } else {
            KLog.w("ImageView", "Unable to close content: " + uri);
        }
    }


    /**
     * Decode image from a given {@link Uri}, with optional size constraints.
     */
    public static Bitmap resolveUriForBitmap(Context context, Uri uri, BitmapFactory.Options outOptions) {
        // Returns null for a null URI, for schemes other than content and file, or when opening
        // fails; the stream is always closed in finally.
        if (uri == null) {
            return null;
        }

        Bitmap bitmap = null;

        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_CONTENT.equals(scheme) ||
                ContentResolver.SCHEME_FILE.equals(scheme)) {
            InputStream stream = null;
            try {
                stream = context.getContentResolver().openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(stream, null, outOptions);
            } catch (Exception e) {
                KLog.w("ImageView", "Unable to open content: " + uri, e);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        KLog.w("ImageView", "Unable to close content: " + uri, e);
                    }
                }
            }
        } else if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
            KLog.w("ImageView", "Unable to close content: " + uri);
        } else {
            KLog.w("ImageView", "Unable to close content: " + uri);
        }

        return bitmap;
    }

    public final void getMidPoint(PointF midPoint, MotionEvent event) {
        // Reads pointers 0 and 1, so the event must carry at least two.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        midPoint.set(x / 2, y / 2);
    }

    // 计算两指之间的夹角
    public final double getRotationAngle(MotionEvent event) {
        double deltaX = (event.getX(1) - event.getX(0));
        double deltaY = (event.getY(1) - event.getY(0));
        // atan2 gets (dx, dy), so the angle is measured from the y axis, in -π..π; callers use
        // only differences between two readings.
        double radians = Math.atan2(deltaX, deltaY);
        return radians;
    }

    // 计算两指的距离
    public final float getPointerDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Stored before the refit because updateImageMatrix divides by these sizes.
        mViewWidth = w;
        mViewHeight = h;

        updateImageMatrix();
    }

    /**
     * Rebuilds the fit matrix from scratch and drops any drag, zoom or rotation; it does nothing
     * while no drawable is set.
     */
    public final void updateImageMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null) return;

        // For 90 and 270 degrees the drawable's width and height are swapped when fitting; 180
        // uses the unrotated fit and is then turned about the view centre.
        boolean isRotate = (mInitRotationDegree == 90 || mInitRotationDegree == 270);

        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (!isRotate) {
            float scaleWidth = mViewWidth * 1.0f / width;
            float scaleHeight = mViewHeight * 1.0f / height;
            // Example: view 1080x1920, image 2000x1000: scaleWidth 0.54, scaleHeight 1.92, scale
            // 0.54; x gets 0 and y gets 960 - 270 = 690, centring the image vertically.
            float scale = Math.min(scaleWidth, scaleHeight);

            float transWidth = (scaleWidth == scale) ? 0 : (mViewWidth / 2.0f - width * scale / 2.0f);
            float transHeight = (scaleHeight == scale) ? 0 : (mViewHeight / 2.0f - height * scale / 2.0f);

            Matrix initMatrix = new Matrix();
            initMatrix.setScale(scale, scale);
            initMatrix.postTranslate(transWidth, transHeight);
            // Turns by 0 or 180 about the view centre, since only those reach this branch.
            initMatrix.postRotate(mInitRotationDegree, mViewWidth / 2f, mViewHeight / 2f);
            setImageMatrix(initMatrix);
            invalidate();
        } else {
            int ws = getDrawable().getIntrinsicWidth();
            int hs = getDrawable().getIntrinsicHeight();
            // Sides are swapped because the image lies sideways. Example: image 2000x1000 at 90 in
            // a 1080x1920 view: scaleX 1.08, scaleY 0.96, so 0.96. The image centre (1000, 500) is
            // shifted by (-460, 460) to (540, 960), the view centre.
            float scaleX = mViewWidth * 1.0f / hs;
            float scaleY = mViewHeight * 1.0f / ws;
            float rotateLength = Math.min(scaleX, scaleY);

            float rotateDx = ws / 2.0f;
            float rotateDy = hs / 2.0f;
            float transDx = rotateDx - mViewWidth / 2f;
            float transDy = rotateDy - mViewHeight / 2f;

            Matrix initMatrix = new Matrix();
            initMatrix.setRotate(mInitRotationDegree, rotateDx, rotateDy);
            initMatrix.postScale(rotateLength, rotateLength, rotateDx, rotateDy);
            initMatrix.postTranslate(-transDx, -transDy);
            setImageMatrix(initMatrix);
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while not clickable lets the touch reach other views.
        if (!isClickable()) return false;
        if (mGestureDetector.onTouchEvent(event)) return true;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // 单指
            case MotionEvent.ACTION_DOWN:
                mMode = Mode.Translate;
                // Starts from the matrix actually shown, which is the fit matrix before any
                // gesture.
                mMatrix.set(getImageMatrix());
                mSavedMatrix.set(mMatrix);
                mStartPoint.set(event.getX(), event.getY());
                break;
            // 双指
            case MotionEvent.ACTION_POINTER_DOWN:
                mStartDistance = getPointerDistance(event);
                mStartAngle = getRotationAngle(event);

                // Under 10 px apart the fingers stay in Translate, keeping the later distance
                // ratio from dividing by a tiny number.
                if (mStartDistance > 10f) {
                    mMode = Mode.Zoom;
                    mSavedMatrix.set(mMatrix);
                    getMidPoint(mCenterPoint, event);
                }
                break;
            // 双指抬起来一指，会走ACTION_POINTER_UP，接着走ACTION_UP
            case MotionEvent.ACTION_POINTER_UP:
                mMode = Mode.Translate;
                // Snapshots the zoomed state and measures the drag from the finger still down, so
                // the image does not jump back.
                mSavedMatrix.set(mMatrix);

                if (event.getActionIndex() == 0) {
                    mStartPoint.set(event.getX(1), event.getY(1));
                } else {
                    mStartPoint.set(event.getX(0), event.getY(0));
                }
                break;
            case MotionEvent.ACTION_UP:
                mMode = Mode.None;
                performClick();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMode == Mode.Translate) {
                    float moveX = event.getX() - mStartPoint.x;
                    float moveY = event.getY() - mStartPoint.y;

                    mMatrix.set(mSavedMatrix);
                    // Snapshot plus total finger travel since the start point.
                    mMatrix.postTranslate(moveX, moveY);
                } else if (mMode == Mode.Zoom) {
                    // rotate
                    double angle = getRotationAngle(event);
                    // Snapshot, then rotation by the angle change in degrees about the current
                    // midpoint.
                    double deltaAngle = mStartAngle - angle;
                    angle = deltaAngle * 180.0 / Math.PI;
                    PointF centerPoint = new PointF();
                    getMidPoint(centerPoint, event);
                    mMatrix.set(mSavedMatrix);
                    mMatrix.postRotate((float) angle, centerPoint.x, centerPoint.y);

                    // scale
                    float scale = getPointerDistance(event);
                    if (scale > 10f) {
                        // Example: start 200 px, now 300 px, scale 1.5 about the midpoint fixed at
                        // the pinch start.
                        scale = scale / mStartDistance;
                        mMatrix.postScale(scale, scale, mCenterPoint.x, mCenterPoint.y);
                    }
                }
                // Runs on every move, even in None, and pushes mMatrix to the view.
                setImageMatrix(mMatrix);
                break;
            default:
                break;
        }
        // Every event is consumed so that move and up events keep arriving.
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    public void reset() {
        // Discards user gestures and refits from mInitRotationDegree and the stored view size.
        updateImageMatrix();
    }
}
