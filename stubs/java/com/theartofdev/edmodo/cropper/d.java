// Stand-in for Android-Image-Cropper's CropImage under its letter name (no cropping screen here):
// d.a(uri).a(activity) starts CropImageActivity for request 203, which hands the image back uncropped;
// d.a(intent) reads its answer as a d.b_2 (b() uri, c() error).
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class d {

    private static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";
    static final String EXTRA_ERROR = "CROP_IMAGE_EXTRA_ERROR";

    /** activity(uri) */
    public static ActivityBuilder a(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** getActivityResult */
    public static b_2 a(Intent data) {
        if (data == null) {
            return null;
        }
        return new b_2((Uri) data.getParcelableExtra(EXTRA_RESULT), (Exception) data.getSerializableExtra(EXTRA_ERROR));
    }

    public static final class ActivityBuilder {

        private final Uri source;

        ActivityBuilder(Uri source) {
            this.source = source;
        }

        /** start(activity) */
        public void a(Activity activity) {
            activity.startActivityForResult(new Intent(activity, CropImageActivity.class).putExtra(EXTRA_SOURCE, source),
                    CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /** ActivityResult: b() is getUri, c() getError */
    public static final class b_2 {

        private final Uri uri;
        private final Exception error;

        b_2(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        /** getUri */
        public Uri b() {
            return uri;
        }

        /** getError */
        public Exception c() {
            return error;
        }
    }
}
