/*
 * Binds ServerFragment's RecyclerView and ProgressBar by id from the fragment's view. The
 * constructor throws if either view is missing or has the wrong type, and unbind nulls both
 * fields, throwing if called a second time.
 */
package free.vpn.unblockwebsite.server;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import free.vpn.unblockwebsite.R;

public class ServerFragment_ViewBinding implements Unbinder {
  public ServerFragment target;

  public ServerFragment_ViewBinding(ServerFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.fr, "field 'recyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.fk, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    ServerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.progressBar = null;
  }
}
