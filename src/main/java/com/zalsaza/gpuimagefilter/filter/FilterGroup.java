/*
 * Manages the effect filters bound to one ElbeDex context and prepares per-frame detection data
 * for them. FilterManager pushes filter changes through the FilterCallback methods. Each change is
 * accepted only after start() and only when its timestamp is newer than lastTimestamp; it then
 * creates, updates, restarts or destroys BaseFilter instances held in filterMap under
 * DEFAULT_GROUP_ID. initOfContext must run before createFilter will build anything, because it
 * creates the context, the shared output texture and the two cache frame buffers that each new
 * filter receives. Per frame, updateFrameFlags turns the active filters' data needs into detector
 * switches, while fillDetectionData and the cache and applyCached methods copy face, body, gesture
 * and segment results into the sample or replay them by timestamp.
 */
package com.zalsaza.gpuimagefilter.filter;

import android.content.Context;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elbedex.ElbeDex;
import com.elbedex.ElbeDex.OF_BodyFrameData;
import com.elbedex.ElbeDex.OF_FaceFrameData;
import com.elbedex.ElbeDex.OF_GestureFrameData;
import com.venus.Venus2;
import com.venus.Venus2.VN2_SegmentCacheData;
import com.zalsaza.api.videorecord.RecordListener;
import com.zalsaza.audio.AudioManager;
import com.zalsaza.common.ElbeDexHelper;
import com.zalsaza.facedetection.FaceDetectionManager;
import com.zalsaza.facedetection.FaceDetector;
import com.zalsaza.gpuimagefilter.utils.BodyFrameCache;
import com.zalsaza.gpuimagefilter.utils.BodyFrameData;
import com.zalsaza.gpuimagefilter.utils.BodyFrameData.BodyPointsRecord;
import com.zalsaza.gpuimagefilter.utils.CacheOperations;
import com.zalsaza.gpuimagefilter.utils.FaceFrameCache;
import com.zalsaza.gpuimagefilter.utils.FaceFrameData;
import com.zalsaza.gpuimagefilter.utils.FaceFrameData.FacePointsRecord;
import com.zalsaza.gpuimagefilter.utils.FilterFactoryInfo;
import com.zalsaza.gpuimagefilter.utils.FilterInfo;
import com.zalsaza.gpuimagefilter.utils.FilterListUpdater;
import com.zalsaza.gpuimagefilter.utils.FrameDataCallback;
import com.zalsaza.gpuimagefilter.utils.RhythmInfo;
import com.zalsaza.gpuimagefilter.utils.RhythmInfoUtils;
import com.zalsaza.gpuimagefilter.utils.SegmentCache;
import com.zalsaza.mediafilters.AbstractYYMediaFilter;
import com.zalsaza.mediafilters.IMediaFilter;
import com.zalsaza.toolbox.gles.utils.FrameBuffer;
import com.zalsaza.toolbox.gles.utils.GlTexture;
import com.zalsaza.toolbox.gles.utils.GLTrace;
import com.zalsaza.toolbox.log.Logger;
import com.zalsaza.ymrmodel.YYMediaSample;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import elbedex.FaceDetectionInfo;
import readback.PixelReader;

/**
 * Acts both as a media filter stage and as the FilterCallback that FilterManager notifies; start()
 * registers it under groupId on the given looper.
 */
public class FilterGroup extends AbstractYYMediaFilter implements FilterManager.FilterCallback {
    /**
     * Single key used by every filterMap call in this class, so all filters of the group share one
     * bucket whatever groupId is.
     */
    public static final Integer DEFAULT_GROUP_ID = 0;
    /**
     * Native ElbeDex context handle, with -1 meaning none. createFilter initializes filters only
     * when this is above 0, and destroyOfContext resets it to -1.
     */
    public int ofContext = -1;
    /**
     * Loaded by setRhythmInfo; it is null when a null file was passed or after destroy.
     */
    public RhythmInfo rhythmInfo = new RhythmInfo();
    public BodyFrameCache bodyFrameCache = new BodyFrameCache();
    /**
     * Timestamp of the last accepted callback. isFrameValid rejects any timestamp that is not
     * strictly greater, so the initial -1 lets a first callback at 0 or later through.
     */
    public long lastTimestamp = -1L;
    /**
     * Shared render target handed to each filter; outputTextureId caches its id and both are
     * replaced together in rebuildOutputBuffers.
     */
    public GlTexture outputTexture;
    public RecordListener recordListener;
    /**
     * When true, added and removed filter ids are mirrored into actionTracker.
     */
    public boolean trackingEnabled = true;
    public Looper looper;
    public boolean useForPlayer;
    public FilterListUpdater filterListUpdater = new FilterListUpdater();
    public SegmentCache segmentCache = new SegmentCache();
    public boolean faceModelLoaded;
    /**
     * Used to extract and replay segment masks; destroy releases it only when faceModelLoaded is
     * true.
     */
    public FaceDetector faceDetector;
    public PixelReader pixelReader;

