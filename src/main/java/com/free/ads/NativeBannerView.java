/*
 * A RelativeLayout that inflates its own frame and renders AdMob native ads into a container
 * inside it. admobInflater inflates a fresh NativeAdView, has populateNativeAdView bind and fill
 * its asset views, and swaps it into the container. The current NativeAd is kept so that it is
 * destroyed when a different ad replaces it, or when destroyAdmob is called.
 */
package com.free.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import free.vpn.unblockwebsite.R;

public class NativeBannerView extends RelativeLayout {

    private NativeAd admobNativeAd;
    private FrameLayout admobNativeLayout;

    public NativeBannerView(Context context) {
        super(context);
        init();
    }

    public NativeBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NativeBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public NativeBannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor calls this; the layout is attached to this view, so the container lookup
     * searches this view's children.
     */
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.native_advance_view, this);
        admobNativeLayout = view.findViewById(R.id.admob_native_ad_container);
    }

    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // An earlier ad drawn here is released before it is replaced.
        if (admobNativeAd != null && admobNativeAd != nativeAd) {
            admobNativeAd.destroy();
        }
        admobNativeAd = nativeAd;
        if (admobNativeLayout != null) {
            admobNativeLayout.setVisibility(VISIBLE);
        }
        // The asset views are registered on the NativeAdView so the SDK can track clicks on them.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // Missing assets are made INVISIBLE rather than GONE, so they keep their space and the
        // layout does not shift.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        // Binding the ad comes last, after every asset view is registered and filled.
        adView.setNativeAd(nativeAd);
    }

    public void admobInflater(NativeAd nativeAd) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With a null parent, the layout_ attributes on the inflated root are ignored, and the
        // view gets default params from addView.
        NativeAdView adView = (NativeAdView) inflater.inflate(R.layout.admob_native_banner, null);
        populateNativeAdView(nativeAd, adView);
        // The old ad view is cleared first so the container only ever holds the latest ad.
        admobNativeLayout.removeAllViews();
        admobNativeLayout.addView(adView);
    }

    /**
     * For the owner to call when finished; nulling the field makes a second call do nothing.
     */
    public void destroyAdmob() {
        if (admobNativeAd != null) {
            admobNativeAd.destroy();
            admobNativeAd = null;
        }
    }

}
