/*
 * Turns typed text into Places suggestions for an auto-complete field. performFiltering runs on a
 * worker thread and calls getPredictions, which blocks on the Places query. publishResults then
 * replaces the adapter contents on the UI thread. The client must be passed to setGoogleApiClient
 * after it connects, because one that is not yet connected is dropped. convertResultToString makes
 * a picked suggestion fill the field with its description.
 */
package library.a;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;

import java.util.ArrayList;

/**
 * Address suggestions for an AutoCompleteTextView, asked from Google Places as the user types. It stays
 * empty until it is given a connected Places client.
 */
public class AutocompleteAdapter extends ArrayAdapter<AutocompleteAdapter.PlaceAutocomplete> implements Filterable {

    /**
     * Written by the caller and read from the filter thread. getPredictions copies it into a local
     * once per lookup, so one query never uses two clients.
     */
    private GoogleApiClient googleApiClient;

    public AutocompleteAdapter(Context context, int layoutRes) {
        super(context, layoutRes);
    }

    /**
     * A client that is null or not connected clears the one held.
     */
    public void setGoogleApiClient(GoogleApiClient googleApiClient) {
        if (googleApiClient == null || !googleApiClient.isConnected()) {
            this.googleApiClient = null;
        } else {
            this.googleApiClient = googleApiClient;
        }
    }

    /**
     * Positions refer to the last published results and change with the next publish.
     */
    public PlaceAutocomplete getPrediction(int position) {
        return getItem(position);
    }

    @Override
    public Filter getFilter() {
        // A new Filter is made on each call; all lasting state lives in the adapter.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint gives zero results, which publishResults treats as no
                // suggestions.
                if (constraint != null) {
                    ArrayList<PlaceAutocomplete> predictions = getPredictions(constraint);
                    results.values = predictions;
                    results.count = predictions.size();
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Notification is off so that clear and addAll do not each refresh the list; one
                // notification follows below.
                setNotifyOnChange(false);
                clear();
                if (results != null && results.count > 0) {
                    addAll((ArrayList<PlaceAutocomplete>) results.values);
                    notifyDataSetChanged();
                } else {
                    // With no results, observers are told the data is no longer valid rather than
                    // merely changed.
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return ((PlaceAutocomplete) resultValue).description;
            }
        };
    }

    /**
     * Runs on the filter's worker thread. A failed or client-less lookup gives no suggestions.
     */
    private ArrayList<PlaceAutocomplete> getPredictions(CharSequence constraint) {
        ArrayList<PlaceAutocomplete> predictions = new ArrayList<>();
        GoogleApiClient client = googleApiClient;
        if (client == null) {
            return predictions;
        }
        AutocompletePredictionBuffer buffer = com.google.android.gms.location.places.Places.GeoDataApi
                .getAutocompletePredictions(client, constraint.toString()).await();
        // A failed status gives an empty list, the same as no matches.
        if (buffer.getStatus().isSuccess()) {
            for (AutocompletePrediction prediction : buffer) {
                predictions.add(new PlaceAutocomplete(prediction.getPlaceId(), prediction.getDescription()));
            }
        }
        return predictions;
    }

    /**
     * One suggestion: the place id and the address text shown for it.
     */
    public static class PlaceAutocomplete {

        public CharSequence placeId;
        public CharSequence description;

        PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString() {
            // ArrayAdapter draws each row by toString, so this is the text shown in the dropdown.
            return description.toString();
        }
    }
}