    public Context appContext;
    public int outputTextureId = 0;
    /**
     * Holds the live BaseFilter instances, put and taken by FilterInfo filterId and also
     * registered by filterType.
     */
    public CacheOperations<Integer, BaseFilter> filterMap = new CacheOperations<>();
    /**
     * Built over the same filterMap, so it works against the filters this group stores.
     */
    public VideoFilterSelector actionTracker = new VideoFilterSelector(filterMap);
    public int groupId = -1;
    /**
     * Makes start() run its setup once and gates every callback through isFrameValid until it is
     * set.
     */
    public AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Set by initOfContext; until then createFilter logs an error and returns null.
     */
    public boolean initialized = false;
    public Handler handler;
    /**
     * Both start as the literal text "null", not a null reference, until setResourceNames stores
     * real names.
     */
    public AtomicReference<String> mp4Name = new AtomicReference<>("null");
    public AtomicReference<String> jsonName = new AtomicReference<>("null");

    public int unusedId = -1;
    /**
     * Two frame buffers at output size, rebuilt by rebuildOutputBuffers and given to each new
     * filter through setCacheFBO.
     */
    public FrameBuffer[] cacheFrameBuffers = new FrameBuffer[2];
    /**
     * Name of the last file passed to setRhythmInfo, compared there so the same file is not parsed
     * twice in a row.
     */
    public String rhythmName = null;

    /**
     * These flags are recomputed from the frame-data bit mask in updateFrameFlags;
     * fillDetectionData reads needBodyData, needFaceData and needGestureData to reset the sample's
     * arrays.
     */
    public boolean needHairData = false; // 是否需要头发数据
    public boolean needAudioData = false; // 是否需要音频数据
    public boolean needFaceData = false;
    public boolean needGestureData = false;
    public boolean needBodyData = false;
    public boolean extraFlag = false;
    public boolean needSegmentData = false; // 是否需要分割轮廓数据
    public boolean needEyeData = false; // 是否需要眼珠数据
    public boolean needFaceMask = false;

    /**
     * Stores the application context rather than the one passed in, and that is what later
     * detector and filter calls use. looper is where start() registers callbacks and posts its
     * first message.
     */
    public FilterGroup(Context context, int groupId, Looper looper) {
        this.appContext = context.getApplicationContext();
        this.groupId = groupId;
        this.looper = looper;
    }

    /**
     * Face points per timestamp, written by cacheFaceFrame and replayed by applyCachedFaceData.
     */
    public FaceFrameCache faceFrameCache = new FaceFrameCache();
    /**
     * First fills the sample with live detection results, then snapshots every face's points into
     * a FaceFrameData stamped with the sample time. The insert runs only when filterIndex is at
     * most the current cache size. With 3 cached frames, index 3 is accepted and index 4 stores
     * nothing. filterIndex must not be negative.
     */
    public FaceDetectionInfo cacheFaceFrame(final Context context, YYMediaSample yySample, int filterIndex) {
        // 取检测数据并把人脸点缓存到filterIndex位置
        FaceDetectionInfo faceDetectionInfo = fillDetectionData(context, yySample);
        // Created even when no face is present, so a frame with zero faces is still cached and
        // later replays as a null face array.
        FaceFrameData dl = new FaceFrameData(yySample.mTimestampMs);
        if (null != yySample.mFaceFrameDataArr && yySample.mFaceFrameDataArr.length > 0) {
            for (int i = 0; i < yySample.mFaceFrameDataArr.length; i++) {
                FacePointsRecord fpr = new FacePointsRecord();
                // Points are copied value by value into the record, so later edits to the sample's
                // float array do not alter the cache.
                for (int j = 0; j < yySample.mFaceFrameDataArr[i].facePoints.length; j++) {
                    fpr.points.add(yySample.mFaceFrameDataArr[i].facePoints[j]);
                }
                dl.faces.add(fpr);
            }
        }
        if (faceFrameCache.frames.size() >= filterIndex) {
            faceFrameCache.frames.add(filterIndex, dl);
        }
        return faceDetectionInfo;
    }

    /**
     * Finds the frame cached for the sample's timestamp and, when found, rebuilds
     * mFaceFrameDataArr from new OF_FaceFrameData objects. When nothing is found the sample is
     * left as it was, and callers can test found on the returned lookup.
     */
    public FaceFrameCache.FaceFrameLookup applyCachedFaceData(YYMediaSample yySample) {
        // 用缓存的人脸点填充样本
        FaceFrameCache.FaceFrameLookup faceRes = faceFrameCache.lookup(yySample.mTimestampMs);
        if (faceRes.found) {
            if (faceFrameCache.frames.get(faceRes.index).faces.size() > 0) {
                yySample.mFaceFrameDataArr = new OF_FaceFrameData[faceFrameCache.frames.get(faceRes.index).faces.size()];
                for (int i = 0; i < yySample.mFaceFrameDataArr.length; i++) {
                    FacePointsRecord fpr = faceFrameCache.frames.get(faceRes.index).faces.get(i);
                    // A null record or a null point list leaves that array slot null, so consumers
                    // must accept null entries.
                    if (null != fpr) {
                        if (null != fpr.points) {
                            yySample.mFaceFrameDataArr[i] = new OF_FaceFrameData();
                            yySample.mFaceFrameDataArr[i].facePoints = new float[fpr.points.size()];
                            for (int j = 0; j < yySample.mFaceFrameDataArr[i].facePoints.length; j++) {
                                yySample.mFaceFrameDataArr[i].facePoints[j] = fpr.points.get(j);
                                // Even indices are adjusted with isWidth true and odd ones with
                                // false, so index 4 is treated as a width coordinate and index 5
                                // as a height coordinate.
                                if (j % 2 == 0) {
                                    yySample.mFaceFrameDataArr[i].facePoints[j] = adjustCoordinate(yySample.mFaceFrameDataArr[i].facePoints[j], true);
                                } else {
                                    yySample.mFaceFrameDataArr[i].facePoints[j] = adjustCoordinate(yySample.mFaceFrameDataArr[i].facePoints[j], false);
                                }
                            }
                        }
                    }
                }
            } else {
                yySample.mFaceFrameDataArr = null;
            }
        }
        return faceRes;
    }

