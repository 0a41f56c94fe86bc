/*
 * Tile variant of AppListAdapter: the same binding, vertical holders without the check, and taps
 * routed instead of toggling a selection.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.List;

import free.vpn.unblockwebsite.boost.AddAppActivity;

/**
 * The booster's grid of apps as tiles. The "add apps" tile opens AddAppActivity; other tiles go
 * to the listener.
 */
public class BoostAppAdapter extends AppListAdapter {
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(BoostAppItem item);
    }

    public BoostAppAdapter(Context context, OnItemClickListener listener) {
        super(context);
        this.listener = listener;
    }

    public void addItems(List<BoostAppItem> apps) {
        // Appends to the current list object; after setItems, that is the caller's own list.
        items.addAll(apps);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(context, true);
    }

    @Override
    void onItemClick(Holder holder, BoostAppItem item) {
        // The add tile is recognised by the exact package name "pkage_add_app". Every other item,
        // including one with a null name, goes to the listener.
        if ("pkage_add_app".equals(item.getPackageName())) {
            context.startActivity(new Intent(context, AddAppActivity.class));
        } else {
            listener.onItemClick(item);
        }
    }
}
