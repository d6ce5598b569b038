/*
 * Feeds a RecyclerView grid of local photos and videos for picking. The constructor fills
 * allResources, the reference set that containsResource checks and that remove and clearResources
 * change. setResources fills resources, the shown list, and puts a camera cell first when
 * showCamera is set. Each bound cell gets its position as a tag and this adapter as its click
 * listener. onClick turns a click into a position and hands it, with the loadErrors map of failed
 * thumbnail loads, to the OnResourceItemClickListener.
 */
package com.yy.bimodule.resourceselector.resource.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.yy.bimodule.resourceselector.R;
import com.yy.bimodule.resourceselector.resource.filter.SelectableFilter;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;
import com.yy.bimodule.resourceselector.resource.service.IImageService;

import java.util.ArrayList;
import java.util.List;

import image.glide.ImageLoadOptions;
import tv.athena.core.axis.Axis;
import tv.athena.util.RuntimeInfo;
import format.DurationFormatter;

public class ResourceAdapter extends RecyclerView.Adapter<ResourceAdapter.ResourceViewHolder> implements View.OnClickListener {

    public LayoutInflater inflater;
    public Context context;
    /**
     * Reference set filled by the constructor, not what the grid shows; containsResource, remove
     * and clearResources work on it.
     */
    public ArrayList<LocalResource> allResources = new ArrayList<>();
    /**
     * Shown list, rebuilt by setResources; every position the RecyclerView uses indexes into it.
     */
    public List<LocalResource> resources = new ArrayList<>();
    public List<SelectableFilter> filters;
    public OnResourceItemClickListener listener;
    /**
     * When true, photo cells show their mask, and video cells missing from allResources show the
     * disable mask.
     */
    public boolean showMask = false;
    public boolean showCheckBox;

    /**
     * Positions whose thumbnail failed to load, mapped to the load model as a string; filled from
     * the image load failure callback and passed along on each click.
     */
    public SparseArray<String> loadErrors = new SparseArray<>();
    public boolean showCamera = true;

    public String pathPrefix; // 总是出现在列表最前面的资源的路径前缀

    public int prefixCount;  // pathPrefix前缀指定部分前有多少张图片


    /**
     * The given resources only go into allResources, so nothing is shown until setResources is
     * called; a null or empty list leaves allResources empty.
     */
    public ResourceAdapter(@NonNull Context context, @Nullable List<LocalResource> resources, @Nullable List<SelectableFilter> filters, boolean showCheckBox, boolean showCamera, @Nullable String pathPrefix, int prefixCount) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.filters = filters;
        this.showCheckBox = showCheckBox;
        this.showCamera = showCamera;

        this.pathPrefix = pathPrefix;
        this.prefixCount = prefixCount;

