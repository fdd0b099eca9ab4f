// Stand-in for soundcloud's Crop under its letter name: a(intent) is getOutput, b(intent) getError, read
// from a crop answer's extras.
package com.soundcloud.android.crop;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public final class a_2 {

    /** getOutput */
    public static Uri a(Intent result) {
        return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    /** getError */
    public static Throwable b(Intent result) {
        return (Throwable) result.getSerializableExtra("error");
    }
}
