/*
 * Connects the about screen to its activity: title, toolbar, version label, privacy-setting row
 * and its divider are stored on the activity, and eight rows are made tappable. Every row forwards
 * to the same onClick(View) with the tapped view as argument, so the activity must tell the rows
 * apart from that argument. Unbind clears the five activity fields and the eight listeners, and it
 * can run only once.
 */
package free.vpn.unblockwebsite.more;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import free.vpn.unblockwebsite.R;

public class AboutActivity_ViewBinding implements Unbinder {
  public AboutActivity target;

  public View feedbackView;

  public View privacySettingView;

  public View rateView;

  public View languageView;

  public View policyView;

  public View tosView;

  public View shareView;

  public View subManagerView;

  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    View view;
    target.titleView = Utils.findRequiredViewAsType(source, R.id.tv_title_toolbar, "field 'titleView'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.versionView = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'versionView'", TextView.class);
    // The privacy-setting row is both a field and a click target: it is found once, cast to
    // TextView for the activity, and kept untyped here for unbind. The cast throws if the view is
    // not a TextView.
    view = Utils.findRequiredView(source, R.id.tv_privacy_setting, "field 'privacySettingView' and method 'onClick'");
    target.privacySettingView = Utils.castView(view, R.id.tv_privacy_setting, "field 'privacySettingView'", TextView.class);
    privacySettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Passing v instead of a fixed value is what lets one onClick tell which row was tapped.
        target.onClick(v);
      }
    });
    // The divider is stored as a plain View with no cast and gets no listener, so unbind only
    // nulls it.
    target.privacyDividerView = Utils.findRequiredView(source, R.id.divider_privacy_setting, "field 'privacyDividerView'");
    // The remaining rows are click-only: the activity never holds them, and only this binding
    // keeps a reference for later cleanup.
    view = Utils.findRequiredView(source, R.id.tv_policy, "method 'onClick'");
    policyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_tos, "method 'onClick'");
    tosView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_rate, "method 'onClick'");
    rateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_feedback, "method 'onClick'");
    feedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_share, "method 'onClick'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_sub_manager, "method 'onClick'");
    subManagerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_language, "method 'onClick'");
    languageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    AboutActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity fields are nulled before the listeners are removed; the binding's own fields
    // still point at the views, so the order does not matter.
    target.titleView = null;
    target.toolbar = null;
    target.versionView = null;
    target.privacySettingView = null;
    target.privacyDividerView = null;

    // Each of the eight listeners captures target, so every one must be removed to keep the views
    // from holding the activity.
    privacySettingView.setOnClickListener(null);
    privacySettingView = null;
    policyView.setOnClickListener(null);
    policyView = null;
    tosView.setOnClickListener(null);
    tosView = null;
    rateView.setOnClickListener(null);
    rateView = null;
    feedbackView.setOnClickListener(null);
    feedbackView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    subManagerView.setOnClickListener(null);
    subManagerView = null;
    languageView.setOnClickListener(null);
    languageView = null;
  }
}
