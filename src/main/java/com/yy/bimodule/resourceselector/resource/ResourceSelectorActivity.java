package com.yy.bimodule.resourceselector.resource;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Hosts GallerySelectorFragment, which sets this activity's result and finishes it.
 */
public class ResourceSelectorActivity extends AppCompatActivity {

    private GallerySelectorFragment galleryFragment;

    public static void start(Activity activity, ResourceConfig config, int requestCode) {
        activity.startActivityForResult(createIntent(activity, config, requestCode), requestCode);
    }

    public static void startFromFragment(Fragment fragment, ResourceConfig config, int requestCode) {
        fragment.startActivityForResult(createIntent(fragment.requireContext(), config, requestCode), requestCode);
    }

    private static Intent createIntent(android.content.Context context, ResourceConfig config, int requestCode) {
        return new Intent(context, ResourceSelectorActivity.class)
                .putExtra("config", config)
                .putExtra("request_code", requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(android.R.id.content + 1);
        setContentView(container);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("gallery");
        if (fragment instanceof GallerySelectorFragment) {
            galleryFragment = (GallerySelectorFragment) fragment;
        } else {
            galleryFragment = GallerySelectorFragment.newInstance(
                    (ResourceConfig) getIntent().getSerializableExtra("config"),
                    getIntent().getIntExtra("request_code", 0));
            getSupportFragmentManager().beginTransaction()
                    .add(container.getId(), galleryFragment, "gallery")
                    .commitNow();
        }
    }

    @Override
    public void onBackPressed() {
        if (galleryFragment == null || !galleryFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (galleryFragment != null) {
            galleryFragment.onRestart();
        }
    }
}
