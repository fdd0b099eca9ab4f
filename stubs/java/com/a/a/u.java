// Stand-in name for Volley's VolleyError (served by com.android.volley:volley).
package com.a.a;

import com.android.volley.VolleyError;

public class u extends VolleyError {

    public u(VolleyError error) {
        super(error.networkResponse);
        initCause(error);
    }
}
