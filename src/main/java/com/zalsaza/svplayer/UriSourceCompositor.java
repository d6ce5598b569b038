/*
 * Supplies a player with video and audio extractors that span a list of clip URIs, and keeps that
 * list in step with a filter pipeline. Construction binds a handler to the calling thread's looper
 * and registers a callback for filter id 23 with a FilterInfoDispatcher on that looper. Filter
 * events carry clip paths or a JSON clip description; these add one extractor per clip to the
 * video and audio compositors and trim clip time ranges by transition durations. The handler takes
 * ADD_VIDEO_INFOS and CONNECT_FILTER messages and sends clip time ranges to a filter-side handler.
 * Clips only reach compositors that getVideoExtractor or getAudioExtractor has already created,
 * and exportAudio builds an ffmpeg command that joins the clips' audio.
 */
package com.zalsaza.svplayer;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalsaza.gpuimagefilter.filter.FilterInfoDispatcher;
import com.zalsaza.gpuimagefilter.filter.FilterManager;
import com.zalsaza.gpuimagefilter.param.BaseFilterParameter;
import com.zalsaza.gpuimagefilter.param.SourceCompositorFilterParameter;
import com.zalsaza.gpuimagefilter.param.TransitionInfo;
import com.zalsaza.gpuimagefilter.utils.MessageUtils;
import com.zalsaza.gpuimagefilter.utils.FilterInfo;
import com.zalsaza.mediaprocess.MediaCommandRunner;
import com.zalsaza.toolbox.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UriSourceCompositor extends UriSource {

    /**
     * Every Logger call in this class is gated on this flag, so setting it to false silences all
     * "SwitchSource" logging here.
     */
    private static final Boolean ENABLE_LOG = true;

    /**
     * Stays -1 until init runs; the dispatcher and every FilterManager.hasParameter call are
     * scoped by this id.
     */
    public int mSessionID = -1;
    private FilterInfoDispatcher mFilterMonitor = null;
    private Handler mHandler = null;
    /**
     * Set only by a CONNECT_FILTER message; ADD_RANGES is sent here only once it is non-null.
     */
    private Handler mFilterHandler = null;
    /**
     * ADD_VIDEO_INFOS and CONNECT_FILTER are handled by mHandler, while ADD_RANGES and
     * CONNECTED_FILTER are sent out to mFilterHandler.
     */
    public static final int ADD_RANGES = 0;
    public static final int ADD_VIDEO_INFOS = 1;
    public static final int CONNECT_FILTER = 2;
    public static final int CONNECTED_FILTER = 3;


    /**
     * Recreated on each getVideoExtractor/getAudioExtractor call (built with 0 and 1
     * respectively); while null, every clip insert and trim for that track is skipped.
     */
    private MediaExtractorCompositor mVideoExtractorCompositor = null;
    private MediaExtractorCompositor mAudioExtractorCompositor = null;

    /**
     * Last non-null list given to refreshMediaExtractors; exportAudio indexes it in step with the
     * time-range keys.
     */
    private ArrayList<String> mVideoPaths = null;

    /**
     * JSON last applied by onFilterConfUpdate, so a repeated update carrying the same JSON is
     * ignored.
     */
    private String mCurrentJson = null;


    public UriSourceCompositor(Context context, Uri uri, int mSessionID) {
        super(context, uri);
        init(mSessionID);
    }

    public UriSourceCompositor(Context context, Uri uri, Map<String, String> headers, int mSessionID) {
        super(context, uri, headers);
        init(mSessionID);

    }

    public UriSourceCompositor(Context context, Uri uri, Uri audioUri, int sessionID) {
        super(context, uri, audioUri);
        init(sessionID);
    }

    public UriSourceCompositor(Context context, Uri videoUri, Map<String, String> videoHeaders, Uri audioUri, Map<String, String> audioHeaders, int sessionID) {
        super(context, videoUri, videoHeaders, audioUri, audioHeaders);
        init(sessionID);
    }

    private void init(int sessionID) {
        mSessionID = sessionID;
        // new Handler(Callback) takes the current thread's looper and throws if there is none, so
        // one is prepared first when missing.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Read once into a local so the null check and the later uses in this message
                // refer to the same compositor.
                MediaExtractorCompositor videoExtractorCompositor = mVideoExtractorCompositor;
                // Any message that arrives before getVideoExtractor has run is dropped without
                // being handled.
                if(videoExtractorCompositor == null){
                    return false;
                }
                boolean bRet = false;
                int msgID = msg.what;
                switch (msgID) {
                    case ADD_VIDEO_INFOS:
                        Bundle bundle = (Bundle) msg.obj;
                        ArrayList<String> paths = bundle.getStringArrayList("VIDEO_PATHS");
                        ArrayList<Integer> durations = bundle.getIntegerArrayList("TRANSITION_DURATIONS");
                        if (ENABLE_LOG) {
                            Logger.log("SwitchSource", "UriSourceCompositor begin ADD_VIDEO_INFOS videoPaths " + paths + " durations " + durations);
                        }
                        // Returns false only for a null path list, in which case no ranges are
                        // sent.
                        bRet = refreshMediaExtractors(paths, durations, true);
                        if (!bRet) {
                            return false;
                        }
                        if (mFilterHandler != null) {
                            LinkedHashMap<String, TimeRange> ranges = videoExtractorCompositor.getTimeRanges();
                            if (ranges != null) {
                                // A clone is sent so the filter side gets its own map;
                                // LinkedHashMap.clone is shallow, so the TimeRange objects inside
                                // are still shared.
                                mFilterHandler.sendMessage(Message.obtain(mFilterHandler, ADD_RANGES, ranges.clone()));
                                if (ENABLE_LOG) {
                                    Logger.log("SwitchSource", "UriSourceCompositor send ADD_RANGES  " + videoExtractorCompositor.getTimeRanges());
                                }
                            }
                        }

                        break;
                    case CONNECT_FILTER:
                        // msg.obj must be a Handler; a null obj disconnects, so later
                        // ADD_VIDEO_INFOS messages send no ranges.
                        mFilterHandler = (Handler)msg.obj;
                        if (ENABLE_LOG) {
                            Logger.log("SwitchSource", "UriSourceCompositor CONNECT_FILTER filterHandler " + mFilterHandler);
                        }
                        if(mFilterHandler != null){
                            // Acknowledges the connection back to the filter side.
                            mFilterHandler.sendEmptyMessage(CONNECTED_FILTER);

                            if (ENABLE_LOG) {
                                Logger.log("SwitchSource", "UriSourceCompositor send CONNECTED_FILTER  " + videoExtractorCompositor.getTimeRanges());
                            }
                        }

                        break;
                }

                // Returning false lets Handler.handleMessage still run after this callback for
                // every message.
                return false;
            }


        });

        // The dispatcher runs on the same looper as mHandler, so filter callbacks and handler
        // messages are serialized on one thread.
        mFilterMonitor = new FilterInfoDispatcher(mHandler.getLooper(), mSessionID);
        getFilterMonitor().registerCallback(23, new FilterInfoDispatcher.FilterInfoCallback() {
            public FilterInfo mFilterInfo = null;

            @Override
            public FilterInfo getFilterInfo() {
                return mFilterInfo;
            }

            @Override
            public void onAdd(FilterInfo addFilterInfo) {
                // Kept only so getFilterInfo can return it; clear() resets it to null.
                if (mFilterInfo != addFilterInfo) {
                    mFilterInfo = addFilterInfo;
                }

                if (ENABLE_LOG) {
                    Logger.log("SwitchSource", "UriSourceCompositor onAdd " + addFilterInfo.filterId);
                }
                updateParameters(addFilterInfo);
            }

            @Override
            public void onFilterConfUpdate(Integer filterId_, Object obj, BaseFilterParameter base_conf) {
                // For id 32 the JSON arrives as obj. A null JSON is not treated as a repeat and is
                // still parsed.
                if (filterId_ == 32) {
                    String videoJson = (String) obj;
                    if (videoJson != null && videoJson.equals(mCurrentJson)) {
                        return;
                    }

                    Logger.log("SwitchSource", "UriSourceCompositor onFilterConfUpdate json " + videoJson);

                    ArrayList<String> paths = MessageUtils.getVideoPaths(videoJson);
                    ArrayList<TransitionInfo> infos = TransitionInfo.parserVideoJson(videoJson);
                    ArrayList<Integer> durations = TransitionInfo.getTransitionDurations(infos);
                    ArrayList<RectF> rects = MessageUtils.getClipRects(videoJson);

                    // The return value is ignored; null paths leave the extractors untouched, but
                    // the clip size, rects and mCurrentJson below are still updated.
                    refreshMediaExtractors(paths, durations, true);

                    if(mVideoExtractorCompositor != null){
                        Point size = MessageUtils.getClipSize(videoJson);
                        mVideoExtractorCompositor.updateClipSize(size);
                        mVideoExtractorCompositor.updateClipRects(rects);
                    }

                    SourceCompositorFilterParameter sourceCompositorFilterParameter = (SourceCompositorFilterParameter) base_conf;
                    // Hands the filter this source's handler so it can post ADD_VIDEO_INFOS or
                    // CONNECT_FILTER back.
                    sourceCompositorFilterParameter.setHandler(mHandler);
                    mCurrentJson = videoJson;
                }else if(filterId_ == 1024){
                    SourceCompositorFilterParameter sourceCompositorFilterParameter = (SourceCompositorFilterParameter) base_conf;
                    String json = sourceCompositorFilterParameter.mVideoInfoJson;
                    if (json != null && json.equals(mCurrentJson)) {
                        return;
                    }
                    ArrayList<String> paths = MessageUtils.getVideoPaths(json);
                    ArrayList<TransitionInfo> infos = TransitionInfo.parserVideoJson(json);
                    ArrayList<Integer> durations = TransitionInfo.getTransitionDurations(infos);
                    ArrayList<RectF> rects = MessageUtils.getClipRects(json);

                    refreshMediaExtractors(paths, durations, true);

                    if (mVideoExtractorCompositor != null) {
                        Point size = MessageUtils.getClipSize(json);
                        mVideoExtractorCompositor.updateClipSize(size);
                        mVideoExtractorCompositor.updateClipRects(rects);
                        sourceCompositorFilterParameter.mTimeRanges = mVideoExtractorCompositor.getTimeRanges();
                    }

                    sourceCompositorFilterParameter.setHandler(mHandler);
                    mCurrentJson = json;

                }
            }

            @Override
            public void onRemove(Integer filterID) {
                if (ENABLE_LOG) {
                    Logger.log("SwitchSource", "UriSourceCompositor onRemove mParamID  filterID " + filterID);
                }
            }

            @Override
            public void onModify(FilterInfo oldFilterInfo) {
                if (ENABLE_LOG) {
                    Logger.log("SwitchSource", "UriSourceCompositor onModify " + oldFilterInfo.filterId);
                }
                updateParameters(oldFilterInfo);
            }

            @Override
            public void clear() {
                mFilterInfo = null;
            }
        });
    }

    /**
     * Returns null without opening anything when the compositor is null or already holds this URI
     * string. This keeps repeated refreshes from adding the same clip twice. A setDataSource
     * IOException propagates to the caller before anything is registered.
     */
    private MediaExtractor insertMediaExtractor(Uri uri, MediaExtractorCompositor mediaExtractorCompositor) throws IOException {

        if(ENABLE_LOG) {
            Logger.log("SwitchSource", "UriSourceCompositor insertMediaExtractor uri " + uri.toString());
        }

        MediaExtractor mediaExtractor = null;
        if (mediaExtractorCompositor == null || mediaExtractorCompositor.contain(uri.toString())) {
            return mediaExtractor;
        }
        mediaExtractor = new MediaExtractor(3);
        mediaExtractor.setDataSource(mContext, uri, mHeaders);
        mediaExtractorCompositor.addCompositorExtractor(uri.toString(), mediaExtractor);

        return mediaExtractor;
    }

    // Trims the end of the clip's time range by the transition duration.
    private void refreshTimeRangeByTransitionDuration(Integer transitionDuration, String uri, MediaExtractorCompositor mediaExtractorCompositor) {
        if(mediaExtractorCompositor == null){
            return;
        }
        // A clip with no time range in this compositor is left as is.
        TimeRange range = mediaExtractorCompositor.getTimeRange(uri);
        if (range == null) {
            return;
        }
        long duration = mediaExtractorCompositor.getDuration(uri);
        long physicDuration = mediaExtractorCompositor.getPhysicDuration(uri);

        // Trimming happens only when duration plus transition differs from the physical duration.
        // Example: duration 10,000,000, physical 10,000,000, transition 500,000 gives 10,500,000 ≠
        // 10,000,000, so mEndDts drops by 500,000. With duration 9,500,000 the sum matches and
        // nothing changes.
        if (transitionDuration + duration != physicDuration) {
            range.mEndDts = range.mEndDts - transitionDuration;
            mediaExtractorCompositor.setTimeRange(uri, range);
        }
    }

    /**
     * Each parameter is cast to SourceCompositorFilterParameter; a null entry is skipped, while an
     * entry of any other type throws ClassCastException and ends the loop.
     */
    private void updateParameters(FilterInfo srcFilterInfo) {
        FilterInfo filterInfo = srcFilterInfo;
        if (filterInfo == null) {
            return;
        }

        List<BaseFilterParameter> list = filterInfo.getParameters();
        if(ENABLE_LOG) {
            Logger.log("SwitchSource", "UriSourceCompositor updateParamters params begin size  " + list.size() + " mHandler " + mHandler + " filterID " + filterInfo.filterId);
        }
        for(BaseFilterParameter bfp : list) {
            SourceCompositorFilterParameter param = (SourceCompositorFilterParameter)bfp;
            if(param == null){
                continue;
            }
            // An IOException stops the rest of this parameter's paths, yet the parameter still
            // receives the handler and current path below.
            try {
                ArrayList<String> paths = param.mVideoPaths;
                if(paths != null){
                    for(String path : paths) {
                        if (ENABLE_LOG) {
                            Logger.log("SwitchSource", "UriSourceCompositor updateParamters params begin path  " + path);
                        }
                        // Each path goes to both compositors; either call is a no-op when its
                        // compositor is null or already has the clip.
                        insertMediaExtractor(Uri.parse(path), mVideoExtractorCompositor);
                        insertMediaExtractor(Uri.parse(path), mAudioExtractorCompositor);
                    }
                }
            }catch (IOException io){
                io.printStackTrace();
            }
            param.setHandler(mHandler);
            // mUri, the source's primary URI, is reported as the current clip regardless of the
            // paths listed.
            param.setCurVideoPath(mUri.toString());
            FilterManager.getInstance().hasParameter(filterInfo.filterId, param.mParameterID, param, mSessionID);
            if (ENABLE_LOG) {
                Logger.log("SwitchSource", "UriSourceCompositor updateParamters end params hashcode " + param.hashCode() + " " +  bfp.hashCode() + " size " + list.size() + " mHandler " + mHandler + " filterID " + filterInfo.filterId);
            }
        }
    }

    /**
     * Each call releases the previous compositor and starts a fresh one holding only mUri, so
     * clips added earlier are lost until the next refresh. The returned object is the compositor
     * itself, acting as a MediaExtractor.
     */
    @Override
    public MediaExtractor getVideoExtractor() throws IOException {
        if (mVideoExtractorCompositor != null) {
            mVideoExtractorCompositor.release();
            mVideoExtractorCompositor = null;
        }
        MediaExtractorCompositor extractors = new MediaExtractorCompositor(0);
        mVideoExtractorCompositor = extractors;

        insertMediaExtractor(mUri, extractors);
        extractors.makeCurrent(mUri.toString());
        return mVideoExtractorCompositor;
    }

    /**
     * Same cycle as getVideoExtractor for the audio track: release, recreate with only mUri, make
     * it current.
     */
    @Override
    public MediaExtractor getAudioExtractor() throws IOException {
        if (mAudioExtractorCompositor != null) {
            mAudioExtractorCompositor.release();
            mAudioExtractorCompositor = null;
        }
        MediaExtractorCompositor extractors = new MediaExtractorCompositor(1);
        mAudioExtractorCompositor = extractors;

        insertMediaExtractor(mUri, extractors);
        extractors.makeCurrent(mUri.toString());

        return mAudioExtractorCompositor;
    }

    /**
     * Returns -1 before any path list has been set, which keeps "no list yet" distinct from an
     * empty list (0).
     */
    public int getCompositorSize() {
        if (mVideoPaths == null) {
            return -1;
        }
        return mVideoPaths.size();
    }

    public FilterInfoDispatcher getFilterMonitor() {
        return mFilterMonitor;
    }

    /**
     * Clears both handlers' queues so no queued ADD_VIDEO_INFOS, CONNECT_FILTER or ADD_RANGES runs
     * after teardown, then drops every reference.
     */
    public void destroy() {
        if (mFilterMonitor != null) {
            mFilterMonitor.release();
            mFilterMonitor = null;
        }

        if(mFilterHandler != null){
            mFilterHandler.removeCallbacksAndMessages(null);
            mFilterHandler = null;
        }

        if(mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        mCurrentJson = null;
        if (mFilterHandler != null) {
            mFilterHandler.removeCallbacksAndMessages(null);
        }
        mFilterHandler = null;
        mVideoPaths = null;

        mVideoExtractorCompositor = null;
        mAudioExtractorCompositor = null;
    }

    /**
     * mVideoPaths is replaced even when both compositors are null. Durations pair with paths by
     * index, so with 3 paths and 2 durations clips 0 and 1 are trimmed and clip 2 is not.
     */
    public boolean refreshMediaExtractors(ArrayList<String> paths, ArrayList<Integer> durations, boolean autoPlay) {
        if (paths == null) {
            return false;
        }
        mVideoPaths = paths;
        try {
            int count = 0;
            for (String path : paths) {
                if(mVideoExtractorCompositor != null) {
                    insertMediaExtractor(Uri.parse(path), mVideoExtractorCompositor);

                    if (durations != null && count < durations.size()) {
                        refreshTimeRangeByTransitionDuration(durations.get(count), path, mVideoExtractorCompositor);
                    }
                }

                if(mAudioExtractorCompositor != null) {
                    insertMediaExtractor(Uri.parse(path), mAudioExtractorCompositor);
                    if (durations != null && count < durations.size()) {
                        refreshTimeRangeByTransitionDuration(durations.get(count), path, mAudioExtractorCompositor);
                    }
                }
                count++;

            }
        } catch (IOException e) {
            // An IOException ends the loop for all remaining paths, yet the method still returns
            // true.
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Requires both compositors. output must contain '/', or substring(0, -1) throws. Time-range
     * keys and mVideoPaths are matched by position. Example with 3 clips: inputs are tTempA0.wav,
     * tTempA1.wav and clip 2 itself, with filter "[0:0][1:0][2:a] concat=n=3:v=0:a=1[out]".
     */
    public boolean exportAudio(String output){
        MediaExtractorCompositor videoExtractorCompositor = mVideoExtractorCompositor;
        MediaExtractorCompositor audioExtractorCompositor = mAudioExtractorCompositor;
        if(videoExtractorCompositor == null || audioExtractorCompositor == null){
            return false;
        }

        LinkedHashMap<String, TimeRange> timeRanges = videoExtractorCompositor.getTimeRanges();
        String outputWave = null;

        // Temporary WAV files are written to the same directory as output.
        String path = output.substring(0 , output.lastIndexOf('/'));
        path += "/";
        MediaCommandRunner commandRunner = new MediaCommandRunner();
        String ffmpegPmd = "ffmpeg -y -vn ";
        String filter = " -filter_complex '";
        int i = 0;
        for(String key : timeRanges.keySet()){
            // Every clip but the last is cut to its compositor duration from time 0 and written to
            // a temporary WAV.
            if(i<timeRanges.size() - 1) {
                // µs to seconds, fractions kept: 2,500,000 becomes 2.5.
                Double duration = mVideoExtractorCompositor.getDuration(key) / 1000.0 / 1000.0;
                outputWave = path + "tTempA" + i + ".wav";
                commandRunner.extractAudio(mVideoPaths.get(i), outputWave, 0.0, duration);

                ffmpegPmd += " -i " + "\"" + outputWave + "\"";
                filter += "[" + i + ":0]";
                i++;
            }
        }
        // The last clip is fed in whole from its original file, so its audio stream is selected
        // with ":a", while each WAV uses stream 0.
        ffmpegPmd += " -i " + "\"" + mVideoPaths.get(i) + "\"";
        filter += "[" + i + ":a]";
        filter += " concat=n=" + mVideoPaths.size() + ":v=0:a=1[out]' -map '[out]' " + "\"" + output + "\"";
        ffmpegPmd += filter;

        // The result comes straight from the ffmpeg run, and the temporary WAVs are left in place.
        return commandRunner.executeCmd(ffmpegPmd);
    }


}
