/*
 * RecyclerView adapter whose rows are built in code by Holder rather than inflated. Items are held
 * by reference: setItems keeps the caller's list, and a tap flips the selected flag on the item
 * itself. The caller therefore reads the choices back from its own list or from getItems.
 * Subclasses keep the binding and change only the holder shape and the tap handling.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * App list rows: icon, name and check state; a tap on a row toggles its check.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.Holder> {
    final Context context;
    /**
     * Starts empty so getItemCount works before setItems is called.
     */
    List<BoostAppItem> items = new ArrayList<>();

    public AppListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<BoostAppItem> items) {
        this.items = items;
        // Every row is rebound; nothing is diffed.
        notifyDataSetChanged();
    }

    public List<BoostAppItem> getItems() {
        return items;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(context, false);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        BoostAppItem item = items.get(position);
        holder.icon.setImageDrawable(item.getIcon());
        holder.name.setText(item.getName());
        holder.check.setChecked(item.isSelected());
        // The click listener is set again on each bind, because a recycled holder now shows a
        // different item.
        holder.itemView.setOnClickListener(v -> onItemClick(holder, item));
    }

    void onItemClick(Holder holder, BoostAppItem item) {
        item.setSelected(!item.isSelected());
        // Only the checkbox is updated, so a tap needs no rebind.
        holder.check.setChecked(item.isSelected());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A row (icon, name, check) or, for a tile, icon over name without the check.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final CheckBox check;

        Holder(Context c, boolean tile) {
            super(new LinearLayout(c));
            LinearLayout row = (LinearLayout) itemView;
            // 16dp in pixels is the base unit: the icon is 48dp square and the row padding is 16dp
            // sideways and 8dp vertically. At density 2, pad is 32 px and the icon is 96 px.
            int pad = (int) (16 * c.getResources().getDisplayMetrics().density);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setOrientation(tile ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER);
            row.setPadding(pad, pad / 2, pad, pad / 2);
            icon = new ImageView(c);
            row.addView(icon, new LinearLayout.LayoutParams(pad * 3, pad * 3));
            name = new TextView(c);
            name.setTextSize(16);
            name.setPadding(pad, pad / 2, pad, 0);
            // In a row the name has zero width and weight 1, so it fills the space between the
            // icon and the check.
            row.addView(name, tile ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    : new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            check = new CheckBox(c);
            // The check is not clickable, so taps reach the row's listener and the box only
            // mirrors the item's state.
            check.setClickable(false);
            check.setVisibility(tile ? View.GONE : View.VISIBLE);
            row.addView(check);
        }
    }
}
