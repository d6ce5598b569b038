/*
 * Keeps a process-wide registry that maps filter type numbers to filter and parameter classes,
 * tracks filter groups and per-group parameter state held in a ParamCache, and forwards cache
 * changes to listeners registered per group. Mutating calls such as createParameter,
 * updateParameter, addParameter and parseParameters first change paramCache, then take the message
 * id it returns and post a Handler message to each listener of that group. Each listener's
 * Handler, built in registerListener on the caller's Looper or the main one, turns the message's
 * what code back into a FilterCallback method. The 64-bit message id is split over the message's
 * arg1 and arg2 and joined again on delivery. Group ids tie the maps together: callbackMap and
 * filterMap are both keyed by group.
 */
package com.zalsaza.gpuimagefilter.filter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalsaza.api.config.SdkConfig;
import com.zalsaza.common.SdkCommon;
import com.zalsaza.gpuimagefilter.param.QuaneFenFilterParameter;
import com.zalsaza.gpuimagefilter.param.ARGiftFilterParameter;
import com.zalsaza.gpuimagefilter.param.BaseFilterParameter;
import com.zalsaza.gpuimagefilter.param.BeautyFaceFilterParameter;
import com.zalsaza.gpuimagefilter.param.BlurFilterParameter;
import com.zalsaza.gpuimagefilter.param.ColorTableFilterParameter;
import com.zalsaza.gpuimagefilter.param.DecodedVideoFilterParameter;
import com.zalsaza.gpuimagefilter.param.DoubleColorTableFilterParameter;
import com.zalsaza.gpuimagefilter.param.EffectFilterParameter;
import com.zalsaza.gpuimagefilter.param.ExternalTextureFilterParameter;
import com.zalsaza.gpuimagefilter.param.FadeBlendFilterParameter;
import com.zalsaza.gpuimagefilter.param.GLTransitionsFilterParameter;
import com.zalsaza.gpuimagefilter.param.LookupTableFilterParameter;
import com.zalsaza.gpuimagefilter.param.MaskVideoFilterParameter;
import com.zalsaza.gpuimagefilter.param.MergedVideoFilterParameter;
import com.zalsaza.gpuimagefilter.param.OFBasketBallGameParameter;
import com.zalsaza.gpuimagefilter.param.OFEditStickerEffectFilterParameter;
import com.zalsaza.gpuimagefilter.param.OFGameParameter;
import com.zalsaza.gpuimagefilter.param.PuzzleFilterParameter;
import com.zalsaza.gpuimagefilter.param.RepeatSegmentFilterParameter;
import com.zalsaza.gpuimagefilter.param.StretchFilterParameter;
import com.zalsaza.gpuimagefilter.param.ThinFaceFilterParameter;
import com.zalsaza.gpuimagefilter.param.ThinFaceLiftFilterParameter;
import com.zalsaza.gpuimagefilter.param.ThinFaceOptFilterParameter;
import com.zalsaza.gpuimagefilter.param.TimeRangeEffectFilterParameter;
import com.zalsaza.gpuimagefilter.param.VideoResizeFilterParameter;
import com.zalsaza.gpuimagefilter.utils.BodyFrameData;
import com.zalsaza.gpuimagefilter.utils.CacheStore.CacheResult;
import com.zalsaza.gpuimagefilter.utils.FrameDataCallback;
import com.zalsaza.gpuimagefilter.utils.FaceFrameData;
import com.zalsaza.gpuimagefilter.utils.FilterCategories.FilterCategoryInfo;
import com.zalsaza.gpuimagefilter.utils.FilterFactoryInfo;
import com.zalsaza.gpuimagefilter.utils.FilterGroup;
import com.zalsaza.gpuimagefilter.utils.FilterInfo;
import com.zalsaza.gpuimagefilter.utils.FilterInfoListener;
import com.zalsaza.gpuimagefilter.utils.FilterListUpdater;
import com.zalsaza.gpuimagefilter.utils.IdGenerator;
import com.zalsaza.gpuimagefilter.utils.MessageUtils;
import com.zalsaza.gpuimagefilter.utils.ParamCache;
import com.zalsaza.gpuimagefilter.utils.ParamParser;
import com.zalsaza.mediafilters.RepeatSegmentFilter;
import com.zalsaza.mediafilters.VideoResizeFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The constructor is public, so instances with their own maps can exist besides the one returned
 * by getInstance.
 */
