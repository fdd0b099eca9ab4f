/*
 * Lets the user choose an address in one of two ways and returns it to the caller. Typing in the
 * field shows predictions from the Places API, fed through a GoogleApiClient into the autocomplete
 * adapter. Picking one stores it in the session and sends a Geocoding request tagged 77, whose
 * coordinates onApiResponse returns with type "auto". When a current location is stored, a
 * nearby-places request tagged 35 fills the list, and tapping an entry stores it and returns it at
 * once with type "near". Both paths finish with RESULT_OK and the extras type, address, place_id,
 * name, latitude and longitude.
 */
package library;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.br.viabee.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import library.a.AutocompleteAdapter;
import library.a.NearbyPlacesAdapter;
import library.model.NearbyPlace;
import library.network.ApiCallback;
import library.network.ApiClient;
import library.network.ApiRequest;
import library.network.GeocodeRequest;
import library.utils.AppConstants;
import library.utils.DialogHelper;
import library.utils.SessionPrefs;

public class SetAddressActivity extends BaseActivity implements ComponentCallbacks2,
        View.OnClickListener, ApiCallback {

    //UI components
    private AutoCompleteTextView addressInput;
    private ListView nearbyList;
    private ProgressBar nearbyProgress;
    private AutocompleteAdapter autocompleteAdapter;
    private NearbyPlacesAdapter nearbyAdapter;
    /**
     * Rebuilt on every type-35 reply; the nearby list click reads entries from it by index.
     */
    ArrayList<NearbyPlace> nearbyPlaces;
    public ApiClient responseParser;
    /**
     * Reset to null in onCreate, set by an autocomplete pick, and read when the type-77 reply
     * builds the result intent.
     */
    private String selectedAddress = null;
    private String selectedPlaceId = null;

    // Network variables
    private HashMap<String, String> requestParams;
    /**
     * Created once in onCreate and used for the nearby search; the geocode path hands its request
     * to GeocodeRequest instead.
     */
    private RequestQueue requestQueue;
    /**
     * enableAutoManage connects this client when the activity starts and disconnects it when the
     * activity stops.
     */
    private GoogleApiClient googleApiClient;

    //variables
    private SessionPrefs sessionManager;
    /**
     * Read from the session in onCreate; when it is null the nearby search is never sent.
     */
    private LatLng currentLocation;

    //this function will load Lat & Lng for the given address
    private void geocodeAddress(String tempAddress) {
        DialogHelper.showProgressDialog(this, getString(R.string.progress_loading_bar), true, null);
        String encodedPath = null;
        try {
            // Encoding keeps spaces and commas from breaking the query: "Rua A, 10" becomes
            // "Rua+A%2C+10".
            encodedPath = URLEncoder.encode(tempAddress, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is supported on every Java platform, so this branch is not expected to run.
            e.printStackTrace();
        }
        // The encoded address goes after "address=", and the key from the address_api_key resource
        // is added as the last parameter.
        String url = String.format("%s%s&key=%s", "https://maps.googleapis.com/maps/api/geocode/json?address=", encodedPath, getString(R.string.address_api_key));
        requestParams = new HashMap<>();
        requestParams.put("url", url);
        // Type 77 is the value onApiResponse uses for the geocode branch.
        new GeocodeRequest(this, requestParams, 77, this);
    }

    private void fetchNearbyPlaces() {
        // The coordinates are joined with a comma and the search radius is 500 metres: a location
        // of -23.5, -46.6 gives "&location=-23.5,-46.6&radius=500".
        String places_url = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?sensor=true&key=" + getApplicationContext().getString(R.string.places_autocomplete_api_key) + "&location="
                + currentLocation.latitude + "," + currentLocation.longitude + "&radius=500";
        requestParams = new HashMap<>();
        requestParams.put("url", places_url);
        // Type 35 routes the reply to the nearby-list branch of onApiResponse.
        ApiRequest locationRequest = new ApiRequest(Request.Method.GET, requestParams, 35, this, this);
        requestQueue.add(locationRequest);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        DialogHelper.showVolleyError(volleyError, this);
        DialogHelper.hideProgressDialog();
    }

    @Override
    public void onApiResponse(String result, int type) {
        switch (type) {
            // A separate parser instance reads the coordinates, and the progress dialog is closed
            // before either outcome.
            case 77:
                ApiClient geocodeParser = new ApiClient(this);
                LatLng location = geocodeParser.parseLocation(result);
                DialogHelper.hideProgressDialog();
                // Only a found location ends the screen; otherwise a toast is shown and the user
                // can pick again.
                if (location != null) {
                    Intent intent = new Intent();
                    intent.putExtra("type", "auto");
                    intent.putExtra("address", selectedAddress);
                    intent.putExtra("place_id", selectedPlaceId);
                    // Autocomplete picks carry no place name, so an empty name is returned.
                    intent.putExtra("name", "");
                    intent.putExtra("latitude", location.latitude);
                    intent.putExtra("longitude", location.longitude);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(getBaseContext(), getBaseContext().getString(R.string.text_address_location_not_found), Toast.LENGTH_LONG).show();
                }
                break;

            case 35:
                // Both views may have been dropped by onTrimMemory, so they are looked up again
                // before the progress bar is hidden and the list shown.
                if (nearbyProgress == null)
                    nearbyProgress = (ProgressBar) findViewById(R.id.pbNearbyAddress);
                if (nearbyList == null)
                    nearbyList = (ListView) findViewById(R.id.nearByListAddress);
                nearbyProgress.setVisibility(View.GONE);
                nearbyList.setVisibility(View.VISIBLE);
                // parseNearbyPlaces fills this new list in place, and a new adapter over it
                // replaces the previous one, so earlier results are discarded.
                nearbyPlaces = new ArrayList<>();
                responseParser.parseNearbyPlaces(result, nearbyPlaces);

                nearbyAdapter = new NearbyPlacesAdapter(this, nearbyPlaces);
                nearbyList.setAdapter(nearbyAdapter);
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean isMainScreen() {
        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgClearAddress) {
            addressInput.setText("");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_address);

        // The action bar is hidden only when the theme provides one.
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        selectedAddress = null;
        selectedPlaceId = null;

        //Google API client for places
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this,
                        0,
                        new GoogleApiClient.OnConnectionFailedListener() {
                            // Unresolved connection failures reach this listener, which only logs
                            // them.
                            @Override
                            public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
                                Log.i("connection_failed", "connection_failed");
                            }
                        })
                .addApi(com.google.android.gms.location.places.Places.GEO_DATA_API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        // The adapter receives the client only after the connection is up, and
                        // loses it again on a connection failure below.
                        autocompleteAdapter.setGoogleApiClient(googleApiClient);
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        Log.e(AppConstants.tagName, "Google Places API connection suspended.");
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
                        autocompleteAdapter.setGoogleApiClient(null);
                        Log.e(AppConstants.tagName, "Google Places API connection suspended.");
                    }
                }).build();


        sessionManager = new SessionPrefs(getApplication());
        responseParser = new ApiClient(this);
        requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(this);
        currentLocation = sessionManager.getCurrentLocation();

        addressInput = (AutoCompleteTextView) findViewById(R.id.etPopupAddress);
        nearbyList = (ListView) findViewById(R.id.nearByListAddress);
        nearbyProgress = (ProgressBar) findViewById(R.id.pbNearbyAddress);

        //clear button click
        findViewById(R.id.imgClearAddress).setOnClickListener(this);

        //Google places Api
        autocompleteAdapter = new AutocompleteAdapter(this, R.layout.autocomplete_list_text);
        addressInput.setAdapter(autocompleteAdapter);
        addressInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        addressInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocus) {
                // The dropdown opens whenever the field holds focus after the change, so focusing
                // it shows the current predictions again.
                if (addressInput.hasFocus()) {
                    addressInput.showDropDown();
                }
            }
        });
        addressInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getPrediction may return null. Both selection fields are set to empty strings
                // first, so a null prediction geocodes an empty address and stores no address in
                // the session.
                AutocompleteAdapter.PlaceAutocomplete prediction = autocompleteAdapter.getPrediction(position);
                // requireNonNull turns a missing input method service into a NullPointerException
                // here rather than later.
                InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getSystemService(Context.INPUT_METHOD_SERVICE));
                imm.hideSoftInputFromWindow(addressInput.getWindowToken(), 0);

                selectedAddress = "";
                selectedPlaceId = "";
                if (prediction != null) {
                    sessionManager.setAddress(String.valueOf(prediction.description));
                    // A typed address has no place name, so any name stored by an earlier nearby
                    // pick is cleared.
                    sessionManager.setPlaceName(null);

                    selectedAddress = String.valueOf(prediction.description);
                    selectedPlaceId = String.valueOf(prediction.placeId);

                } else {
                    sessionManager.setAddress(null);
                    sessionManager.setPlaceName(null);
                }

                //call geocode to get lat lng
                geocodeAddress(selectedAddress);
            }
        });

        //fetch results from google places for nearby locations
        if (currentLocation != null) {
            fetchNearbyPlaces();
        }

        nearbyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's getItem must return an Integer index into nearbyPlaces; the cast
                // fails for any other type.
                final int selectedFromList = (int) nearbyAdapter.getItem(position);
                // The session receives the same address and name that the result intent carries.
                sessionManager.setAddress(nearbyPlaces.get(selectedFromList).getAddress());
                sessionManager.setPlaceName(nearbyPlaces.get(selectedFromList).getName());

                Intent newIntent = new Intent();
                newIntent.putExtra("type", "near");
                newIntent.putExtra("address", nearbyPlaces.get(selectedFromList).getAddress());
                newIntent.putExtra("place_id", nearbyPlaces.get(selectedFromList).getPlaceId());
                newIntent.putExtra("name", nearbyPlaces.get(selectedFromList).getName());
                newIntent.putExtra("latitude", nearbyPlaces.get(selectedFromList).getLatLng().latitude);
                newIntent.putExtra("longitude", nearbyPlaces.get(selectedFromList).getLatLng().longitude);
                setResult(RESULT_OK, newIntent);
                finish();
            }
        });
    }

    //this function will handle onTrimMemory event
    @Override
    public void onTrimMemory(int level) {
        // Determine which lifecycle or system event was raised.
        switch (level) {
            // Drops nearbyList and the request map; onApiResponse case 35 looks the list view up
            // again, and the item-click listener stays attached to it.
            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:

                //destroy views

                //clear views data

                if (nearbyList != null)
                    nearbyList = null;
                if (requestParams != null) {
                    requestParams.clear();
                    requestParams = null;
                }
                break;
            // Every level other than UI_HIDDEN only asks the runtime for a collection.
            default:
                //collect garbage
                Runtime.getRuntime().gc();
                System.gc();
                break;
        }
    }

}
