/*
 * Uses ButterKnife to connect the views of an inflated MainActivity layout to that activity's
 * fields, and to send their clicks to its handler methods. The constructor looks up each required
 * view in source and stores it on target. For each clickable view it keeps a reference of its own
 * and installs a debouncing listener that forwards to a method on target. unbind reverses this: it
 * clears the target's view fields and detaches every listener it installed. The constructor must
 * run first, and unbind may run only once per binding.
 */
package free.vpn.unblockwebsite.home;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.ads.NativeAdLayout;

import free.vpn.unblockwebsite.R;
import free.vpn.unblockwebsite.view.CircularProgressView;
import free.vpn.unblockwebsite.view.CustomTextView;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * The activity that receives the views; unbind sets it to null, which is how a second unbind
   * call is detected.
   */
  public MainActivity target;

  /**
   * Views that got a click listener are kept here, apart from target's fields, so unbind can
   * remove the listeners even for views that have no matching field on target.
   */
  public View btnconnectView;

  public View appUsingVpnView;

  public View selectServerView;

  public View aboutView;

  public View gameBoostView;

  public View rateView;

  public View tvCloseAdsView;

  public View ivCloseAdsView;

  /**
   * Every lookup is required: if source lacks an id, or a typed lookup finds the wrong class,
   * ButterKnife throws and binding stops part way, leaving the earlier fields already set. The
   * quoted strings only feed those error messages.
   */
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.ij, "field 'tvTime'", CustomTextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.ig, "field 'tvStatus'", CustomTextView.class);
    target.ivFlagServer = Utils.findRequiredViewAsType(source, R.id.e6, "field 'ivFlagServer'", AppCompatImageView.class);
    target.tvServerName = Utils.findRequiredViewAsType(source, R.id.id, "field 'tvServerName'", CustomTextView.class);
    target.viewConnect = Utils.findRequiredView(source, R.id.j5, "field 'viewConnect'");
    target.ivPower = Utils.findRequiredViewAsType(source, R.id.ea, "field 'ivPower'", AppCompatImageView.class);
    // One view serves as both the btnconnect field and the onClick trigger, so the same reference
    // goes to the field and to btnconnectView.
    view = Utils.findRequiredView(source, R.id.j0, "field 'btnconnect' and method 'onClick'");
    target.btnconnect = view;
    btnconnectView = view;
    // The listener captures the constructor's target parameter, not the field, so nulling
    // this.target in unbind does not stop clicks; the listener itself has to be detached there.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
    target.cirProgress = Utils.findRequiredViewAsType(source, R.id.cb, "field 'cirProgress'", CircularProgressView.class);
    target.nativeContainer = Utils.findRequiredViewAsType(source, R.id.f2, "field 'nativeContainer'", FrameLayout.class);
    target.cardView = Utils.findRequiredViewAsType(source, R.id.c3, "field 'cardView'", CardView.class);
    target.fanNativeAdContainer = Utils.findRequiredViewAsType(source, R.id.d7, "field 'fanNativeAdContainer'", NativeAdLayout.class);
    // The view is looked up untyped and then cast with castView, so a type mismatch reports the
    // field name while the raw View is still kept for the listener.
    view = Utils.findRequiredView(source, R.id.iz, "field 'viewAppUsingVpn' and method 'clickAppUsingVpn'");
    target.viewAppUsingVpn = Utils.castView(view, R.id.iz, "field 'viewAppUsingVpn'", ConstraintLayout.class);
    appUsingVpnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickAppUsingVpn();
      }
    });
    target.tvProtectionTitle = Utils.findRequiredViewAsType(source, R.id.il, "field 'tvProtectionTitle'", CustomTextView.class);
    target.ivProtectionIcon = Utils.findRequiredViewAsType(source, R.id.e9, "field 'ivProtectionIcon'", AppCompatImageView.class);
    target.tvIpTitle = Utils.findRequiredViewAsType(source, R.id.im, "field 'tvIpTitle'", CustomTextView.class);
    target.ivIpIcon = Utils.findRequiredViewAsType(source, R.id.e_, "field 'ivIpIcon'", AppCompatImageView.class);
    target.viewNativeChooserver = Utils.findRequiredViewAsType(source, R.id.jc, "field 'viewNativeChooserver'", LinearLayout.class);
    target.viewCloseAds = Utils.findRequiredViewAsType(source, R.id.j4, "field 'viewCloseAds'", RelativeLayout.class);
    target.viewAds = Utils.findRequiredViewAsType(source, R.id.iw, "field 'viewAds'", LinearLayout.class);
    target.fanNativeChooseServer = Utils.findRequiredViewAsType(source, R.id.d6, "field 'fanNativeChooseServer'", NativeAdLayout.class);
    // From here on the views are bound only for clicks: target gets no field for them, so the
    // reference lives only in this binding.
    view = Utils.findRequiredView(source, R.id.ji, "method 'selectServer'");
    selectServerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectServer();
      }
    });
    view = Utils.findRequiredView(source, R.id.dv, "method 'clickAbout'");
    aboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickAbout();
      }
    });
    view = Utils.findRequiredView(source, R.id.j9, "method 'clickGameBoost'");
    gameBoostView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickGameBoost();
      }
    });
    view = Utils.findRequiredView(source, R.id.ic, "method 'clickRate'");
    rateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickRate();
      }
    });
    view = Utils.findRequiredView(source, R.id.i4, "method 'closeAdsAndStartAppUsingVpn'");
    tvCloseAdsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeAdsAndStartAppUsingVpn();
      }
    });
    // Two separate views, here and the one just above, both call closeAdsAndStartAppUsingVpn.
    // Changing one binding does not change the other.
    view = Utils.findRequiredView(source, R.id.e3, "method 'closeAdsAndStartAppUsingVpn'");
    ivCloseAdsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeAdsAndStartAppUsingVpn();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A null target means unbind already ran; throwing here also guards the listener fields below,
    // which would be null on a second pass.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the other resets, so if a later step throws, the binding still counts as
    // cleared and a retry fails at the check above.
    this.target = null;

    // Nulls every view field the constructor set, so the activity stops holding views from this
    // layout.
    target.tvTime = null;
    target.tvStatus = null;
    target.ivFlagServer = null;
    target.tvServerName = null;
    target.viewConnect = null;
    target.ivPower = null;
    target.btnconnect = null;
    target.cirProgress = null;
    target.nativeContainer = null;
    target.cardView = null;
    target.fanNativeAdContainer = null;
    target.viewAppUsingVpn = null;
    target.tvProtectionTitle = null;
    target.ivProtectionIcon = null;
    target.tvIpTitle = null;
    target.ivIpIcon = null;
    target.viewNativeChooserver = null;
    target.viewCloseAds = null;
    target.viewAds = null;
    target.fanNativeChooseServer = null;

    // Each removal pairs with one setOnClickListener call in the constructor, so a click binding
    // added there needs a matching pair here.
    btnconnectView.setOnClickListener(null);
    btnconnectView = null;
    appUsingVpnView.setOnClickListener(null);
    appUsingVpnView = null;
    selectServerView.setOnClickListener(null);
    selectServerView = null;
    aboutView.setOnClickListener(null);
    aboutView = null;
    gameBoostView.setOnClickListener(null);
    gameBoostView = null;
    rateView.setOnClickListener(null);
    rateView = null;
    tvCloseAdsView.setOnClickListener(null);
    tvCloseAdsView = null;
    ivCloseAdsView.setOnClickListener(null);
    ivCloseAdsView = null;
  }
}
