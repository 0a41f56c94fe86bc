/*
 * Binds ServerActivity's views by id and wires the refresh view to ServerActivity.onClick through
 * ButterKnife's DebouncingOnClickListener. The constructor fills the target's fields from the
 * source view and keeps the refresh view so unbind can detach its listener. unbind nulls every
 * bound field and may run only once.
 */
package free.vpn.unblockwebsite.server;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.ads.NativeAdLayout;
import com.google.android.material.tabs.TabLayout;

import free.vpn.unblockwebsite.R;
import free.vpn.unblockwebsite.view.CustomTextView;

public class ServerActivity_ViewBinding implements Unbinder {
  public ServerActivity target;

  public View refreshView;

  public ServerActivity_ViewBinding(final ServerActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type, so a layout change fails at bind time.
    target.tvTitleToolbar = Utils.findRequiredViewAsType(source, R.id.in, "field 'tvTitleToolbar'", CustomTextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.ho, "field 'toolbar'", Toolbar.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.h3, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.jg, "field 'viewPager'", ViewPager.class);
    target.fanNativeAdContainer = Utils.findRequiredViewAsType(source, R.id.d7, "field 'fanNativeAdContainer'", NativeAdLayout.class);
    target.nativeContainer = Utils.findRequiredViewAsType(source, R.id.f2, "field 'nativeContainer'", FrameLayout.class);
    target.cardView = Utils.findRequiredViewAsType(source, R.id.c3, "field 'cardView'", CardView.class);
    view = Utils.findRequiredView(source, R.id.eb, "method 'onClick'");
    refreshView = view;
    // The debouncing listener ignores taps that arrive while an earlier click is still being
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    ServerActivity target = this.target;
    // A second call throws, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitleToolbar = null;
    target.toolbar = null;
    target.tabLayout = null;
    target.viewPager = null;
    target.fanNativeAdContainer = null;
    target.nativeContainer = null;
    target.cardView = null;

    refreshView.setOnClickListener(null);
    refreshView = null;
  }
}
