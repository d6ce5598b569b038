/*
 * Runs a media picker that returns either one picked resource (single mode, when
 * config.isShowCamera() is false) or a fixed row of filled slots (multi mode) to the hosting
 * activity, cropping items on the way when the config asks for it. Child tab fragments report taps
 * through onItemSelectorClick into onResourceItemClick, which checks the item and places a copy
 * both in selectedList and in its ChooseItem slot. Online items are fetched by the
 * OnlineImageDownloadService singleton, whose callbacks find the slot to update by image index and
 * id. Confirming either waits behind a loading dialog until downloads end or calls submitResult,
 * which copies the files and reaches returnResult through ResultCallback. Image and video crops go
 * out under request codes 88 and 89; onActivityResult writes outputFile back into currentResource,
 * or builds the single-mode result from it.
 */
package com.yy.bimodule.resourceselector.resource;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ad.topon.GpAdIds;
import com.yy.bi.videoeditor.widget.VeCornerImageView;
import com.ai.widget.loading.VeLoadingDialog;
import com.bumptech.glide.Glide;
import com.dralavo.ad.AdService;
import com.dralavo.commonutil.system.RuntimeContext;
import com.dralavo.commonutil.thread.ThreadUtils;
import com.dralavo.commonutil.util.AppCacheFileUtil;
import com.dralavo.commonutil.util.PreferenceUtil;
import com.dralavo.videocropper.CropHelper;
import com.dralavo.videocropper.CropResult;
import com.fenlatra.util.file.FileUtil2;
import com.xdavinci.config.AdConfigUtil;
import com.zalsaza.api.process.MediaInfo;
import com.zalsaza.api.process.MediaInfoProbe;
import com.yy.bimodule.resourceselector.R;
import com.yy.bimodule.resourceselector.resource.download.DownloadListener;
import com.yy.bimodule.resourceselector.resource.download.OnlineImageDownloadService;
import com.yy.bimodule.resourceselector.resource.filter.SelectableFilter;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;
import com.yy.bimodule.resourceselector.resource.loader.LocalResourceFolder;
import com.yy.bimodule.resourceselector.resource.pojo.ResImgCropOption;
import com.yy.bimodule.resourceselector.resource.util.MediaTypeUtils;
import com.yy.bimodule.resourceselector.resource.util.ResourceCopyUtil;

import app.ad.AdIdManager;
import app.ad.OpenAdCallback;
import app.media.BitmapDecoderKt;
import app.stats.StatsDispatcher;
import app.jalvevan.StatsManager;

import com.dralavo.toponads.util.DensityUtilsKt;
import seriesad.SeriesAdManager;

import adcore.AdManager;

import adcallback.AdCallback;
import interstitial.InterstitialAdService;

import adloader.AdBannerView;

import compat.VersionCheck;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tv.athena.klog.api.KLog;
import tv.athena.util.toast.ToastUtil;

/**
 * 单选/多选 图片资源选择
 */
public class GallerySelectorFragment extends Fragment implements FragmentCallback , DownloadListener<LocalResource> {
    /**
     * Both view models are obtained in onViewCreated: galleryViewModel holds the current tab tag,
     * and selectorViewModel holds the chosen folder and the refresh trigger that
     * bindClickListeners observes.
     */
    public ResourceSelectorViewModel selectorViewModel;
    public GallerySelectorViewModel galleryViewModel;
    public TextView titleTv;
    public FrameLayout galleryContainer;
    public View bottomLayout;
    public View onlineButton;
    public View albumMask;
    public FrameLayout adContainer;
    public AdBannerView bannerAd;
    /**
     * Both animators are built in animateBottomLayout once the bottom bar has been measured,
     * because their travel distance is the bar's height.
     */
    public Animator showAnimator;
    public Animator hideAnimator;

    /**
     * Set to true right after an open ad is requested and cleared only when that ad is dismissed,
     * so tryShowHotOpenAd requests no second open ad while one is on screen.
     */
    public boolean showingHotOpenAd = false;
    /**
     * 单选的文件夹相关
     */
    public TextView tipsTv;
    public TextView currentFolderTv;
    public ImageView triangleIv;
    public LinearLayout selectFolderLayout;
    public View folderMask;
    /**
     * The child fragment that showTab made visible in res_gallery_fl. Back presses, restarts,
     * missing-file notices and camera results are forwarded to it when it is a FragmentExHolder.
     */
    public Fragment currentTabFragment;
    /**
     * Non-null only between showFolderFragment and hideFolderFragment; isFolderFragmentShown also
     * needs it to be added.
     */
    public ResourceFolderFragment folderFragment;
    /**
     * 多选
     */
    public TextView chooseTipsTv;
    public RecyclerView chooseRecyclerView;
    public TextView confirmTv;
    public TextView selectTipTv;
    /**
     * The picked resources, in slot order for multi mode. submitResult copies these files and
     * returns them. Single mode adds one entry and clears the list again if the crop is cancelled
     * or the face check fails.
     */
    public ArrayList<LocalResource> selectedList = new ArrayList<>();
    /**
     * One slot per config.getMaxCount(), created by initChooseItems. A slot's position is also the
     * index passed to the download service for that slot's resource.
     */
    public ArrayList<ChooseItem> chooseItems = new ArrayList<>();
    /**
     * Passed on to every child fragment created by showTab and showFolderFragment.
     */
    public int requestCode = 0;
    public ResourceConfig config;
    public ChooseListAdapter chooseListAdapter;
    /**
     * Each filter may veto a pick; it sees the current selectedList and the candidate resource.
     */
    public List<SelectableFilter> filters;
    /**
     * The highlighted empty slot that the next pick fills. selectNextPending moves it to the first
     * empty slot.
     */
    public ChooseItem pendingItem;
    /**
     * Target file of the running crop. onActivityResult reads it, and it is saved under
     * "cur_copr_key" so that it survives re-creation of the fragment.
     */
    public File outputFile;
    /**
     * The slot resource being cropped from the choose row; onActivityResult points its path at
     * outputFile when the crop succeeds.
     */
    public LocalResource currentResource;
    /**
     * Created lazily by showLoadingDialog and reused by later calls; onDownloadSuccess checks
     * whether it is showing to decide when to submit.
     */
    public VeLoadingDialog loadingDialog;

    /**
     * Config and request code travel in the arguments Bundle so they are restored with the
     * fragment; onViewCreated reads them back under the same keys.
     */
    public static GallerySelectorFragment newInstance(ResourceConfig config, int requestCode) {
        Bundle args = new Bundle();
        args.putSerializable("config", config);
        args.putInt("request_code", requestCode);
        GallerySelectorFragment fragment = new GallerySelectorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called by the download service when a download begins. In single mode it shows a cancellable
     * wait dialog whose cancel releases that download. In multi mode it copies the new status into
     * the matching slot and refreshes only that row.
     */
    @Override
    public void onDownloadStart(Object tag, LocalResource resource) {
        if (!config.isShowCamera()) {
            LocalResource onlineResource = resource;
            showLoadingDialog(getString(R.string.rs_video_progress_wait), dialog -> onDownloadCancelled(onlineResource, dialog));
            return;
        } else {
            // index runs one ahead of the slot position, so pos = index - 1 is the adapter
            // position. Example: a match in the third slot gives index 3 and pos 2.
            if (chooseItems != null && chooseItems.size() > 0) {
                int index = 0;
                for (ChooseItem chooseItem : chooseItems) {
                    index++;
                    if (chooseItem.resource != null) {
                        if (isOnlineFinished(chooseItem.resource)) {
                            continue;
                        }
                        // Slots are matched by both the online image index and its id. Local
                        // resources and finished downloads are skipped above, so a slot that has
                        // already completed is left alone.
                        if (
                                (chooseItem.resource.onLineImage.getIndex() == resource.onLineImage.getIndex()
                                        && chooseItem.resource.onLineImage.getId() == resource.onLineImage.getId())
                        ) {
                            // Taking the service's onLineImage object makes the status read by the
                            // payload bind agree with the service.
                            chooseItem.resource.onLineImage = resource.onLineImage;
                            HashMap<String, Object> hashMap = new HashMap<>();
                            hashMap.put("PAYLOAD_EVENT", "event_status");
                            int pos = index - 1;
                            if (pos != -1) {
                                // The "event_status" payload makes the adapter's payload overload
                                // redraw only the status overlay and not rebind the whole row.
                                chooseListAdapter.notifyItemChanged(pos, hashMap);
                            }
                        }
                    }
                }
            }
        }
        // The single-mode branches return above, so only multi-mode callbacks reach this log line.
        Log.d("HHHHH", "onLoading:" + resource.onLineImage.getIndex() + ",path" + resource.onLineImage.getLocalPath());
    }

    /**
     * A slot in the choose row: resource is null while the slot is empty, type picks the
     * placeholder drawable (2 uses the video one), and selected marks the pending slot.
     */
    public static class ChooseItem {
        public LocalResource resource;
        public int type;
        public boolean selected;
    }

    /**
     * Download failure: single mode closes the wait dialog; multi mode closes it too and copies
     * the failed status into the matching slot, so the row shows its download mark and can be
     * tapped to retry.
     */
    @Override
    public void onDownloadFailed(Object tag, LocalResource resource, Throwable e) {
        if (!config.isShowCamera()) {
            dismissLoading();
            return;
        } else {
            //refreshItem
            if (chooseItems != null && chooseItems.size() > 0) {
                dismissLoading();
                int index = 0;
                for (ChooseItem chooseItem : chooseItems) {
                    index++;
                    if (chooseItem.resource != null) {
                        if (isOnlineFinished(chooseItem.resource)) {
                            continue;
                        }
                        if (
                                (chooseItem.resource.onLineImage.getIndex() == resource.onLineImage.getIndex()
                                        && chooseItem.resource.onLineImage.getId() == resource.onLineImage.getId())
                        ) {
                            chooseItem.resource.onLineImage = resource.onLineImage;

                            HashMap<String, Object> hashMap = new HashMap<>();
                            hashMap.put("PAYLOAD_EVENT", "event_status");
                            int pos = index - 1;
                            if (pos != -1) {
                                chooseListAdapter.notifyItemChanged(pos, hashMap);
                            }
                        }
                    }
                }
            }
        }
        Log.d("HHHHH", "onFailure:" + resource.onLineImage.getIndex() + ",path" + resource.onLineImage.getLocalPath());
    }

    /**
     * Download success: single mode closes the dialog and picks the downloaded resource at once
     * through addResource with no excluded part. Multi mode updates the matching slot and, if a
     * confirm is waiting, may submit.
     */
    @Override
    public void onDownloadSuccess(Object tag, LocalResource resource) {
        if (!config.isShowCamera()) {
            dismissLoading();
            addResource(resource, "");
            return;
        } else {
            //refreshItem
            if (chooseItems != null && chooseItems.size() > 0) {
                int index = 0;
                for (ChooseItem chooseItem : chooseItems) {
                    index++;
                    if (chooseItem.resource != null) {
                        if (chooseItem.resource.isFromOnline) {
                            if (
                                    (chooseItem.resource.onLineImage.getIndex() == resource.onLineImage.getIndex()
                                            && chooseItem.resource.onLineImage.getId() == resource.onLineImage.getId())
                            ) {
                                // Only a status of 1 (finished) is copied in; other statuses
                                // reported here leave the slot unchanged.
                                if (resource.onLineImage.getStatus() == 1) {
                                    chooseItem.resource.onLineImage = resource.onLineImage;
                                    // File length and MIME type are only known after download;
                                    // they are copied so that later checks and the returned result
                                    // see real values.
                                    chooseItem.resource.fileLength = resource.fileLength;
                                    chooseItem.resource.mimeType = resource.mimeType;
                                    HashMap<String, Object> hashMap = new HashMap<>();
                                    hashMap.put("PAYLOAD_EVENT", "event_status");
                                    int pos = index - 1;
                                    if (pos != -1) {
                                        chooseListAdapter.notifyItemChanged(pos, hashMap);
                                    }
                                }
                            }
                        }
                    }
                }
                //allComplete
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    boolean all_complete = true;
                    for (LocalResource chooseItem : selectedList) {
                        if (all_complete && isOnlineFinished(chooseItem)) {
                        } else {
                            all_complete = false;
                            break;
                        }
                    }
                    if (all_complete) {
                        dismissLoading();
                        submitResult();
                    }
                }
            }
        }
        Log.d("HHHHH", "onSuccess:" + resource.onLineImage.getIndex() + ",path" + resource.onLineImage.getLocalPath());

    }

