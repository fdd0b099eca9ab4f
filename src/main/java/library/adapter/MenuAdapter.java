/*
 * Binds MenuDescription entries to list_item_menu rows showing each title.
 */
package library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.br.viabee.R;

import java.util.ArrayList;

import library.model.MenuDescription;

/**
 * The drawer's entries, one title each.
 */
public class MenuAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<MenuDescription> items;

    public MenuAdapter(Context context, ArrayList<MenuDescription> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MenuDescription getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the entry's own id, not its position, so click handlers receive that id.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row only has its title rewritten.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.list_item_menu, parent, false);
        ((TextView) view.findViewById(R.id.tvMenuItemTitle)).setText(items.get(position).getTitle());
        return view;
    }
}