public class FilterManager {
    /**
     * Declared volatile so that the double-checked read in getInstance sees a fully constructed
     * instance once another thread has published it.
     */
    public static volatile FilterManager sInstance = null;
    /**
     * Maps group id to FilterGroup; stays null until the first setFilterGroup call, which is why
     * every reader here checks it for null first.
     */
    public HashMap<Integer, FilterGroup> filterMap;
    /**
     * Maps group id to the listeners of that group; a group's list is removed when its last
     * listener unregisters, so a missing key means notifications for that group are dropped.
     */
    public ConcurrentHashMap<Integer, CopyOnWriteArrayList<CallbackHolder>> callbackMap = new ConcurrentHashMap<>();
    /**
     * Holds parameter state per group and hands out the message ids that this class attaches to
     * its notifications.
     */
    public ParamCache<Integer, FilterInfo> paramCache = new ParamCache<>();
    /**
     * Maps filter type number to the filter class and parameter class registered for it; filled by
     * the constructor through registerFilter.
     */
    public ConcurrentHashMap<Integer, FilterFactoryInfo> filterClassMap = new ConcurrentHashMap<>();

    /**
     * Methods run on the Looper given to registerListener after the notification has been posted,
     * never inside the notify call itself. Each messageID is the id the notify call received,
     * rebuilt from the message's two int args.
     */
    public interface FilterCallback {
        public void onFrameEvent(Integer event, long messageID);
        public void onParamAdded(FilterInfo param, long messageID);
        public void onParamChanged(FilterInfo param, long messageID, boolean enable);
        public void onParamsRemoved(ArrayList<Integer> ids, long messageID);
        public void onParamsAdded(ArrayList<FilterInfo> infos, long messageID);
        public void onParamsUpdated(ArrayList<FilterInfo> infos, long messageID);
        public void onClear(long messageID);
        public void onComplete(long messageID);
        public void onReset();
        public void onParamConfigured(FilterInfo info, long messageID, FrameDataCallback config);
        public void onGroupChanged(Integer id, long messageID);
    }

    /**
     * Pairs one callback with the Handler that delivers to it; equality looks only at callback
     * identity, so unregisterListener can match a stored holder with a fresh one wrapping the same
     * callback.
     */
    public static class CallbackHolder {
        public FilterCallback callback = null;
        public Handler handler = null;

        public CallbackHolder(FilterCallback p) {
            this.callback = p;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null || getClass() != o.getClass())
                return false;
            if (this == o)
                return true;

