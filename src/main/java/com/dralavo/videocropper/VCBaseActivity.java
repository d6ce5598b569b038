package com.dralavo.videocropper;

import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the cropper screens: checkArguments, then initView, then initData.
 */
public abstract class VCBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!checkArguments(savedInstanceState)) {
            finish();
            return;
        }
        initView(savedInstanceState);
        if (!isFinishing()) {
            initData(savedInstanceState);
        }
    }

    public abstract boolean checkArguments(@Nullable Bundle savedInstanceState);

    public abstract void initView(@Nullable Bundle savedInstanceState);

    public abstract void initData(@Nullable Bundle savedInstanceState);

    public void showToastResource(@StringRes int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
