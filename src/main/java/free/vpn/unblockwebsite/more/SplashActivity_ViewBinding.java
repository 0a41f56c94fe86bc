/*
 * Uses ButterKnife to bind SplashActivity's views. The constructor finds each required view in
 * source, assigns the typed views to the activity's fields, and attaches four debouncing click
 * listeners that each call one of two onClick overloads. unbind clears those fields and listeners
 * and marks the binding as spent, so it must follow the constructor and run only once.
 */
package free.vpn.unblockwebsite.more;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import free.vpn.unblockwebsite.R;
import free.vpn.unblockwebsite.view.CustomTextView;

public class SplashActivity_ViewBinding implements Unbinder {
  public SplashActivity target;

  /**
   * References to the clicked views are held here, so unbind can detach the listeners even from
   * views with no field on target.
   */
  public View btnStartView;

  public View plainClickView;

  public View firstTextLinkView;

  public View secondTextLinkView;

  public SplashActivity_ViewBinding(final SplashActivity target, View source) {
    this.target = target;

    View view;
    // btnStart is both a field and a click source; its listener passes the clicked view, as the
    // two views at the end do, so onClick(View) receives three different sources.
    view = Utils.findRequiredView(source, R.id.c1, "field 'btnStart' and method 'onClick'");
    target.btnStart = Utils.castView(view, R.id.c1, "field 'btnStart'", Button.class);
    btnStartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.viewStart = Utils.findRequiredViewAsType(source, R.id.jk, "field 'viewStart'", LinearLayout.class);
    target.ivIconApp = Utils.findRequiredViewAsType(source, R.id.e7, "field 'ivIconApp'", AppCompatImageView.class);
    target.tvApp = Utils.findRequiredViewAsType(source, R.id.hx, "field 'tvApp'", TextView.class);
    target.tvConfig = Utils.findRequiredViewAsType(source, R.id.i5, "field 'tvConfig'", CustomTextView.class);
    target.progressView = Utils.findRequiredViewAsType(source, R.id.fn, "field 'progressView'", ProgressBar.class);
    target.viewAds = Utils.findRequiredViewAsType(source, R.id.iw, "field 'viewAds'", LinearLayout.class);
    target.nativeContainer = Utils.findRequiredViewAsType(source, R.id.f2, "field 'nativeContainer'", FrameLayout.class);
    // This view uses the no-argument onClick, unlike the other three, and its id is a literal
    // number rather than an R.id constant, so renaming that resource will not update it.
    view = Utils.findRequiredView(source, 2131231058, "method 'onClick'");
    plainClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ia, "method 'onClick'");
    firstTextLinkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ii, "method 'onClick'");
    secondTextLinkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // A second call throws, because the first call set target to null.
    SplashActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnStart = null;
    target.viewStart = null;
    target.ivIconApp = null;
    target.tvApp = null;
    target.tvConfig = null;
    target.progressView = null;
    target.viewAds = null;
    target.nativeContainer = null;

    // The listeners capture the constructor's target, so they are removed along with the stored
    // references.
    btnStartView.setOnClickListener(null);
    btnStartView = null;
    plainClickView.setOnClickListener(null);
    plainClickView = null;
    firstTextLinkView.setOnClickListener(null);
    firstTextLinkView = null;
    secondTextLinkView.setOnClickListener(null);
    secondTextLinkView = null;
  }
}
