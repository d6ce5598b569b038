/*
 * Implements the editor's VenusProcessor by forwarding each request to the shared
 * Venus2Service.INSTANCE and returning its result unchanged, except analyze, which repackages its
 * result. Interface methods map to differently named service calls, such as rotate to
 * removeBackground2, crop to fetchClothesDefault and compareFiles to detectFaceData2, so go by
 * this mapping rather than by the names.
 */
package com.ai.piccut.edit;

import android.graphics.Bitmap;

import com.dralavo.venus.Venus2Service;
import com.venus.Venus2;

import app.jalvevan.VenusProcessor;

class BitmapProcessorImpl implements VenusProcessor {
    /**
     * Refers to the service's single INSTANCE, so all BitmapProcessorImpl objects share one
     * Venus2Service.
     */
    public Venus2Service processor = Venus2Service.INSTANCE;

    public BitmapProcessorImpl() {}

    @Override
    public boolean compareFiles(String imagePath, String savePath) {
        return processor.detectFaceData2(imagePath, savePath);
    }

    @Override
    public Venus2.VN2_FaceFrameDataArr detectFaceFrames(Bitmap bitmap) {
        return processor.getLandmarks(bitmap);
    }

    @Override
    public Bitmap rotate(Bitmap bitmap) {
        return processor.removeBackground2(bitmap);
    }

    @Override
    public VenusProcessor.ProcessResult analyze(Bitmap bitmap) {
        Venus2Service.ProcessResult result = processor.fetchCartoon2(bitmap);
        VenusProcessor.ProcessResult cartoonResult = new VenusProcessor.ProcessResult();
        // If fetchCartoon2 gives null, the caller still gets a new ProcessResult with its fields
        // left unset, never null.
        if (result != null) {
            cartoonResult.status = result.getCode();
            cartoonResult.path = result.getMsg();
            cartoonResult.image = result.getBitmap();
        }
        return cartoonResult;
    }

    @Override
    public Bitmap extractFace(Bitmap bitmap) {
        return processor.fetchComic2(bitmap);
    }

    @Override
    public boolean hasFace(Bitmap bitmap) {
        return processor.hasFace(bitmap);
    }

    @Override
    public Bitmap sharpen(Bitmap bitmap) {
        return processor.fetchHeadV2(bitmap);
    }

    @Override
    public Bitmap scale(Bitmap bitmap, boolean forCrop) {
        // forCrop passes through unchanged; scale and blend differ only in which mask call they
        // make.
        return processor.fetchDogCatMask2(bitmap, forCrop);
    }

    @Override
    public Bitmap blend(Bitmap bitmap, boolean forCrop) {
        return processor.fetchSegmentMask(bitmap, forCrop);
    }

    @Override
    public Bitmap crop(Bitmap bitmap) {
        return processor.fetchClothesDefault(bitmap);
    }

    @Override
    public Bitmap smooth(Bitmap bitmap) {
        return processor.fetchHairDefault(bitmap);
    }

    @Override
    public Bitmap enhance(Bitmap bitmap) {
        return processor.fetchSkyDefault(bitmap);
    }
}
