/*
 * Screen that previews a video and lets the user choose a time range on a VideoSliceSeekBar and,
 * when enabled, a clip rectangle on a ClipView, then returns a CropResult to the caller. A
 * serialized CropConfig arrives through start or startFromFragment. checkArguments binds the
 * views, initView reads and validates the config, and initData creates the handler and the player.
 * Each onResume loads the metadata asynchronously, and onVideoMetaLoaded then clamps the
 * durations, sets up the seek bar, lays out the video and starts playback. A delayed handler
 * message and the player's loop callback keep playback inside the selection. Confirming either
 * returns the geometry and times directly or runs MyVideoCropper, whose callbacks are moved to the
 * UI thread.
 */
package com.dralavo.videocropper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dralavo.videocropper.media.FrameExtractor;
import com.dralavo.videocropper.task.MetadataLoadTask;
import com.dralavo.videocropper.task.VideoMetadata;
import com.dralavo.videocropper.view.ClipView;
import com.dralavo.videocropper.view.HorizontalListView;
import com.dralavo.videocropper.view.VideoSliceSeekBar;
import com.yy.transvod.player.DataSource;
import com.yy.transvod.player.OnPlayerErrorListener;
import com.yy.transvod.player.OnPlayerPlayCompletionListener;
import com.yy.transvod.player.PlayerOptions;
import com.yy.transvod.player.VodPlayer;
import com.yy.transvod.player.log.TLog;

import java.io.File;
import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.SoftReference;

import tv.athena.klog.api.KLog;

