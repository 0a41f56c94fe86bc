/*
 * Looks up the toolbar, app list and loading overlay of the app-selection screen and stores them
 * on the activity, and sends taps on the check icon to saveSelectedApps; unbind later undoes both.
 * Every lookup is required, so a layout missing one of these ids fails at construction.
 */
package free.vpn.unblockwebsite.home;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import free.vpn.unblockwebsite.R;

public class AppUsingVPNActivity_ViewBinding implements Unbinder {
  public AppUsingVPNActivity target;

  public View checkView;

  public AppUsingVPNActivity_ViewBinding(final AppUsingVPNActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycle_app, "field 'recyclerView'", RecyclerView.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.view_loading, "field 'loadingView'", RelativeLayout.class);
    // The check icon is held only by this binding, so that unbind can detach its listener after
    // the activity's fields are nulled.
    view = Utils.findRequiredView(source, R.id.iv_check, "method 'onClick'");
    checkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.saveSelectedApps();
      }
    });
  }

  @Override
  public void unbind() {
    AppUsingVPNActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before anything else makes a second unbind hit the check above and throw,
    // instead of touching views twice.
    this.target = null;

    target.toolbar = null;
    target.recyclerView = null;
    target.loadingView = null;

    checkView.setOnClickListener(null);
    checkView = null;
  }
}