    // 弱引用持有 Fragment，避免内存泄露
    public static class ResultCallback implements ResourceCopyUtil.CopyCallback {
        public final WeakReference<GallerySelectorFragment> fragmentRef;

        public ResultCallback(GallerySelectorFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * A result arriving after the fragment is gone or detached is dropped. On success the
         * copied list goes through returnResult (face check, then finish the activity); otherwise
         * a load-error toast is shown.
         */
        @Override
        public void onCopyResult(boolean success, String msg, ArrayList<LocalResource> list) {
            GallerySelectorFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded()) {
                if (success && list != null) {
                    fragment.returnResult(list);
                } else {
                    ToastUtil.showToast(R.string.rs_file_loader_url_error);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.brs_fragment_gallery, container, false);
        return view;
    }

    /**
     * Reads the config and request code before building views. Without a config only a toast is
     * shown and no views or listeners are set up, so later handlers must not be reached.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both view models are scoped to this fragment, not to the activity, so they live as long
        // as this fragment does.
        galleryViewModel = ViewModelProviders.of(this).get(GallerySelectorViewModel.class);
        selectorViewModel = ViewModelProviders.of(this).get(ResourceSelectorViewModel.class);

        Bundle arguments = getArguments();
        config = arguments == null ? null : (ResourceConfig) arguments.getSerializable("config");
        if (config == null) {
            ToastUtil.showToast("ResourceConfig " + getString(R.string.rs_select_param_error), Toast.LENGTH_SHORT);
            return;
        }
        requestCode = arguments.getInt("request_code");
        initViews(view);
        bindClickListeners(view);
    }

    /**
     * Slots are laid out in one horizontal row, in chooseItems order.
     */
    public final void initChooseList() {
        chooseListAdapter = new ChooseListAdapter();
        chooseRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        chooseRecyclerView.setAdapter(chooseListAdapter);
    }

    /**
     * Draws chooseItems. Thumbnails load through Glide, and the "event_status" payload lets
     * download callbacks refresh one row cheaply.
     */
    public class ChooseListAdapter extends RecyclerView.Adapter<ChooseViewHolder> {
        @NonNull
        @Override
        public ChooseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

            View view = LayoutInflater.from(getActivity()).inflate(R.layout.brs_item_multi_image, viewGroup, false);
            return new ChooseViewHolder(view);
        }

        private void onItemClick(ChooseViewHolder holder, View v) {
            onChooseItemClick(holder.getLayoutPosition());
        }

        private void onDeleteClick(ChooseViewHolder holder, View v) {
            removeChooseItem(holder.getLayoutPosition());
        }

        /**
         * Full bind for a slot: the highlight follows ChooseItem.selected, a filled slot shows its
         * thumbnail, delete button and optional cut badge, and an empty slot shows a placeholder
         * chosen by its type.
         */
        @Override
        public void onBindViewHolder(@NonNull ChooseViewHolder holder, int position) {
            // The listeners read holder.getLayoutPosition() when clicked rather than capturing
            // position, so they stay correct after rows move.
            holder.itemContainer.setOnClickListener(v -> {
                onItemClick(holder, v);
            });
            holder.deleteView.setOnClickListener(v -> {
                onDeleteClick(holder, v);
            });
            boolean selected = chooseItems.get(position).selected;
            holder.itemContainer.setSelected(selected);
            holder.orderTv.setSelected(selected);
            if (chooseItems.get(position).resource != null) {
                LocalResource res = chooseItems.get(position).resource;
                // A local resource needs no download overlay, so only the spinner is hidden here.
                if (!res.isFromOnline) {
                    holder.placeholder.setVisibility(View.INVISIBLE);
                    holder.deleteView.setVisibility(View.VISIBLE);
                    // The cut badge appears for video files only when config.isShowBadge() is set,
                    // the same condition under which tapping the slot starts a video crop.
                    if (isVideoFile(res.path) && config.isShowBadge()) {
                        holder.cutView.setVisibility(View.VISIBLE);
                    } else {
                        holder.cutView.setVisibility(View.GONE);
                    }
                    //online
                    holder.loadingView.setVisibility(View.GONE);
                    //glide
                    Glide.with(holder.thumbnail).load(res.path).centerCrop().into(holder.thumbnail);
                } else {
                    holder.placeholder.setVisibility(View.INVISIBLE);
                    holder.deleteView.setVisibility(View.VISIBLE);
                    if (isVideoFile(res.path) && config.isShowBadge()) {
                        holder.cutView.setVisibility(View.VISIBLE);
                    } else {
                        holder.cutView.setVisibility(View.GONE);
                    }
                    // Thumbnail source order: the resource path if set, then the downloaded local
                    // path if the status is 1, then the remote URL, else an empty string.
                    String fileName = "";
                    if (!TextUtils.isEmpty(res.path)) {
                        fileName = res.path;
                    } else if (res.onLineImage != null
                            && !TextUtils.isEmpty(res.onLineImage.getLocalPath())
                            && res.onLineImage.getStatus() == 1) {
                        fileName = res.onLineImage.getLocalPath();
                    } else if (res.onLineImage != null && !TextUtils.isEmpty(res.onLineImage.getUrl())) {
                        fileName = res.onLineImage.getUrl();
                    } else {
                        fileName = "";
                    }
                    Glide.with(holder.thumbnail).load(fileName).centerCrop().into(holder.thumbnail);
                    //online
                    if (res.onLineImage != null) {
                        switch (res.onLineImage.getStatus()) {
                            case 1://finished
                                holder.loadingMask.setVisibility(View.GONE);
                                holder.loadingView.setVisibility(View.GONE);
                                holder.downloadMark.setVisibility(View.GONE);
                                break;
                            case 0://loading
                                holder.loadingMask.setVisibility(View.VISIBLE);
                                holder.loadingView.setVisibility(View.VISIBLE);
                                holder.downloadMark.setVisibility(View.GONE);
                                break;
                            case 2://stop
                                holder.loadingMask.setVisibility(View.GONE);
                                holder.loadingView.setVisibility(View.GONE);
                                holder.downloadMark.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                }
            } else {
                holder.placeholder.setVisibility(View.VISIBLE);
                Drawable placeDrawable =
                        chooseItems.get(position).type == 2 ?
                                getContext().getResources().getDrawable(R.drawable.input_multi_video_item_placeholder) :
                                getContext().getResources().getDrawable(R.drawable.input_multi_image_item_placeholder);
                holder.placeholder.setImageDrawable(placeDrawable);
                holder.cutView.setVisibility(View.GONE);
                holder.deleteView.setVisibility(View.INVISIBLE);
                holder.thumbnail.setImageDrawable(null);
                //online
                holder.loadingMask.setVisibility(View.GONE);
                holder.loadingView.setVisibility(View.GONE);
                holder.downloadMark.setVisibility(View.GONE);

            }
            // Slots are labelled from 1, so position 0 shows "1".
            holder.orderTv.setTextColor(Color.WHITE);
            holder.orderTv.setText(String.valueOf(position + 1));
        }

        /**
         * Partial bind: each "event_status" payload redraws only the download overlay, and the
         * thumbnail too once status is 1. With no payloads it falls back to a full bind.
         */
        @Override
        public void onBindViewHolder(@NotNull ChooseViewHolder holder, int position, @NotNull List<Object> payloads) {
            if (payloads.size() > 0) {
                for (Object payload : payloads) {
                    Map<String, Object> payloadsMap = (Map<String, Object>) payload;
                    if (payloadsMap != null) {
                        String tag = (String) payloadsMap.get("PAYLOAD_EVENT");
                        // The payload map is expected to carry a String under "PAYLOAD_EVENT"; the
                        // download callbacks always put "event_status" there.
                        if (tag.equals("event_status")) {
                            if (chooseItems.get(position).resource != null) {
                                LocalResource res = chooseItems.get(position).resource;
                                switch (res.onLineImage.getStatus()) {
                                    case 1://finished
                                        String fileName = "";
                                        if (!TextUtils.isEmpty(res.path)) {
                                            fileName = res.path;
                                        } else if (res.onLineImage != null
                                                && !TextUtils.isEmpty(res.onLineImage.getLocalPath())
                                                && res.onLineImage.getStatus() == 1) {
                                            fileName = res.onLineImage.getLocalPath();
                                        } else if (res.onLineImage != null && !TextUtils.isEmpty(res.onLineImage.getUrl())) {
                                            fileName = res.onLineImage.getUrl();
                                        } else {
                                            fileName = "";
                                        }
                                        Glide.with(holder.thumbnail).load(fileName).centerCrop().into(holder.thumbnail);
                                        //online
                                        holder.loadingMask.setVisibility(View.GONE);
                                        holder.loadingView.setVisibility(View.GONE);
                                        holder.downloadMark.setVisibility(View.GONE);
                                        break;
                                    case 0://loading
                                        holder.loadingMask.setVisibility(View.VISIBLE);
                                        holder.loadingView.setVisibility(View.VISIBLE);
                                        holder.downloadMark.setVisibility(View.GONE);
                                        break;
                                    case 2://stop
                                        holder.loadingMask.setVisibility(View.GONE);
                                        holder.loadingView.setVisibility(View.GONE);
                                        holder.downloadMark.setVisibility(View.VISIBLE);
                                        break;
                                }
                            }
                        }
                    }
                }
            } else {
                // The base implementation forwards to the two-argument onBindViewHolder, giving a
                // full rebind.
                super.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public int getItemCount() {
            return chooseItems.size();
        }


        /**
         * Empties slot i without shrinking chooseItems, so other slots keep their positions and
         * numbers. The freed slot, or an earlier empty one, becomes pending again.
         */
        public void removeChooseItem(int i) {
            ChooseItem chooseItem = chooseItems.get(i);
            // The download service identifies the resource by the slot index, the same index used
            // when startDownload was called for it.
            OnlineImageDownloadService.INSTANCE.releaseOnlineResource(i, chooseItem.resource);
            selectedList.remove(chooseItem.resource);
            chooseItem.resource = null;
            // All highlights are cleared before selectNextPending marks the first empty slot, so
            // only one slot ends up highlighted.
            for (ChooseItem item : chooseItems) {
                item.selected = false;
            }
            selectNextPending();
            refreshConfirmState();
            chooseListAdapter.notifyDataSetChanged();

        }

        public ChooseItem getChooseItem(int i) {
            return chooseItems.get(i);
        }
    }

    /**
     * Caches the child views of one brs_item_multi_image row, which the adapter toggles on every
     * bind.
     */
    public static class ChooseViewHolder extends RecyclerView.ViewHolder {
        public VeCornerImageView thumbnail;
        public View itemContainer;
        public TextView orderTv;
        public ImageView placeholder;
        public View deleteView;
        public View cutView;
        public View loadingView;
        public View loadingMask;
        public View downloadMark;

        public ChooseViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.img);
            itemContainer = itemView.findViewById(R.id.item_container);
            orderTv = itemView.findViewById(R.id.order);
            placeholder = itemView.findViewById(R.id.placeholder);
            deleteView = itemView.findViewById(R.id.del);
            cutView = itemView.findViewById(R.id.cut);
            loadingView = itemView.findViewById(R.id.loadingPb);
            loadingMask = itemView.findViewById(R.id.loadingMask);
            downloadMark = itemView.findViewById(R.id.downloadMark);
        }
    }

    /**
     * Binds views and fills them from config, preloads any preselected resources, and in multi
     * mode builds the slots and the range tip. It ends by laying out the bottom bar, loading the
     * banner and marking the folder selector active.
     */
    public final void initViews(View view) {
        adContainer = view.findViewById(R.id.gp_ad_fl);
        titleTv = view.findViewById(R.id.title_tv);
        tipsTv = view.findViewById(R.id.tips_tv);
        currentFolderTv = view.findViewById(R.id.curr_folder_tv);
        triangleIv = view.findViewById(R.id.triangle);
        galleryContainer = view.findViewById(R.id.res_gallery_fl);
        onlineButton = view.findViewById(R.id.btn_Online);
        selectFolderLayout = view.findViewById(R.id.select_folder_layout);
        folderMask = view.findViewById(R.id.mask_select_folder);
        // A subtitle that is a network URL is shown as an image banner with a close button instead
        // of as text.
        if (URLUtil.isNetworkUrl(config.getSubtitleText())) {
            View photoTipLayout = view.findViewById(R.id.photo_tips_layout);
            ImageView photoTipImage = view.findViewById(R.id.photo_tips_iv);
            View photoTipClose = view.findViewById(R.id.photo_tips_close_iv);
            photoTipLayout.setVisibility(View.VISIBLE);
            photoTipClose.setOnClickListener(v -> hideView(photoTipLayout, v));
            Glide.with(GallerySelectorFragment.this).load(Uri.parse(config.getSubtitleText())).into(photoTipImage);
        }
        if (!TextUtils.isEmpty(config.getImageDir())) {
            tipsTv.setText(config.getImageDir());
            tipsTv.setVisibility(View.VISIBLE);
        }
        bottomLayout = view.findViewById(R.id.bottom_layout_multi_image_layout);
        chooseTipsTv = view.findViewById(R.id.choose_tips);
        chooseRecyclerView = view.findViewById(R.id.choose_gridview);
        confirmTv = view.findViewById(R.id.confirm_tv);
        albumMask = view.findViewById(R.id.album_mask);
        selectTipTv = view.findViewById(R.id.rs_select_tip);
        // A non-empty result path is shown as the tip text in selectTipTv.
        if (config.getResultPath() != null && !config.getResultPath().isEmpty()) {
            selectTipTv.setVisibility(View.VISIBLE);
            selectTipTv.setText(config.getResultPath());
        }


        if (config.isSinglePick()) {
            chooseRecyclerView.setVisibility(View.VISIBLE);
        }

        // Preselected resources must be in selectedList before refreshConfirmState and
        // initChooseItems run, since both read its size.
        if (config.getSelectedResources() != null) {
            selectedList.addAll(config.getSelectedResources());
        }

        refreshConfirmState();
        bottomLayout.setClickable(true);
        if (config.isShowCamera()) {
            initChooseItems();
            bottomLayout.setVisibility(View.VISIBLE);
            // The range shown in the tip: single pick shows just the maximum, for example "3", and
            // otherwise "min-max", for example min 1 and max 5 give "1-5".
            String rangeText = config.isSinglePick() ? (config.getMaxCount() + "") : (config.getMinCount() + "-" + config.getMaxCount());

            final ArrayList<CropOption> cropOptions = config.getCropOptions();
            String tipText = "";
            // Bit 1 and bit 2 of the source type choose the tip strings: both bits give the mixed
            // tips, bit 1 alone the photo tips (with an extra "1" argument), bit 2 alone the video
            // tips. A non-empty crop option list switches each to its "and crop" wording.
            if ((config.getSourceType() & 1) > 0
                    && (config.getSourceType() & 2) > 0) {
                tipText = String.format(
                        Locale.US,
                        getString(cropOptions != null && cropOptions.size() > 0 ? R.string.rs_select_multi_resource_and_crop_tips : R.string.rs_select_multi_resource_tips),
                        rangeText
                );
            } else if ((config.getSourceType() & 1) > 0) {
                tipText = String.format(
                        Locale.US,
                        getString(cropOptions != null && cropOptions.size() > 0 ? R.string.rs_select_multi_photo_and_crop_tips : R.string.rs_select_multi_photo_range_tips),
                        "1",
                        rangeText
                );

            } else if ((config.getSourceType() & 2) > 0) {
                tipText = String.format(
                        Locale.US,
                        getString(cropOptions != null && cropOptions.size() > 0 ? R.string.rs_select_multi_video_and_crop_tips : R.string.rs_select_multi_video_tips),
                        rangeText
                );
            }
            chooseTipsTv.setText(tipText);
            initChooseList();
        }
        onlineButton.setVisibility(View.GONE);

        filters = config.getSelectableFilters();
        // Posted so it runs after layout, when the bottom bar's height is known; before that
        // getHeight() would return 0.
        bottomLayout.post(this::animateBottomLayout);
        loadBannerAd();
        // The local folder selector starts highlighted and the online button unhighlighted.
        setTabSelected(true, false);
    }

    /**
     * Creates config.getMaxCount() empty slots and fills the first ones with the preselected
     * resources in order, so the preselected list has to fit in those slots. It then applies
     * per-slot types from previewSizes and marks the first empty slot pending.
     */
    public final void initChooseItems() {
        for (int i = 0; i < config.getMaxCount(); i++) {
            chooseItems.add(new ChooseItem());
        }
        for (int i = 0; i < selectedList.size(); i++) {
            chooseItems.get(i).resource = selectedList.get(i);
        }
        // previewSizes may be shorter or longer than the slot list; only the overlapping prefix is
        // applied. Example: 2 entries and 5 slots set types on slots 0 and 1 only.
        if (config.getPreviewSizes() != null) {
            for (int i = 0; i < Math.min(config.getPreviewSizes().length, chooseItems.size()); i++) {
                chooseItems.get(i).type = config.getPreviewSizes()[i];
            }
        }
        selectNextPending();

    }

    /**
     * Click handlers and LiveData observers are bound to the view lifecycle, so they stop with the
     * view.
     */
    public final void bindClickListeners(View view) {
        view.findViewById(R.id.btn_back).setOnClickListener(this::onBackClick);
        confirmTv.setOnClickListener(this::onConfirmClick);
        folderMask.setOnClickListener(this::onMaskClick);
        selectFolderLayout.setOnClickListener(this::onSelectFolderClick);
        onlineButton.setOnClickListener(this::onOnlineTabClick);
        galleryViewModel.getTabLiveData().observe(getViewLifecycleOwner(), this::onTabChanged);
        selectorViewModel.getSelectedFolder().observe(getViewLifecycleOwner(), this::onFolderChanged);
        selectorViewModel.getRefreshTrigger().observe(getViewLifecycleOwner(), this::onFolderVisibleChanged);
        // The download service is a singleton, so this registration is paired with
        // removeDownloadListener in onDestroy.
        OnlineImageDownloadService.INSTANCE.addDownloadListener(this);
    }

    /**
     * 底部动画
     */
    private void animateBottomLayout() {
        // Height is read once here, so both animators use the height the bar had at that moment.
        final int bottomHeight = bottomLayout.getHeight();

        // A visible bottom bar would cover the gallery, so the gallery is padded by the bar's
        // height.
        if (bottomLayout.getVisibility() == View.VISIBLE) {
            galleryContainer.setPadding(0, 0, 0, bottomHeight);
        }

        // Moves the bar down by its own height, from its resting place out of view, and drops the
        // gallery padding as it starts.
        showAnimator = ObjectAnimator.ofFloat(bottomLayout, "translationY", 0, bottomHeight);
        showAnimator.setDuration(300);
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                galleryContainer.setPadding(0, 0, 0, 0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Moves the bar back up to its resting place, making it visible and restoring the gallery
        // padding as it starts.
        hideAnimator = ObjectAnimator.ofFloat(bottomLayout, "translationY", bottomHeight, 0);
        hideAnimator.setDuration(300);
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                bottomLayout.setVisibility(View.VISIBLE);
                galleryContainer.setPadding(0, 0, 0, bottomHeight);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }


    /**
     * Counts type 2 entries in selectedList and reports whether the count equals
     * config.getLimitSize(). Example: limit 2 with two type 2 items gives true, and
     * onResourceItemClick then refuses another type 2 pick.
     */
    public final boolean reachedVideoLimit() {
        int videoCount = 0;
        for (LocalResource item : selectedList) {
            if (item.type == 2) {
                videoCount++;
            }
        }
        return (videoCount == config.getLimitSize());
    }

    /**
     * Whether the file is video type
     *
     * @param path Video file path or content URI
     */
    public final boolean isVideoFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // A content URI counts by its MIME type. Paths count only when they end in ".mp4", in any
        // case.
        if (VersionCheck.isContentUri(path)) {
            // The MIME type comes from the app-wide ContentResolver; a provider that reports no
            // type makes the URI count as non-video.
            String type = RuntimeContext.getContext().getContentResolver().getType(Uri.parse(path));
            return type != null && type.startsWith("video/");
        }
        return path.toLowerCase().endsWith(".mp4");
    }


    /**
     * 资源项点击
     */
    public final void onResourceItemClick(@NonNull LocalResource res, int pos, String excludedPart) {
        // Every item tap may show the interstitial first; the rest of the handling goes on whether
        // or not an ad appears.
        showSelectImageInterstitialAd();
        // A local or downloaded resource whose file is gone is dropped: the tab is told its
        // position, and every slot holding the same path is emptied.
        if (isOnlineFinished(res) && !VersionCheck.exists(res.path)) {
            if (currentTabFragment instanceof FragmentExHolder) {
                ((FragmentExHolder) currentTabFragment).resNoExitForMove(pos);
            }
            ToastUtil.showToast(R.string.rs_share_file_not_exist);
            if (chooseListAdapter != null) {
                for (int i = chooseListAdapter.getItemCount() - 1; i >= 0; i--) {
                    ChooseItem item = chooseListAdapter.getChooseItem(i);
                    if (item != null) {
                        if (item.resource != null && item.resource.path.equals(res.path)) {
                            chooseListAdapter.removeChooseItem(i);
                        }
                    }
                }
            } else {
                KLog.e("ResourceSelector", "onResourceItemClick->mChooseListAdapter == null");
            }
            return;
        }

        // Single mode: a failed online item is downloaded again and, through onDownloadSuccess,
        // picked once it arrives; anything else is picked at once.
        if (!config.isShowCamera()) {
            if (isOnlineFailed(res)) {
                OnlineImageDownloadService.INSTANCE.startDownload(0, res);
            } else {
                addResource(res, excludedPart);
            }
        } else {
            // Multi mode checks run in order: filters, the video limit, the slot maximum, the
            // excluded path part, file size, then codec or dimension checks. The first failure
            // shows its toast, where there is one, and stops.
            if (filters != null && filters.size() > 0) {
                for (SelectableFilter item : filters) {
                    if (!item.check(titleTv.getContext(), selectedList, res)) {
                        return;
                    }
                }
            }

            if (config.isLimited() && reachedVideoLimit() && res.type == 2) {
                ToastUtil.showToast(getString(R.string.rs_select_max_video_limit, config.getLimitSize()));
                return;
            }
            if (selectedList.size() >= config.getMaxCount()) {
                ToastUtil.showToast(getString(R.string.rs_select_max_select_num, config.getMaxCount()));
                return;
            }
            if (!TextUtils.isEmpty(excludedPart) && res.path.contains(excludedPart)) {
                ToastUtil.showToast(R.string.rs_resource_not_valid);
                return;
            }

            // The limit is 1000 * 1024 * 1000 = 1,024,000,000 bytes; larger files are rejected.
            if (res.fileLength > 1000 * 1024 * 1000) {
                ToastUtil.showToast(R.string.rs_resource_not_valid);
                return;
            }
            KLog.w("ResourceSelector", "support = " + res.path);
            // Content checks run only on files present locally; online items that are still remote
            // skip them.
            if (isOnlineFinished(res)) {
                if (isVideoFile(res.path)) {
                    if (!isVideoValid(res.path)) {
                        ToastUtil.showToast(R.string.rs_resource_not_valid);
                        return;
                    }
                } else {
                    int[] wh = MediaTypeUtils.getImageSize(res.path);
                    // Rejected only when both sides exceed 5000. Example: 6000x4000 passes,
                    // 6000x5500 is rejected.
                    if (wh[0] > 5000 && wh[1] > 5000) {
                        ToastUtil.showToast(R.string.rs_resource_not_valid);
                        return;
                    }
                }
            }
            // A copy goes into the slot, so cropping the slot later (which rewrites path) does not
            // touch the object held by the tab.
            LocalResource localResource = res.copy();
            if (pendingItem != null) {
                int index = chooseItems.indexOf(pendingItem);
                // The pending slot's index is used as the insertion index so that selectedList
                // keeps slot order after an earlier slot was cleared. Example: slots [A, empty, C]
                // with list [A, C] and pending index 1 give [A, B, C].
                selectedList.add(index, localResource);
                pendingItem.resource = localResource;
                pendingItem.selected = false;
                if (isOnlineFailed(localResource)) {
                    index = chooseItems.indexOf(pendingItem);
                    // A still-remote online pick starts downloading under its slot index, which
                    // the callbacks and removeChooseItem use to find it again.
                    OnlineImageDownloadService.INSTANCE.startDownload(index, localResource);
                }
                selectNextPending();
            } else {
                selectedList.add(localResource);
                ChooseItem item = chooseItems.get(selectedList.size() - 1);
                item.resource = localResource;
                item.selected = false;
                if (selectedList.size() < chooseItems.size()) {
                    pendingItem = chooseItems.get(selectedList.size());
                    pendingItem.selected = true;
                }
            }
            // Scrolls the row to the new pending slot, then refreshes the confirm state and
            // redraws every slot.
            chooseRecyclerView.smoothScrollToPosition(chooseItems.indexOf(pendingItem));
            refreshConfirmState();
            chooseListAdapter.notifyDataSetChanged();
        }
    }

    private void onConfirmClick(View v) {
        confirmSelection();
    }

    /**
     * Shows the image-select interstitial when preview is enabled, ads are on and an ad id exists.
     * A ready ad is shown at once; otherwise it is loaded with a callback that chains the
     * follow-up series or open ads.
     */
    public final void showSelectImageInterstitialAd() {
        if (!config.isShowPreview()) {
            return;
        }
        if (AdConfigUtil.Companion.isAdDisabled()) {
            return;
        }
        GpAdIds gpAdIds = AdIdManager.INSTANCE.getAdIds();
        if (gpAdIds == null) {
            return;
        }
        final String interstitialId = gpAdIds.getSelectImageInterstitialAdId();
        if (interstitialId == null) {
            return;
        }
        // The service getter is called again inside; both calls must return a non-null
        // interstitial service for anything to happen.
        if (AdManager.Companion.getInstance().getAdService() != null
                && AdManager.Companion.getInstance().getAdService().interstitialAdService() != null) {
            InterstitialAdService interstitialAdService = AdManager.Companion.getInstance().getAdService().interstitialAdService();
            if (interstitialAdService.isReady(interstitialId)) {
                interstitialAdService.show(requireActivity(), interstitialId);
            } else {
                interstitialAdService.loadWithActivity(requireActivity(), interstitialId, new AdCallback() {
                    private void showOpenAdAfterDelay(long delay) {
                        KLog.d("ResourceSelector", "showSelectImageInterstitialAd onAdOpened delay " + delay + " ms to show openAd");
                        tryShowHotOpenAd();
                    }

                    @Override
                    public void onAdLoadFailed(@Nullable String adId, @NonNull String adUnitId, @Nullable String errorMsg) {
                        KLog.i("ResourceSelector", "loadAndShowAd " + " onAdLoadFailed");
                        if (SeriesAdManager.INSTANCE.isEnabled("key_is_series_to_open_ad")) {
                            SeriesAdManager.INSTANCE.getOpenAdHelper().showOpenAd(null);
                        }
                    }

                    @Override
                    public void onAdOpened(@Nullable String adId) {
                        KLog.i("ResourceSelector", "showSelectImageInterstitialAd onAdOpened");
                        // The callback may fire after the fragment has left its activity; titleTv
                        // and the fragment state would then be unusable.
                        if (!isAdded() || isDetached()) {
                            return;
                        }
                        final boolean isShow = SeriesAdManager.INSTANCE.isEnabled("key_is_series_to_open_ad");
                        if (isShow) {
                            // The wait before the open ad is read from preferences in
                            // milliseconds, 5000 by default, and is posted on titleTv so it runs
                            // on the main thread.
                            long delay = PreferenceUtil.getLong("select_pic_open_ad_duration", 5000L);//毫秒
                            titleTv.postDelayed(() -> {
                                showOpenAdAfterDelay(delay);
                            }, delay);
                        }
                    }

                    // With the series-to-open-ad flag off, a loaded interstitial preloads the
                    // follow-up series ad (_1 id) so onAdClosed can show it.
                    @Override
                    public void onAdLoaded(@Nullable String adId) {
                        final boolean isShow = SeriesAdManager.INSTANCE.isEnabled("key_is_series_to_open_ad");
                        if (isShow) {
                            return;
                        }
                        String seriesAdId1 = gpAdIds.getSelectImageInterstitialAdId_1();
                        if (seriesAdId1 != null) {
                            SeriesAdManager.INSTANCE.load(seriesAdId1, null);
                        }
                    }

                    // With the flag off and the activity still present, closing the interstitial
                    // shows the preloaded series ad.
                    @Override
                    public void onAdClosed(@Nullable String adId) {
                        String seriesAdId1 = gpAdIds.getSelectImageInterstitialAdId_1();
                        if (seriesAdId1 != null) {
                            final boolean isShow = SeriesAdManager.INSTANCE.isEnabled("key_is_series_to_open_ad");
                            if (!isShow && getActivity() != null) {
                                KLog.d("ResourceSelector", "showSelectImageInterstitialAd onClosed showSeriesAd adId $it");
                                SeriesAdManager.INSTANCE.show(getActivity(), seriesAdId1);
                            }
                        }

                    }

                    @Override
                    public void onAdFailedToShow(@Nullable String adId, @NonNull String adUnitId) {
                    }
                });
            }
        }
    }

    /**
     * Shows the series open ad unless one this fragment requested is still up; the flag is cleared
     * in onAdDismissed.
     */
    public final void tryShowHotOpenAd() {
        KLog.i("ResourceSelector", "tryShowHotOpenAd isShowHotOpenAd " + showingHotOpenAd);
        if (showingHotOpenAd) {
            return;
        }
        SeriesAdManager.INSTANCE.getOpenAdHelper().showOpenAd(new OpenAdCallback() {
            @Override
            public void onAdShown() {
            }

            @Override
            public void onAdDismissed() {
                showingHotOpenAd = false;
            }

            @Override
            public void onAdFailed() {
            }
        });
        showingHotOpenAd = true;
    }

    /**
     * Entry point for taps in the child tabs: logs a "SelectPic" event, then runs the full pick
     * handling.
     */
    @Override
    public void onItemSelectorClick(@NotNull LocalResource res, int pos, @NotNull String excludedPart) {
        StatsDispatcher.getInstance().onEventWithLabel("SelectPic", "");
        onResourceItemClick(res, pos, excludedPart);
    }

    /**
     * 添加资源
     */
    public final void addResource(@NonNull LocalResource res, String excludedPart) {
        // Single-mode pick: the excluded path part and the filters run first, then a copy is added
        // to selectedList. The item goes to image crop, to video crop, or straight to
        // submitResult.
        if (!TextUtils.isEmpty(excludedPart) && res.path.contains(excludedPart)) {
            ToastUtil.showToast(R.string.rs_resource_not_valid);
            return;
        }

        if (filters != null && filters.size() > 0) {
            for (SelectableFilter item : filters) {
                if (!item.check(titleTv.getContext(), selectedList, res)) {
                    return;
                }
            }
        }

        selectedList.add(res.copy());

        // Image crop is checked before video crop; needsImageCrop only accepts type 1 and
        // needsVideoCrop only type 2, so at most one applies.
        if (needsImageCrop(res)) {
            cropImage(res);
        } else if (needsVideoCrop(res)) {
            startVideoCrop(res);
        } else {
            submitResult();
        }
    }

    /**
     * 人脸检测
     */
    public final boolean checkFaces(List<LocalResource> resources) {
        // Per-position flags from config.getSelectedFlags() say which picks need a face. With no
        // flags, or fewer flags than resources, the check passes.
        List<Boolean> faceCheckInfo = config.getSelectedFlags();
        if (faceCheckInfo == null || faceCheckInfo.size() <= 0 || faceCheckInfo.size() < resources.size()) {
            return true;
        }
        // 多选
        for (int i = 0; i < resources.size(); i++) {
            // Only type 1 resources whose flag is true and whose file exists and is readable are
            // checked; others pass.
            if (faceCheckInfo.get(i) && resources.get(i).type == 1) {
                // 判断照片是否有人脸
                File file = new File(resources.get(i).path);
                // 保证图片文件存在
                if (file.exists() && file.canRead()) {
                    // 说明没有人脸
                    if (!hasFace(Uri.fromFile(file))) {
                        // With a single flag the failing resource is also removed from the passed
                        // list and a general toast is shown; with more flags the toast names the
                        // photo by its 1-based position, for example i = 1 gives "Photo 2".
                        if (faceCheckInfo.size() == 1) {
                            resources.remove(resources.get(i));
                        }
                        if (faceCheckInfo.size() == 1) {
                            ToastUtil.showToast("Please select a photo with a clear face", Toast.LENGTH_LONG);
                        } else {

                            int index = i + 1;
                            ToastUtil.showToast("Photo " + index + ":No face detected,please select a face photo", Toast.LENGTH_LONG);
                        }
                        // The check stops at the first failure, so later photos are not examined.
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Decodes the image through BitmapDecoderKt.decodeUri with 1080 by 1080 passed as size
     * arguments, asks the processor from StatsManager whether it has a face, and reports false
     * when decoding gives nothing.
     */
    public final boolean hasFace(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapDecoderKt.decodeUri(getActivity(), uri, 1080, 1080);
            if (bitmap == null) {
                return false;
            }
            int faceNumber = StatsManager.getInstance().getVenusProcessor().hasFace(bitmap) ? 1 : 0;
            return faceNumber == 1;
        } finally {
            if (null != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

    }

    /**
     * Confirm is activated only while min <= count <= max; for example min 2 and max 5 with 1
     * picked leaves it inactive. The album mask appears when the count equals the maximum.
     */
    public final void refreshConfirmState() {
        confirmTv.setActivated(!(selectedList.size() > config.getMaxCount() || selectedList.size() < config.getMinCount()));
        if (selectedList.size() >= config.getMinCount()) {
            confirmTv.setTextColor(Color.WHITE);
        } else {
            confirmTv.setTextColor(Color.WHITE);
        }

        if (selectedList.size() == config.getMaxCount()) {
            albumMask.setVisibility(View.VISIBLE);
        } else {
            albumMask.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Strings that VersionCheck treats as URIs are parsed as they are; other strings are taken as
     * file paths. Empty input gives null.
     */
    public final Uri toPickUri(String info) {
        if (TextUtils.isEmpty(info)) return null;
        if (VersionCheck.isUriString(info)) {
            return Uri.parse(info);
        } else {
            return Uri.fromFile(new File(info));
        }
    }

    public final void cropImage(@NonNull LocalResource res) {
        cropImageWithOptions(res.path);
    }

    /**
     * Status -1 or 2 on an online item counts as failed, and callers retry the download.
     */
    public final boolean isOnlineFailed(LocalResource item) {
        return (item.isFromOnline) && (item.onLineImage != null) && ((item.onLineImage.getStatus() == -1) || (item.onLineImage.getStatus() == 2));
    }

    /**
     * Status 0 on an online item means a download is running; taps on such slots are ignored.
     */
    public final boolean isOnlineDownloading(LocalResource item) {
        return (item.isFromOnline && item.onLineImage != null && (item.onLineImage.getStatus() == 0));
    }

    // 本地资源，或已下载完成的在线资源
    public final boolean isOnlineFinished(LocalResource item) {
        // Local items always count as finished; online ones only with status 1. A null onLineImage
        // on an online item counts as neither finished, failed nor downloading.
        return !item.isFromOnline || ((item.onLineImage != null) && (item.onLineImage.getStatus() == 1));
    }

    /**
     * Builds the crop options from config, creates the output file in the cache and launches the
     * crop activity with request 88. The result is handled in onActivityResult.
     */
    public final void cropImageWithOptions(@NonNull String imagePath) {
        ResImgCropOption imgOption = new ResImgCropOption();
        if (!config.isAutoPlay() && config.getCropWidth() > 0 || config.getCropHeight() > 0) {
            imgOption.aspectX = config.getCropWidth();
            imgOption.aspectY = config.getCropHeight();
        }
        // inJustDecodeBounds reads only the image header, so the source size is known without
        // allocating the pixels.
        if(config.isFinishOnResult()) {
            BitmapFactory.Options imgOptions = new BitmapFactory.Options();
            imgOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, imgOptions);
            imgOption.srcWidth = imgOptions.outWidth;
            imgOption.srcHeight = imgOptions.outHeight;
        }
        // Output size comes from the config's grid spacing and grid offset values.
        imgOption.outputX = config.getGridSpacing();
        imgOption.outputY = config.getGridOffset();
        imgOption.outputType = MediaTypeUtils.toResourceType(config.getSelectMode());
        // outputFile has to be set before launch, since onActivityResult checks that this exact
        // file exists.
        outputFile = MediaTypeUtils.createCacheFile(titleTv.getContext(), imgOption.outputType);
        ResourceImageCropActivity.launchForResult(this, toCropUri(imagePath), Uri.fromFile(outputFile), imgOption, 88);
    }

    /**
     * Only type 1 items are cropped, and then when auto play is set, when crop width and height
     * are both positive, or when grid spacing and crop height are both positive.
     */
    public final boolean needsImageCrop(LocalResource item) {
        if (item.type != 1) {
            return false;
        }
        return config.isAutoPlay() || config.getCropWidth() > 0 && config.getCropHeight() > 0 ||
                config.getGridSpacing() > 0 && config.getCropHeight() > 0;
    }

    /**
     * Video crop for single mode and badge-enabled slots: a face check on the one item first, then
     * a fresh output file, then either a direct crop or a background copy of a content URI before
     * cropping.
     */
    public final void startVideoCrop(@NonNull LocalResource res) {
        List<LocalResource> resourceList = new ArrayList<>();
        resourceList.add(res);
        if (!checkFaces(resourceList)) {
            return;
        }
        outputFile = MediaTypeUtils.createCacheFile(titleTv.getContext(), 4);
        // The cropper here is given a plain path, so content URIs are first copied to a file off
        // the main thread by copyVideoAndCrop.
        if (VersionCheck.isContentUri(res.path)) {
            ThreadUtils.runAsync(() -> {
                copyVideoAndCrop(res);
            });
        } else {
            startVideoCropDirect(res.path);
        }
    }

    /**
     * Starts the video cropper under request 89 with the config's min and max limits, writing to
     * outputFile, which must already be set.
     */
    public final void startVideoCropDirect(String path) {
        CropHelper.createFragmentBuilder(this)
                .setInputPath(path)
                .setAspectRatioType(4)  // set ratio type
                .setOutputPath(outputFile.getAbsolutePath())
                .setMinLimit(config.getMinSize())
                .setMaxLimit(config.getMaxSize())
                .setRequestCode(89)
                .start();
    }

    /**
     * Strings with a scheme are parsed as URIs; others become file URIs. Unlike toPickUri there is
     * no empty check.
     */
    public final Uri toCropUri(String info) {
        if (VersionCheck.hasScheme(info)) {
            return Uri.parse(info);
        } else {
            return Uri.fromFile(new File(info));
        }
    }

    /**
     * A video is cropped only when badges are enabled and both min and max sizes are positive;
     * this decides single-mode picks.
     */
    public final boolean needsVideoCrop(LocalResource item) {
        if (item.type != 2) {
            return false;
        }
        return config.isShowBadge() && config.getMinSize() > 0 && config.getMaxSize() > 0;
    }

    /**
     * The banner is paused and resumed with the fragment and destroyed with it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (bannerAd != null) {
            bannerAd.pause();
        }
    }

    /**
     * Removing the listener stops the singleton service from calling back into a destroyed
     * fragment; clearAll then drops all of its download state.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        OnlineImageDownloadService.INSTANCE.removeDownloadListener(this);
        OnlineImageDownloadService.INSTANCE.clearAll();
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }

    /**
     * Tap on a slot: empty or downloading slots do nothing and failed ones retry. A video with
     * badges enabled goes to startVideoCrop; otherwise the slot's CropOption, matched by position,
     * picks a video or image crop, and a slot without an option does nothing.
     */
    public final void onChooseItemClick(int position) {
        if (chooseItems.get(position).resource == null) {
            return;
        }
        LocalResource res = chooseItems.get(position).resource;
        // A running download is left alone; tapping again neither restarts nor cancels it.
        if (isOnlineDownloading(res)) {
            return;
        }
        if (isOnlineFailed(res)) {
            OnlineImageDownloadService.INSTANCE.startDownload(position, res);
            return;
        }
        boolean isVideo = isVideoFile(res.path);
        if (isVideo && config.isShowBadge()) {
            currentResource = res;
            startVideoCrop(res);
        } else {
            // Crop options are matched to slots by position, so slot 2 uses
            // config.getCropOptions().get(2).
            CropOption cropOption = getCropOption(position);
            if (cropOption == null) {
                return;
            }
            // outputFile and currentResource are both set before any crop launches;
            // onActivityResult uses them to write the cropped path back into this slot.
            outputFile = MediaTypeUtils.createCacheFile(titleTv.getContext(), 1);
            currentResource = res;
            //image edit
            if (hasMaskFile(cropOption)) {
                if (res.path ==null) {
                    return;
                }
                new Rect(0, 0, cropOption.aspectX, cropOption.aspectY);
                File maskImg = new File(cropOption.maskFilePath);
            } else if (isVideo) {
                outputFile = MediaTypeUtils.createCacheFile(titleTv.getContext(), 4);
                if (VersionCheck.isContentUri(res.path)) {
                    ThreadUtils.runAsync(() -> {
                        cropCopiedVideo(res, cropOption);
                    });
                } else {
                    cropVideo(cropOption, res.path);
                }
            } else {//image
                // The image crop takes aspect and output size from the slot's option and the
                // output type from the select mode, and returns under request 88.
                final ResImgCropOption resImgOption = new ResImgCropOption();
                resImgOption.aspectX = cropOption.aspectX;
                resImgOption.aspectY = cropOption.aspectY;
                resImgOption.outputX = cropOption.outputX;
                resImgOption.outputY = cropOption.outputY;
                resImgOption.outputType = MediaTypeUtils.toResourceType(config.getSelectMode());
                if(TextUtils.isEmpty(res.path)) {
                    return;
                }
                // As in cropImageWithOptions, only the header is read to give the crop activity
                // the source size.
                if(config.isFinishOnResult()) {
                    BitmapFactory.Options imgOptions = new BitmapFactory.Options();
                    imgOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(res.path, imgOptions);
                    resImgOption.srcWidth = imgOptions.outWidth;
                    resImgOption.srcHeight = imgOptions.outHeight;
                }
                ResourceImageCropActivity.launchForResult(this, toPickUri(res.path), Uri.fromFile(outputFile), resImgOption, 88);
            }
        }
    }

    /**
     * A mask file counts only when its path is non-empty and the file exists and can be read.
     */
    public final boolean hasMaskFile(CropOption cropOption) {
        return cropOption.maskFilePath != null && !cropOption.maskFilePath.isEmpty()
                && new File(cropOption.maskFilePath).exists() && new File(cropOption.maskFilePath).canRead();
    }

    /**
     * Runs on a background thread: copies the content URI into a temp .mp4 and then starts the
     * option-based crop on the main thread. Any failure ends silently.
     */
    private void cropCopiedVideo(LocalResource res, CropOption cropOption) {
        File cacheDir = AppCacheFileUtil.getCacheDir("temp");
        // If the app cache dir "temp" is unavailable the app files dir is used; if the dir cannot
        // be created nothing happens.
        if (cacheDir == null) {
            cacheDir = RuntimeContext.getContext().getFilesDir();
        }
        if (!VersionCheck.exists(cacheDir.getAbsolutePath())) {
            if (!cacheDir.mkdirs()) {
                return;
            }
        }
        // The file is named by the current time in milliseconds, so repeated copies get separate
        // files.
        File destFile = new File(cacheDir, System.currentTimeMillis() + ".mp4");
        final String path = destFile.getAbsolutePath();

        if (VersionCheck.copyUriToFile(Uri.parse(res.path), path)) {
            ThreadUtils.postToMain(new Runnable() {
                @Override
                public void run() {
                    cropVideo(cropOption, path);
                }
            });
        }
    }

    /**
     * Same copy as cropCopiedVideo, but ends in startVideoCropDirect, which uses the config's min
     * and max limits instead of a per-slot option.
     */
    private void copyVideoAndCrop(LocalResource res) {
        File cacheDir = AppCacheFileUtil.getCacheDir("temp");
        if (cacheDir == null) {
            cacheDir = RuntimeContext.getContext().getFilesDir();
        }
        if (!VersionCheck.exists(cacheDir.getAbsolutePath())) {
            if (!cacheDir.mkdirs()) {
                return;
            }
        }
        File destFile = new File(cacheDir, System.currentTimeMillis() + ".mp4");
        final String path = destFile.getAbsolutePath();

        if (VersionCheck.copyUriToFile(Uri.parse(res.path), path)) {
            ThreadUtils.postToMain(new Runnable() {
                @Override
                public void run() {
                    startVideoCropDirect(path);
                }
            });
        }
    }

    /**
     * Cancel action for the single-mode wait dialog: releases the download under index 0, the
     * index single mode downloads with, then closes the dialog.
     */
    public static void onDownloadCancelled(LocalResource item, DialogInterface dialog) {
        OnlineImageDownloadService.INSTANCE.releaseOnlineResource(0, item);
        dialog.dismiss();
    }


    /**
     * Starts the video cropper under request 89 with the slot option's ratio type, maximum length
     * and output size, from time 0 with audio kept; outputFile must already be set.
     */
    public final void cropVideo(CropOption cropOption, String path) {
        CropHelper.createFragmentBuilder(this)
                .setAspectRatioType(cropOption.aspectRatioType)  // set ratio type
                .setInputPath(path)  // the input video path
                .setOutputPath(outputFile.getAbsolutePath()) // set the output video path
                .setStartTime(0L)  // the start time
                .setMaxLength(cropOption.maxLength) // the length
                .setOutputSize(cropOption.outputX, cropOption.outputY) // output size
                .setCropMode(0)
                .setRequestCode(89) // the request code.
                .setHasAudio(true) // hasAudio
                .start();
    }

    /**
     * Restores outputFile from the saved state so that a crop result arriving after re-creation
     * can still find its file.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            final String cur_path = savedInstanceState.getString("cur_copr_key");
            if (cur_path != null) {
                outputFile = new File(cur_path);
            }
        }
    }

    /**
     * Saves the current tab for galleryViewModel.restoreState and the crop output path read back
     * in onCreate.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cur_tab_tag_key", galleryViewModel.getCurrentTab());
        outState.putString("cur_copr_key",outputFile == null? null: outputFile.getAbsolutePath());
    }

    /**
     * The tab state is restored here, after onViewCreated has registered the tab observer.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        galleryViewModel.restoreState(savedInstanceState);
    }

    /**
     * Accepts a video when a probe finds an h264 or mpeg video codec, no side above 3000, a
     * duration of at most 60 * 60, and either no audio or aac or mp3 audio. Example: h264 with aac
     * at 1920x1080 passes.
     */
    public final boolean isVideoValid(String path) {
        // When VersionCheck.isAndroidQ() is false, paths under the external video content URI are
        // accepted without probing.
        if (!VersionCheck.isAndroidQ() && path.startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString())) {
            return true;
        }

        MediaInfo info = MediaInfoProbe.getMediaInfo(path, false);
        if (info == null) {
            return false;
        }

        String vcodec = info.videoCodec;
        String acodec = info.audioCodec;

        if (TextUtils.isEmpty(vcodec)) {
            return false;
        }

        // Either side alone over 3000 rejects the file, unlike the image check, which needs both
        // sides over 5000.
        if (info.width > 3000 || info.height > 3000) {
            return false;
        }

        // The limit is 3600 in the duration units of MediaInfo.
        if (info.duration > 60 * 60) {
            return false;
        }

        // Codec names are matched by prefix and audio names by substring; a file with no audio
        // track passes when its video codec matches.
        if (vcodec.startsWith("h264") || vcodec.startsWith("mpeg")) {
            if (acodec == null || acodec.contains("aac") || acodec.contains("mp3")) {
                return true;
            }
        }
        return false;
    }

    public final void submitResult() {
        //1.copy
        for (LocalResource item : selectedList) {
            // Every selected file must still exist; one missing file stops the whole submit with a
            // toast.
            if (!VersionCheck.exists(item.path)) {
                ToastUtil.showToast(R.string.rs_file_loader_url_error);
                return;
            }
        }
        // Too few picks show the range tip text as a toast and stop.
        if (selectedList.size() < config.getMinCount()) {
            ToastUtil.showToast(chooseTipsTv.getText().toString());
            return;
        }
        File copyDir = AppCacheFileUtil.getCacheDir("temp");
        final Activity activity = getActivity();
        if (!isAdded()) {
            return;
        }
        if (activity == null) {
            return;
        }
        // If the cache "temp" dir is missing, a "tmp" dir under the activity cache dir is used or
        // created; failing to create it ends the submit silently.
        if (copyDir == null || !copyDir.exists()) {
            copyDir = new File(activity.getCacheDir(), "tmp");
            if (!copyDir.exists()) {
                if (!copyDir.mkdir()) {
                    return;
                }
            }
        }
        // The copy result comes back through ResultCallback, which holds this fragment weakly and
        // calls returnResult on success.
        ResourceCopyUtil copyUtil = new ResourceCopyUtil();
        copyUtil.copyResources(selectedList, copyDir.getAbsolutePath(), null, new ResultCallback(this));
    }

    /**
     * Handles the crop results (88, 89), the recording result (100) and the pass-through result
     * (101), and clears the single-mode pick after a cancelled crop.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful crop counts only if outputFile exists; otherwise the result is ignored.
        if ((requestCode == 88 || requestCode == 89) && resultCode == Activity.RESULT_OK) {
            if ((VersionCheck.exists(outputFile.getAbsolutePath()))) {
                // In multi mode this points the tapped slot at the cropped file, and the redraw
                // shows the new thumbnail.
                if (currentResource != null) {
                    currentResource.path = outputFile.getAbsolutePath();
                }
                if (chooseListAdapter != null) {
                    chooseListAdapter.notifyDataSetChanged();
                } else if (!config.isShowCamera()) {
                    ArrayList<LocalResource> resourceList = new ArrayList<>();
                    LocalResource res;
                    // For video, the duration comes from the crop result's end time and size and
                    // date from the output file; for images the resource is built from the file by
                    // LocalResource.
                    if (requestCode == 89) {
                        CropResult result = CropHelper.getCropResult(requestCode, resultCode, data);
                        res = new LocalResource();
                        res.type = 2;
                        res.path = outputFile.getAbsolutePath();
                        res.mimeType = "video/mp4";
                        res.fileLength = outputFile.length();
                        res.dateAdded = outputFile.lastModified();
                        res.durationMs = result.endTime;
                    } else {
                        res = LocalResource.createImageTypeLocalResource(outputFile);
                    }
                    resourceList.add(res);
                    returnResult(resourceList);
                }
            }
        } else if (requestCode == 100) {
            if (data == null) {
                return;
            }
            Bundle bundle = data.getExtras();
            EffectRecordData effectRecordData = (EffectRecordData) bundle.getSerializable("recode_data");
            if ((effectRecordData.getItems() == null) || (effectRecordData.getItems().size() == 0)) {
                KLog.e("ResourceSelector", "EffectRecordActivity没有拍摄文件路径");
                ToastUtil.showToast(R.string.rs_file_loader_url_error);
                return;
            }
            // Only the first recorded path is used. It is copied into a new cache file whose kind
            // follows bit 2 of the source type, and then handled as a normal tap on the tab's
            // camera item.
            String recordPath = effectRecordData.getItems().get(0);
            String copyFilePath = "";
            if ((config.getSourceType() & 2) != 0) {
                copyFilePath =
                        MediaTypeUtils.createCacheFile(titleTv.getContext(), 4)
                                .getAbsolutePath();
            } else {
                copyFilePath =
                        MediaTypeUtils.createCacheFile(titleTv.getContext(), 1)
                                .getAbsolutePath();
            }
            if (currentTabFragment instanceof FragmentExHolder) {
                FileUtil2.copy(recordPath, copyFilePath);
                LocalResource localResource = ((FragmentExHolder) currentTabFragment).getCameraResItem();
                if (localResource != null) {
                    localResource.path = copyFilePath;
                    onResourceItemClick(localResource, 0, "");
                }
            }
        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        } else if (resultCode == Activity.RESULT_CANCELED && (requestCode == 88 || requestCode == 89) && !config.isShowCamera()) {
            // A cancelled image or video crop in single mode drops the resource that addResource
            // had already added.
            selectedList.clear();
        }
    }

    /**
     * Gives null when there are no crop options or the index is outside the list.
     */
    public final CropOption getCropOption(int index) {
        ArrayList<CropOption> cropOptions = config.getCropOptions();
        if (cropOptions == null || index < 0 || index >= cropOptions.size()) {
            return null;
        }
        return cropOptions.get(index);
    }

    /**
     * Final step for every result path: logs the paths, runs the face check, then returns the list
     * under "select_result" with RESULT_OK and finishes the activity.
     */
    public final void returnResult(@NonNull ArrayList<LocalResource> resourceList) {
        for (LocalResource res : resourceList) {
            KLog.i("multi", "return result path %s", res.path);
        }
        // On a failed face check, single mode clears selectedList so the next pick starts fresh;
        // multi mode keeps the slots for the user to change.
        if (!checkFaces(resourceList)) {
            if (!config.isShowCamera()) {
                selectedList.clear();
            }
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent();
            intent.putExtra("select_result", resourceList);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    /**
     * Back first closes the folder list; otherwise the current tab decides. False means the caller
     * may carry out the default back action.
     */
    public boolean onBackPressed() {
        if (isFolderFragmentShown()) {
            hideFolderFragment();
            return true;
        }
        if (currentTabFragment instanceof FragmentExHolder) {
            return ((FragmentExHolder) currentTabFragment).onBackPressed();
        } else {
            return false;
        }
    }

    public final boolean isFolderFragmentShown() {
        return folderFragment != null && folderFragment.isAdded();
    }

    /**
     * Forwards the host's restart to the current tab, for example so it can reload its content.
     */
    public void onRestart() {
        KLog.i("ResourceSelector", "onRestart");
        if (currentTabFragment instanceof FragmentExHolder) {
            ((FragmentExHolder) currentTabFragment).onRestart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerAd != null)
            bannerAd.resume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        KLog.i("ResourceSelector", "onDestroyView ");
    }

    /**
     * Marks the first empty slot as pending and highlighted. If every slot is full, pendingItem
     * keeps its previous value.
     */
    public final void selectNextPending() {
        for (ChooseItem item : chooseItems) {
            if (item.resource == null) {
                pendingItem = item;
                pendingItem.selected = true;
                break;
            }
        }
    }

    /**
     * Hides cover; the clicked view v is not used.
     */
    public static void hideView(View cover, View v) {
        cover.setVisibility(View.GONE);
    }

    /**
     * Back finishes with RESULT_OK and a "backClick" flag, not with RESULT_CANCELED, so the caller
     * can tell a back press from a selection.
     */
    private void onBackClick(View v) {
        final Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent();
            intent.putExtra("backClick", true);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    private void onMaskClick(View v) {
        hideFolderFragment();
    }

    /**
     * From another tab the tap only switches to the local tab; on the local tab it opens or closes
     * the folder list.
     */
    private void onSelectFolderClick(View v) {
        if (!galleryViewModel.getCurrentTab().equals("tab_local")) {
            galleryViewModel.selectTab("tab_local");
        } else {
            if (isFolderFragmentShown()) {
                hideFolderFragment();
            } else {
                showFolderFragment();
            }
        }
        setTabSelected(true, false);
    }

    /**
     * Closes any open folder list first, so the online tab is not covered by it.
     */
    private void onOnlineTabClick(View v) {
        if (isFolderFragmentShown()) {
            hideFolderFragment();
        }
        setTabSelected(false, true);
        galleryViewModel.selectTab("tab_online");
    }

    private void onTabChanged(String tag) {
        if (tag != null) {
            showTab(tag);
        }
    }

    /**
     * Highlights the folder selector or the online button; callers pass opposite values.
     */
    public final void setTabSelected(boolean selected, boolean online) {
        triangleIv.setSelected(selected);
        currentFolderTv.setSelected(selected);
        onlineButton.setSelected(online);
    }

    private void onFolderChanged(LocalResourceFolder localResourceFolder) {
        if (localResourceFolder != null) {
            setCurrentFolder(localResourceFolder.getName());
        }
    }

    public final void setCurrentFolder(String name) {
        currentFolderTv.setText(name == null ? "" : name);
    }

    /**
     * Any refresh signal from the selector view model closes the folder list, whatever its value.
     */
    private void onFolderVisibleChanged(Boolean value) {
        if (value != null) {
            hideFolderFragment();
        }
    }

    /**
     * Adds the folder list under the tag "ResourceFolderFragment", or reuses one already
     * registered there, then turns the arrow and shows the mask whose tap closes the list.
     */
    public final void showFolderFragment() {
        FragmentManager fm = getChildFragmentManager();
        Fragment fragment = fm.findFragmentByTag("ResourceFolderFragment");
        // commitAllowingStateLoss lets the add go through even after state has been saved.
        if (!(fragment instanceof ResourceFolderFragment)) {
            folderFragment = ResourceFolderFragment.newInstance(config, requestCode);
            fm.beginTransaction()
                    .setCustomAnimations(R.anim.rs_slide_in_from_bottom, R.anim.rs_slide_out_to_bottom)
                    .add(R.id.res_fl, folderFragment, "ResourceFolderFragment")
                    .commitAllowingStateLoss();
        } else {
            folderFragment = (ResourceFolderFragment) fragment;
            if (fragment.isAdded()) {
                fm.beginTransaction().show(fragment);
            }
        }
        triangleIv.setRotation(180f);
        folderMask.setVisibility(View.VISIBLE);
    }

    /**
     * Clears folderFragment even if it was not added, so isFolderFragmentShown reports false
     * afterwards.
     */
    public final void hideFolderFragment() {
        if (isFolderFragmentShown()) {
            folderFragment.dismiss();
        }
        folderFragment = null;
        triangleIv.setRotation(0f);
        folderMask.setVisibility(View.GONE);
    }

    /**
     * Hides the current tab and shows the one tagged tag, creating and adding it on first use.
     * Both "tab_local" and "tab_online" create a ResourceSelectorFragment.
     */
    public final void showTab(String tag) {
        Fragment target = getChildFragmentManager().findFragmentByTag(tag);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (currentTabFragment != null) {
            ft.hide(currentTabFragment);
        }
        // An unknown tag creates nothing, so currentTabFragment becomes null and the old tab stays
        // hidden.
        if (target == null) {
            switch (tag) {
                case "tab_local"://ResourceSelector
                    target = ResourceSelectorFragment.newInstance(config, requestCode);
                    break;
                case "tab_online"://online
                    target = ResourceSelectorFragment.newInstance(config, requestCode);
                    break;
                default:
                    break;
            }
            if (target != null) {
                ft.add(R.id.res_gallery_fl, target, tag);
            }
        } else {
            ft.show(target);
        }
        // currentTabFragment is updated before the commit so that forwarding calls made at once
        // reach the new tab.
        currentTabFragment = target;
        ft.commitAllowingStateLoss();
    }

    /**
     * Confirm: restarts failed downloads, and if any slot is still downloading shows the wait
     * dialog; onDownloadSuccess then submits once everything is finished. With nothing downloading
     * it submits at once.
     */
    public final void confirmSelection() {
        //1.downloading
        boolean downloading = false;
        // index counts slots from 1, so index[0] - 1 is the slot position passed to startDownload.
        final int[] index = {0};
        if (chooseItems != null && chooseItems.size() > 0) {
            for (ChooseItem item : chooseItems) {
                index[0] = index[0] + 1;
                if (item.resource != null) {
                    if (isOnlineDownloading(item.resource)) {
                        downloading = true;
                        continue;
                    }
                    // Restarted downloads do not set downloading; only slots already at status 0
                    // make the confirm wait.
                    if (isOnlineFailed(item.resource)) {
                        OnlineImageDownloadService.INSTANCE.startDownload(index[0] - 1, item.resource);
                    }
                }
            }
        }
        if (!downloading) {

            submitResult();
        } else {
            showLoadingDialog(getString(R.string.rs_video_progress_wait), null);
        }
    }

    /**
     * The dialog is created once; later calls show the same dialog, keeping the first message and
     * cancel listener. Nothing is shown without a live activity.
     */
    public void showLoadingDialog(String msg, DialogInterface.OnCancelListener cancelListener) {
        FragmentActivity activity = getActivity();
        // A finishing activity cannot host a new dialog, so none is created then.
        if (loadingDialog == null) {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            loadingDialog = new VeLoadingDialog();
            loadingDialog.setMessage(msg);
            loadingDialog.setDismissListener(dialog -> dispatchCancel(cancelListener, dialog));
        }
        if (activity != null) {
            loadingDialog.showLoading(activity, "loading progress");
        }
    }


    /**
     * Turns the dialog's dismiss into the caller's cancel callback, handing over the underlying
     * Dialog. A null listener makes dismissal do nothing more.
     */
    public static void dispatchCancel(DialogInterface.OnCancelListener cancelListener, VeLoadingDialog loadingDialog) {
        if (cancelListener != null) {
            cancelListener.onCancel(loadingDialog.getDialog());
        }
    }

    /**
     * Only a dialog that is showing in a live activity is dismissed; the dialog object is kept for
     * reuse.
     */
    public void dismissLoading() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            if (loadingDialog != null && loadingDialog.getShowsDialog()) {
                loadingDialog.dismissLoading();
            }
        }
    }

    /**
     * Loads the image-select banner when ads are on and a banner id exists: creates the loader
     * from the ad service, places its view in adContainer and starts loading.
     */
    public final void loadBannerAd() {
        if (AdConfigUtil.Companion.isAdDisabled()) {
            return;
        }
        GpAdIds gpAdIds = AdIdManager.INSTANCE.getAdIds();
        if (gpAdIds == null) {
            return;
        }
        final String bannerId = gpAdIds.getSelectImageBannerAdId();
        if (TextUtils.isEmpty(bannerId)) {
            return;
        }
        AdService adService = AdManager.Companion.getInstance().getAdService();
        if (adService != null) {
            if (!isAdded() || bannerId == null) {
                return;
            }
            bannerAd = adService.createBannerAdLoader();
            View adView = bannerAd.createAdView(getActivity(), ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, bannerId,
                    null);
            if (adView != null) {
                // The banner view fills the width and is 60 dp high; the container is cleared
                // first so repeated loads do not stack views.
                ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtilsKt.dpToPx(60f));
                adView.setLayoutParams(layoutParams);
                adContainer.removeAllViews();
                adContainer.addView(adView);
                bannerAd.loadAd();
            }
        }

    }

}
