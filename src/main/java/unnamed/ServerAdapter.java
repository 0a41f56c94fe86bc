/*
 * Adapter over a replaceable Server list: setServers swaps the list and clear sets an empty one,
 * each with a full refresh. Rows use the platform simple_list_item_1 TextView, whose text and left
 * drawable are filled in on bind. A tap hands the row's server to the listener.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import free.vpn.unblockwebsite.model.Server;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One row per server: flag and country name, numbered from the second server of a country on.
 */
public class ServerAdapter extends RecyclerView.Adapter<ServerAdapter.Holder> {
    private final Context context;
    private final OnServerClickListener listener;
    private List<Server> servers = new ArrayList<>();

    public interface OnServerClickListener {
        void onServerClick(Server server);
    }

    public ServerAdapter(Context context, OnServerClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setServers(List<Server> servers) {
        this.servers = servers;
        notifyDataSetChanged();
    }

    public void clear() {
        servers = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The root of this layout is a TextView, which is why onBindViewHolder can cast itemView
        // to one.
        return new Holder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Server server = servers.get(position);
        TextView view = (TextView) holder.itemView;
        // The name comes from the country code and is shown in the language of the default locale.
        String name = new Locale("", server.country()).getDisplayCountry();
        // moreServer 0 shows the bare name, moreServer 1 appends 2 and moreServer 2 appends 3.
        view.setText(server.moreServer > 0 ? name + " " + (server.moreServer + 1) : name);
        // The flag goes on the left at its own size, and FlagResolver falls back to default_flag
        // for unknown codes.
        view.setCompoundDrawablesWithIntrinsicBounds(FlagResolver.getInstance().getFlagRes(server.country()), 0, 0, 0);
        view.setOnClickListener(v -> listener.onServerClick(server));
    }

    @Override
    public int getItemCount() {
        return servers.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }
}
