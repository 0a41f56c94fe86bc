/*
 * Shows the server list in a RecyclerView with a progress bar. setServers may be called before the
 * view and adapter exist, so the list is kept in servers and applied when setupRecyclerView runs
 * in onActivityCreated. A tap on a row forwards the server to ServerActivity.selectServer.
 */
package free.vpn.unblockwebsite.server;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import free.vpn.unblockwebsite.R;
import free.vpn.unblockwebsite.model.Server;

import java.util.List;

import unnamed.BaseFragment;
import unnamed.ServerAdapter;
import androidx.recyclerview.widget.DividerItemDecoration;

public class ServerFragment extends BaseFragment {

    public ServerAdapter adapter;

    public List<Server> servers;

    @BindView(R.id.fr)
    public RecyclerView recyclerView;

    @BindView(R.id.fk)
    public ProgressBar progressBar;

    public ServerActivity activity;

    @Override
    public Integer getLayoutId() {
        return R.layout.b6;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assumes the host is a ServerActivity; any other host fails with a ClassCastException
        // here.
        activity = (ServerActivity) getActivity();
        setupRecyclerView();
    }

    public void setServers(List<Server> servers) {
        this.servers = servers;
        // Before the adapter exists the list is only stored, and the progress bar is left as it
        // is.
        if (adapter != null) {
            adapter.setServers(servers);
            hideProgress();
        }
    }

    public void clearServers() {
        // Empties the very list object passed to setServers, not a copy, so any other holder of
        // that reference sees it empty too.
        if (servers != null) servers.clear();
        if (adapter != null)
            adapter.clear();
    }

    public void showProgress() {
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    public final void setupRecyclerView() {
        // Row taps are ignored while activity is null.
        adapter = new ServerAdapter(activity, server -> {
            if (activity != null) {
                activity.selectServer(server);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.HORIZONTAL));
        recyclerView.setAdapter(adapter);
        // Applies a list that arrived before the view was ready, and hides the progress bar.
        if (servers != null) {
            adapter.setServers(servers);
            hideProgress();
        }
    }
}