    /**
     * Copies the latest detection result into the sample. Each requested kind (body, face,
     * gesture) is first reset to an empty array, so a frame without results carries no stale data.
     * An array is replaced only when the detector's count for that kind is positive, and even
     * unrequested kinds are filled when the detector reports them.
     */
    public FaceDetectionInfo fillDetectionData(final Context context, YYMediaSample yySample) {
        FaceDetectionInfo faceDetectionInfo = FaceDetectionManager.getInstance(context).fetchDetectionInfo(true);
        if (needBodyData) {
            yySample.mBodyFrameDataArr = new OF_BodyFrameData[0];
        }

        if (needFaceData) {
            yySample.mFaceFrameDataArr = new OF_FaceFrameData[0];
        }

        if (needGestureData) {
            yySample.mGestureFrameDataArr = new OF_GestureFrameData[0];
        }
        // The result may be null or lack frameData; then only the empty resets above take effect.
        if (null != faceDetectionInfo && null != faceDetectionInfo.frameData) {
            if (faceDetectionInfo.bodyCount > 0) {
                yySample.mBodyFrameDataArr = faceDetectionInfo.frameData.bodyFrameDataArr;
            }

            if (faceDetectionInfo.faceCount > 0) {
                // The detector's face arrays are adjusted in place, so the returned
                // FaceDetectionInfo carries the same adjusted points as the sample.
                yySample.mFaceFrameDataArr = faceDetectionInfo.frameData.faceFrameDataArr;
                for (int i = 0; i < yySample.mFaceFrameDataArr.length; i++) {
                    for (int j = 0; j < yySample.mFaceFrameDataArr[i].facePoints.length; j++) {
                        if (j % 2 == 0) {
                            yySample.mFaceFrameDataArr[i].facePoints[j] = adjustCoordinate(yySample.mFaceFrameDataArr[i].facePoints[j], true);
                        } else {
                            yySample.mFaceFrameDataArr[i].facePoints[j] = adjustCoordinate(yySample.mFaceFrameDataArr[i].facePoints[j], false);
                        }
                    }
                }
            }


            if (faceDetectionInfo.gestureCount > 0) {
                yySample.mGestureFrameDataArr = faceDetectionInfo.frameData.gestureFrameDataArr;
            }
        }

        return faceDetectionInfo;
    }

    public float adjustCoordinate(float src, boolean isWidth) {
        return src + 0.0F;
    }

    /**
     * Uploads the detector's hair mask as a single-channel luminance texture into the caller's
     * GlTexture and points the sample's hairTexture at it. With no hair image the sample is left
     * unchanged. A current GL context and a non-null mSegmentFrameData are required.
     */
    public void fillHairTexture(YYMediaSample yySample, GlTexture bodyColorTexture) {
        Venus2.VN2_Image hairImage = FaceDetectionManager.getInstance(appContext).getHairImage();
        if (hairImage == null) {
            return;
        }
        bodyColorTexture.upload(ByteBuffer.wrap(hairImage.data), hairImage.width, hairImage.height, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE);
        yySample.mSegmentFrameData.hairTexture.textureID = bodyColorTexture.getTextureId();
        yySample.mSegmentFrameData.hairTexture.target = GLES20.GL_TEXTURE_2D;
        yySample.mSegmentFrameData.hairTexture.width = hairImage.width;
        yySample.mSegmentFrameData.hairTexture.height = hairImage.height;
    }

    /**
     * Same steps as fillHairTexture, but for the body mask and the sample's bodyTexture.
     */
    public void fillBodyTexture(YYMediaSample yySample, GlTexture bodyColorTexture) {
        Venus2.VN2_Image bodyImage = FaceDetectionManager.getInstance(appContext).getBodyImage();
        if (bodyImage == null) {
            return;
        }
        bodyColorTexture.upload(ByteBuffer.wrap(bodyImage.data), bodyImage.width, bodyImage.height, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE);
        yySample.mSegmentFrameData.bodyTexture.textureID = bodyColorTexture.getTextureId();
        yySample.mSegmentFrameData.bodyTexture.target = GLES20.GL_TEXTURE_2D;
        yySample.mSegmentFrameData.bodyTexture.width = bodyImage.width;
        yySample.mSegmentFrameData.bodyTexture.height = bodyImage.height;
    }

