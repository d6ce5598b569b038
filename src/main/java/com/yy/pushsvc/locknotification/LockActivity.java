/*
 * Shows a full-screen activity over the lock screen with one swipeable page per pending
 * lock-screen notification, a live clock and a page indicator. startMyself passes the LockInfo
 * list as an intent extra. onCreate configures the window before setting the content, has
 * ViewBuilder turn the list into page views, wires the pager, clock receiver and close button in
 * initView, then reports a show for every entry. The time-tick receiver registered in initView is
 * the one state that must be undone, which happens in onDestroy.
 */
package com.yy.pushsvc.locknotification;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belviren.hiidostatis.defs.obj.Property;
import com.yy.pushsvc.LockInfo;
import com.yy.pushsvc.bridge.YYPushMsgDispacher;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.lock.R;
import com.yy.pushsvc.services.report.PushReporter;
import com.yy.pushsvc.template.NoficationBar;
import com.yy.pushsvc.util.RomUtils;
import com.yy.pushsvc.util.ScreenUtil;
import com.yy.pushsvc.widget.PushGalleryIndicator;
import com.yy.pushsvc.widget.ZoomOutPagerTransformer;

import java.util.ArrayList;
import java.util.List;

import tv.athena.util.TimeUtils;

public class LockActivity extends Activity {

    private static final String TAG = "LockActivity";

    private static final String INTENT_ENTITY = "INTENT_ENTITY";

    /**
     * Page gap in dp; it is converted to pixels with ScreenUtil.dpToPx before being passed to the
     * pager.
     */
    private static final int ITEM_MARGIN = 20;

    private ViewPager viewpager;
    private PushGalleryIndicator mPagerNavigation;

    /**
     * One page view per entry that ViewBuilder could render, so views can be shorter than entity.
     */
    private ArrayList<LockInfo> entity;
    private List<View> views;
    private TextView mTimeTv;
    private TextView mYearTv;

    private ViewPagerAdapter pagerAdapter;

    private SystemTimeChangedReceiver receiver;


