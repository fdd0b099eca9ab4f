/*
 * Shows the bill summary of a finished trip and lets the rider rate its provider with stars and an
 * optional comment. onCreate reads the provider from the fragment arguments and creates a Volley
 * queue. onCreateView binds the views and shows the distance and time, and onActivityCreated fills
 * in the photo, name and bill fields before closing the loading dialogs. Pressing submit checks
 * that a star was chosen, then posts the rating under request code 12 with the session token, user
 * id and current request id; onApiResponse handles that code and goes back to the request screen.
 */
package library.fragments;

import android.content.ComponentCallbacks2;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.androidquery.AQuery;
import com.br.viabee.R;

import java.text.DecimalFormat;
import java.util.HashMap;

import library.model.Provider;
import library.network.ApiRequest;
import library.utils.ApiUrls;
import library.utils.DialogHelper;
import library.utils.HideKeyboardEditorListener;
import library.utils.SessionPrefs;

/**
 * <h1>FeedbackFragment</h1>
 * <p>
 *  A {@link BaseLoginFragment} subclass to provide the rating functionality
 *  for the provider of a trip.
 * </p>
 */
public class FeedbackFragment extends BaseLoginFragment implements ComponentCallbacks2 {
    /* API Request handler */
    private RequestQueue requestQueue;
    /* View elements */
    private EditText commentInput;
    /**
     * Read only on submit. Its float value is checked in validateInput and cut to a whole number
     * before it is posted.
     */
    private RatingBar ratingBar;
    private ImageView providerImage;
    private TextView distanceView, timeView, clientNameView;
    /* Holds the provider info */
    private Provider provider;

    @Override
    protected boolean validateInput() {
        // Any positive rating passes. For example 3.0 passes, but 0.0 fails and leads onClick to
        // show the empty-rating message instead of posting.
        return !(ratingBar.getRating() <= 0);
    }

    private void submitFeedback() {
        // The progress dialog opened here is closed by onApiResponse, by onErrorResponse, or by
        // the early return below.
        DialogHelper.showProgressDialog(mainActivity, getString(R.string.text_rating), false, null);
        HashMap<String ,String> postParams = new HashMap<>();
        postParams.put("url", new ApiUrls(mainActivity).feedbackUrl);
        postParams.put("token", mainActivity.session.getSessionToken());
        postParams.put("id", new SessionPrefs(mainActivity).getUserId());
        postParams.put("comment", commentInput.getText().toString());
        // The cast truncates the rating, so 3.5 stars is sent as "3".
        postParams.put("rating", String.valueOf((int) ratingBar.getRating()));
        postParams.put("request_id", String.valueOf(mainActivity.session.getRequestId()));
        /* No active request id */
        if (mainActivity.session.getRequestId() == -1) {
            // A request id of -1 means there is no active request, so the stored id is cleared and
            // the home screen opens with 0; no rating is sent.
            mainActivity.session.clearRequestData();
            // The request screen is opened with 0, the same value onApiResponse uses after a
            // successful rating.
            mainActivity.showRequestFragment(0);
            DialogHelper.hideProgressDialog();
            return;
        }
        // Code 12 is the value onApiResponse switches on for this reply, and this fragment is
        // passed in for both callback arguments.
        requestQueue.add(new ApiRequest(Request.Method.POST, postParams, 12, this, this));
    }

