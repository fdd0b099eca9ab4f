/*
 * Binds Trip objects to list_item_trip rows, reusing recycled rows and filling four texts each
 * time.
 */
package library.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.br.viabee.R;

import java.util.ArrayList;

import library.model.Trip;

/**
 * The rider's trips: date, from, to and total.
 */
public class TripsAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held by reference, so the caller's list is the data the adapter shows.
     */
    private final ArrayList<Trip> trips;

    public TripsAdapter(Context context, ArrayList<Trip> trips) {
        this.context = context;
        this.trips = trips;
    }

    @Override
    public int getCount() {
        return trips.size();
    }

    @Override
    public Trip getItem(int position) {
        return trips.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are request ids, so a click reports the trip's request id as its id.
        return trips.get(position).getRequestId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every field is rewritten on reuse, so a recycled row keeps nothing from its earlier
        // trip.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.list_item_trip, parent, false);
        Trip trip = trips.get(position);
        ((TextView) view.findViewById(R.id.tvTripDate)).setText(trip.getDate());
        ((TextView) view.findViewById(R.id.tvTripSource)).setText(trip.getSourceAddress());
        ((TextView) view.findViewById(R.id.tvTripDestination)).setText(trip.getDestinationAddress());
        ((TextView) view.findViewById(R.id.tvTripTotal)).setText(trip.getTotal());
        return view;
    }
}
