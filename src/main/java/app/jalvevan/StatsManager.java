/*
 * Holds one shared set of editor services, each fetched lazily from a ServiceFactory installed by
 * setFactory and then cached in a public field. Most getters fall back to a built-in default and
 * log a warning when the factory is missing or returns null, while the server API, media and theme
 * getters may return null. A service already cached by a getter is never replaced by a later
 * setFactory, so the factory should be set before the first lookup. The theme helpers wrap
 * contexts with the provider's style, or with VideoEditorTheme when none is given.
 */
package app.jalvevan;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.yy.bi.videoeditor.common.R;
import com.yy.bi.videoeditor.interfaces.DefaultStatisticsImpl;
import com.yy.bi.videoeditor.serverapi.ServerAPIService;
import com.yy.bi.videoeditor.serviceimage.ServerImageService;

import tv.athena.klog.api.KLog;
import tv.athena.util.RuntimeInfo;

/**
 * 各服务实现的统一入口
 */
public class StatsManager {

    /**
     * An eagerly created singleton; getInstance returns this same object.
     */
    public static final StatsManager INSTANCE = new StatsManager();

    public WatermarkProvider watermarkProvider;

    /**
     * 图片服务单例
     */
    public ServerImageService imageService;
    /**
     * Cached by getMediaService, and it may stay null when the factory supplies none.
     */
    public ServerImageService mediaService;

    public ServerAPIService serverApi;

    /**
     * 错误上报器
     */
    public ErrorReporter errorReporter;

    /**
     * Venus库
     */
    public VenusProcessor venusProcessor;

    /**
     * 缓存目录提供者
     */
    public CacheDirProvider cacheDirProvider;

    /**
     * 服务工厂类
     */
    public ServiceFactory serviceFactory;

    public ToastDisplay toastDisplay;
    public ThemeProvider themeProvider;
    public StatsReporter statisticsReporter;

    static {
        // Runs once when the class loads, enabling AppCompat to load vector drawables through
        // resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public static StatsManager getInstance() {
        return INSTANCE;
    }

    @NonNull
    public CacheDirProvider getCacheDirProvider() {
        // Fast path: once the field is set, it is returned without locking or asking the factory
        // again.
        if (cacheDirProvider == null) {
            synchronized (this) {
                // A missing factory and a factory that returns null are treated alike; both lead
                // to the default below.
                CacheDirProvider provider = serviceFactory == null ? null : serviceFactory.getCacheDirProvider();
                cacheDirProvider = provider;
                if (cacheDirProvider == null) {
                    cacheDirProvider = new DefaultCacheDirProvider();
                    KLog.w("JalveVan", "use DefaultCacheImpl");
                }
            }
        }
        return cacheDirProvider;
    }

    @NonNull
    public ErrorReporter getErrorReporter() {
        if (errorReporter == null) {
            synchronized (this) {
                ErrorReporter reporter = serviceFactory == null ? null : serviceFactory.getErrorReporter();

                errorReporter = reporter;
                if (errorReporter == null) {
                    // The default only prints the stack trace.
                    errorReporter = new StackTraceErrorReporter();
                    KLog.w("JalveVan", "use DefaultReportImpl");
                }
            }
        }
        return errorReporter;
    }

    @Nullable
    public ServerAPIService getServerApi() {
        if (serverApi == null) {
            synchronized (this) {
                ServerAPIService api = serviceFactory == null ? null : serviceFactory.getServerApi();

                serverApi = api;
                // Unlike most getters, this one has no fallback: the field stays null, so the next
                // call asks the factory again.
                if (null == serverApi) {
                    KLog.w("JalveVan", "创建ServerAPIService实例失败，createServerAPIService返回null");
                }
            }
        }

        return serverApi;
    }

    @NonNull
    public StatsReporter getStatisticsReporter() {
        if (statisticsReporter == null) {
            synchronized (this) {
                StatsReporter reporter = serviceFactory == null ? null : serviceFactory.getStatisticsReporter();

                statisticsReporter = reporter;
                if (statisticsReporter == null) {
                    // After this, the default stays cached even if a factory is installed later.
                    statisticsReporter = new DefaultStatisticsImpl();
                    KLog.w("JalveVan", "use DefaultStatisticsImpl");
                }
            }
        }
        return statisticsReporter;
    }

    @Nullable
    public ThemeProvider getThemeProvider() {
        if (themeProvider == null) {
            synchronized (this) {
                // There is no default and no warning. A null result leaves the field null, so
                // every later call queries the factory again.
                themeProvider = serviceFactory == null ? null : serviceFactory.getThemeProvider();
            }
        }
        return themeProvider;
    }

