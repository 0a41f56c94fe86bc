/*
 * Shows LanguageItem rows in a RecyclerView, with the rows built in code rather than inflated.
 * setData replaces the list and marks the row whose code matches the stored language, ignoring
 * case. A row tap clears every other item's flag and sets the tapped one, and getSelectedLanguage
 * reads the first selected item back for the caller.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import free.vpn.unblockwebsite.R;

/**
 * Single-choice language list: flag, name and a radio mark per row. Outside the splash flow the
 * stored language starts selected.
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.Holder> {
    private final Context context;
    private List<LanguageItem> items = new ArrayList<>();

    public LanguageAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<LanguageItem> items, boolean fromSplash) {
        this.items = items;
        // From the splash the stored language is not read, so only the flags the items arrive with
        // decide the starting selection.
        String stored = fromSplash ? "" : AppSelectionStore.getInstance(context).getLanguage();
        for (LanguageItem item : items) {
            // This only sets flags to true: an item already marked selected stays selected, and
            // getSelectedLanguage returns the first one in list order.
            if (item.getCode().equalsIgnoreCase(stored)) item.setSelected(true);
        }
        notifyDataSetChanged();
    }

    /**
     * The code of the selected row, or null when none is selected.
     */
    public String getSelectedLanguage() {
        for (LanguageItem item : items) {
            if (item.isSelected()) return item.getCode();
        }
        return null;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(new LinearLayout(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        LanguageItem item = items.get(position);
        holder.flag.setImageResource(item.getFlag());
        holder.name.setText(item.getName());
        holder.radio.setSelected(item.isSelected());
        holder.itemView.setOnClickListener(v -> {
            // The identity comparison leaves exactly the tapped item selected, and the full
            // refresh redraws every radio mark.
            for (LanguageItem other : items) other.setSelected(other == item);
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView flag;
        final TextView name;
        final ImageView radio;

        Holder(LinearLayout row) {
            super(row);
            Context c = row.getContext();
            // 16 dp in pixels: at density 2.0, pad is 32 px, which gives 64x64 px flags and 16 px
            // vertical padding.
            int pad = (int) (16 * c.getResources().getDisplayMetrics().density);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad / 2, pad, pad / 2);
            flag = new ImageView(c);
            row.addView(flag, new LinearLayout.LayoutParams(pad * 2, pad * 2));
            name = new TextView(c);
            name.setTextSize(16);
            name.setPadding(pad, 0, pad, 0);
            // Zero width with weight 1 lets the name take the space left between the flag and the
            // radio mark.
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            radio = new ImageView(c);
            radio.setImageResource(R.drawable.radio_selector);
            row.addView(radio);
        }
    }
}
