/*
 * Looks up the toolbar, app list and loading overlay of the add-app screen and stores them on the
 * activity, and sends taps on the add button to addSelectedApps; unbind later undoes both. The
 * constructor needs a source view whose layout already holds every id used, and unbind may run
 * only once.
 */
package free.vpn.unblockwebsite.boost;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import free.vpn.unblockwebsite.R;

public class AddAppActivity_ViewBinding implements Unbinder {
  public AddAppActivity target;

  public View addAppButtonView;

  public AddAppActivity_ViewBinding(final AddAppActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycle_app, "field 'recyclerView'", RecyclerView.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.view_loading, "field 'loadingView'", RelativeLayout.class);
    // The button is kept in this binding rather than on the activity, so unbind can still reach it
    // to detach its listener after the activity's fields are cleared.
    view = Utils.findRequiredView(source, R.id.btn_add_app, "method 'onClick'");
    addAppButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addSelectedApps();
      }
    });
  }

  @Override
  public void unbind() {
    AddAppActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.recyclerView = null;
    target.loadingView = null;

    // Removing the listener drops the anonymous class that holds the final target, so the button
    // no longer keeps the activity reachable.
    addAppButtonView.setOnClickListener(null);
    addAppButtonView = null;
  }
}