    @Override
    public View onCreateView(LayoutInflater _inflater, final ViewGroup _container, Bundle _savedInstanceState) {
        mainActivity.setActionBarTitle(getString(R.string.text_feedback));
        mainActivity.headerView.setVisibility(View.VISIBLE);
        View view = _inflater.inflate(R.layout.feedback, _container, false);
        /* Display loading bill dialog */
        DialogHelper.showProgressDialog(mainActivity, mainActivity.getString(R.string.progress_loading_bill), false, null);
        // The loading dialogs opened here are closed in d(Bundle), after the bill fields have
        // been filled in.
        DialogHelper.removeCustomDialog();
        clientNameView = (TextView) view.findViewById(R.id.tvClientName);
        commentInput = (EditText) view.findViewById(R.id.etComment);
        commentInput.setHorizontallyScrolling(false);
        commentInput.setMaxLines(4);
        commentInput.setOnEditorActionListener(new HideKeyboardEditorListener());
        ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        Button submitBtn = (Button) view.findViewById(R.id.btnSubmit);
        providerImage = (ImageView) view.findViewById(R.id.ivProviderImage);
        distanceView = (TextView) view.findViewById(R.id.tvDistance);
        timeView = (TextView) view.findViewById(R.id.tvTime);
        // A bill field that holds the literal text "null" counts as 0. Any other text goes to
        // Double.valueOf, which throws a NumberFormatException if the text is not a number.
        double distRange = !provider.getBill().getTotal().equalsIgnoreCase("null")
                ? Double.valueOf(provider.getBill().getTotal()) / 1 : 0;
        double distance = !provider.getBill().getDistance().equalsIgnoreCase("null")
                ? Double.valueOf(provider.getBill().getDistance()) : 0;
        // The unit is parsed without the "null" check. Both branches below print the distance with
        // two decimals followed by the km label, so 3.456 becomes "3.46".
        double unit= Double.valueOf(provider.getBill().getUnit());
        if (unit <= 1)
            distanceView.setText(String.format("%s %s",
                new DecimalFormat("0.00").format(distance), getString(R.string.text_distance_km)));
        else
            distanceView.setText(String.format("%s %s",
                    new DecimalFormat("0.00").format(distance), getString(R.string.text_distance_km)));

        // The time is rounded to the nearest whole minute, so 12.5 shows as 13 and 12.4 as 12,
        // followed by the minutes label.
        long time = Math.round(Double.parseDouble(provider.getBill().getTime()));
        timeView.setText(String.format("%d %s", time, getString(R.string.text_mins)));
        /* Set listener for focus change to reposition the text */
        commentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // When the comment box loses focus its text moves to the top. The text watcher below
            // moves it to the bottom while the user types.
            public void onFocusChange(View _v, boolean _hasFocus) {
                if(!_hasFocus){
                    commentInput.setGravity(Gravity.TOP);
                }
            }
        });

        commentInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Only this callback changes the gravity; the other two text-watcher methods do
            // nothing.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                commentInput.setGravity(Gravity.BOTTOM);
            }
        });
        mainActivity.rightActionView.setVisibility(View.GONE);
        // The submit button is handled in onClick.
        submitBtn.setOnClickListener(this);
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no provider argument, the photo, name and bill stay unset, but the two dialogs
        // below are still closed.
        if (provider != null) {
            // An empty image URL falls back to the default user drawable. AQuery loads the image
            // into providerImage and uses the pBar view as its progress indicator.
            if (!TextUtils.isEmpty(provider.getImage()))
                new AQuery(mainActivity)
                        .id(providerImage)
                        .progress(R.id.pBar)
                        .image(provider.getImage());
            else
                new AQuery(mainActivity)
                        .id(providerImage)
                        .progress(R.id.pBar)
                        .image(R.drawable.default_user);
        // Total, distance and surge are replaced with "0" when the server sent "null". The other
        // bill values go to setBillInfo exactly as they were received.
        String totalBill = !provider.getBill().getTotal().equalsIgnoreCase("null")
                ? provider.getBill().getTotal() : "0";
        String distance = !provider.getBill().getDistance().equalsIgnoreCase("null")
                ? provider.getBill().getDistance() : "0";
        String surge = !provider.getBill().getSurge().equalsIgnoreCase("null")
                ? provider.getBill().getSurge() : "0";
        clientNameView.setText(String.format("%s %s",
                provider.getFirstName(), provider.getLastName()));
        mainActivity.setBillInfo(provider.getBill().getBasePrice(),
                provider.getBill().getDistanceCost(), distance, provider.getBill().getTimeCost(),
                provider.getBill().getTime(), provider.getBill().getUnit(), provider.getBill().getPromoBonus(),
                provider.getBill().getReferralBonus(), "",totalBill, surge, provider.getBill().getPaymentMode());
        }
        // These calls close the loading dialogs that onCreateView opened, once the bill is filled
        // in.
        DialogHelper.removeCustomDialog();
        DialogHelper.hideProgressDialog();
    }
    @Override
    public void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        // If reading the parcel throws, the stack trace is printed and provider stays null.
        try {
            if (getArguments() != null)
                provider = getArguments().getParcelable("provider");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each instance of this fragment creates its own request queue.
        requestQueue = Volley.newRequestQueue(mainActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // The error is shown first, then the progress dialog from submitFeedback is closed.
        DialogHelper.showVolleyError(volleyError, getActivity());
        DialogHelper.hideProgressDialog();
    }

    @Override
    public void onApiResponse(String _response, int reqCode) {
        switch (reqCode) {
            case 12:
                // On success, the stored request data is cleared, a completion message is shown
                // and the request screen opens with 0. An error code of 409 also opens that screen
                // but keeps the request data. Any other failure leaves the rider on this screen
                // with the dialog closed.
                DialogHelper.hideProgressDialog();
                if (mainActivity.requestStore.isSuccess(_response)) {
                    mainActivity.session.clearRequestData();
                    DialogHelper.showMessageDialog(getString(R.string.text_feedback_completed), mainActivity);
                    mainActivity.showRequestFragment(0);
                } else if (mainActivity.requestStore.getErrorCode(_response) == 409)
                    mainActivity.showRequestFragment(0);
                break;
        }
    }

    @Override
    public void onClick(View _v) {
        switch (_v.getId()) {
            case R.id.btnSubmit:
                // The rating is checked before anything is sent. submitFeedback itself does not
                // check the network.
                if (validateInput())
                    submitFeedback();
                else
                    DialogHelper.showMessageDialog(mainActivity.getString(R.string.error_empty_rating), mainActivity);
                break;
        }
    }

    @Override
    public void onTrimMemory(int level) {
        // Only TRIM_MEMORY_UI_HIDDEN gets past this test, because the equality check alone already
        // rules out the three running levels. At that level the bound views are released. Every
        // other level asks the runtime to collect garbage.
        if (level != TRIM_MEMORY_RUNNING_MODERATE && level != TRIM_MEMORY_RUNNING_LOW &&
                level != TRIM_MEMORY_RUNNING_CRITICAL && level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            if (providerImage != null)
                providerImage = null;
            if (distanceView != null)
                distanceView = null;
            if (timeView != null)
                timeView = null;
            if (clientNameView != null)
                clientNameView = null;
        } else {
            Runtime.getRuntime().gc();
            System.gc();
        }
    }
}
