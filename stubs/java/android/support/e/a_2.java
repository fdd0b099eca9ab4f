// Stand-in name for the support library's ExifInterface (served by com.android.support:exifinterface).
package android.support.e;

import android.support.media.ExifInterface;

import java.io.IOException;

public class a_2 {

    private final ExifInterface exif;

    public a_2(String filename) throws IOException {
        exif = new ExifInterface(filename);
    }

    /** getAttributeInt */
    public int a(String tag, int defaultValue) {
        return exif.getAttributeInt(tag, defaultValue);
    }
}