public class VideoCropActivity extends VCBaseActivity implements View.OnClickListener, VideoSliceSeekBar.RangeChangeListener, MyVideoCropper.CropListener {
    /**
     * Returns a result only when resultCode is RESULT_OK, data is non-null and the extra is a
     * CropResult; a cancelled result or a missing extra gives null. The requestCode is not
     * checked, so callers must match it themselves.
     */
    @Nullable
    public static CropResult getCropResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            Serializable cropResult = data.getSerializableExtra(VideoCropActivity.KEY_CROP_RESULT);
            if (cropResult instanceof CropResult) {
                return (CropResult) cropResult;
            }
        }
        return null;
    }

    private static final String TAG = "VideoCropActivity";

    /**
     * The only message code progressHandler uses; scheduleProgressCheck removes any pending copy
     * before posting a new one, so at most one is ever queued.
     */
    private static final int MSG_CHECK_PROGRESS = 3;
    /**
     * Extra key written in onCropSuccess, onCropConfirmed and finishWithClipResult, and read back
     * by getCropResult.
     */
    private static final String KEY_CROP_RESULT = "key_crop_result";
    /**
     * Extra key for the Serializable CropConfig that start and startFromFragment put into the
     * intent and initView reads back.
     */
    private static final String CONFIG = "CONFIG";

    // Restarts playback from the selection start once the selected range has played.
    public static class SafeHandler extends Handler {
        /**
         * Held softly so a queued message does not keep the activity reachable; get() may return
         * null once it is cleared, which handleMessage checks.
         */
        public SoftReference<VideoCropActivity> activityRef;

        public SafeHandler(SoftReference<VideoCropActivity> ref) {
            this.activityRef = ref;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null != this.activityRef) {
                VideoCropActivity activity = this.activityRef.get();
                // Skips the seek while the activity is finishing, so a message that fires late
                // does not drive a player that is being torn down.
                if (null != activity && !activity.isFinishing()) {
                    activity.seekToStartPosition();
                }
            }
        }
    }

    public ClipView clipView;
    public RelativeLayout videoContainer;
    public TextView trimButton;
    public VideoSliceSeekBar seekBar;
    public TextView sliderTimeText;
    public HorizontalListView thumbnailList;
    public View backButton;

    public FrameExtractor frameExtractor;
    public ThumbnailAdapter thumbnailAdapter;
    public MetadataLoadTask metadataTask;

    /**
     * Set just before a cropper job starts and cleared by onCropSuccess or onCropFailed; while it
     * is set, onCropConfirmed refuses to start another job.
     */
    public boolean cropping;
    public LoadingFragment loadingFragment;
    public Handler progressHandler;
    public CropConfig cropConfig;
    /**
     * Selection bounds in milliseconds of the video; onRangeChanged and onVideoMetaLoaded write
     * them, and playback looping and cropping read them.
     */
    public int startMs;
    public int endMs;
    public int videoDurationMs;
    public String videoPath;
    /**
     * Taken from the config's getQuality. Zero turns the clip view off; layoutVideoView picks the
     * clip box style from it, and getClipSize uses the configured output size for 1 and 3.
     */
    public @CropModeDef
    int cropMode;
    public String outputPath;
    public long maxDurationMs;
    public long minDurationMs;
    public long fixedDurationMs;
    /**
     * When true, the selection length is pinned to fixedDurationMs and the seek bar is put into
     * fixed-progress mode.
     */
    public boolean fixedLength;
    public float videoWidth;
    public float videoHeight;
    /**
     * False only when fixedLength is set and fixedDurationMs is not positive, in which case
     * initView finishes the activity.
     */
    public boolean validRange;
    public boolean clipEnabled;
    public int outputWidth;
    public int outputHeight;
    public int outputBitrate;
    public VodPlayer player;
    public MyVideoCropper cropper;
    public OnPlayerErrorListener playerErrorListener = new OnPlayerErrorListener() {

        @Override
        public void onPlayerError(VodPlayer mp, String url, int what, int extra) {
            TLog.info(TAG, "player error, stop the play session");
            KLog.e(TAG, "onError:url " + url + ",what " + what + ",extra" + extra);
        }
    };

    /**
     * When a loop ends, this jumps back to startMs and re-arms the progress timer for the
     * selection length, so repeated loops replay only the chosen range.
     */
    public OnPlayerPlayCompletionListener playerCompletionListener = new OnPlayerPlayCompletionListener() {
        @Override
        public void onPlayerPlayCompletionOneLoop(VodPlayer mp) {
            TLog.info(TAG, "wws play completionOneLoop");
            player.seekTo(startMs);
            scheduleProgressCheck(endMs - startMs);
        }

        @Override
        public void onPlayerPlayCompletion(VodPlayer mp) {
            TLog.info(TAG, "wws play completion");
        }
    };

    /**
     * The caller gets the outcome in onActivityResult under the same requestCode and can decode it
     * with getCropResult.
     */
    public static void start(Activity activity, CropConfig config, int requestCode) {
        Intent intent = new Intent(activity, VideoCropActivity.class);
        intent.putExtra(CONFIG, config);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as start, but the result is delivered to the fragment's onActivityResult.
     */
    public static void startFromFragment(Fragment Fragment, CropConfig config, int requestCode) {
        Intent intent = new Intent(Fragment.getContext(), VideoCropActivity.class);
        intent.putExtra(CONFIG, config);
        Fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Cropper callback; the work is posted with runOnUiThread because onCropSuccess touches views
     * and finishes the activity.
     */
    @Override
    public void onFinished() {
        runOnUiThread(() -> {
            onCropSuccess();
        });
    }

    /**
     * onFailed and onProgress do nothing; failures reach the user only through onError.
     */
    @Override
    public void onFailed(int what, String extra) {
    }

    @Override
    public void onProgress(float progress) {
    }

    /**
     * Moves the failure report to the UI thread, where onCropFailed shows the code and message.
     */
    @Override
    public void onError(int errorCode, String error) {
        runOnUiThread(() -> {
            onCropFailed(errorCode, error);
        });
    }

    /**
     * Inflates the layout and binds the view fields, always returning true. initView and initData
     * use these fields, so this must run before them.
     */
    @Override
    public boolean checkArguments(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.vc_activity_video_crop);
        clipView = findViewById(R.id.clip_view);
        videoContainer = findViewById(R.id.rl_video_content);
        trimButton = findViewById(R.id.trim_tv);
        sliderTimeText = findViewById(R.id.slider_time);
        thumbnailList = findViewById(R.id.video_tailor_image_list);
        seekBar = findViewById(R.id.slice_seek_bar);
        seekBar.setSeekBarChangeListener(this);
        backButton = findViewById(R.id.back_iv);
        clipView.setClipStrokeColor(Color.WHITE);
        return true;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        Intent intent = getIntent();
        // A null intent or a missing or absent extra both end in an error toast and finish.
        CropConfig cropConfig = intent == null ? null : (CropConfig) intent.getSerializableExtra(CONFIG);
        if (cropConfig == null) {
            showToastResource(R.string.video_crop_ex_param_error);
            finish();
            return;
        }

        this.cropConfig = cropConfig;
        videoPath = cropConfig.getSourcePath();
        // Fields are filled from the config getters exactly as written here: getMaxDuration feeds
        // fixedDurationMs, getFixedCropSize feeds maxDurationMs, getQuality feeds cropMode,
        // getFrameRate feeds outputBitrate and getShowGrid feeds fixedLength. Later code reads
        // only these fields.
        fixedDurationMs = cropConfig.getMaxDuration();
        minDurationMs = cropConfig.getMinCropSize();
        maxDurationMs = cropConfig.getFixedCropSize();
        outputWidth = cropConfig.getWidth();
        outputHeight = cropConfig.getHeight();
        cropMode = cropConfig.getQuality();
        outputBitrate = cropConfig.getFrameRate();
        outputPath = cropConfig.getOutputPath();
        fixedLength = cropConfig.getShowGrid();

        // A null path or a file that does not exist both show the path in a toast and close the
        // screen.
        boolean validFilePath = null != videoPath && new File(videoPath).exists();
        if (!validFilePath) {
            showToast(String.format(getString(R.string.video_crop_ex_video_no_find), videoPath));
            finish();
            return;
        }

        // In free-length mode, swapped bounds are reordered: a minimum of 30000 and a maximum of
        // 10000 become a minimum of 10000 and a maximum of 30000.
        if (!fixedLength && minDurationMs > maxDurationMs) {
            long t = minDurationMs;
            minDurationMs = maxDurationMs;
            maxDurationMs = t;
        }

        if (minDurationMs < 0) {
            minDurationMs = 0;
        }

        // For example, fixedLength with fixedDurationMs 0 is invalid and closes the screen. In
        // every other case a FrameExtractor is prepared for the thumbnails.
        validRange = (!fixedLength || fixedDurationMs > 0);
        if (!validRange) {
            showToastResource(R.string.video_crop_ex_all_params_error);
            finish();
        } else {
            clipEnabled = cropMode != 0;
            if (!clipEnabled) {
                clipView.setVisibility(View.GONE);
            }
            frameExtractor = new FrameExtractor();
            frameExtractor.setVideoPath(videoPath);
        }
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        // The handler is created here, and scheduleProgressCheck and cancelProgressCheck
        // dereference it, so neither may run before initData.
        progressHandler = new SafeHandler(new SoftReference<>(this));
        trimButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        setupPlayer();
    }

    @Override
    public void onBackPressed() {
        showExitConfirm();
    }

    @Override
    public void onClick(View v) {
        if (trimButton == v) {
            // The trim button starts the confirm flow after stopping the loop timer; the else
            // branch only closes the screen.
            if (clipEnabled || validRange) {
                cancelProgressCheck();
                onCropConfirmed();
            } else {
                finish();
            }
        } else if (backButton == v) {
            showExitConfirm();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing also drops the queued progress message so no seek fires while the player is
        // paused.
        pausePlayerOnActivityPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. Each metadata result reruns onVideoMetaLoaded, which resets the
        // selection, rebuilds the thumbnail adapter and restarts playback.
        loadMetadata(videoPath);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The handler message is cleared first so it cannot call into a released player. The
        // player field is nulled so later calls skip it.
        cancelProgressCheck();
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        if (cropper != null) {
            cropper.cancelAll();
            cropper.release();
        }
        if (metadataTask != null && !metadataTask.isCancelled()) {
            metadataTask.cancel(true);
        }
    }

    /**
     * Builds the player only for a non-empty path, asks for 10000 loops, places its TextureView
     * inside videoContainer with the container's layout params, and attaches the loop and error
     * listeners.
     */
    public final void setupPlayer() {
        if (!TextUtils.isEmpty(videoPath)) {
            PlayerOptions playerOptions = new PlayerOptions();
            player = new VodPlayer(getApplicationContext(), playerOptions);
            player.setNumberOfLoops(10000);
            TextureView video = (TextureView) player.getPlayerView();
            video.setLayoutParams(videoContainer.getLayoutParams());
            videoContainer.addView(video);
            player.setOnPlayerPlayCompletionListener(playerCompletionListener);
            player.setOnPlayerErrorListener(playerErrorListener);
        }
    }

    public final void loadMetadata(String videoPath) {
        // Both callbacks clear metadataTask. An error closes the screen, and a result is applied
        // only if the activity is neither destroyed nor finishing.
        metadataTask = new MetadataLoadTask(new MetadataLoadTask.MetadataLoadCallback() {
            @Override
            public void onPostError(Exception ex) {
                KLog.e(TAG, "onPostError", ex);
                metadataTask = null;
                finish();
            }

            @Override
            public void onPostResult(VideoMetadata result) {
                KLog.i(TAG, "onPostResult metadata=%s", result.toString());
                metadataTask = null;
                if (!VideoCropActivity.this.isDestroyed() && !VideoCropActivity.this.isFinishing()) {
                    onVideoMetaLoaded(result);
                }
            }
        });

        metadataTask.execute(videoPath);
    }

    /**
     * Clamps the configured durations to the real video, converts them into seek-bar fractions,
     * then builds thumbnails, lays out the view and plays. For example, a 20000 ms video with
     * minimum 3000, maximum 15000 and getMinDuration 0 gives start 0, end 15000, a minimum gap of
     * 0.15, a maximum gap of 0.75 and progress (0, 0.75).
     */
    public void onVideoMetaLoaded(VideoMetadata metadata) {
        KLog.i(TAG, "onGetVideoMetaSuccess videoMeta=" + metadata.toString());
        videoWidth = metadata.getWidth();
        videoHeight = metadata.getHeight();

        if (validRange) {
            if (fixedLength) {
                // A fixed length longer than the video is cut to the video length, for example
                // 10000 against a 6000 ms video becomes 6000.
                if (fixedDurationMs > metadata.duration) {
                    fixedDurationMs = metadata.duration;
                }
            } else {
                if (maxDurationMs > metadata.duration) {
                    maxDurationMs = metadata.duration;
                }
                // In free mode, a video shorter than the minimum selection cannot be cropped, so
                // the screen closes with a toast.
                if (minDurationMs > metadata.duration) {
                    Toast.makeText(this, R.string.video_crop_too_short, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
            }
            videoDurationMs = (int) metadata.duration;
            if (fixedLength) {
                startMs = (int) cropConfig.getMinDuration();
                endMs = (int) fixedDurationMs + startMs;

                // The seek bar works in fractions of the duration: 5000 ms of a 20000 ms video is
                // a gap of 0.25.
                seekBar.setProgressMinDiff((float) fixedDurationMs / videoDurationMs);
                seekBar.setFixProgress(true);
                updateSelectedTime((int) fixedDurationMs);
            } else {
                if (cropConfig.getMinDuration() + minDurationMs > videoDurationMs) {
                    startMs = (int) Math.max(0, videoDurationMs - minDurationMs);
                    endMs = startMs + this.endMs;
                }
                // The selection starts at getMinDuration. If adding the maximum length would pass
                // the end, the end is clamped: start 8000, maximum 15000 and duration 20000 give
                // end 20000.
                if (cropConfig.getMinDuration() + maxDurationMs > videoDurationMs) {
                    startMs = (int) cropConfig.getMinDuration();
                    endMs = videoDurationMs;
                } else {
                    startMs = (int) cropConfig.getMinDuration();
                    endMs = (int) (startMs + maxDurationMs);
                }
                seekBar.setProgressMinDiff(minDurationMs * 1.0f / videoDurationMs);
                seekBar.setProgressMaxDiff(maxDurationMs * 1.0f / videoDurationMs);
                seekBar.setProgress((startMs * 1.0f) / videoDurationMs, (endMs * 1.0f) / videoDurationMs);
                seekBar.setFixProgress(false);
                updateSelectedTime(endMs - startMs);
            }

            // A non-zero start repositions the thumbs again, this time dividing by
            // metadata.duration.
            if (startMs != 0) {
                seekBar.setProgress((startMs * 1.0f) / metadata.duration, (endMs * 1.0f) / metadata.duration);
            }
        } else {
            seekBar.setVisibility(View.INVISIBLE);
        }

        // A non-positive configured bitrate falls back to the source video's bitrate.
        if (outputBitrate <= 0) {
            outputBitrate = (int) metadata.bitrate;
        }

        thumbnailAdapter = new ThumbnailAdapter(this, (int) metadata.duration, frameExtractor);
        thumbnailList.setAdapter(thumbnailAdapter);

        // layoutVideoView runs before playVideo so the view and clip box are sized to the video
        // before frames show.
        if (!isDestroyed() && !isFinishing()) {
            layoutVideoView();
            playVideo();
        }

    }

    private void onCropSuccess() {
        // Success requires the output file to exist; otherwise a failure toast is shown, the crop
        // state is cleared and the screen stays open.
        if (outputPath != null && new File(outputPath).exists()) {
            // cropping is cleared first so a later confirm is accepted again.
            cropping = false;
            onProgress(100);
            dismissLoading();
            // The result fields are filled as written: the output path holds videoPath, the
            // thumbnail path holds outputPath, and the end time holds the selection length rather
            // than an absolute end.
            CropResult cropResult = new CropResult();
            cropResult.setOutputPath(videoPath);
            cropResult.setThumbnailPath(outputPath);
            cropResult.setCropWidth((int) videoWidth);
            cropResult.setCropHeight((int) videoHeight);
            cropResult.setCropX((int) videoWidth);
            cropResult.setCropY((int) videoHeight);
            cropResult.setEndTime(endMs - startMs);
            cropResult.setThumbnailPath(outputPath);

            Intent data = new Intent();
            data.putExtra(KEY_CROP_RESULT, cropResult);
            // The result must be set before finish() for the caller to receive it.
            setResult(Activity.RESULT_OK, data);

            finish();
        } else {
            cropping = false;
            showToast(getString(R.string.video_crop_ex_crop_fail));
            dismissLoading();
            resumePlayer();
        }
    }

    private void onCropFailed(int code, String error) {
        // Shows the failure as the base message followed by ":code, error", for example ":-1, no
        // codec", closes the loader and resumes the preview.
        cropping = false;
        showToast(getString(R.string.video_crop_ex_crop_fail) + ":" + code + ", " + error);
        dismissLoading();
        resumePlayer();
    }

    public final void pausePlayer() {
        // The timer is cancelled before pausing so the handler does not seek a paused player.
        cancelProgressCheck();
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Called after a crop attempt ends without success, to restart the preview that
     * showLoadingDialog paused.
     */
    public final void resumePlayer() {
        if (player != null) {
            player.resume();
            scheduleProgressCheck(player.getCurrentPosition() - this.endMs);
        }
    }

    public final void pausePlayerOnActivityPause() {
        if (player != null) {
            player.pause();
            cancelProgressCheck();
        }
    }

    public final void playVideo() {
        // Errors from setting the source or starting are caught and shown as a toast, and the
        // screen stays open.
        try {
            DataSource source;
            // Local paths use source type 2, anything else type 0.
            if (videoPath.startsWith("/") || videoPath.startsWith("\\")) {
                source = new DataSource(videoPath, 2);
            } else {
                source = new DataSource(videoPath, 0);
            }

            player.setDataSource(source);
            player.start();
            scheduleProgressCheck(endMs - startMs);
        } catch (Exception e) {
            KLog.e(TAG, "playVideo error", e);
            showToastResource(R.string.video_crop_ex_video_player_error);
        }
    }

    /**
     * Checks run in order: a job already running gives a toast; fixed-ratio configs return the
     * clip geometry without encoding; a disabled clip returns only the times; otherwise space,
     * sizes and the output folder are checked before the cropper starts.
     */
    public final void onCropConfirmed() {
        if (cropping) {
            showToastResource(R.string.video_crop_ing_tips);
            return;
        }

        if (cropConfig.getFixedRatio()) {
            finishWithClipResult();
            return;
        }

        if (!clipEnabled) {
            CropResult cropResult = new CropResult();
            cropResult.setOutputPath(videoPath);
            cropResult.setThumbnailPath(outputPath);
            cropResult.setCropWidth((int) videoWidth);
            cropResult.setCropHeight((int) videoHeight);
            cropResult.setCropX((int) videoWidth);
            cropResult.setCropY((int) videoHeight);
            cropResult.setStartTime(startMs);
            cropResult.setEndTime(endMs - startMs);

            Intent data = new Intent();
            data.putExtra(KEY_CROP_RESULT, cropResult);
            setResult(Activity.RESULT_OK, data);

            finish();
            return;
        }


        // Stops with a dialog when StorageUtils2 reports less than 50 available.
        long availableSpace = StorageUtils2.getAvailableSpace(this);
        if (availableSpace < 50L) {
            showNoSpaceDialog();
            return;
        }

        // Zero sizes would make the scale factor in getClipRect and getClipSize infinite or
        // undefined, so the crop is refused.
        if (videoWidth == 0 || videoHeight == 0 || videoContainer.getWidth() == 0 || videoContainer.getHeight() == 0) {
            showToastResource(R.string.video_crop_param_error);
            return;
        }

        // The parent folder is created if missing; the canWrite check below also catches the case
        // where creation failed.
        File saveVideoFile = new File(outputPath);
        if (!saveVideoFile.getParentFile().exists()) {
            saveVideoFile.getParentFile().mkdirs();
        }

        boolean canWrite = saveVideoFile.getParentFile().canWrite();
        if (!canWrite) {
            showToastResource(R.string.video_crop_ex_video_path_invalid);
            return;
        }

        // The cropper is created once, reused for later attempts and released in onDestroy.
        cropping = true;
        if (cropper == null) {
            cropper = new MyVideoCropper();
            cropper.setListener(this);
        }
        KLog.i(TAG, "ffmpeg startTime: " + startMs + ", endTime:" + endMs);
        if (clipEnabled) {
            Rect rect = getClipRect();
            Pair<Integer, Integer> size = getClipSize();
            int width = size.first;
            int height = size.second;
            // Times are passed in seconds as floats: a start of 2500 ms and a length of 10000 ms
            // become 2.5 and 10.0. Without a valid range, the whole video is cropped to the
            // configured output size.
            if (validRange) {
                cropper.cropAndScale(videoPath, startMs / 1000f,
                        (endMs - startMs) / 1000f, rect, width, height,
                        outputBitrate, outputPath);
            } else {
                cropper.cropVideo(videoPath, rect, outputWidth, outputHeight,
                        outputBitrate, outputPath);
            }
        } else {
            cropper.trimVideo(videoPath, startMs / 1000, (endMs - startMs) / 1000, outputBitrate, outputPath);
        }

        // The loading dialog also pauses the player for the length of the job.
        showLoadingDialog();
    }

    /**
     * Fits the video into its parent while keeping its aspect ratio. A 1920x1080 video in a
     * 1080-wide parent gets height 607; a 720x1280 video in a 1600-tall parent gets width 900. The
     * clip view gets the same size and centring. Casting params to RelativeLayout.LayoutParams
     * needs a RelativeLayout parent.
     */
    public final void layoutVideoView() {
        ViewGroup.LayoutParams params = videoContainer.getLayoutParams();
        RelativeLayout.LayoutParams clipLayoutParams = new RelativeLayout.LayoutParams(params.width, params.height);
        boolean isWide = videoWidth >= videoHeight;
        if (isWide) {
            params.width = ((ViewGroup) videoContainer.getParent()).getWidth();
            params.height = (int) (videoHeight * params.width / videoWidth);
            clipLayoutParams.width = params.width;
            clipLayoutParams.height = params.height;
            clipLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.CENTER_VERTICAL);
        } else {
            params.height = ((ViewGroup) videoContainer.getParent()).getHeight();
            params.width = (int) (videoWidth * params.height / videoHeight);
            clipLayoutParams.width = params.width;
            clipLayoutParams.height = params.height;
            clipLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.CENTER_HORIZONTAL);
        }

        videoContainer.setLayoutParams(params);
        clipView.setLayoutParams(clipLayoutParams);

        if (!clipEnabled) {
            clipView.setVisibility(View.GONE);
            return;
        }

        // Mode 1 draws a box of the exact output size, modes 2 and 3 draw a box of the output
        // aspect ratio, and any other mode draws a free box at 90% of the view.
        switch (cropMode) {
            case 1: {
                if (outputWidth <= 0 || outputHeight <= 0) {
                    outputWidth = (int) videoWidth;
                    outputHeight = (int) videoHeight;
                }
                // Output dimensions must be even.
                int outWidth = outputWidth;
                int outHeight = outputHeight;
                // For example, 1081x721 becomes 1080x720.
                if (outputWidth % 2 == 1) {
                    --outWidth;
                }
                outputWidth = outWidth;
                if (outputHeight % 2 == 1) {
                    --outHeight;
                }
                outputHeight = outHeight;

                // View pixels per video pixel. A 1920-wide video shown 1080 wide gives 0.5625, so
                // a 1080x720 output draws as a 607x405 box.
                float ratio = clipLayoutParams.width / videoWidth;
                clipView.setClipSize((int) (outWidth * ratio), (int) (outHeight * ratio));
                clipView.setRatioMode(0);
                break;
            }
            case 2:
            case 3: {
                // The smaller ratio decides which side limits the box. For a 1080x607 view and a
                // 720x1280 output, height limits it: 546 tall and 307 wide.
                double ratioW = clipLayoutParams.width * 0.9 * 1.0 / outputWidth;
                double ratioH = clipLayoutParams.height * 0.9 * 1.0 / outputHeight;
                int width;
                int height;
                if (ratioW == Math.min(ratioW, ratioH)) {
                    width = (int) (clipLayoutParams.width * 0.9);
                    height = (int) (width * 1.0 * outputHeight / outputWidth);
                } else {
                    height = (int) (clipLayoutParams.height * 0.9);
                    width = (int) (height * 1.0 * outputWidth / outputHeight);
                }

                clipView.setClipSize(width, height);
                clipView.setRatioMode(1);
                break;
            }
            default: {
                clipView.setClipSize((int) (clipLayoutParams.width * 0.9), (int) (clipLayoutParams.height * 0.9));
                clipView.setRatioMode(2);
                break;
            }
        }
    }

    /**
     * Returns without encoding. The clip rectangle's left, top, right and bottom go into
     * trimStart, rotation, flipMode and trimEnd; the clip size goes into cropX and cropY; the
     * video size goes into cropWidth and cropHeight. Callers must read them back through the
     * matching getters.
     */
    public final void finishWithClipResult() {
        CropResult cropResult = new CropResult();
        cropResult.setOutputPath(videoPath);
        cropResult.setThumbnailPath(outputPath);
        cropResult.setStartTime(startMs);
        cropResult.setEndTime(endMs - startMs);
        Rect rect = getClipRect();
        cropResult.setTrimStart(rect.left);
        cropResult.setRotation(rect.top);
        cropResult.setFlipMode(rect.right);
        cropResult.setTrimEnd(rect.bottom);
        Pair<Integer, Integer> size = getClipSize();
        cropResult.setCropWidth((int) videoWidth);
        cropResult.setCropHeight((int) videoHeight);
        cropResult.setCropX(size.first);
        cropResult.setCropY(size.second);

        Intent data = new Intent();
        data.putExtra(KEY_CROP_RESULT, cropResult);
        setResult(Activity.RESULT_OK, data);

        finish();
    }

    // Maps the clip rectangle from view coordinates to video pixels.
    public final Rect getClipRect() {
        Rect rect = clipView.getClipRect();
        // One factor taken from the width serves both axes, because layoutVideoView gives the
        // container the video's aspect ratio. A 1920-wide video in a 1080-wide container gives
        // about 1.78, so a left edge of 100 maps to 177.
        float scaleRatio = videoWidth / videoContainer.getWidth();
        int left = (int) (rect.left * scaleRatio);
        int top = (int) (rect.top * scaleRatio);
        int width = (int) (rect.width() * scaleRatio);
        int height = (int) (rect.height() * scaleRatio);
        rect = new Rect(left, top, left + width, top + height);
        return rect;
    }

    /**
     * Modes 1 and 3 return the configured output size. Other modes return the clip size in video
     * pixels rounded down to even numbers, for example 533x301 becomes 532x300.
     */
    public final Pair<Integer, Integer> getClipSize() {
        Rect rect = clipView.getClipRect();
        float scaleRatio = videoWidth / videoContainer.getWidth();
        int clipW = (int) (rect.width() * scaleRatio);
        int clipH = (int) (rect.height() * scaleRatio);
        int width = clipW;
        int height = clipH;
        if (cropMode == 1 || cropMode == 3) {
            width = outputWidth;
            height = outputHeight;
        } else {
            if (clipW % 2 == 1) {
                clipW--;
            }
            width = clipW;
            if (clipH % 2 == 1) {
                clipH--;
            }
            height = clipH;
        }
        return new Pair<>(width, height);
    }

    @Override
    public void onStatusChanged(VideoSliceSeekBar.DraggingStatus curMode) {
        // When a drag ends, playback restarts at the new start and the timer is re-armed for the
        // new length.
        if (curMode == VideoSliceSeekBar.DraggingStatus.NONE) {
            player.seekTo(startMs);
            scheduleProgressCheck(endMs - startMs);
        }
    }

    @Override
    public void onRangeChanged(float left, float right, int curMode) {
        // Converts thumb fractions to milliseconds: a 20000 ms video with thumbs at 0.1 and 0.6
        // gives 2000 and 12000. In fixed-length mode, a longer span has its end pulled back to
        // start plus fixedDurationMs.
        startMs = (int) (videoDurationMs * left);
        endMs = (int) (videoDurationMs * right);
        Log.e(TAG, "onSeekBarValueChanged start=" + startMs + ",end=" + endMs + ",total=" + (endMs - startMs));
        if (fixedLength && (endMs - startMs) > fixedDurationMs) {
            endMs = (int) (startMs + fixedDurationMs);
        }
        updateSelectedTime(Math.round(endMs - startMs));
    }

    public final void scheduleProgressCheck(long delayMs) {
        // Removing first keeps only one pending check. When the delay expires, SafeHandler seeks
        // back to the start, and that seek schedules the next check.
        progressHandler.removeMessages(MSG_CHECK_PROGRESS);
        progressHandler.sendEmptyMessageDelayed(MSG_CHECK_PROGRESS, delayMs);
    }

    public final void cancelProgressCheck() {
        progressHandler.removeMessages(MSG_CHECK_PROGRESS);
    }

    public final void updateSelectedTime(int duration) {
        // Capped at the video length, then shown as minutes and seconds: 75000 shows 1 min 15 s,
        // 60000 shows only 1 min, and anything under 1000 shows 0 s.
        duration = duration > videoDurationMs ? videoDurationMs : duration;
        int second = duration / 1000;
        int min = second / 60;
        second = second % 60;
        sliderTimeText.setText(getString(R.string.video_crop_ex_had_select)
                + (min > 0 ? min + getString(R.string.video_crop_ex_min) : "")
                + ((second > 0 || (min == 0 && second == 0)) ? second + getString(R.string.video_crop_ex_second) : ""));
    }

    /**
     * Called from SafeHandler. Re-arming the timer here keeps playback looping over the selected
     * range.
     */
    public final void seekToStartPosition() {
        if (player != null) {
            KLog.e(TAG, "shouldSeekToStartPosition.mStartPositionMs" + startMs);
            player.seekTo(startMs);
            scheduleProgressCheck(endMs - startMs);
        }
    }

    /**
     * Used by both the system back key and the on-screen back button. Confirming closes the screen
     * without setting a result; the negative button only dismisses the dialog.
     */
    public final void showExitConfirm() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.video_crop_exit_tips)
                .setPositiveButton(R.string.video_crop_confirm, (dialog, which) -> onExitConfirmed(dialog, which))
                .setNegativeButton(R.string.video_crop_exit_cancel, null)
                .show();
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * The dialog cannot be cancelled and offers only an OK button; the crop is simply not started.
     */
    public final void showNoSpaceDialog() {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(getString(R.string.video_crop_not_enough_space_tips))
                .setPositiveButton(R.string.video_crop_permission_ok, null)
                .show();
    }

    /**
     * The fragment is created once and reused for later crop attempts.
     */
    public final void showLoadingDialog() {
        if (loadingFragment == null) {
            loadingFragment = new LoadingFragment();
        }
        loadingFragment.showLoading(this, "crop video loading progress");
        pausePlayer();
    }

    public final void dismissLoading() {
        // Hides the fragment only if it is showing, so calling this twice is harmless.
        if (loadingFragment != null && loadingFragment.isShowing()) {
            loadingFragment.hide();
        }
    }

    /**
     * Kept only in source and declares no values, so it only marks cropMode and has no effect at
     * run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CropModeDef {
    }
}
