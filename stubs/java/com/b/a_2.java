// Stand-in name for AQuery (served by com.googlecode.android-query:android-query): each letter member hands on to AQuery's own.
package com.b;

import android.app.Activity;
import android.view.View;

import com.androidquery.AbstractAQuery;
import com.androidquery.callback.ImageOptions;
import com.b.b.d;

import java.io.File;

public class a_2 extends AbstractAQuery<a_2> {

    public a_2(Activity activity) {
        super(activity);
    }

    /** id(View) */
    public a_2 a(View view) {
        return id(view);
    }

    /** progress(int id) */
    public a_2 b(int progressId) {
        return progress(progressId);
    }

    /** image(url) */
    public a_2 a(String url) {
        return image(url);
    }

    /** image(url, options) */
    public a_2 a(String url, d options) {
        ImageOptions imageOptions = new ImageOptions();
        imageOptions.memCache = options.a;
        imageOptions.fileCache = options.b;
        imageOptions.targetWidth = options.e;
        imageOptions.fallback = options.f;
        return image(url, imageOptions);
    }

    /** image(int resId) */
    public a_2 c(int resId) {
        return image(resId);
    }

    /** getCachedFile(url) */
    public File b(String url) {
        return getCachedFile(url);
    }
}