    /**
     * The result combines the ElbeDex frame-data flags of only the filters that have a
     * positive handle and whose FilterInfo id is in the sample's apply list. It returns 0 when no
     * filter matches, before any native call.
     */
    public int queryRequiredFrameFlags(YYMediaSample yySample) {
        CacheOperations.CacheResult<Integer, BaseFilter> cacheResult = filterMap.getGroup(DEFAULT_GROUP_ID);
        ArrayList<BaseFilter> filters = cacheResult.filters;
        if (filters != null && filters.size() > 0) {
            // 找到所有的处理道具
            int count = 0;
            // Two passes over the same list: the first sizes the handle array exactly, the second
            // fills it. Both must use the identical condition, or the array would be partly empty
            // or overrun.
            for (BaseFilter filter : filters) {
                if (filter.mFilterId > 0 && yySample.mApplyFilterIDs.contains(filter.mFilterInfo.filterId)) {
                    ++count;
                }
            }

            if (count == 0) {
                return 0;
            }

            int[] handles = new int[count];
            int i = 0;
            for (BaseFilter filter : filters) {
                if (filter.mFilterId > 0 && yySample.mApplyFilterIDs.contains(filter.mFilterInfo.filterId)) {
                    handles[i] = filter.mFilterId;
                    ++i;
                }
            }
            return ElbeDex.getRequiredFrameData(ofContext, handles);
        }

        return 0;
    }

    /**
     * The reader is created once, at the first sample's size, and reused; later calls still pass
     * each sample's own width and height to readRgba.
     */
    public byte[] readPixels(YYMediaSample yySample) {
        if (null == pixelReader) {
            pixelReader = new PixelReader(yySample.mWidth, yySample.mHeight, false);
        }
        return pixelReader.readRgba(yySample.mTextureId, yySample.mWidth, yySample.mHeight);
    }

    /**
     * Must run before any filter is created, because it sets initialized and builds the output
     * texture and frame buffers that createFilter hands to every filter. mOutputWidth and
     * mOutputHeight must already be set, since rebuildOutputBuffers allocates at those sizes.
     */
    public void initOfContext(String videoSizeAndRatio) {
        ofContext = ElbeDexHelper.createContext(videoSizeAndRatio);
        ElbeDex.setConfigBool(ofContext, 3, false);
        bodyFrameCache.frames = FilterManager.getInstance().getFilterTypes();
        faceFrameCache.frames = FilterManager.getInstance().getFilterInfos();
        segmentCache.segments = FilterManager.getInstance().getFilterCategories();
        rebuildOutputBuffers();
        initialized = true;
        Logger.info(IMediaFilter.TAG, "init mOFContext = " + ofContext);
    }

    /**
     * Releases the previous texture and frame buffers before allocating new ones at the current
     * output size, so it can run again after a size change without leaking the old GL objects.
     */
    public void rebuildOutputBuffers() {
        if (null != outputTexture) {
            outputTexture.release();
        }
        outputTexture = new GlTexture(mOutputWidth, mOutputHeight);
        outputTextureId = outputTexture.getTextureId();
        for (int i = 0; i < 2; i++) {
            if (cacheFrameBuffers[i] != null) {
                cacheFrameBuffers[i].release();
            }
            cacheFrameBuffers[i] = new FrameBuffer(mOutputWidth, mOutputHeight);
        }
    }

    /**
     * Gives the current filter list to filterListUpdater; it is called after filters are added or
     * removed through the callbacks below.
     */
    public void notifyFilterChanged() {
        CacheOperations.CacheResult<Integer, BaseFilter> cacheResult = filterMap.getGroup(DEFAULT_GROUP_ID);
        filterListUpdater.update(cacheResult.filters);

    }

    /**
     * Requires rebuildOutputBuffers to have run first; otherwise outputTexture is null.
     */
    public void bindOutputTexture() {
        outputTexture.bindTexture(outputTextureId);
    }

    /**
     * Looks up a cached mask for the sample's timestamp at filterIndex and, when found and
     * non-null, lets faceDetector write it into the sample. faceDetector must therefore be set
     * whenever a match can exist.
     */
    public SegmentCache.SegmentLookup applySegmentCache(YYMediaSample yySample, int filterIndex) {
        SegmentCache.SegmentLookup segmentLookup = segmentCache.lookup(yySample.mTimestampMs, filterIndex);
        if (segmentLookup.found) {
            SegmentCache.FilterCategoryInfo info = segmentCache.segments.get(segmentLookup.index);
            if (info != null) {
                faceDetector.applySegmentData(yySample, info.data, info.width, info.height);
            }
        }
        return segmentLookup;
    }

    /**
     * Extracts a segment mask from the raw frame bytes through faceDetector and stores its size
     * and bytes at filterIndex. Nothing is cached when faceDetector is null, when filterIndex is
     * negative, when the mask is empty, or when filterIndex exceeds the list size.
     */
    public void cacheSegmentData(YYMediaSample yySample, byte[] data, int filterIndex) {
        VN2_SegmentCacheData cacheData = new VN2_SegmentCacheData();
        cacheData.timestamp = yySample.mTimestampMs;
        if (faceDetector != null) {
            Venus2.VN2_Image segment = new Venus2.VN2_Image();
            faceDetector.extractSegment(yySample, data, segment, yySample.mWidth, yySample.mHeight);
            if (filterIndex >= 0) {
                SegmentCache.FilterCategoryInfo info = new SegmentCache.FilterCategoryInfo();
                info.timestamp = yySample.mTimestampMs;
                info.width = segment.width;
                info.height = segment.height;
                info.data = segment.data;
                if (info.data.length > 0 && segmentCache.segments.size() >= filterIndex) {
                    segmentCache.segments.add(filterIndex, info);
                }
            }
        }
    }

    public void setRecordListener(RecordListener recordListener) {
        this.recordListener = recordListener;
    }

