/*
 * Parcelable holder for a picked media Uri together with a maxLength and a resource type flag, so
 * it can be written to a Parcel and rebuilt from one; the image and video parse methods of
 * IMediaPicker return it.
 */
package com.yy.bi.videoeditor.mediapicker;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep
public class UriResource implements Parcelable {

    public static final int RESOURCE_TYPE_IMG = 0x1;

    public static final int RESOURCE_TYPE_VIDEO = 0x2;

    @IntDef({RESOURCE_TYPE_IMG, RESOURCE_TYPE_VIDEO})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ResourceTypeFlag {
    }


    private Uri mUri;

    private long maxLength;

    private @ResourceTypeFlag
    int resourceType;

    public boolean isThirdPartyAvatar = false;

    public UriResource() {
    }

    /**
     * Leaves resourceType at 0, which is neither RESOURCE_TYPE_IMG nor RESOURCE_TYPE_VIDEO, until
     * setResourceType is called.
     */
    public UriResource(Uri uri, long maxLength) {

        this.mUri = uri;

        this.maxLength = maxLength;
    }


    public UriResource(Uri uri, long maxLength, int resourceType) {

        this.mUri = uri;

        this.maxLength = maxLength;

        this.resourceType = resourceType;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them (Uri, then long, then int);
     * changing one side without the other misreads the data.
     */
    public UriResource(Parcel in) {
        mUri = in.readParcelable(Uri.class.getClassLoader());
        maxLength = in.readLong();
        resourceType = in.readInt();
    }

    /**
     * Android uses this static CREATOR to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<UriResource> CREATOR = new Creator<UriResource>() {
        @Override
        public UriResource createFromParcel(Parcel in) {
            return new UriResource(in);
        }

        @Override
        public UriResource[] newArray(int size) {
            return new UriResource[size];
        }
    };

    public long getMaxLength() {
        return maxLength;
    }

    public
    @ResourceTypeFlag
    int getResourceType() {
        return resourceType;
    }

    public Uri getUri() {
        return mUri;
    }

    public boolean isThirdPartyAvatar() {
        return isThirdPartyAvatar;
    }

    public void setMaxLength(long maxLength) {
        this.maxLength = maxLength;
    }

    public void setResourceType(@ResourceTypeFlag int resourceType) {
        this.resourceType = resourceType;
    }

    public void setThirdPartyAvatar(boolean thirdPartyAvatar) {
        isThirdPartyAvatar = thirdPartyAvatar;
    }

    public void setUri(Uri uri) {
        mUri = uri;
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcelled content holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mUri, flags);
        dest.writeLong(maxLength);
        dest.writeInt(resourceType);
    }
}
