/*
 * Reads a raw resource as text using the platform default charset. readLine drops line terminators
 * and no separator is added back, so a resource holding "a\nb" comes back as "ab".
 */
package library.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {

    public static String readRawResource(Context context, int resId) throws IOException {

        InputStream in = context.getResources().openRawResource(resId);
        BufferedReader br = new BufferedReader(new InputStreamReader(in));

        StringBuffer buf = new StringBuffer();
        String line;
        while ((line = br.readLine()) != null) {
            buf.append(line);

        }
        br.close();
        return buf.toString();
    }
}
