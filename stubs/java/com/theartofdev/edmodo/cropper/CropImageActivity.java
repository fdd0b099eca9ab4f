// Stand-in for Android-Image-Cropper's crop screen (no cropping here): it answers RESULT_OK at once with the
// image it was given.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(d.EXTRA_SOURCE);
        setResult(RESULT_OK, new Intent().putExtra(d.EXTRA_RESULT, source));
        finish();
    }
}
