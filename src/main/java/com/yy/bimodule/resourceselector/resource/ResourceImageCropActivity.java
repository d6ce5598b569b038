package com.yy.bimodule.resourceselector.resource;

import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.ai.material.videoeditor3.ui.cropper.VEImageCropperActivity;
import com.yy.bimodule.resourceselector.resource.pojo.ResImgCropOption;

/**
 * The gallery's crop step: VEImageCropperActivity with the gallery's crop option.
 */
public class ResourceImageCropActivity {

    public static void launchForResult(Fragment fragment, Uri source, Uri output, ResImgCropOption option, int requestCode) {
        VEImageCropperActivity.CropOption cropOption = new VEImageCropperActivity.CropOption();
        if (option.aspectX > 0 && option.aspectY > 0) {
            cropOption.setAspectX(option.aspectX);
            cropOption.setAspectY(option.aspectY);
        }
        if (option.outputX > 0 && option.outputY > 0) {
            cropOption.setOutputX(option.outputX);
            cropOption.setOutputY(option.outputY);
        }
        cropOption.setOutputFormat(option.outputType);
        VEImageCropperActivity.Companion.start(fragment, source, output, cropOption, requestCode);
    }
}