    /**
     * Both names must be non-null, because new String throws on null. The log prints the
     * AtomicReference objects, whose text form is their current value.
     */
    public void setResourceNames(String mp4Name, String jsonName) {
        this.mp4Name.set(new String(mp4Name));
        this.jsonName.set(new String(jsonName));
        Logger.info(IMediaFilter.TAG, "mMp4Name=" + this.mp4Name + " mJsonName=" + this.jsonName);
    }

    /**
     * Passing null drops the rhythm data. A file equal to the last one keeps the loaded info, and
     * any other file is parsed again. For example, the same file twice parses once, but null
     * followed by that file reloads it, because rhythmName was set to null in between.
     */
    public void setRhythmInfo(String rhythmFile, int rhythmId) {
        if (rhythmFile == null) {
            rhythmInfo = null;
        } else {
            if (!rhythmFile.equals(rhythmName)) {
                rhythmInfo = RhythmInfoUtils.getRhythmInfo(rhythmFile);
            }
        }
        rhythmName = rhythmFile;
    }

    /**
     * getAndSet makes repeated calls return at once. Registration comes before the snapshot, and
     * the handler's message pulls the current filter list for groupId from FilterManager, replays
     * it through replaceFilters on the looper thread, and records its timestamp. This snapshot
     * path does not pass through isFrameValid.
     */
    public void start() {
        if (started.getAndSet(true)) {
            return;
        }
        FilterManager.getInstance().registerListener(this, looper, groupId);
        handler = new Handler(looper, null) {
            @Override
            public void handleMessage(Message msg) {
                CacheOperations.CacheResult cacheResult = FilterManager.getInstance().getParameterPair(groupId);
                replaceFilters(cacheResult.filters);
                lastTimestamp = cacheResult.timestamp;
            }
        };
        // handleMessage never reads the message's what value, so any message triggers the
        // snapshot.
        handler.sendEmptyMessage(100);
    }

    @Override
    public void onParamsAdded(ArrayList<FilterInfo> filters, long timestamp) {
        if (!isFrameValid(timestamp)) {
            return;
        }
        replaceFilters(filters);
        lastTimestamp = timestamp;
    }

    @Override
    public void onParamAdded(FilterInfo filterInfo, long timestamp) {
        if (!isFrameValid(timestamp)) {
            return;
        }
        lastTimestamp = timestamp;
        BaseFilter filter = createFilter(filterInfo);
        if (filter != null) {
            filterMap.put(filterInfo.filterId, filterInfo.filterType, filter, DEFAULT_GROUP_ID);
            logFilterAdded(filter);
            if (trackingEnabled) {
                actionTracker.addFilter(filterInfo.filterId);
            }
        }
        notifyFilterChanged();
    }

    @Override
    public void onFrameEvent(Integer id, long timestamp) {
        if (!isFrameValid(timestamp)) {
            return;
        }
        lastTimestamp = timestamp;
        CacheOperations.CacheResult<Integer, BaseFilter> cacheResult = filterMap.take(id, DEFAULT_GROUP_ID);
        if (cacheResult.filter == null) {
            return;
        }
        if (trackingEnabled) {
            actionTracker.removeFilter(id);
        }
        filterMap.unregister(id, cacheResult.filter.getFilterInfo().filterType, DEFAULT_GROUP_ID);
        onFilterDestroyed(cacheResult.filter);
        cacheResult.filter.clearAction();
        cacheResult.filter.destroy();
        notifyFilterChanged();
    }

    public void onFilterDestroyed(BaseFilter filter) {

    }

    @Override
    public void onComplete(long timestamp) {
        if (!isFrameValid(timestamp)) {
            return;
        }
        lastTimestamp = timestamp;
        CacheOperations.CacheResult<Integer, BaseFilter> cacheResult = filterMap.getGroup(DEFAULT_GROUP_ID);
        ArrayList<BaseFilter> filters = cacheResult.filters;
        if (filters != null) {
            ListIterator<BaseFilter> iterator = filters.listIterator();
            while (iterator.hasNext()) {
                iterator.next().restoreAction();
            }
        }
    }

    /**
     * Pending handler messages are dropped first, so the start snapshot cannot rebuild filters
     * during teardown. Then each filter is destroyed, the map bucket cleared, and the GL objects
     * released. bodyFrameCache and rhythmInfo become null, and segmentCache does only when a face
     * model was loaded, so methods that use them must not run afterwards. The ElbeDex context
     * stays until destroyOfContext.
     */
    public void destroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        CacheOperations.CacheResult<Integer, BaseFilter> cacheResult = filterMap.getGroup(DEFAULT_GROUP_ID);
        GLTrace.log("destroy start");
        if (cacheResult.filters != null) {
            for (int i = 0; i < cacheResult.filters.size(); i++) {
                cacheResult.filters.get(i).destroy();
            }
        }
        filterMap.clear(DEFAULT_GROUP_ID);
        if (null != outputTexture) {
            outputTexture.release();
            outputTexture = null;
        }
        for (int i = 0; i < 2; i++) {
            if (cacheFrameBuffers[i] != null) {
                cacheFrameBuffers[i].release();
                cacheFrameBuffers[i] = null;
            }
        }

        if (bodyFrameCache != null) {
            bodyFrameCache.frames = null;
            bodyFrameCache = null;
        }

        if (rhythmInfo != null) {
            rhythmInfo.rhythmInfoBeatList = null;
            rhythmInfo.rhythmInfoPcmList = null;
            rhythmInfo = null;
        }

