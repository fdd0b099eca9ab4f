/*
 * Sends one Volley request whose address is taken from the params map under "url", while every
 * other non-null entry becomes a form field through getParams. The reply bytes are decoded with
 * the charset the response headers name, and handed with the request code to the callback on
 * delivery. Errors never reach the callback here: they go to the error listener given to the
 * constructor.
 */
package library.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import library.utils.AppConstants;

/**
 * A request to the URL in params "url": method 0 is a GET, 1 a POST of the other params as a
 * form. The reply body goes to the callback with the request code.
 */
public class ApiRequest extends Request<String> {

    /**
     * Kept whole, "url" included; getParams filters it on each call, so entries added after
     * construction are still sent.
     */
    private final HashMap<String, String> params;
    private final int requestCode;
    private final ApiCallback callback;

    public ApiRequest(int method, HashMap<String, String> params, int requestCode,
                      ApiCallback callback, Response.ErrorListener errorListener) {
        super(method, params.get("url"), errorListener);
        this.params = params;
        this.requestCode = requestCode;
        this.callback = callback;
        setShouldCache(false);
        // Timeout is AppConstants.defaultTimeout seconds turned into milliseconds, and 0 retries
        // means a request that times out fails once instead of being sent again.
        setRetryPolicy(new DefaultRetryPolicy(AppConstants.defaultTimeout * 1000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /** The form fields: every param but the URL; a field without a value is left out. */
    @Override
    protected Map<String, String> getParams() {
        Map<String, String> form = new HashMap<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // For example {url=…, email=a@b, token=null} gives the form {email=a@b}.
            if (!entry.getKey().equals("url") && entry.getValue() != null) {
                form.put(entry.getKey(), entry.getValue());
            }
        }
        return form;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // A Content-Type of "text/plain; charset=ISO-8859-1" decodes as ISO-8859-1; with no
        // charset named, UTF-8 is used.
        String body = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // The request code lets one callback tell which of its requests this reply answers.
        callback.onApiResponse(response, requestCode);
    }
}