    @Nullable
    public Drawable resolveAttrDrawable(@AttrRes int attr) {
        // Example: a provider returning 0 keeps VideoEditorTheme; any non-zero id replaces it.
        int theme = R.style.VideoEditorTheme;
        if (getThemeProvider() != null && getThemeProvider().getThemeResId() != 0) {
            theme = getThemeProvider().getThemeResId();
        }
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeInfo.sAppContext, theme);
        // Reads the single requested attribute from the chosen style; index 0 below refers to this
        // one-element array.
        TypedArray typedArray = context.obtainStyledAttributes(theme, new int[]{attr});
        try {
            int attrResId = typedArray.getResourceId(0, 0);
            // A value of 0 means the style defines no resource for this attribute, so no drawable
            // is loaded.
            if (attrResId == 0) {
                return null;
            }
            return ResourcesCompat.getDrawable(context.getResources(), attrResId, context.getTheme());
        } finally {
            // Recycled in finally so the TypedArray is released on both the null return and the
            // drawable path.
            typedArray.recycle();
        }
    }

    @NonNull
    public LayoutInflater createInflater(@Nullable Context context) {
        // A null context falls back to the application context before the theme is applied.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(context == null ? RuntimeInfo.sAppContext : context, getThemeResId()));
        return inflater;
    }

    @NonNull
    public LayoutInflater createFragmentInflater(@NonNull Fragment fragment) {
        ContextThemeWrapper context = new ContextThemeWrapper(fragment.getContext(), getThemeResId());
        LayoutInflater layoutInflater = fragment.getLayoutInflater();
        // Clones the fragment's own inflater onto the themed context instead of building a new
        // inflater from that context.
        LayoutInflater inflater = layoutInflater.cloneInContext(context);
        return inflater;
    }

    /**
     * Makes the same theme choice as resolveAttrDrawable: the provider's id when it is non-zero,
     * otherwise VideoEditorTheme.
     */
    public int getThemeResId() {
        int theme = R.style.VideoEditorTheme;
        if (getThemeProvider() != null && getThemeProvider().getThemeResId() != 0) {
            theme = getThemeProvider().getThemeResId();
        }
        return theme;
    }

    @NonNull
    public ToastDisplay getToastDisplay() {
        if (toastDisplay == null) {
            synchronized (this) {
                ToastDisplay display = serviceFactory == null ? null : serviceFactory.getToastDisplay();
                toastDisplay = display;
                if (toastDisplay == null) {
                    // The default shows text in a single centred, long-duration toast.
                    toastDisplay = new DefaultToastDisplay();
                    KLog.w("JalveVan", "use DefaultToastImpl");
                }
            }
        }
        return toastDisplay;
    }

    @NonNull
    public VenusProcessor getVenusProcessor() {
        if (venusProcessor == null) {
            synchronized (this) {
                VenusProcessor processor = serviceFactory == null ? null : serviceFactory.getVenusProcessor();

                venusProcessor = processor;
                if (venusProcessor == null) {
                    // The default returns most input bitmaps unchanged and finds no faces.
                    venusProcessor = new VenusImageProcessor();
                    KLog.w("JalveVan", "use DefaultVenusImpl");
                }
            }
        }
        return venusProcessor;
    }

    @NonNull
    public WatermarkProvider getWatermarkProvider() {
        if (watermarkProvider == null) {
            synchronized (this) {
                WatermarkProvider provider = serviceFactory == null ? null : serviceFactory.getWatermarkProvider();
                watermarkProvider = provider;
                if (watermarkProvider == null) {
                    // The default returns null item lists.
                    watermarkProvider = new EmptyWatermarkProvider();
                    KLog.w("JalveVan", "use DefaultWatermarkImpl");
                }
            }
        }
        return watermarkProvider;
    }

    public ServerImageService getMediaService() {
        if (mediaService == null) {
            synchronized (this) {
                // Follows the same pattern as getServerApi: a null result is kept and retried on
                // the next call.
                mediaService = serviceFactory == null ? null : serviceFactory.getMediaService();
                if (null == mediaService) {
                    KLog.w("JalveVan", "创建ServerImageService实例失败，createServerImageService返回null");
                }
            }
        }

        return mediaService;
    }

    /**
     * 设置服务工厂类的实现
     *
     * @param factoryClass 服务工厂类的实现类型
     */
    public void setFactory(Class<? extends ServiceFactory> factoryClass) {
        try {
            // newInstance needs an accessible no-argument constructor. A null class clears the
            // factory, but services already cached keep their values.
            serviceFactory = factoryClass == null ? null : factoryClass.newInstance();
        } catch (Exception e) {
            // On failure the error is only logged, and the previous factory stays in place.
            KLog.e("JalveVan", "setFactory failed.", e);
        }
    }
}
