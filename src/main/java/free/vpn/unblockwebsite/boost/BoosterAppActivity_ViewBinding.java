/*
 * Attaches the activity's views to its fields by id, and clears them again on unbind. The
 * constructor looks up each view under the given root and casts it to the field's type;
 * findRequiredViewAsType throws an exception naming the field when a view is missing or of another
 * type. unbind nulls every field and the target, so a second call throws.
 */
package free.vpn.unblockwebsite.boost;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import free.vpn.unblockwebsite.R;
import free.vpn.unblockwebsite.view.CustomTextView;

public class BoosterAppActivity_ViewBinding implements Unbinder {
    public BoosterAppActivity target;

    /**
     * ButterKnife.bind(this) in the activity's onCreate builds this binding, before any setup
     * method reads the fields.
     */
    public BoosterAppActivity_ViewBinding(BoosterAppActivity target, View source) {
        this.target = target;

        target.ivBannerGameboost = Utils.findRequiredViewAsType(source, R.id.iv_banner_gameboost, "field 'ivBannerGameboost'", AppCompatImageView.class);
        target.viewBanner = Utils.findRequiredViewAsType(source, R.id.view_top1, "field 'viewBanner'", ConstraintLayout.class);
        target.ivAppBoost = Utils.findRequiredViewAsType(source, R.id.iv_app_boost, "field 'ivAppBoost'", AppCompatImageView.class);
        target.tvBoostingPercent = Utils.findRequiredViewAsType(source, R.id.tv_boosting_percent, "field 'tvBoostingPercent'", CustomTextView.class);
        target.tvAppName = Utils.findRequiredViewAsType(source, R.id.tv_app_name, "field 'tvAppName'", CustomTextView.class);
        target.viewBoosting = Utils.findRequiredViewAsType(source, R.id.view_top2, "field 'viewBoosting'", ConstraintLayout.class);
        target.recycleApp = Utils.findRequiredViewAsType(source, R.id.recycle_app, "field 'recycleApp'", RecyclerView.class);
        target.viewLoading = Utils.findRequiredViewAsType(source, R.id.view_loading, "field 'viewLoading'", RelativeLayout.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        BoosterAppActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields, so the guard above rejects any later unbind.
        this.target = null;

        // Afterwards the activity's view fields are null, which its null checks on viewBoosting
        // and viewLoading tolerate.
        target.ivBannerGameboost = null;
        target.viewBanner = null;
        target.ivAppBoost = null;
        target.tvBoostingPercent = null;
        target.tvAppName = null;
        target.viewBoosting = null;
        target.recycleApp = null;
        target.viewLoading = null;
        target.toolbar = null;
    }
}
