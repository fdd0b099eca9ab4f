/*
 * Fetches the description of one menu entry and opens it in MenuDescActivity. loadMenuDesc checks
 * connectivity, shows a progress dialog and queues a Volley GET. A response arrives in
 * onApiResponse, which parses it and starts the activity with its title and content. A failure
 * arrives in onErrorResponse, which hides the dialog and shows the error. The context must be an
 * Activity, because the constructor and the dialog calls cast it.
 */
package library.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.br.viabee.R;

import java.util.HashMap;

import library.MenuDescActivity;
import library.model.MenuDescription;
import library.network.ApiCallback;
import library.network.ApiClient;
import library.network.ApiRequest;

public class MenuDescLoader implements Response.ErrorListener, ApiCallback {

    private RequestQueue requestQueue;
    private HashMap<String, String> params;

    Context context;
    int menuId;
    ApiClient requestHelper;

    public MenuDescLoader(Context context, int menuId) {
        this.context = context;
        this.menuId = menuId;
        // Each loader creates its own Volley queue instead of sharing one.
        requestQueue = Volley.newRequestQueue(context);
        requestHelper = new ApiClient((Activity) context);
    }

    public void loadMenuDesc() {
        // Without a network connection it only shows a message: no progress dialog opens and no
        // request is queued.
        if (!DialogHelper.isNetworkAvailable((Activity) context)) {
            DialogHelper.showMessageDialog(context.getString(R.string.dialog_no_inter_message), (Activity) context);
            return;
        }
        DialogHelper.showProgressDialog((Activity) context, context.getString(R.string.progress_loading), false, null);
        params = new HashMap<>();
        // The full target URL goes into the params map under "url"; for example, menuId 12 gives
        // menuDescUrl followed by "/12".
        params.put("url", new ApiUrls(context).menuDescUrl + "/" + menuId);
        // 45 is the request code of the menu description call
        ApiRequest request = new ApiRequest(Request.Method.GET, params,
                45, this, this);
        requestQueue.add(request);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DialogHelper.hideProgressDialog();
        DialogHelper.showVolleyError(error, context);
    }

    @Override
    public void onApiResponse(String object, int requestCode) {
        switch (requestCode) {
            // Only the request code passed in loadMenuDesc is handled here. The progress dialog is
            // hidden just before the activity starts.
            case 45:
                MenuDescription description = requestHelper.parseDescription(object);
                Intent intent = new Intent(context, MenuDescActivity.class);
                intent.putExtra("title", description.getTitle());
                intent.putExtra("content", description.getContent());
                DialogHelper.hideProgressDialog();
                context.startActivity(intent);
                break;
        }
    }
}