    /**
     * Serves the prebuilt views by index. instantiateItem returns the view itself as the page key,
     * which is why isViewFromObject can compare by identity.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return views != null ? views.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView(views.get(position));
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

    }

    /**
     * A null list returns without launching. FLAG_ACTIVITY_NEW_TASK lets the caller pass a
     * non-Activity context. The list goes in as a Serializable extra and is read back with
     * getSerializableExtra in onCreate.
     */
    public static void startMyself(Context context, ArrayList<LockInfo> entity) {

        if (entity == null) {
            return;
        }
        PushLog.inst().log(TAG + ",startActivity()");
        Intent intent = new Intent(context, LockActivity.class);
        intent.putExtra(INTENT_ENTITY, entity);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        // Any Throwable during setup is caught, and the activity is finished and logged instead of
        // crashing.
        try {

            PushLog.inst().log(TAG + ",onCreate()");

            // Window flags are applied before super.onCreate and setContentView, so the window is
            // configured before content is attached.
            setImmersiveSticky();

            // This clears the FLAG_TRANSLUCENT_STATUS that setImmersiveSticky just set, so the
            // order of these two calls decides the final status bar state.
            setStatusBarColor();

            hideNavigation();

            setLockShow();

            setBlurBackground();

            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_push_lock_pager);

            // If the extra is absent, entity is null and the size call below throws, which the
            // catch turns into finish().
            this.entity = (ArrayList<LockInfo>) getIntent().getSerializableExtra(INTENT_ENTITY);

            PushLog.inst().log(TAG + ",entitySize=" + entity.size());

            boolean isNightMode = new NoficationBar().isDarkNotificationBar(this);

            this.views = new ViewBuilder().getNotificationView(this, entity, isNightMode);

            // Nothing could be rendered from the entries, so the screen is closed.
            if (this.views == null || this.views.size() == 0) {

                finish();
            }

            initView();


            // A show is reported for every entry received, including entries that produced no
            // page.
            for (LockInfo lockInfo : entity) {

                reportShow(lockInfo.msgId, lockInfo.payload, "" + lockInfo.pushId, lockInfo.channelType);
            }

        } catch (Throwable throwable) {
            finish();
            PushLog.inst().log(TAG + ",onCreate(),erro=" + throwable.toString());
        }

    }

    /**
     * uid arrives as a string and is parsed with Long.valueOf. A non-numeric value throws before
     * either the dispatcher or the reporter runs, and only the log line remains.
     */
    private void reportShow(long msgId, String payload, String uid, String caller) {

        try {

            YYPushMsgDispacher.getInstance().onNotificationArrived(msgId, Long.valueOf(uid), payload.getBytes(), caller,
                    getApplicationContext(), 2);

            Property property = new Property();
            property.put("msgid", String.valueOf(msgId));
            property.put("pushid", String.valueOf(uid));
            PushReporter.getInstance().reportNotificationEventToWellato("PushLockNotificationShow", caller, property);

        } catch (Throwable e) {
            PushLog.inst().log(TAG + ",reportShow,erro" + e);
        }

    }

    /**
     * Acts only when external-storage read permission is granted. A null wallpaper drawable makes
     * the window fall back to a bundled background; otherwise the window background is left as it
     * is. Exceptions are logged and ignored.
     */
    @SuppressLint("CheckResult")
    private void setBlurBackground() {

        try {

            Window window = getWindow();

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                Drawable wallpaper = WallpaperManager.getInstance(this).getDrawable();

                if (wallpaper == null) {

                    PushLog.inst().log(TAG + ",wallpaper==null");

                    window.setBackgroundDrawableResource(R.drawable.icon_gallery_bg_default);

                }

            }

        } catch (Exception e) {
            PushLog.inst().log(TAG + ",checkSelfPermission error:" + e);
        }

    }

    /**
     * On M and later the status bar colour is made transparent after the translucent flag is
     * removed.
     */
    private void setStatusBarColor() {

        getWindow().addFlags(0x80000000);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

    }

    /**
     * 隐藏底部导航栏
     */
    private void hideNavigation() {

        // Writes the hide-navigation flags into the window attributes; setImmersiveSticky sets its
        // flags on the decor view separately.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();

        layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onPause() {
        super.onPause();
        PushLog.inst().log(TAG + ",onPause");
    }

    /**
     * The receiver is null when initView never ran. Clearing the field after unregistering avoids
     * a second unregister, which would throw.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();



        PushLog.inst().log(TAG + ",onDestroy");

        if (this.receiver != null) {
            unregisterReceiver(this.receiver);
            this.receiver = null;
        }
    }


    /**
     * Requests a translucent status bar and, from KitKat, a sticky immersive layout drawn behind
     * the system bars.
     */
    public void setImmersiveSticky() {

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 这个flag只对android4.4以上才有效
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }


    }


    /**
     * FLAG_SHOW_WHEN_LOCKED is set on every version. On O_MR1 and later setShowWhenLocked is also
     * called because the flag is deprecated there. The keyguard-dismiss flag is added only when
     * the RomUtils check holds and the version is below O.
     */
    private void setLockShow() {

        Window window = getWindow();

        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        if (RomUtils.isXiaomi() && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);

        }

    }


    private void initView() {

        // Requires setContentView to have run and views to be filled.
        viewpager = findViewById(R.id.ll_lock_pager_viewpager);
        mPagerNavigation = findViewById(R.id.tv_lock_pager_navigation);
        mTimeTv = findViewById(R.id.tv_lock_pager_time);
        mYearTv = findViewById(R.id.tv_lock_pager_year);

        // ACTION_TIME_TICK arrives once a minute and only reaches receivers registered in code, so
        // it is registered here. setCurTime runs immediately so the clock is right before the
        // first tick.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        this.receiver = new SystemTimeChangedReceiver();
        registerReceiver(receiver, intentFilter);
        setCurTime();

        findViewById(R.id.ll_lock_pager_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // On API 26 and later, unless the RomUtils check excludes the device, a locked
                // keyguard gets a dismissal request. The activity finishes right away without
                // waiting for the result.
                KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                if (km != null && Build.VERSION.SDK_INT >= 26 && !RomUtils.isOppo()) {
                    if (isKeyguardLocked()) {
                        km.requestDismissKeyguard(LockActivity.this, null);
                    }
                }

                LockActivity.this.finish();
            }
        });


        // Splits a 140dp track evenly between pages using integer pixel division; at 3 px per dp
        // with 3 pages, 420 / 3 gives 140 px per segment.
        mPagerNavigation.setIndicatorWidth(ScreenUtil.dpToPx(140) / views.size());

        // A single page hides the indicator but keeps its layout space, because INVISIBLE is used
        // rather than GONE.
        if (this.views.size() <= 1) {
            mPagerNavigation.setVisibility(View.INVISIBLE);
        }

        this.pagerAdapter = new ViewPagerAdapter();

        this.viewpager.setAdapter(this.pagerAdapter);

        this.viewpager.setPageMargin(ScreenUtil.dpToPx(ITEM_MARGIN));

        // Keeps up to three pages on each side attached, so small lists are rarely torn down
        // through destroyItem.
        this.viewpager.setOffscreenPageLimit(3);

        ZoomOutPagerTransformer mPageTransformer = new ZoomOutPagerTransformer(0.8f);
        this.viewpager.setPageTransformer(true, mPageTransformer);

        this.viewpager.addOnPageChangeListener(mOnPageChangeListener);

    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private boolean isKeyguardLocked() {

        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

        return km != null ? km.isKeyguardLocked() : false;
    }


    /**
     * % binds before +, so offset is the page index wrapped by the page count plus the swipe
     * fraction. With 3 pages, position 1 and offset 0.5, the result is 1.5, and the indicator
     * moves 1.5 segment widths.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            float offset = positionOffset + position % views.size();
            float translationX = (mPagerNavigation.getIndicatorWidth() * (offset));
            mPagerNavigation.setIndicatorTranslationX(translationX);
        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    /**
     * Updates the clock each minute. A receiver registered with registerReceiver runs on the main
     * thread by default, so it can update the TextViews directly.
     */
    public class SystemTimeChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                setCurTime();
            }
        }
    }


    /**
     * Hours are not padded and minutes are padded to two digits: 9:05 shows "9:05" and 14:30 shows
     * "14:30".
     */
    private void setCurTime() {

        int curHour = TimeUtils.getHourOf24HClock(System.currentTimeMillis());

        int curMin = TimeUtils.getMinute(System.currentTimeMillis());

        if (curMin < 10) {
            mTimeTv.setText(curHour + ":0" + curMin);
        } else {
            mTimeTv.setText(curHour + ":" + curMin);
        }

        // The date line is formatted by TimeUtils with the pattern string passed here.
        mYearTv.setText(TimeUtils.getFormatTimeString(System.currentTimeMillis(), "year.mon.day"));

    }


}
