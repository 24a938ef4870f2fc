package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Replacement for the unserved Android-Image-Cropper library: only the members this app calls.
 * CropImageActivity cuts the centred square out of the image and answers with the new file.
 */
public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    static final String EXTRA_ERROR = "CROP_IMAGE_ERROR";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** Reads the answer of CropImageActivity: the cropped file's address, or the error. */
    public static ActivityResult getActivityResult(Intent data) {
        return new ActivityResult(data.getData(), (Exception) data.getSerializableExtra(EXTRA_ERROR));
    }

    public static final class ActivityBuilder {
        private final Uri uri;

        ActivityBuilder(Uri uri) {
            this.uri = uri;
        }

        /** The result comes to activity.onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE. */
        public void start(Activity activity) {
            activity.startActivityForResult(new Intent(activity, CropImageActivity.class).setData(uri), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        /** A file:// address of the cropped image in the cache folder. */
        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
