package com.ai.piccut.edit;

import android.graphics.Bitmap;

import com.dralavo.venus.Venus2Service;
import com.venus.Venus2;

import editorsdk.BitmapProcessor;

/**
 * Each method hands the bitmap straight to the shared Venus2Service instance; results, including
 * null, are returned unchanged.
 */
class BitmapProcessorImpl implements BitmapProcessor {
    public Venus2Service processor = Venus2Service.instance;

    public BitmapProcessorImpl() {}

    @Override
    public boolean detectFaceData(String imagePath, String savePath) {
        return processor.detectFaceData2(imagePath, savePath);
    }

    @Override
    public Venus2.VN2_FaceFrameDataArr getLandmarks(Bitmap bitmap) {
        return processor.getLandmarks(bitmap);
    }

    @Override
    public Bitmap removeBackground(Bitmap bitmap) {
        return processor.removeBackground2(bitmap);
    }

    @Override
    public BitmapProcessor.CartoonResult fetchCartoon(Bitmap bitmap) {
        // A null result still yields a CartoonResult with default fields, so callers get an object
        // rather than null.
        Venus2Service.ProcessResult result = processor.fetchCartoon2(bitmap);
        BitmapProcessor.CartoonResult cartoonResult = new BitmapProcessor.CartoonResult();
        if (result != null) {
            cartoonResult.code = result.getCode();
            cartoonResult.message = result.getMessage();
            cartoonResult.bitmap = result.getBitmap();
        }
        return cartoonResult;
    }

    @Override
    public Bitmap fetchComic(Bitmap bitmap) {
        return processor.fetchComic2(bitmap);
    }

    @Override
    public boolean hasFace(Bitmap bitmap) {
        return processor.hasFace(bitmap);
    }

    @Override
    public Bitmap fetchHead(Bitmap bitmap) {
        return processor.fetchHeadV2(bitmap);
    }

    @Override
    public Bitmap fetchDogCatMask(Bitmap bitmap, boolean forCrop) {
        return processor.fetchDogCatMask2(bitmap, forCrop);
    }

    @Override
    public Bitmap fetchSegmentMask(Bitmap bitmap, boolean forCrop) {
        return processor.fetchSegmentMask(bitmap, forCrop);
    }

    @Override
    public Bitmap fetchClothes(Bitmap bitmap) {
        // Clothes, hair and sky use the service's default variants, while most other calls use the
        // versioned "2" methods.
        return processor.fetchClothesDefault(bitmap);
    }

    @Override
    public Bitmap fetchHair(Bitmap bitmap) {
        return processor.fetchHairDefault(bitmap);
    }

    @Override
    public Bitmap fetchSky(Bitmap bitmap) {
        return processor.fetchSkyDefault(bitmap);
    }
}
