// Stand-in name for Volley's toolbox.Volley (served by com.android.volley:volley): a(context) makes a started queue.
package com.a.a.a;

import android.content.Context;

import com.a.a.o;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public class i {

    public static o a(Context context) {
        File cacheDir = new File(context.getCacheDir(), "volley");
        o queue = new o(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
        queue.start();
        return queue;
    }
}
