/*
 * Builds and queues itself in one step: the ApiRequest constructor runs first, then the instance
 * is added to a single queue shared by every GeocodeRequest. A map holding only "url" becomes a
 * GET, and anything more becomes a multipart POST whose body getBody writes from getParams. Errors
 * are turned into an empty reply sent to the same callback, so callers handle "" and a failure in
 * one place.
 */
package library.network;

import android.content.Context;

import com.android.volley.RequestQueue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * A request that sends itself when built: a GET of params "url" when that is all it carries,
 * otherwise a multipart POST of the other params, "picture" being a local file sent as a file
 * part. A failed request reaches the callback as an empty reply.
 */
public class GeocodeRequest extends ApiRequest {

    /**
     * Written before each part and once more with a trailing "--" after the last one;
     * getBodyContentType names the same text so the server can split the parts.
     */
    private static final String BOUNDARY = "----GeocodeRequestBoundary";
    /**
     * Created lazily on the first request, from the application context so no activity is held by
     * it; the lock keeps two first requests from each making one.
     */
    private static RequestQueue queue;

    public GeocodeRequest(Context context, HashMap<String, String> params, int requestCode, ApiCallback callback) {
        // "url" counts toward the size, so {url} is a GET and {url, address} a POST.
        super(params.size() > 1 ? Method.POST : Method.GET, params, requestCode, callback,
                error -> callback.onApiResponse("", requestCode));
        synchronized (GeocodeRequest.class) {
            if (queue == null) {
                queue = com.android.volley.toolbox.Volley.newRequestQueue(context.getApplicationContext());
            }
        }
        // Constructing an instance is what sends it, so each construction sends exactly one
        // request.
        queue.add(this);
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            Map<String, String> form = getParams();
            for (Map.Entry<String, String> field : form.entrySet()) {
                File file = new File(field.getValue());
                // A "picture" value that is not an existing file, or any other key, is sent as a
                // plain text part.
                boolean filePart = field.getKey().equals("picture") && file.isFile();
                String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\""
                        + (filePart ? "; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream" : "")
                        + "\r\n\r\n";
                body.write(head.getBytes(StandardCharsets.UTF_8));
                // The whole file is read into memory before the part is written.
                body.write(filePart ? Files.readAllBytes(file.toPath()) : field.getValue().getBytes(StandardCharsets.UTF_8));
                body.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            body.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // getBody cannot throw IOException, so an unreadable picture surfaces as this
            // unchecked exception.
            throw new IllegalStateException("picture could not be read", e);
        }
        return body.toByteArray();
    }
}
