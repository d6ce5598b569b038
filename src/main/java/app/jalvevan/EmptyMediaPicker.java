/*
 * Implements the media picker contract with no behaviour. Each start method returns without
 * launching anything, and each parse method returns null whatever request code, result code or
 * intent it gets. A caller that pairs a start call with a later parse call therefore never
 * receives a picked image, video, music item or crop result.
 */
package app.jalvevan;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.yy.bi.videoeditor.mediapicker.IMediaPicker;
import com.yy.bi.videoeditor.mediapicker.MediaCropOption;
import com.yy.bi.videoeditor.mediapicker.MusicBean;
import com.yy.bi.videoeditor.mediapicker.UriResource;
import com.yy.bi.videoeditor.mediapicker.VideoCropResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EmptyMediaPicker implements IMediaPicker {
    @Override
    public UriResource parseImageResult(int i, int i2, Intent intent) {
        // Returns null rather than a resource, so code reading the result must handle the absent
        // value.
        return null;
    }

    @Override
    public List<UriResource> parseImageResults(int i, int i2, Intent intent) {
        // Null, not an empty list, so iterating the result without a null check would throw
        // NullPointerException.
        return null;
    }

    /**
     * Launches nothing and ignores the fragment, request code, type array and count.
     */
    @Override
    public void justSingleMediaPickerForResult(Fragment fragment, int i, @NonNull String[] strArr, int i2) {

    }

    /**
     * No chosen media path is reported, so the return is always null.
     */
    @Override
    public String parseMediaResult(int i, int i2, Intent intent) {
        return null;
    }

    /**
     * None of the three image picker overloads starts a picker, reads its arguments or touches the
     * passed list.
     */
    @Override
    public void startImagePickerForResult(Fragment fragment, int i, int i2, boolean z, @Nullable @org.jetbrains.annotations.Nullable String str, boolean z2, List<Boolean> list) {

    }

    @Override
    public void startImagePickerForResult(Fragment fragment, int i, int i2, boolean z, boolean z2, int i3, int i4, ArrayList<String> arrayList, ArrayList<MediaCropOption> arrayList2, List<Boolean> list) {

    }

    @Override
    public void startImagePickerForResult(Fragment fragment, int i, @Nullable @org.jetbrains.annotations.Nullable File file, String str, int i2, List<Boolean> list) {

    }

    /**
     * Both media picker overloads ignore every argument and return immediately.
     */
    @Override
    public void startMediaPickerForResult(Fragment fragment, int i, int i2, String[] strArr, int i3, int i4, boolean z, boolean z2, int i5, int i6, ArrayList<String> arrayList, ArrayList<MediaCropOption> arrayList2) {

    }

    @Override
    public void startMediaPickerForResult(Fragment fragment, int i, String[] strArr, int i2, int i3, boolean z) {

    }

    /**
     * The music picker is a no-op as well.
     */
    @Override
    public void startMusicPickerForResult(Fragment fragment, int i, String[] strArr, int i2) {

    }

    /**
     * The video picker is a no-op as well.
     */
    @Override
    public void startVideoPickerForResult(Fragment fragment, int i, String[] strArr, int i2) {

    }

    /**
     * Returns null, so no music selection is ever produced.
     */
    @Override
    public MusicBean parseMusicResult(int i, int i2, Intent intent) {
        return null;
    }

    /**
     * All six cropper overloads, for both activity and fragment hosts, return without starting a
     * crop.
     */
    @Override
    public void startVideoCropperForResult(Activity activity, String str, String str2, long j, int i, int i2, int i3, int i4, int i5) {

    }

    @Override
    public void startVideoCropperForResult(Activity activity, String str, String str2, long j, long j2, int i, int i2, int i3, int i4, int i5) {

    }

    @Override
    public void startVideoCropperForResult(Activity activity, String str, String str2, long j, long j2, int i, int i2, int i3, int i4, boolean z, int i5) {

    }

    @Override
    public void startVideoCropperForResult(Fragment fragment, String str, String str2, long j, long j2, int i, int i2, int i3, int i4, int i5) {

    }

    @Override
    public void startVideoCropperForResult(Fragment fragment, String str, String str2, long j, int i, int i2, int i3, int i4, boolean z, int i5) {

    }

    @Override
    public void startVideoCropperForResult(Fragment fragment, String str, String str2, long j, long j2, int i, int i2, int i3, int i4, boolean z, boolean z2, int i5) {

    }

    /**
     * No crop outcome is produced; the result is always null.
     */
    @Override
    public VideoCropResult parseVideoCropResult(int i, int i2, Intent intent) {
        return null;
    }

    /**
     * Video results mirror the image ones: null for a single item here.
     */
    @Override
    public UriResource parseVideoResult(int i, int i2, Intent intent) {
        return null;
    }

    @Override
    public List<UriResource> parseVideoResults(int i, int i2, Intent intent) {
        // For several items it is null again, not an empty list.
        return null;
    }
}
