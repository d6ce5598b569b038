/*
 * Shows the list of media folders with name, item count and cover, and marks one row as selected.
 * setFolders replaces the list and picks the selected row from a default folder. setSelectedFolder
 * moves that mark, and both methods redraw every row. The selected row's name is drawn with a
 * green gradient and its tag is shown. Clicks report the tagged position to the
 * OnResourceItemClickListener with no load-error map.
 */
package com.yy.bimodule.resourceselector.resource.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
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
import com.yy.bimodule.resourceselector.resource.loader.LocalResourceFolder;
import com.yy.bimodule.resourceselector.resource.service.IImageService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import image.glide.ImageLoadOptions;

import tv.athena.core.axis.Axis;

public class ResourceFolderAdapter extends RecyclerView.Adapter<ResourceFolderAdapter.FolderViewHolder> implements View.OnClickListener {
    public LayoutInflater inflater;
    public Context context;
    public List<LocalResourceFolder> folders = new ArrayList<>();
    public OnResourceItemClickListener listener;
    /**
     * Row to highlight; getFolderIndex yields 0 for a folder that is null or not in the list, so
     * the first row is then marked.
     */
    public int selectedIndex = 0;

    public ResourceFolderAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public LocalResourceFolder getItem(int position) {
        return folders.get(position);
    }

    /**
     * Linear search by equals that returns the first match, or 0 when nothing matches, the folder
     * is null or the list is empty.
     */
    public final int getFolderIndex(LocalResourceFolder folder) {
        int result = 0;
        int count = getItemCount();
        if (folder != null && count > 0) {
            for (int i = 0; i < count; i++) {
                if (folder.equals(folders.get(i))) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public void onBindViewHolder(@NonNull FolderViewHolder viewHolder, final int position) {
        viewHolder.itemView.setTag(R.id.base_view_holder_position, position);
        viewHolder.itemView.setOnClickListener(this);
        LocalResourceFolder folder = getItem(position);
        viewHolder.nameView.setText(folder.getName());
        // The count is the size of the folder's resource list, formatted with the device locale.
        viewHolder.countView.setText(String.format(Locale.getDefault(), "%d", folder.resources.size()));
        String coverPath = folder.getCoverPath();
        IImageService imageService = Axis.Companion.getService(IImageService.class);
        // No cover load is started without an image service or a cover path.
        if (imageService != null && coverPath != null) {
            imageService.universalLoadUrl(coverPath, viewHolder.coverView, R.color.rs_placeholder, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }, false, false, new ImageLoadOptions(false, DiskCacheStrategy.RESOURCE), true, -1);
        }


        // Unselected rows get a white-to-white gradient rather than no shader, since a recycled
        // name view would otherwise keep the green shader on its paint.
        if (selectedIndex == position) {

            viewHolder.selectedTagView.setVisibility(View.VISIBLE);
            applyGradientText(viewHolder.nameView, "#00DEAD", "#00E050");
        } else {
            applyGradientText(viewHolder.nameView, "#ffffff", "#ffffff");
            // INVISIBLE, unlike GONE, keeps the tag's layout space.
            viewHolder.selectedTagView.setVisibility(View.INVISIBLE);
        }
    }

    @NonNull
    @Override
    public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        View view = inflater.inflate(R.layout.brs_item_folder, viewGroup, false);
        return new FolderViewHolder(view);
    }



    @Override
    public int getItemCount() {
        return folders.size();
    }

    public void setFolders(List<LocalResourceFolder> folders, LocalResourceFolder defaultFolder) {
        this.folders.clear();
        if (folders != null && folders.size() > 0) {
            this.folders.addAll(folders);
        }
        // Runs after the copy, because the index is looked up in the new list.
        selectedIndex = getFolderIndex(defaultFolder);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnResourceItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedFolder(LocalResourceFolder selectedFolder) {
        selectedIndex = getFolderIndex(selectedFolder);
        // Full refresh, because both the old and the new selected rows must be redrawn.
        notifyDataSetChanged();
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView coverView;
        public TextView countView;
        public ImageView selectedTagView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.folder_name_tv);
            coverView = (ImageView) itemView.findViewById(R.id.folder_cover);
            countView = (TextView) itemView.findViewById(R.id.image_num_tv);
            selectedTagView = (ImageView) itemView.findViewById(R.id.selected_tag);
            // The holder is stored as the unkeyed tag; the position tag uses a key, so the two do
            // not clash.
            itemView.setTag(this);
        }
    }

    /**
     * The gradient spans text size times character count; for example, 40 px text with 5
     * characters runs from 0 to 200 px, and CLAMP keeps the end colour past that. Color.parseColor
     * throws IllegalArgumentException on an unknown colour string.
     */
    public final void applyGradientText(TextView v, String startColor, String endColor) {
        LinearGradient linearGradient = new LinearGradient(0, 0,
                v.getPaint().getTextSize() * (v.getText().length()), 0,
                Color.parseColor(startColor), Color.parseColor(endColor),
                Shader.TileMode.CLAMP);

        v.getPaint().setShader(linearGradient);
        v.invalidate();
    }

    @Override
    public void onClick(View v) {
        // Uses the position tagged at bind time; a view without that tag is ignored.
        Object o = v.getTag(R.id.base_view_holder_position);
        if (null == o) {
            return;
        }
        if (listener != null) {
            listener.onItemClick(v, (int) o, null);
        }
    }

    @Override
    public long getItemId(int i) {
        // The row id is just its position.
        return i;
    }
}
