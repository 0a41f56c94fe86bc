/*
 * Looks up the policy screen's title, toolbar, web view and progress bar and stores them on the
 * activity. There are no click handlers, so unbind only clears target and these four fields.
 */
package free.vpn.unblockwebsite.more;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import free.vpn.unblockwebsite.R;

public class PolicyActivity_ViewBinding implements Unbinder {
  public PolicyActivity target;

  public PolicyActivity_ViewBinding(PolicyActivity target, View source) {
    this.target = target;

    // Each required lookup throws IllegalStateException, naming the field in its message, if
    // source has no view with that id or if the view has the wrong type.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.tv_title_toolbar, "field 'titleView'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    // The first unbind nulls target, so any later call fails at the check above.
    PolicyActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.toolbar = null;
    target.webView = null;
    target.progressBar = null;
  }
}