            CallbackHolder holder = (CallbackHolder)o;
            // Compares by reference, not equals, so two distinct callback objects never match even
            // if their own equals says they do.
            return callback == holder.callback;
        }
    }

    /**
     * Payload object for what code 9, which the listener's Handler unpacks into
     * onParamConfigured's param and config arguments.
     */
    public static class ResultPair {
        public FilterInfo param;
        public FrameDataCallback info;
    }


    // Singleton getter
    public static FilterManager getInstance() {
        // The first, unlocked check skips locking once the instance exists; the second check
        // inside the lock stops two threads that both saw null from creating two instances.
        if (sInstance == null) {
            synchronized (FilterManager.class) {
                if (sInstance == null)
                    sInstance = new FilterManager();
            }
        }
        return sInstance;
    }

    /**
     * Registers the built-in filter types; a type not registered here or later through
     * registerFilter gets null from getFilterClass.
     */
    public FilterManager() {
        registerFilter(5, BeautyFaceFilter.class, BeautyFaceFilterParameter.class);
        registerFilter(6, ThinFaceFilter.class, ThinFaceFilterParameter.class);
        registerFilter(7, ColorTableFilter.class, ColorTableFilterParameter.class);
        registerFilter(8, EffectFilter.class, EffectFilterParameter.class);
        registerFilter(10, DoubleColorTableFilter.class, DoubleColorTableFilterParameter.class);
        registerFilter(11, FadeBlendFilter.class, FadeBlendFilterParameter.class);
        registerFilter(13, TimeRangeEffectFilter.class, TimeRangeEffectFilterParameter.class);
        registerFilter(14, OFEditStickerEffectFilter.class, OFEditStickerEffectFilterParameter.class);
        registerFilter(12, OFBasketBallGameFilter.class, OFBasketBallGameParameter.class);
        registerFilter(16, PuzzleFilter.class, PuzzleFilterParameter.class);
        registerFilter(17, OFGameFilter.class, OFGameParameter.class);
        registerFilter(18, StretchFilter.class, StretchFilterParameter.class);
        registerFilter(19, BlurFilter.class, BlurFilterParameter.class);
        registerFilter(20, DecodedVideosFilter.class, DecodedVideoFilterParameter.class);
        registerFilter(21, MergedVideoFilter.class, MergedVideoFilterParameter.class);
        registerFilter(22, MaskVideoFilter.class, MaskVideoFilterParameter.class);
        registerFilter(24,  VideoResizeFilter.class, VideoResizeFilterParameter.class);
        registerFilter(20, DecodedVideosFilter.class, DecodedVideoFilterParameter.class);
        registerFilter(23, GLTransitionsFilter.class, GLTransitionsFilterParameter.class);
        registerFilter(25, RepeatSegmentFilter.class, RepeatSegmentFilterParameter.class);
        registerFilter(23, GLTransitionsFilter.class, GLTransitionsFilterParameter.class);
        registerFilter(26, QuaneFenFilter.class, QuaneFenFilterParameter.class);
        registerFilter(31, ExternalTextureFilter.class, ExternalTextureFilterParameter.class);
        registerFilter(27, LookupTableFilter.class, LookupTableFilterParameter.class);
        registerFilter(28, ThinFaceOptFilter.class, ThinFaceOptFilterParameter.class);
        registerFilter(29, ThinFaceLiftFilter.class, ThinFaceLiftFilterParameter.class);
        registerFilter(30, ARGiftFilter.class, ARGiftFilterParameter.class);
    }

    /**
     * Stores a fresh FilterFactoryInfo for the id, replacing any earlier entry, and returns true
     * only when an entry already existed. Ids 20 and 23 are registered twice in the constructor,
     * so their second call returns true and leaves the same classes in place.
     */
    public boolean registerFilter(int id, Class tclass, Class paramClass) {
        FilterFactoryInfo info = new FilterFactoryInfo();
        info.filterClass = tclass;
        info.parameterClass = paramClass;
        return filterClassMap.put(id, info)!=null;
    }


    /**
     * Replaces any FilterGroup already set for the group; filterMap is created here on first use.
     */
    public void setFilterGroup(int groupId, FilterGroup filterGroup) {
        if (filterMap == null)
            filterMap = new HashMap<>();
        filterMap.put(groupId, filterGroup);
    }

    /**
     * Empties the group's parameters in the cache and, only when the cache reports removed ids,
     * posts them to the group's listeners with the cache's message id.
     */
    public void clearGroup(int groupId) {
        CacheResult<Integer, FilterInfo> paramResult = paramCache.clearGroup(groupId);
        if (paramResult.removedIds != null) {
            notifyParamsRemoved(paramResult.removedIds, groupId, paramResult.messageId);
        }
    }

    /**
     * Drops both the cache's group state and the FilterGroup but posts nothing to listeners,
     * unlike clearGroup.
     */
    public void releaseGroup(int groupId) {
        paramCache.releaseGroup(groupId);
        if (filterMap != null)
            filterMap.remove(groupId);
    }

    /**
     * Removes only the FilterGroup; cached parameters and listeners for the group stay.
     */
    public void removeFilterGroup(int groupId) {
        if (filterMap != null)
            filterMap.remove(groupId);
    }

    /**
     * Passes the listener and identifier to paramCache.setGroup; no entry is removed in this
     * method.
     */
    public void removeParamGroup(FilterInfoListener listener, int indentifier) {
        paramCache.setGroup(listener, indentifier);

    }

    /**
     * Builds a FilterActionManager with a freshly generated action id, whereas
     * createParameterForId reuses the caller's id.
     */
    public FilterActionManager newParameter() {
        return new FilterActionManager(IdGenerator.newActionId());
    }

    public FilterActionManager createParameterForId(int filterId) {
        return new FilterActionManager(filterId);
    }

    /**
     * Does nothing when no FilterGroup is set for the key or target is null. The key is looked up
     * in filterMap, which setFilterGroup fills by group id, so parseParameters passes a group id
     * here.
     */
    public void sendFilterParam(int filterId, int paramName, Integer paramId, Object paramValue, BaseFilterParameter target) {
        if (filterMap!= null && filterMap.get(filterId)!=null) {
            if (target != null)
                filterMap.get(filterId).setFilterParam(paramName, paramId, paramValue, target);
        }

    }

    /**
     * Returns false and posts nothing unless the cache reports success with a non-null value.
     * pendingUpdate picks the message: true posts code 3, delivered as onParamChanged with enable
     * true; false posts code 7, delivered with enable false.
     */
    public boolean updateParameter(int filterType, int id, BaseFilterParameter params, int groupId, boolean pendingUpdate) {
        CacheResult<Integer, FilterInfo> filterInfo = paramCache.updateParameter(filterType, id, params, groupId, pendingUpdate);
        if (filterInfo.success && filterInfo.value != null) {
            if (pendingUpdate)
                notifyParamChanged((FilterInfo) filterInfo.value, groupId, filterInfo.messageId);
            else
                notifyParamDisabled((FilterInfo) filterInfo.value, groupId, filterInfo.messageId);
            return true;
        } else
            return false;
    }

    /**
     * Builds a FilterInfo from the JSON, gives it the next order value and a new filter id, stores
     * it in the cache and returns that id. Listeners receive the result of info.duplicate() rather
     * than the instance handed to the cache.
     */
    public int createParameter(int filterType, String json_prms, int groupId) {
        int id;
        FilterInfo info;

        info = new FilterInfo(filterType, json_prms);
        info.order = FilterListUpdater.newOrder();
        // Type 26 gets this fixed order in place of the generated one, so its position among
        // order-sorted filters does not depend on when it was created.
        if (filterType == 26) {
            info.order = 536870811;
        }
        id = IdGenerator.newFilterId();
        info.filterId = id;
        // The group is kept as a string on the info, while the cache and the listener map are
        // keyed by the int.
        info.groupId = String.valueOf(groupId);

        long message_id = paramCache.addFilter(id, info.filterType, info, groupId);
        notifyParamAdded(info.duplicate(), groupId, message_id);
        return info.filterId;
    }

    /**
     * The new parameter id is written into param before the cache call, so on failure param keeps
     * that id even though -1 is returned and nothing is posted.
     */
    public int addParameter(int filterId, BaseFilterParameter param, int groupId) {
        int id;

        id = IdGenerator.newParameterId();
        param.mParameterID = id;

        CacheResult<Integer, FilterInfo> filterInfo = paramCache.addParameter(filterId, param, groupId);
        if (filterInfo.success && filterInfo.value != null) {
            notifyParamChanged((FilterInfo) filterInfo.value, groupId, filterInfo.messageId);
            return id;
        }
        return -1;
    }

    /**
     * Same flow as addParameter, except that the cache's insertParameter is called instead of
     * addParameter.
     */
    public int addParameterToGroup(int filterId, BaseFilterParameter param, int groupId) {
        int id;

        id = IdGenerator.newParameterId();
        param.mParameterID = id;

        CacheResult<Integer, FilterInfo> filterInfo = paramCache.insertParameter(filterId, param, groupId);
        if (filterInfo.success && filterInfo.value != null) {
            notifyParamChanged((FilterInfo) filterInfo.value, groupId, filterInfo.messageId);
            return id;
        }
        return -1;
    }


    // Same as createParameter, but the order value is given by the caller
    public int createParameterWithVersion(int filterType, String json_prms, int version_hash, int groupId) {
        int id;
        FilterInfo info;

        info = new FilterInfo(filterType, json_prms);
        // No special order for type 26 here; version_hash is used for every filter type.
        info.order = version_hash;
        id = IdGenerator.newFilterId();
        info.filterId = id;
        info.groupId = String.valueOf(groupId);

        long message_id = paramCache.addFilter(id, info.filterType, info, groupId);
        notifyParamAdded(info.duplicate(), groupId, message_id);
        return info.filterId;
    }

    /**
     * Looks the filter up first and returns false without touching the cache when it is not found;
     * otherwise the success flag from removeFilter decides both the return value and whether a
     * frame event is posted.
     */
    public boolean removeParameter(int filterID, int paramID) {
        CacheResult<Integer, FilterInfo> filterInfo = paramCache.findFilter(filterID, paramID);
        CacheResult<Integer, FilterInfo> result;
        FilterInfo info = (FilterInfo) filterInfo.value;
        if (info == null)
            return false;

        result = paramCache.removeFilter(filterID, info.filterType, paramID);
        if (result.success)
            notifyFrameEvent(filterID, paramID, result.messageId);
        return result.success;
    }

    /**
     * Returns null, not an empty list, when the JSON yields no filters; otherwise returns the
     * filter ids in ascending order. Filters go into the cache one by one, and listeners get a
     * single batch message carrying the message id from the last addFilter.
     */
    public ArrayList<Integer> parseParameters(String json_str, int newGroup, boolean refresh) {
        ParamParser parser = new ParamParser();
        parser.parse(json_str);
        if (parser.filterInfos != null && !parser.filterInfos.isEmpty()) {
            Comparator<FilterInfo> comparator = new Comparator<FilterInfo>() {
                @Override
                public int compare(FilterInfo s1, FilterInfo s2) {
                    if (s1 != null && s2 != null) {
                        // Orders are compared without subtraction, so values far apart in sign
                        // keep the right sign.
                        return Integer.compare(s1.order, s2.order);
                    } else if (s1 != null) {
                        // A non-null entry against a null one returns 1, so nulls sort before
                        // non-null entries.
                        return 1;
                    } else {
                        return -1;
                    }
                }
            };
            long id = -1;
            // Sorting before the loop matters when refresh is false: the order base is set from
            // each item in turn, so it ends one past the largest order. For orders 5, 2, 9 the
            // sort gives 2, 5, 9 and the base moves to 3, 6, then 10.
            Collections.sort(parser.filterInfos, comparator);
            ArrayList<FilterInfo> temp = new ArrayList<>();
            ArrayList<Integer> ids = new ArrayList<>();
            for (FilterInfo info : parser.filterInfos) {
                // With refresh, the parsed orders and ids are discarded and newly generated ones
                // assigned; without it, the parsed values are kept and the generators are moved
                // past them.
                if (refresh) {
                    info.order = FilterListUpdater.newOrder();
                    info.filterId = IdGenerator.newFilterId();
                } else {
                    FilterListUpdater.setOrderBase(info.order + 1);
                    // The id base follows the item sequence, which is sorted by order rather than
                    // by id, so it ends one past the last item's id.
                    IdGenerator.setFilterIdBase(info.filterId + 1);
                }
                SdkCommon.getInstance().refresh();
                if (SdkConfig.transitionsEnabled && info.filterType == 23) {
                    // When transitions are enabled in config, a type 23 filter's first parameter
                    // object is pushed to the FilterGroup of newGroup as parameter 1024 with an
                    // empty value before the filter is cached; nothing happens if that group has
                    // no FilterGroup.
                    getInstance().sendFilterParam(newGroup, info.filterType, 1024, "", (BaseFilterParameter) info.parameters.firstEntry().getValue());
                }
                id = paramCache.addFilter(info.filterId, info.filterType, info, newGroup);
                // temp holds the same instances passed to the cache, whereas createParameter sends
                // listeners a duplicate.
                temp.add(info);
                ids.add(info.filterId);
            }

            if (!temp.isEmpty()) notifyParamsAdded(temp, newGroup, id);
            return ids;
        }
        return null;
    }


    /**
     * Each notify method follows one pattern: look up the group's holders, skip any without a
     * Handler, and post a message whose what code selects the callback and whose 64-bit id is
     * split over arg1 and arg2. They are synchronized on this, the same monitor registerListener
     * and unregisterListener take while changing holder lists. This one posts code 2, delivered as
     * onFrameEvent with event as payload.
     */
    public synchronized void notifyFrameEvent(int event, Integer group, long pts) {
        CopyOnWriteArrayList<CallbackHolder> callbacks = callbackMap.get(group);

        if (callbacks != null) {
            for (int i = 0; i < callbacks.size(); i++) {
                CallbackHolder holder = callbacks.get(i);
                if (holder != null && holder.handler != null)
                    holder.handler.sendMessage(holder.handler.obtainMessage(2, MessageUtils.firstHalf(pts), MessageUtils.secondHalf(pts), event));
            }
        }
    }

    /**
     * Posts code 1 with the single FilterInfo as payload; delivered as onParamAdded.
     */
    public synchronized void notifyParamAdded(FilterInfo param, Integer indentifier, long pts) {
        CopyOnWriteArrayList<CallbackHolder> callbacks = callbackMap.get(indentifier);

        if (callbacks != null) {
            for (int i = 0; i < callbacks.size(); i++) {
                CallbackHolder holder = callbacks.get(i);
                if (holder != null && holder.handler != null)
                    holder.handler.sendMessage(holder.handler.obtainMessage(1, MessageUtils.firstHalf(pts), MessageUtils.secondHalf(pts), param));
            }
        }
    }

    /**
     * Posts code 4 with the whole list as one object, so every listener of the group receives the
     * same list instance.
     */
    public synchronized void notifyParamsAdded(ArrayList<FilterInfo> param, Integer indentifier, long pts) {
        CopyOnWriteArrayList<CallbackHolder> callbacks = callbackMap.get(indentifier);

        if (callbacks != null) {
            for (int i = 0; i < callbacks.size(); i++) {
                CallbackHolder holder = callbacks.get(i);
                if (holder != null && holder.handler != null)
                    holder.handler.sendMessage(holder.handler.obtainMessage(4, MessageUtils.firstHalf(pts), MessageUtils.secondHalf(pts), param));
            }
        }
    }

    /**
     * Posts code 5 with the removed ids as payload; delivered as onParamsRemoved.
     */
    public synchronized void notifyParamsRemoved(ArrayList<Integer> ids, Integer indentifier, long pts) {
        CopyOnWriteArrayList<CallbackHolder> callbacks = callbackMap.get(indentifier);

        if (callbacks != null) {
            for (int i = 0; i < callbacks.size(); i++) {
                CallbackHolder holder = callbacks.get(i);
                if (holder != null && holder.handler != null)
                    holder.handler.sendMessage(holder.handler.obtainMessage(5, MessageUtils.firstHalf(pts), MessageUtils.secondHalf(pts), ids));
            }
        }
    }

    /**
     * Posts code 10 with no payload; delivered as onClear.
     */
    public synchronized void notifyAllRemoved(Integer indentifier, long pts) {
        CopyOnWriteArrayList<CallbackHolder> callbacks = callbackMap.get(indentifier);

        if (callbacks != null) {
            for (int i = 0; i < callbacks.size(); i++) {
                CallbackHolder holder = callbacks.get(i);
                if (holder != null && holder.handler != null)
                    holder.handler.sendMessage(holder.handler.obtainMessage(10, MessageUtils.firstHalf(pts), MessageUtils.secondHalf(pts)));
            }
        }
    }

    /**
     * Posts code 3; delivered as onParamChanged with enable true.
     */
    public synchronized void notifyParamChanged(FilterInfo param, Integer indentifier, long pts) {
        CopyOnWriteArrayList<CallbackHolder> callbacks = callbackMap.get(indentifier);

        if (callbacks != null) {
            for (int i = 0; i < callbacks.size(); i++) {
                CallbackHolder holder = callbacks.get(i);
                if (holder != null && holder.handler != null)
                    holder.handler.sendMessage(holder.handler.obtainMessage(3, MessageUtils.firstHalf(pts), MessageUtils.secondHalf(pts), param));
            }
        }
    }

    /**
     * Code 7 also ends in onParamChanged, but with enable false, which is the only difference from
     * notifyParamChanged.
     */
    public synchronized void notifyParamDisabled(FilterInfo param, Integer indentifier, long pts) {
        CopyOnWriteArrayList<CallbackHolder> callbacks = callbackMap.get(indentifier);

        if (callbacks != null) {
            for (int i = 0; i < callbacks.size(); i++) {
                CallbackHolder holder = callbacks.get(i);
                if (holder != null && holder.handler != null)
                    holder.handler.sendMessage(holder.handler.obtainMessage(7, MessageUtils.firstHalf(pts), MessageUtils.secondHalf(pts), param));
            }
        }
    }

    /**
     * Posts code 12 with no payload; delivered as onComplete.
     */
    public synchronized void notifyComplete(Integer indentifier, long pts) {
        CopyOnWriteArrayList<CallbackHolder> callbacks = callbackMap.get(indentifier);

        if (callbacks != null) {
            for (int i = 0; i < callbacks.size(); i++) {
                CallbackHolder holder = callbacks.get(i);
                if (holder != null && holder.handler != null)
                    holder.handler.sendMessage(holder.handler.obtainMessage(12, MessageUtils.firstHalf(pts), MessageUtils.secondHalf(pts)));
            }
        }
    }

    /**
     * The new cache result is taken only for its message id, so the clear notice carries an id
     * from the cache's own supply.
     */
    public void notifyClear(int groupID) {
        CacheResult<Integer, FilterInfo> result = paramCache.newResult();
        notifyAllRemoved(groupID, result.messageId);
    }

    /**
     * Same as notifyClear, but posts the completion code 12 instead.
     */
    public void notifyCompleteById(int groupId) {
        CacheResult<Integer, FilterInfo> result = paramCache.newResult();
        notifyComplete(groupId, result.messageId);
    }

    /**
     * Returns the params list of the cache's group result directly to the caller.
     */
    public ArrayList<FilterInfo> getParameters(int groupId) {
        return paramCache.getGroupParams(groupId).params;
    }

    public FilterFactoryInfo getFilterClass(int filterType) {
        return filterClassMap.get(filterType);
    }

    /**
     * Returns null when the cache finds no matching filter.
     */
    public FilterInfo getParameter(Integer paramID, int groupId) {
        CacheResult<Integer, FilterInfo> filterInfo = paramCache.findFilter(paramID, groupId);
        FilterInfo info = (FilterInfo) filterInfo.value;
        return info;
    }

    public CacheResult<Integer, FilterInfo> getParameterPair(int groupId) {
        return paramCache.getGroupParams(groupId);
    }

    public List<FilterCategoryInfo> getFilterCategories() {
        return paramCache.getCategories();
    }

    public List<FaceFrameData> getFilterInfos() {
        return paramCache.getFaceFrameDataList();
    }

    public List<BodyFrameData> getFilterTypes() {
        return paramCache.getBodyFrameDataList();
    }

    public FilterInfoListener getParamGroup(int groupId) {
        return paramCache.getGroup(groupId);
    }

    /**
     * Wraps the callback in a holder whose Handler runs on the given Looper, or on the main Looper
     * when none is given; a null callback is ignored. Registering the same callback twice adds two
     * holders, so it is called twice per notification until unregistered twice.
     */
    public void registerListener(FilterCallback callback, Looper looper, int group) {
        if (callback == null)
            return;
        CallbackHolder holder = new CallbackHolder(callback);
        Looper loop = looper == null ? Looper.getMainLooper() : looper;
        holder.handler = new Handler(loop) {
            @Override
            public void handleMessage(Message msg) {
                // Codes 3 and 7 both reach onParamChanged, differing only in the enable flag; code
                // 9 expects a ResultPair payload, and codes 8, 10 and 12 carry none.
                switch(msg.what) {
                    case 2:
                        // The id is rebuilt by passing arg2 then arg1 to combine, the reverse of
                        // the notify side, where firstHalf fills arg1 and secondHalf fills arg2.
                        holder.callback.onFrameEvent((Integer)msg.obj, MessageUtils.combine(msg.arg2, msg.arg1));
                        break;
                    case 1:
                        holder.callback.onParamAdded((FilterInfo)msg.obj, MessageUtils.combine(msg.arg2, msg.arg1));
                        break;
                    case 4:
                        holder.callback.onParamsAdded((ArrayList<FilterInfo>)msg.obj, MessageUtils.combine(msg.arg2, msg.arg1));
                        break;
                    case 6:
                        holder.callback.onParamsUpdated((ArrayList<FilterInfo>)msg.obj, MessageUtils.combine(msg.arg2, msg.arg1));
                        break;
                    case 5:
                        holder.callback.onParamsRemoved((ArrayList<Integer>)msg.obj, MessageUtils.combine(msg.arg2, msg.arg1));
                        break;
                    case 3:
                        holder.callback.onParamChanged((FilterInfo) msg.obj, MessageUtils.combine(msg.arg2, msg.arg1), true);
                        break;
                    case 7:
                        holder.callback.onParamChanged((FilterInfo) msg.obj, MessageUtils.combine(msg.arg2, msg.arg1), false);
                        break;
                    case 10:
                        holder.callback.onClear(MessageUtils.combine(msg.arg2, msg.arg1));
                        break;
                    case 12:
                        holder.callback.onComplete(MessageUtils.combine(msg.arg2, msg.arg1));
                        break;
                    case 8:
                        holder.callback.onReset();
                        break;
                    case 9:
                        holder.callback.onParamConfigured(((ResultPair)msg.obj).param, MessageUtils.combine(msg.arg2, msg.arg1), ((ResultPair)msg.obj).info);
                        break;
                    case 11:
                        holder.callback.onGroupChanged((Integer)msg.obj, MessageUtils.combine(msg.arg2, msg.arg1));
                        break;
                }
            }
        };

        Integer groupKey = group;
        // The unlocked read is repeated inside the lock so that two registrations for a new group
        // share one list instead of each putting its own and losing the other's holder.
        CopyOnWriteArrayList<CallbackHolder> listeners = callbackMap.get(groupKey);
        synchronized (FilterManager.this) {
            if (listeners == null) {
                listeners = callbackMap.get(groupKey);
                if (listeners == null) {
                    listeners = new CopyOnWriteArrayList<>();
                    callbackMap.put(groupKey, listeners);
                }
            }
            listeners.add(holder);
        }
    }
    /**
     * Removes one holder whose callback is the same object, matched through CallbackHolder.equals;
     * only the first match goes if the callback was registered more than once. Dropping the
     * emptied list keeps callbackMap free of keys for groups with no listeners.
     */
    public void unregisterListener(FilterCallback callback, int group) {
        if (callback == null)
            return;

        Integer groupKey = group;
        CopyOnWriteArrayList<CallbackHolder> listeners = callbackMap.get(groupKey);
        if (listeners != null) {
            synchronized (FilterManager.this) {
                listeners.remove(new CallbackHolder(callback));
                if (listeners.isEmpty())
                    callbackMap.remove(groupKey);
            }
        }
    }


    /**
     * True only when the cache reports success and a non-null value.
     */
    public boolean hasParameter(int filterId, int filterType, BaseFilterParameter param, int groupId) {
        CacheResult<Integer, FilterInfo> filterInfo = paramCache.findParameter(filterId, filterType, param, groupId);
        return filterInfo.success && filterInfo.value != null;
    }

}
