package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the MultiImageSelector library's builder: starts MultiImageSelectorActivity, which
 * answers the picked image's path under MultiImageSelectorActivity.EXTRA_RESULT ("select_result").
 * Only single mode is offered; showCamera has no camera here and is ignored.
 */
public class MultiImageSelector {
    private String mCropName;

    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    public MultiImageSelector single() {
        return this;
    }

    /**
     * The picked image is saved under this file name (in the app's cache dir).
     */
    public MultiImageSelector cropImage(String fileName) {
        mCropName = fileName;
        return this;
    }

    public MultiImageSelector showCamera(boolean show) {
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_CROP_NAME, mCropName);
        activity.startActivityForResult(intent, requestCode);
    }
}
