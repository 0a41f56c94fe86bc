/*
 * Builds a five-star rating control from an inflated layout that holds a normal and a selected
 * image for each star, plus three CircleAnimation views. The constructor reads styled attributes,
 * inflates and finds the views, staggers an entrance animation for the normal stars, and then
 * applies drawables and sizes through updateStars. A tap swaps normal and selected images star by
 * star on a shared Handler, stores the chosen count, stops the circle pulses and reports the count
 * to the OnClickStarListener. startEntrance runs the circle pulses in repeated rounds until
 * stopAnimations sets the stopped flag.
 */
package free.vpn.unblockwebsite.rate.ratingstar;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.StyledAttributesHelper;
import free.vpn.unblockwebsite.R;
import androidx.core.content.ContextCompat;

public class RatingBarLayout extends ConstraintLayout implements View.OnClickListener {
    /**
     * Last chosen rating, 1 to 5, or 0 when nothing is chosen; it is reset to 0 on attach and at
     * the start of every click.
     */
    public int numberOfStar;

    public Drawable normalStarDrawable;

    public Drawable selectedStarDrawable;

    /**
     * Size in pixels for every star except the last; 0 means the layout's own size is kept.
     */
    public float starSize;

    /**
     * Size in pixels for the fifth (last) star; 0 means it is sized like the others.
     */
    public float starSizeBig;

    public Context context;
    /**
     * Filled once by updateStars in order from first to fifth, so index 4 is the star that can
     * take starSizeBig.
     */
    public List normalStars = new ArrayList<>();
    public List selectedStars = new ArrayList<>();

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * this view; every staggered animation step runs through it.
     */
    public Handler handler = new Handler();
    /**
     * Checked only when a round of circle pulses ends, so runnables that are already posted still
     * run after it is set.
     */
    public boolean stopped;

    public AppCompatImageView firstNormalStar;

    public AppCompatImageView secondNormalStar;

    public AppCompatImageView thirdNormalStar;

    public AppCompatImageView fourthNormalStar;

    public AppCompatImageView fifthNormalStar;

    public AppCompatImageView firstSelectedStar;

    public AppCompatImageView secondSelectedStar;

    public AppCompatImageView thirdSelectedStar;

    public AppCompatImageView fourthSelectedStar;

    public AppCompatImageView fifthSelectedStar;

    public OnClickStarListener clickStarListener;
    public CircleAnimation firstCircleAnim;
    public CircleAnimation secondCircleAnim;
    public CircleAnimation thirdCircleAnim;