        if (faceModelLoaded && faceDetector != null) {
            faceDetector.release();
            segmentCache.segments = null;
            segmentCache = null;
            faceModelLoaded = false;
            faceDetector = null;
        }
        recordListener = null;
        GLTrace.log("destroy end");
    }

    @Override
    public void onReset() {
        Logger.info(IMediaFilter.TAG, "of clearCachedResource:" + ofContext);
        ElbeDex.clearCachedResource(ofContext);
    }

    @Override
    public void onParamsRemoved(ArrayList<Integer> filterIds, long timestamp) {
        if (!isFrameValid(timestamp)) {
            return;
        }
        lastTimestamp = timestamp;
        if (filterIds == null || filterIds.isEmpty()) {
            return;
        }
        ListIterator<Integer> iterator = filterIds.listIterator();
        while (iterator.hasNext()) {
            Integer id = iterator.next();
            if (trackingEnabled) {
                actionTracker.removeFilter(id);
            }
            CacheOperations.CacheResult<Integer, BaseFilter> cacheResult = filterMap.take(id, DEFAULT_GROUP_ID);
            if (cacheResult.filter == null) {
                continue;
            }
            filterMap.unregister(id, cacheResult.filter.getFilterInfo().filterType, DEFAULT_GROUP_ID);
            cacheResult.filter.destroy();
            onFilterDestroyed(cacheResult.filter);
        }
        notifyFilterChanged();
    }

    @Override
    public void onClear(long timestamp) {
        if (!isFrameValid(timestamp)) {
            return;
        }
        lastTimestamp = timestamp;
        CacheOperations.CacheResult<Integer, BaseFilter> cacheResult = filterMap.getGroup(DEFAULT_GROUP_ID);
        ArrayList<BaseFilter> filters = cacheResult.filters;
        if (filters != null) {
            ListIterator<BaseFilter> iterator = filters.listIterator();
            while (iterator.hasNext()) {
                iterator.next().clearAction();
            }
        }
    }

    @Override
    public void onParamsUpdated(ArrayList<FilterInfo> filterInfos, long timestamp) {
        if (!isFrameValid(timestamp)) {
            return;
        }
        lastTimestamp = timestamp;
    }

    @Override
    public void onParamChanged(FilterInfo filterInfo, long timestamp, boolean isPartial) {
        if (!isFrameValid(timestamp)) {
            return;
        }
        lastTimestamp = timestamp;
        BaseFilter filter = filterMap.peek(filterInfo.filterId, DEFAULT_GROUP_ID);
        if (filter != null) {
            filter.clearAction();
            if (isPartial) {
                FilterInfo sourceInfo = filter.getFilterInfo();
                sourceInfo.merge(filterInfo);
                filter.setFilterInfo(sourceInfo);
            } else {
                filter.setFilterInfo(filterInfo);
            }
        }
        onFilterCleared(filter);
    }

    public void onFilterCleared(BaseFilter target) {

    }

    @Override
    public void onParamConfigured(final FilterInfo filterInfo, long timestamp, final FrameDataCallback callback) {
        int needBuffers = 0;
        if (!isFrameValid(timestamp)) {
            if (callback != null) {
                callback.onResult(needBuffers);
            }
            return;
        }
        lastTimestamp = timestamp;
        BaseFilter filter = filterMap.peek(filterInfo.filterId, DEFAULT_GROUP_ID);
        if (filter != null) {
            int[] handles = new int[1];
            handles[0] = filter.mFilterId;
            // A handle of -1 is not passed to ElbeDex. The callback then reports 0.
            if (handles[0] != -1) {
                needBuffers = ElbeDex.getRequiredFrameData(ofContext, handles);
            }
        }
        if (callback != null) {
            callback.onResult(needBuffers);
        }
    }

    @Override
    public void onGroupChanged(Integer targetId, long timestamp) {
        if (!isFrameValid(timestamp)) {
            return;
        }
        lastTimestamp = timestamp;
        BaseFilter filter = filterMap.peek(targetId, DEFAULT_GROUP_ID);
        if (filter != null) {
            filter.restart();
        }
    }


    /**
     * Forwards pause to every filter of the group; resume below mirrors it with resume.
     */
    public void pause() {
        CacheOperations.CacheResult<Integer, BaseFilter> cacheResult = filterMap.getGroup(DEFAULT_GROUP_ID);
        ArrayList<BaseFilter> filters = cacheResult.filters;
        if (filters != null && filters.size() > 0) {
            for (BaseFilter filter : filters) {
                filter.pause();
            }
        }
    }

    public void logFilterAdded(BaseFilter filter) {
        Logger.debug(this, "FilterGroup.onFilterAdd: filterType:" + filter.getFilterInfo().filterType);
    }

    public void resume() {
        CacheOperations.CacheResult<Integer, BaseFilter> cacheResult = filterMap.getGroup(DEFAULT_GROUP_ID);
        ArrayList<BaseFilter> filters = cacheResult.filters;
        if (filters != null && filters.size() > 0) {
            for (BaseFilter filter : filters) {
                filter.resume();
            }
        }
    }

    public void setUseForPlayer(boolean useForPlayer) {
        this.useForPlayer = useForPlayer;
    }

    public FaceDetectionInfo cacheBodyFrame(final Context context, YYMediaSample yySample, int filterIndex) {
        FaceDetectionInfo faceDetectionInfo = fillDetectionData(context, yySample);
        BodyFrameData dl = new BodyFrameData(yySample.mTimestampMs);
        if (null != yySample.mBodyFrameDataArr && yySample.mBodyFrameDataArr.length > 0) {
            for (int i = 0; i < yySample.mBodyFrameDataArr.length; i++) {
                BodyPointsRecord bpr = new BodyPointsRecord();
                for (int j = 0; j < yySample.mBodyFrameDataArr[i].bodyPointsScore.length; j++) {
                    bpr.scores.add(yySample.mBodyFrameDataArr[i].bodyPointsScore[j]);
                }
                for (int j = 0; j < yySample.mBodyFrameDataArr[i].bodyPoints.length; j++) {
                    bpr.points.add(yySample.mBodyFrameDataArr[i].bodyPoints[j]);
                }
                dl.records.add(bpr);
            }
        }

        if (bodyFrameCache.frames.size() >= filterIndex) {
            bodyFrameCache.frames.add(filterIndex, dl);
        }
        return faceDetectionInfo;
    }

    public BodyFrameCache.BodyFrameLookup applyCachedBodyData(YYMediaSample yySample) {
        // 用缓存的肢体点和分数填充样本
        BodyFrameCache.BodyFrameLookup bodyRes = bodyFrameCache.lookup(yySample.mTimestampMs);
        if (bodyRes.found) {
            if (bodyFrameCache.frames.get(bodyRes.index).records.size() > 0) {
                yySample.mBodyFrameDataArr = new OF_BodyFrameData[bodyFrameCache.frames.get(bodyRes.index).records.size()];
                for (int i = 0; i < yySample.mBodyFrameDataArr.length; i++) {
                    BodyPointsRecord bpr = bodyFrameCache.frames.get(bodyRes.index).records.get(i);
                    if (null != bpr) {
                        if (null != bpr.points && null != bpr.scores) {
                            yySample.mBodyFrameDataArr[i] = new OF_BodyFrameData();
                            yySample.mBodyFrameDataArr[i].bodyPoints = new float[bpr.points.size()];
                            for (int j = 0; j < yySample.mBodyFrameDataArr[i].bodyPoints.length; j++) {
                                yySample.mBodyFrameDataArr[i].bodyPoints[j] = bpr.points.get(j);
                                if (j % 2 == 0) {
                                    yySample.mBodyFrameDataArr[i].bodyPoints[j] = adjustCoordinate(yySample.mBodyFrameDataArr[i].bodyPoints[j], true);
                                } else {
                                    yySample.mBodyFrameDataArr[i].bodyPoints[j] = adjustCoordinate(yySample.mBodyFrameDataArr[i].bodyPoints[j], false);
                                }
                            }
                            yySample.mBodyFrameDataArr[i].bodyPointsScore = new float[bpr.scores.size()];
                            for (int k = 0; k < yySample.mBodyFrameDataArr[i].bodyPointsScore.length; k++) {
                                yySample.mBodyFrameDataArr[i].bodyPointsScore[k] = bpr.scores.get(k);
                            }
                        }
                    }
                }
            } else {
                yySample.mBodyFrameDataArr = null;
            }
        }
        return bodyRes;
    }


    /**
     * Callbacks are accepted only after start() and in strictly rising timestamp order. With
     * lastTimestamp 500, a callback at 499 or 500 is dropped and one at 501 is applied. Each
     * callback records the new timestamp itself after passing.
     */
    public boolean isFrameValid(long timestamp) {
        return started.get() && (timestamp > lastTimestamp);
    }

    /**
     * Called per frame to turn the group's current data needs into detector switches.
     * mIsRecordMode picks the record-mode FaceDetectionManager instance instead of the default
     * one. Each detector switch is written only when its state differs from the wanted one.
     */
    public void updateFrameFlags(YYMediaSample yySample, boolean mIsRecordMode) {

        // 查询当前所需的桢数据标记
        int frameFlags = queryRequiredFrameFlags(yySample);

        // 自动将filter的桢标志添加到检测流程中
        CacheOperations.CacheResult<Integer, BaseFilter> cacheResult = filterMap.getGroup(DEFAULT_GROUP_ID);
        ArrayList<BaseFilter> filters = cacheResult.filters;
        if (filters != null && filters.size() > 0) {
            for (BaseFilter filter : filters) {
                if (filter instanceof QuaneFenFilter) {
                    // QuaneFenFilter instances add their own request mask on top of the native
                    // flags, so their needs are detected even though they are not counted by
                    // queryRequiredFrameFlags.
                    frameFlags |= filter.getFrameDataRequestMark();
                }
            }
        }

        // 按帧数据标记逐项开关检测能力
        needHairData = (frameFlags & 0x80) > 0;
        // Audio is switched on AudioManager on every call, unlike the detector switches below,
        // which compare first.
        needAudioData = (frameFlags & 0x400) > 0;
        AudioManager.getInstance().setEnabled(needAudioData);
        // Bit 1 asks for face data; the same flag also makes fillDetectionData reset the sample's
        // face array.
        needFaceData = (frameFlags & 1) > 0;
        if (mIsRecordMode) {
            if (FaceDetectionManager.getInstanceForRecord(appContext).isFaceEnabled() != needFaceData) {
                FaceDetectionManager.getInstanceForRecord(appContext).setFaceEnabled(needFaceData);
            }
        } else {
            if (FaceDetectionManager.getInstance(appContext).isFaceEnabled() != needFaceData) {
                FaceDetectionManager.getInstance(appContext).setFaceEnabled(needFaceData);
            }
        }

        // Bit 8 asks for gesture data and also controls the gesture array reset in
        // fillDetectionData.
        needGestureData = (frameFlags & 8) > 0;
        if (mIsRecordMode) {
            if (FaceDetectionManager.getInstanceForRecord(appContext).isGestureEnabled() != needGestureData) {
                FaceDetectionManager.getInstanceForRecord(appContext).setGestureEnabled(needGestureData);
            }
        } else {
            if (FaceDetectionManager.getInstance(appContext).isGestureEnabled() != needGestureData) {
                FaceDetectionManager.getInstance(appContext).setGestureEnabled(needGestureData);
            }
        }

        // The previous segment state is kept so that the ElbeDex config is written only when
        // needSegmentData changes, and only in record mode.
        boolean oldSegmentDatat = needSegmentData;
        needSegmentData = (frameFlags & 0x20) > 0;
        if (mIsRecordMode) {
            if (oldSegmentDatat != needSegmentData) {
                if (needSegmentData) {
                    ElbeDex.setConfigInt(ofContext, 9, 2);
                } else {
                    ElbeDex.setConfigInt(ofContext, 9, 0);
                }
            }
           if (FaceDetectionManager.getInstanceForRecord(appContext).isSegmentEnabled() != needSegmentData) {

                FaceDetectionManager.getInstanceForRecord(appContext).setSegmentEnabled(needSegmentData);
            }
        } else {
            if (FaceDetectionManager.getInstance(appContext).isSegmentEnabled() != needSegmentData) {
                FaceDetectionManager.getInstance(appContext).setSegmentEnabled(needSegmentData);
            }
        }

        // Bit 0x1000 drives eye detection, written only on change like the switches above.
        needEyeData = (frameFlags & 0x1000) > 0;
        if (mIsRecordMode) {
            if (FaceDetectionManager.getInstanceForRecord(appContext).isEyeEnabled() != needEyeData) {
                FaceDetectionManager.getInstanceForRecord(appContext).setEyeEnabled(needEyeData);
            }
        } else {
            if (FaceDetectionManager.getInstance(appContext).isEyeEnabled() != needEyeData) {
                FaceDetectionManager.getInstance(appContext).setEyeEnabled(needEyeData);
            }
        }

        // needFaceMask, like needHairData, is only recorded here; this method sets no detector
        // switch for either.
        needFaceMask = (frameFlags & 0x100) > 0;

    }

    /**
     * Builds a filter by reflection from the class FilterManager registers for the info's type,
     * which needs an accessible no-argument constructor. It returns null when the group is not
     * initialized, the info is null, the type is unknown or instantiation fails. When ofContext is
     * not positive, the bare instance is returned without init or its info.
     */
    public BaseFilter createFilter(FilterInfo deal) {
        if (!initialized) {
            Logger.error(IMediaFilter.TAG, "createFilter failed, filterGroup not init");
            return null;
        }
        if (deal == null) {
            return null;
        }
        FilterFactoryInfo factoryInfo = FilterManager.getInstance().getFilterClass(deal.filterType);
        if (factoryInfo == null) {
            return null;
        }
        BaseFilter filter = null;
        try {
            filter = (BaseFilter) factoryInfo.filterClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
            Logger.error(this, "[exception] occur: " + e.toString());
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Logger.error(this, "[exception] occur: " + e.toString());
            return null;
        }
        if (filter != null && ofContext > 0) {
            filter.init(appContext, mOutputWidth, mOutputHeight, false, ofContext);
            // Every filter receives the group's one output texture and the same pair of cache
            // frame buffers.
            filter.setOutputTextures(outputTexture);
            filter.setCacheFBO(cacheFrameBuffers);
            filter.setUseForPlayer(useForPlayer);
            filter.setFilterInfo(deal);
        }
        return filter;
    }

    /**
     * Repeated calls are harmless: once ofContext is -1, later calls only log.
     */
    public void destroyOfContext() {
        Logger.info(IMediaFilter.TAG, "destroyOFContext mOFContext = " + ofContext);
        if (ofContext != -1) {
            ElbeDexHelper.destroyContext(ofContext);
            ofContext = -1;
        }
    }

    /**
     * Adds a filter for each entry without removing any current one, building it from
     * deal.duplicate() rather than the incoming object. A null or empty list returns without
     * notifying listeners.
     */
    public void replaceFilters(ArrayList<FilterInfo> filters) {
        if (filters == null || filters.isEmpty()) {
            return;
        }
        ListIterator<FilterInfo> iterator = filters.listIterator();
        while (iterator.hasNext()) {
            FilterInfo deal = iterator.next();
            BaseFilter filterDuplicable = createFilter(deal.duplicate());
            if (filterDuplicable != null) {
                // The filter is stored under the original entry's id and type.
                filterMap.put(deal.filterId, deal.filterType, filterDuplicable, DEFAULT_GROUP_ID);
                logFilterAdded(filterDuplicable);
                if (trackingEnabled) {
                    actionTracker.addFilter(deal.filterId);
                }
            }
        }
        notifyFilterChanged();
    }

}
