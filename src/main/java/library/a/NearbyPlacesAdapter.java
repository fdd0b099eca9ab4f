/*
 * Binds a list of NearbyPlace to list_item_nearby_place rows, reusing a recycled row when the list
 * offers one.
 */
package library.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.br.viabee.R;

import java.util.ArrayList;

import library.model.NearbyPlace;

/**
 * Places near the rider, name over address. An item is its index in the list.
 */
public class NearbyPlacesAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<NearbyPlace> places;

    public NearbyPlacesAdapter(Context context, ArrayList<NearbyPlace> places) {
        this.context = context;
        // The list is kept, not copied. Changes to it show only after the owner notifies the
        // adapter.
        this.places = places;
    }

    @Override
    public int getCount() {
        return places.size();
    }

    @Override
    public Integer getItem(int position) {
        // Returns the position, so callers look the place up in their own list; tapping the third
        // row gives 2.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and both texts are overwritten, so no old values
        // remain.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.list_item_nearby_place, parent, false);
        ((TextView) view.findViewById(R.id.tvPlaceName)).setText(places.get(position).getName());
        ((TextView) view.findViewById(R.id.tvPlaceAddress)).setText(places.get(position).getAddress());
        return view;
    }
}