        if (resources != null && resources.size() > 0) {
            this.allResources.addAll(resources);
        }
    }

    /**
     * Returns null instead of throwing when the list is empty or the position is at or past its
     * end.
     */
    public LocalResource getItem(int position) {
        if (resources.isEmpty() || position >= resources.size())
            return null;
        return resources.get(position);
    }

    /**
     * Checks by equals against allResources. An empty allResources counts as containing
     * everything, so after clearResources every call returns true and no video gets the disable
     * mask.
     */
    public final boolean containsResource(LocalResource localResource) {
        if (allResources != null && allResources.size() > 0) {
            for (LocalResource resource : allResources) {
                if (resource.equals(localResource)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }


    @Override
    public void onBindViewHolder(@NonNull ResourceViewHolder viewHolder, final int position) {
        LocalResource resource = getItem(position);
        if (null == resource) {
            return;
        }
        // The position tag is the fallback that onClick reads when the cell has no RecyclerView
        // parent.
        viewHolder.itemView.setTag(R.id.base_view_holder_position, position);
        viewHolder.itemView.setOnClickListener(this);
        if (viewHolder instanceof PhotoViewHolder) {
            PhotoViewHolder photoViewHolder = (PhotoViewHolder) viewHolder;

            if (showCheckBox) {
                photoViewHolder.checkView.setVisibility(View.VISIBLE);
            } else {
                photoViewHolder.checkView.setVisibility(View.GONE);
            }

            photoViewHolder.photoMask.setVisibility(showMask ? View.VISIBLE : View.GONE);
            IImageService imageService = Axis.Companion.getService(IImageService.class);
            // Failures are recorded under the bound position; both callbacks return false, so
            // Glide still updates the target itself.
            imageService.universalLoadUrl(resource.path, photoViewHolder.thumbnail, R.color.rs_placeholder, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    loadErrors.put(position, model + "");
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }, false, false, new ImageLoadOptions(false, DiskCacheStrategy.RESOURCE), true, -1);

            // Position 0 gets a transparent background and every other cell gets none; with
            // showCamera, position 0 is the camera cell. Both branches set the background because
            // holders are recycled.
            if (position == 0) {
                photoViewHolder.thumbnail.setBackgroundResource(R.color.w_transparent);
            } else {
                photoViewHolder.thumbnail.setBackground(null);
            }

            // 美颜抠图入口蒙层
            if (pathPrefix != null && position < prefixCount) {
                // Only the first prefixCount positions are checked. Of those, the cutout entry
                // button and its mask show only at position prefixCount - 1, and only if its path
                // starts with pathPrefix; for example, prefixCount 3 shows them on position 2.
                // Every path here also clears the background set above.
                if (resource.path != null && resource.path.startsWith(pathPrefix)) {
                    photoViewHolder.thumbnail.setBackground(null);
                    if (position + 1 == prefixCount) {
                        photoViewHolder.cutoutEntryBtn.setVisibility(View.VISIBLE);
                        photoViewHolder.cutoutEntryMaskView.setVisibility(View.VISIBLE);
                    } else {
                        photoViewHolder.cutoutEntryBtn.setVisibility(View.GONE);
                        photoViewHolder.cutoutEntryMaskView.setVisibility(View.GONE);
                    }
                } else {
                    photoViewHolder.thumbnail.setBackground(null);
                    photoViewHolder.cutoutEntryBtn.setVisibility(View.GONE);
                    photoViewHolder.cutoutEntryMaskView.setVisibility(View.GONE);
                }
            } else {
                // Each branch hides the entry views explicitly, since a recycled holder may still
                // show them.
                photoViewHolder.cutoutEntryBtn.setVisibility(View.GONE);
                photoViewHolder.cutoutEntryMaskView.setVisibility(View.GONE);
            }

        } else if (viewHolder instanceof VideoViewHolder) {
            VideoViewHolder videoViewHolder = (VideoViewHolder) viewHolder;

            if (showCheckBox) {
                videoViewHolder.checkView.setVisibility(View.VISIBLE);
            } else {
                videoViewHolder.checkView.setVisibility(View.GONE);
            }
            videoViewHolder.durationView.setText(DurationFormatter.formatClock(resource.durationMs));
            // Shown only when showMask is set and the video is not in allResources; with showMask
            // true and an empty allResources, the mask stays hidden.
            videoViewHolder.disableMask.setVisibility(!containsResource(resource) && showMask ? View.VISIBLE : View.GONE);
            IImageService imageService = Axis.Companion.getService(IImageService.class);
            imageService.universalLoadUrl(resource.path, videoViewHolder.thumbnail, R.color.rs_placeholder, true, true, new ImageLoadOptions(false, DiskCacheStrategy.RESOURCE), true, -1);
        }
    }

    @NonNull
    @Override
    public ResourceViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        // Type 1 is a photo cell; every other type is shown as a video cell.
        if (type != 1) {
            final View view = inflater.inflate(R.layout.brs_item_video, viewGroup, false);
            return new VideoViewHolder(view);
        } else {
            final View view = inflater.inflate(R.layout.brs_item_pic, viewGroup, false);
            return new PhotoViewHolder(view);
        }
    }

    /**
     * Empties only allResources; the shown list and the grid stay as they are.
     */
    public void clearResources() {
        this.allResources.clear();
    }

    @Override
    public int getItemCount() {
        return resources == null ? 0 : resources.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Called only for positions below getItemCount, so getItem returns a row here, and its
        // type picks the holder in onCreateViewHolder.
        LocalResource resource = getItem(position);
        return resource.type;
    }

    public void setupRecyclerView(RecyclerView recyclerView) {
    }

    public void setResources(List<LocalResource> list) {
        this.resources.clear();
        // With showCamera the list gets an extra first row, so the caller's item i sits at
        // position i + 1.
        if (showCamera) {
            // The camera entry is bound as a photo cell.
            LocalResource localResource = new LocalResource();
            localResource.type = 1;
            // The path is an android.resource URI to the camera drawable, so it goes through the
            // same image service as the file paths in onBindViewHolder.
            localResource.path = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                    RuntimeInfo.sAppContext.getApplicationContext().getPackageName() + "/" + R.drawable.icon_multi_camera;
            this.resources.add(localResource);
        }
        if (list != null && list.size() > 0) {
            this.resources.addAll(list);
        }
        // Full refresh, since every position may have shifted.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnResourceItemClickListener listener) {
        this.listener = listener;
    }


    /**
     * Position comes from the parent RecyclerView's current adapter position, so it stays correct
     * after notifyItemRemoved. The tag set in onBindViewHolder is used only outside a RecyclerView.
     */
    @Override
    public void onClick(View v) {
        Integer position = (Integer) v.getTag(R.id.base_view_holder_position);
        if (v.getParent() instanceof RecyclerView) {
            int adapterPosition = ((RecyclerView) v.getParent()).getChildAdapterPosition(v);
            // NO_POSITION, such as for a cell being removed, becomes null, so the click is dropped
            // below.
            position = adapterPosition == RecyclerView.NO_POSITION ? null : adapterPosition;
        }
        if (null == position) {
            return;
        }
        if (listener != null) {
            // The loadErrors field itself is passed, so the listener sees the live map.
            listener.onItemClick(v, position, loadErrors);
        }
    }

    /**
     * Common base that lets onCreateViewHolder return either cell kind through one adapter type.
     */
    public static abstract class ResourceViewHolder extends RecyclerView.ViewHolder {

        public ResourceViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class PhotoViewHolder extends ResourceViewHolder {
        public final ImageView thumbnail;
        public final View photoMask;

        public final TextView checkView;

        public final View cutoutEntryBtn;  //美颜抠图入口按钮
        public final View cutoutEntryMaskView;  //美颜抠图入口按钮的蒙层

        public PhotoViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail_img);
            photoMask = view.findViewById(R.id.photo_mask);
            checkView = (TextView) view.findViewById(R.id.photo_check);
            cutoutEntryBtn = view.findViewById(R.id.cutoutEntryBtn);
            cutoutEntryMaskView = view.findViewById(R.id.cutoutEntryMaskView);
        }
    }

    public static class VideoViewHolder extends ResourceViewHolder {
        public final TextView durationView;
        public final ImageView thumbnail;
        public final TextView checkView;
        public final View disableMask;

        public VideoViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.video_thumbnail);
            disableMask = view.findViewById(R.id.disable_mask);
            // The check view uses the same id as in the photo layout.
            checkView = (TextView) view.findViewById(R.id.photo_check);
            durationView = (TextView) view.findViewById(R.id.resource_duration_tv);
        }
    }



    public void remove(int position) {

        // List.get throws for an out-of-range position. The item is looked up first so that the
        // same object can then be dropped from allResources, where remove takes out its first
        // equal entry.
        LocalResource localResource = resources.get(position);

        resources.remove(position);
        allResources.remove(localResource);

        // Only this row is animated out; later cells keep their old position tags until rebound,
        // which is why onClick asks the RecyclerView for the position.
        notifyItemRemoved(position);
    }
}
