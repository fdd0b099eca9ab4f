// Stand-in for Android-Image-Cropper's crop screen (no cropping here): it answers RESULT_OK at once with the
// image it was given, or the cropper's error result (204) when that image cannot be read.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;

public class CropImageActivity extends Activity {

    static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        try (InputStream image = getContentResolver().openInputStream(source)) {
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, source));
        } catch (IOException | RuntimeException e) {
            setResult(CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, e));
        }
        finish();
    }
}
