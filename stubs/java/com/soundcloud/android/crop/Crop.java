// Stand-in for soundcloud's Crop: the output and error are read from a crop answer's extras.
package com.soundcloud.android.crop;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public final class Crop {

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra("error");
    }
}
