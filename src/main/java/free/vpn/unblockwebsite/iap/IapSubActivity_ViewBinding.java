/*
 * Connects the subscription screen to its activity: three price labels are stored on the activity,
 * and five tappable views each call one no-argument activity method. Taps pass through
 * ButterKnife's debouncing listener. Unbind nulls the labels and detaches all five listeners, and
 * it can run only once.
 */
package free.vpn.unblockwebsite.iap;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import free.vpn.unblockwebsite.R;
import free.vpn.unblockwebsite.view.CustomTextView;

public class IapSubActivity_ViewBinding implements Unbinder {
  public IapSubActivity target;

  public View backView;

  public View weekView;

  public View removeAdsView;

  public View yearView;

  public View restorePurchaseView;

  public IapSubActivity_ViewBinding(final IapSubActivity target, View source) {
    this.target = target;

    View view;
    // Each price label is looked up and cast to CustomTextView; a missing id or a view of another
    // type throws IllegalStateException, with the quoted field name in the message.
    target.tvCost1Week = Utils.findRequiredViewAsType(source, R.id.tv_cost_week, "field 'tvCost1Week'", CustomTextView.class);
    target.tvCost1Month = Utils.findRequiredViewAsType(source, R.id.tv_cost_month, "field 'tvCost1Month'", CustomTextView.class);
    target.tvCostYear = Utils.findRequiredViewAsType(source, R.id.tv_cost_year, "field 'tvCostYear'", CustomTextView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClickBack'");
    backView = view;
    // The debouncing listener ignores a fast second tap on any debounced view until the first has
    // been handled, so one quick double tap triggers onClickBack only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_week, "method 'onClickWeek'");
    weekView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickWeek();
      }
    });
    // The view with id view_remove_ads is the one that triggers onClickMonth; this is the only
    // link between that id and the monthly handler.
    view = Utils.findRequiredView(source, R.id.view_remove_ads, "method 'onClickMonth'");
    removeAdsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickMonth();
      }
    });
    view = Utils.findRequiredView(source, R.id.viewYear, "method 'onClickYear'");
    yearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickYear();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_restore_purchase, "method 'clickRestorePurchase'");
    restorePurchaseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickRestorePurchase();
      }
    });
  }

  @Override
  public void unbind() {
    IapSubActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCost1Week = null;
    target.tvCost1Month = null;
    target.tvCostYear = null;

    // Detaching each listener drops its anonymous class, which captures target, so the views stop
    // keeping the activity alive.
    backView.setOnClickListener(null);
    backView = null;
    weekView.setOnClickListener(null);
    weekView = null;
    removeAdsView.setOnClickListener(null);
    removeAdsView = null;
    yearView.setOnClickListener(null);
    yearView = null;
    restorePurchaseView.setOnClickListener(null);
    restorePurchaseView = null;
  }
}