    public RatingBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadAttributes(attrs);
        inflateViews(context);
        bindClickListeners();
        // Order matters: attributes must be loaded and views found before updateStars applies
        // drawables and sizes to them.
        updateStars();
    }

    private void animateStarsFrom(int i, long j) {
        // Ends the chain once stopAnimations has run or the round counter has reached 0.
        if (!stopped && i != 0) {
            scheduleAnimations(i - 1, j);
        }
    }

    private void startFirstCircleAnim() {
        firstCircleAnim.startAnimations();
    }

    private void startSecondCircleAnim() {
        secondCircleAnim.startAnimations();
    }

    private void startThirdCircleAnim() {
        thirdCircleAnim.startAnimations();
    }

    public final void startEntrance() {
        stopped = false;
        // Trace: rounds run with counters 3, 2, 1 and 0, so the circles pulse four times. Each
        // round starts 800 ms after it is scheduled, and the next round is scheduled 680 + 800 =
        // 1480 ms after the previous one was scheduled, because the delay does not grow from round
        // to round.
        scheduleAnimations(3, 800);
    }

    public final void scheduleAnimations(int i, long j) {
        if (handler == null) {
            return;
        }
        // Within one round the three circles start 160 ms apart, and the check for the next round
        // comes 680 ms after the first circle.
        handler.postDelayed(() -> startFirstCircleAnim(), j);
        handler.postDelayed(() -> startSecondCircleAnim(), 160 + j);
        handler.postDelayed(() -> startThirdCircleAnim(), 320 + j);
        handler.postDelayed(() -> {
            animateStarsFrom(i, j);
        }, 680 + j);
    }

    /**
     * Only the normal stars get listeners; onClick tells them apart by view id. If any call
     * throws, for example on a star not found in the layout, the exception is printed and the
     * remaining calls are skipped.
     */
    public final void bindClickListeners() {
        try {
            firstNormalStar.setOnClickListener(this);
            secondNormalStar.setOnClickListener(this);
            thirdNormalStar.setOnClickListener(this);
            fourthNormalStar.setOnClickListener(this);
            fifthNormalStar.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void animateStarIn(ImageView img, long j) {
        // The star rises from 10 px below its place to 20 px above it and settles at 0. At the
        // same time it grows from 0.2x to full size, brightens from half to full opacity and turns
        // from -60 degrees to upright, all over 320 ms.
        PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat("translationY", 10.0f, -20.0f, 0.0f);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.2f, 1.0f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.2f, 1.0f);
        ObjectAnimator entranceAnimator =
                ObjectAnimator.ofPropertyValuesHolder(img, translationY,
                        PropertyValuesHolder.ofFloat("alpha", 0.5f, 1.0f), scaleX, scaleY,
                        PropertyValuesHolder.ofFloat("rotation", -60.0f, 0.0f));
        entranceAnimator.setDuration(320);
        entranceAnimator.setInterpolator(new DecelerateInterpolator());
        // Posted rather than started at once, so callers can stagger stars by the delay j; the
        // StarAnimationRunnable receives both the animator and the view.
        handler.postDelayed(new StarAnimationRunnable(this, entranceAnimator, img), j);
    }

    public void stopAnimations() {
        stopped = true;
        // Ends every circle animator at its final value, which leaves each circle at alpha 0.
        firstCircleAnim.cancelAnimations();
        secondCircleAnim.cancelAnimations();
        thirdCircleAnim.cancelAnimations();
    }

    public int getNumberOfStar() {
        return numberOfStar;
    }

    public final void animateStarSelect(ImageView outgoingStar, ImageView incomingStar, long j) {
        // The outgoing image grows to 1.2x while it fades out in 120 ms; the incoming image fades
        // in over 560 ms while applyScalePulse drives its scale.
        ObjectAnimator fadeOutAnimator = ObjectAnimator.ofPropertyValuesHolder(outgoingStar,
                PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.2f),
                PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.2f),
                PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f));
        fadeOutAnimator.setDuration(120);
        fadeOutAnimator.setInterpolator(new DecelerateInterpolator());

        ValueAnimator pulseAnimator = ValueAnimator.ofFloat(0.0f, 560.0f);
        pulseAnimator.setDuration(560);
        pulseAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        pulseAnimator.addUpdateListener(animation -> {
            applyScalePulse(incomingStar, animation);
        });

        ObjectAnimator fadeInAnimator = ObjectAnimator.ofPropertyValuesHolder(incomingStar,
                PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f));
        fadeInAnimator.setDuration(560);
        fadeInAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // All three animators start together in playStarSwap after the delay j, which lets onClick
        // stagger the five stars 120 ms apart.
        handler.postDelayed(() -> {
            playStarSwap(incomingStar, fadeOutAnimator, fadeInAnimator, pulseAnimator, outgoingStar);
        }, j);
        pulseAnimator.cancel();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        bindClickListeners();
        numberOfStar = 0;
    }

    @Override
    public void onClick(View view) {
        // Reset first, so a view with an unmatched id reports 0 and leaves the circles running.
        numberOfStar = 0;
        if (view.getId() == R.id.asr_iv_first_normal_star) {
            // Stars up to the tapped one swap from normal to selected, and the rest swap from
            // selected back to normal. Each step starts 120 ms after the previous one, from left
            // to right.
            numberOfStar = 1;
            animateStarSelect(firstNormalStar, firstSelectedStar, 0);
            animateStarSelect(secondSelectedStar, secondNormalStar, 0 + 120);
            animateStarSelect(thirdSelectedStar, thirdNormalStar, 0 + 240);
            animateStarSelect(fourthSelectedStar, fourthNormalStar, 0 + 360);
            animateStarSelect(fifthSelectedStar, fifthNormalStar, 0 + 480);
        } else if (view.getId() == R.id.asr_iv_second_normal_star) {
            numberOfStar = 2;
            animateStarSelect(firstNormalStar, firstSelectedStar, 0);
            animateStarSelect(secondNormalStar, secondSelectedStar, 0 + 120);
            animateStarSelect(thirdSelectedStar, thirdNormalStar, 0 + 240);
            animateStarSelect(fourthSelectedStar, fourthNormalStar, 0 + 360);
            animateStarSelect(fifthSelectedStar, fifthNormalStar, 0 + 480);
        } else if (view.getId() == R.id.asr_iv_third_normal_star) {
            numberOfStar = 3;
            animateStarSelect(firstNormalStar, firstSelectedStar, 0);
            animateStarSelect(secondNormalStar, secondSelectedStar, 0 + 120);
            animateStarSelect(thirdNormalStar, thirdSelectedStar, 0 + 240);
            animateStarSelect(thirdNormalStar, thirdSelectedStar, 0 + 240);
            animateStarSelect(fourthSelectedStar, fourthNormalStar, 0 + 360);
            animateStarSelect(fifthSelectedStar, fifthNormalStar, 0 + 480);
        } else if (view.getId() == R.id.asr_iv_fourth_normal_star) {
            numberOfStar = 4;
            animateStarSelect(firstNormalStar, firstSelectedStar, 0);
            animateStarSelect(secondNormalStar, secondSelectedStar, 0 + 120);
            animateStarSelect(thirdNormalStar, thirdSelectedStar, 0 + 240);
            animateStarSelect(fourthNormalStar, fourthSelectedStar, 0 + 360);
            animateStarSelect(fifthSelectedStar, fifthNormalStar, 0 + 480);
        } else if (view.getId() == R.id.asr_iv_fifth_normal_star) {
            numberOfStar = 5;
            animateStarSelect(firstNormalStar, firstSelectedStar, 0);
            animateStarSelect(secondNormalStar, secondSelectedStar, 0 + 120);
            animateStarSelect(thirdNormalStar, thirdSelectedStar, 0 + 240);
            animateStarSelect(fourthNormalStar, fourthSelectedStar, 0 + 360);
            animateStarSelect(fifthNormalStar, fifthSelectedStar, 0 + 480);
        }
        // Any valid choice ends the entrance circle pulses for good, because stopped blocks the
        // next round.
        if (getNumberOfStar() != 0) {
            stopAnimations();
        }
        if (clickStarListener != null) {
            clickStarListener.onStarClick(getNumberOfStar());
        }
    }

    public final int dpToPx(int i) {
        // Example: at density 2.0, 11 dp becomes 22 px; the result is rounded, not truncated.
        return Math.round(((float) i) * getContext().getResources().getDisplayMetrics().density);
    }

    public final void loadAttributes(AttributeSet set) {
        try {
            // Indices 0 to 3 are read as the normal drawable, the selected drawable, the star size
            // and the big star size. Missing dimensions default to 0, which updateStars treats as
            // unset, and the array is recycled once it has been read.
            TypedArray obtainedAttributes = StyledAttributesHelper.obtainTypedArray(context, "RatingBarLayout", set);
            if (obtainedAttributes != null) {
                normalStarDrawable = obtainedAttributes.getDrawable(0);
                selectedStarDrawable = obtainedAttributes.getDrawable(1);
                starSize = obtainedAttributes.getDimension(2, 0.0f);
                starSizeBig = obtainedAttributes.getDimension(3, 0.0f);
                obtainedAttributes.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("ResourceType")
    public void setImgStarNormal(int i) {
        // Takes a drawable resource id and reapplies the drawable to every normal star.
        this.normalStarDrawable = ContextCompat.getDrawable(context, i);
        updateStars();
    }

    public void setImgStarNormal(Drawable drawable) {
        this.normalStarDrawable = drawable;
        updateStars();
    }

    @SuppressLint("ResourceType")
    public void setImgStarSelected(int i) {
        this.selectedStarDrawable = ContextCompat.getDrawable(context, i);
        updateStars();
    }

    public void setImgStarSelected(Drawable drawable) {
        this.selectedStarDrawable = drawable;
        updateStars();
    }

    public void setNumberOfStar(int i) {
        this.numberOfStar = i;
    }

    public void setOnClickStarListener(OnClickStarListener onClickStarListener) {
        this.clickStarListener = onClickStarListener;
    }

    public void setStarSize(float f) {
        this.starSize = f;
        updateStars();
    }

    public void setStarSize(int i) {
        // Takes a dimension resource id; getDimension returns the value in pixels.
        this.starSize = context.getResources().getDimension(i);
        updateStars();
    }

    public void setStarSizeBig(float f) {
        this.starSizeBig = f;
        updateStars();
    }

    public void setStarSizeBig(int i) {
        this.starSizeBig = context.getResources().getDimension(i);
        updateStars();
    }

    public final void inflateViews(Context context) {
        inflate(context, R.layout.br_view_rating_bar, this);
        firstNormalStar = findViewById(R.id.asr_iv_first_normal_star);
        secondNormalStar = findViewById(R.id.asr_iv_second_normal_star);
        thirdNormalStar = findViewById(R.id.asr_iv_third_normal_star);
        fourthNormalStar = findViewById(R.id.asr_iv_fourth_normal_star);
        fifthNormalStar = findViewById(R.id.asr_iv_fifth_normal_star);

        firstSelectedStar = findViewById(R.id.asr_iv_first_selected_star);
        secondSelectedStar = findViewById(R.id.asr_iv_second_selected_star);
        thirdSelectedStar = findViewById(R.id.asr_iv_third_selected_star);
        fourthSelectedStar = findViewById(R.id.asr_iv_fourth_selected_star);
        fifthSelectedStar = findViewById(R.id.asr_iv_fifth_selected_star);

        firstCircleAnim = findViewById(R.id.asr_anim_circle1);
        secondCircleAnim = findViewById(R.id.asr_anim_circle2);
        thirdCircleAnim = findViewById(R.id.asr_anim_circle3);
        // initStars runs only after every star and circle view has been found, since it animates
        // and hides them.
        initStars();
    }

    public final void updateStars() {
        int i = 0;
        // The size check makes the lists fill only once, so repeated calls from the setters reuse
        // them instead of adding duplicates.
        if (normalStars != null && normalStars.size() == 0) {
            normalStars.add(firstNormalStar);
            normalStars.add(secondNormalStar);
            normalStars.add(thirdNormalStar);
            normalStars.add(fourthNormalStar);
            normalStars.add(fifthNormalStar);
        }
        if (selectedStars != null && selectedStars.size() == 0) {
            selectedStars.add(firstSelectedStar);
            selectedStars.add(secondSelectedStar);
            selectedStars.add(thirdSelectedStar);
            selectedStars.add(fourthSelectedStar);
            selectedStars.add(fifthSelectedStar);
        }
        if (normalStars != null) {
            for (int index = 0; index < normalStars.size(); index++) {
                if (normalStarDrawable != null) {
                    ((AppCompatImageView) normalStars.get(index)).setImageDrawable(normalStarDrawable);
                }
                ViewGroup.LayoutParams layoutParams = ((AppCompatImageView) normalStars.get(index)).getLayoutParams();
                // Example: with starSize 40 and starSizeBig 60, stars 1 to 4 get 40 x 40 and the
                // fifth gets 60 x 60. With starSizeBig 0 all five get 40, and with both sizes 0
                // the layout sizes are left untouched.
                if ((starSizeBig == 0.0f || index != normalStars.size() - 1) && starSize != 0.0f) {
                    layoutParams.width = (int) starSize;
                    layoutParams.height = (int) starSize;
                }
                if (starSizeBig != 0.0f && index == normalStars.size() - 1) {
                    layoutParams.width = (int) starSizeBig;
                    layoutParams.height = (int) starSizeBig;
                }
            }
        }
        if (selectedStars != null) {
            while (i < selectedStars.size()) {
                // A selected star is hidden only when a selected drawable is set; without one, it
                // keeps its current visibility.
                if (selectedStarDrawable != null) {
                    ((AppCompatImageView) selectedStars.get(i)).setImageDrawable(selectedStarDrawable);
                    ((AppCompatImageView) selectedStars.get(i)).setVisibility(View.INVISIBLE);
                }
                ViewGroup.LayoutParams layoutParams = ((AppCompatImageView) selectedStars.get(i)).getLayoutParams();
                if ((starSizeBig == 0.0f || i != selectedStars.size() - 1) && starSize != 0.0f) {
                    layoutParams.width = (int) starSize;
                    layoutParams.height = (int) starSize;
                }
                if (starSizeBig != 0.0f && i == normalStars.size() - 1) {
                    layoutParams.width = (int) starSizeBig;
                    layoutParams.height = (int) starSizeBig;
                }
                i++;
            }
        }
    }

    public final void initStars() {
        // Lifts the circle container by 11 dp on screen (a negative Y translation); a translation
        // does not change its layout position.
        findViewById(R.id.asr_rl_circle_anim).setTranslationY(-dpToPx(11));
        // Stars appear from left to right, 120 ms apart, through posted animations, while the
        // selected images are hidden at once.
        animateStarIn(firstNormalStar, 0);
        animateStarIn(secondNormalStar, 0 + 120);
        animateStarIn(thirdNormalStar, 0 + 240);
        animateStarIn(fourthNormalStar, 0 + 360);
        animateStarIn(fifthNormalStar, 0 + 480);
        hideSelectedStars();
    }

    public final void hideSelectedStars() {
        firstSelectedStar.setVisibility(View.INVISIBLE);
        secondSelectedStar.setVisibility(View.INVISIBLE);
        thirdSelectedStar.setVisibility(View.INVISIBLE);
        fourthSelectedStar.setVisibility(View.INVISIBLE);
        fifthSelectedStar.setVisibility(View.INVISIBLE);
    }

    public interface OnClickStarListener {
        void onStarClick(int numberOfStar);
    }

    /**
     * Static access points that take the layout as an argument: one restarts the entrance pulses
     * and one returns the first normal star.
     */
    public static void restartEntrance(RatingBarLayout ratingBarLayout) {
        ratingBarLayout.startEntrance();
    }

    public static AppCompatImageView getFirstNormalStar(RatingBarLayout ratingBarLayout) {
        return ratingBarLayout.firstNormalStar;
    }

    // Grows to 1.3x over the first 240 units, then settles back to 1.0x.
    public static void applyScalePulse(ImageView imageView, ValueAnimator animation) {
        float scale = (float) animation.getAnimatedValue();
        // Input runs from 0 to 560. Example: 120 gives 1.3 * 0.5 = 0.65, 240 gives 1.3, 400 gives
        // 1.3 - 0.3 * 160/320 = 1.15 and 560 gives 1.0, so the star grows from scale 0.
        if (scale <= 240) {
            scale = 1.3f * (scale / 240f);
        }
        if (scale > 240) {
            scale = 1.3f - (0.3f * ((scale - 240) / 320f));
        }
        imageView.setScaleX(scale);
        imageView.setScaleY(scale);
    }

    private void playStarSwap(ImageView incomingStar, ObjectAnimator fadeOutAnimator, ObjectAnimator fadeInAnimator,
                              ValueAnimator pulseAnimator, ImageView outgoingStar) {
        // The incoming image is made visible before its fade-in starts, since hideSelectedStars
        // and updateStars leave the selected images INVISIBLE.
        incomingStar.setVisibility(View.VISIBLE);
        fadeOutAnimator.start();
        fadeInAnimator.start();
        pulseAnimator.start();
        // When the fifth normal star is the outgoing image, its visibility is set to VISIBLE again
        // while its fade-out is still running.
        if (outgoingStar == fifthNormalStar) {
            outgoingStar.setVisibility(View.VISIBLE);
        }
    }

}
