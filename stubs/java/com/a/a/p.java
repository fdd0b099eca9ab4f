// Stand-in name for Volley's Response (served by com.android.volley:volley).
package com.a.a;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class p {

    /** Response.ErrorListener under its letter name: a(u) is onErrorResponse. */
    public interface a_2 extends Response.ErrorListener {

        void a(u error);

        @Override
        default void onErrorResponse(VolleyError error) {
            a(error instanceof u ? (u) error : new u(error));
        }
    }
}
