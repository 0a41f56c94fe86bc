/*
 * Hosts one AdMob native ad inside a RelativeLayout. Every constructor inflates the container
 * layout; admobInflater inflates an ad layout, chosen by style in the two-argument form, fills it
 * through populateNativeAdView and puts it in the container in place of any earlier ad view. The
 * view keeps the ad it last drew so a replaced ad is destroyed and destroyAdmob can release the
 * current one.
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

public class NativeAdvanceView extends RelativeLayout {
    private NativeAd admobNativeAd;
    /**
     * Set once in init; every drawn ad view goes in here, and it is made visible on each draw.
     */
    private FrameLayout admobNativeLayout;

    public NativeAdvanceView(Context context) {
        super(context);
        init();
    }

    public NativeAdvanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NativeAdvanceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public NativeAdvanceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * All four constructors end here, so any instance, from code or from XML, has its container
     * before an ad arrives.
     */
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.native_advance_view, this);
        admobNativeLayout = view.findViewById(R.id.admob_native_ad_container);
    }

    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // An earlier ad drawn here is released before it is replaced.
        if (this.admobNativeAd != null && this.admobNativeAd != nativeAd) {
            // Skipped when the same ad is drawn again, as when NativeAds.inflaterAds redraws an ad
            // already drawn on load; destroying it there would release the ad about to be shown.
            this.admobNativeAd.destroy();
        }
        this.admobNativeAd = nativeAd;
        if (admobNativeLayout != null) {
            admobNativeLayout.setVisibility(VISIBLE);
        }
        // Set the media view.
        adView.setMediaView(adView.findViewById(R.id.ad_media));

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // Headline and media are set without null checks, so every ad layout must hold ad_headline
        // as a TextView and an ad_media view.
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

        // Optional assets are hidden when the ad does not provide them.
        if (nativeAd.getBody() == null) {
            // INVISIBLE rather than GONE keeps the slot's space, so the layout does not shift
            // between ads with and without a body.
            adView.getBodyView().setVisibility(INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(VISIBLE);
            ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(VISIBLE);
        }

        // Called after every asset view is assigned, so the ad is registered against the complete
        // view.
        adView.setNativeAd(nativeAd);
    }

    public void admobInflater(NativeAd nativeAd) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with no parent, so the root's XML layout parameters are not applied; the
        // container receives the view through addView below.
        NativeAdView admobNativeAdView = (NativeAdView) inflater.inflate(R.layout.admob_native_advance, null);
        populateNativeAdView(nativeAd, admobNativeAdView);
        // Clearing first keeps exactly one ad view in the container; repeated calls replace rather
        // than stack.
        admobNativeLayout.removeAllViews();
        admobNativeLayout.addView(admobNativeAdView);
    }

    public void admobInflater(NativeAd nativeAd, NativeStyle nativeStyle) {
        int layoutRes;
        // nativeStyle must be non-null, as switching on a null enum throws NullPointerException;
        // NativeAds sends a null style to the one-argument overload instead.
        switch (nativeStyle) {
            case STYLE_1:
                layoutRes = R.layout.admob_native_advance_style_1;
                break;
            case STYLE_2:
                layoutRes = R.layout.admob_native_advance_style_2;
                break;
            case STYLE_3:
                layoutRes = R.layout.admob_native_advance_style_3;
                break;
            case STYLE_4:
                layoutRes = R.layout.admob_native_advance_style_4;
                break;
            case DEFAULT:
                layoutRes = R.layout.admob_native_advance;
                break;
            default:
                layoutRes = R.layout.admob_native_advance;
                break;
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        NativeAdView admobNativeAdView = (NativeAdView) inflater.inflate(layoutRes, null);
        populateNativeAdView(nativeAd, admobNativeAdView);
        admobNativeLayout.removeAllViews();
        admobNativeLayout.addView(admobNativeAdView);
    }
    /**
     * Releases and forgets the held ad; the inflated view stays in the container.
     */
    public void destroyAdmob(){
        if (admobNativeAd!=null){
            admobNativeAd.destroy();
            admobNativeAd = null;
        }
    }

}
