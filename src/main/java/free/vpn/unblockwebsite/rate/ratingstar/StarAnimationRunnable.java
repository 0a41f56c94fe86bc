/*
 * Starts one star's entrance animator. The star stays hidden until the animator actually begins,
 * and at that moment the inner listener makes it visible.
 */
package free.vpn.unblockwebsite.rate.ratingstar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;

/**
 * Posted by animateStarIn. Every run adds another listener to the same animator.
 */
public class StarAnimationRunnable implements Runnable {
    public final RatingBarLayout ratingBarLayout;
    public final ObjectAnimator animator;
    public final ImageView star;

    public StarAnimationRunnable(RatingBarLayout ratingBarLayout, ObjectAnimator animator, ImageView star) {
        this.ratingBarLayout = ratingBarLayout;
        this.animator = animator;
        this.star = star;
    }

    @Override
    public final void run() {
        // The listener is attached before start() so that onAnimationStart is not missed.
        animator.addListener(new ShowStarListener());
        animator.start();
    }

    /**
     * Inner, non-static class, so it reads the star and layout of the runnable that created it.
     */
    public class ShowStarListener extends AnimatorListenerAdapter {
        @Override
        public final void onAnimationStart(Animator animation) {
            // The first star's entrance is what starts the ring rounds, so the rings begin with
            // the star animation.
            if (star == RatingBarLayout.getFirstNormalStar(ratingBarLayout)) {
                RatingBarLayout.restartEntrance(ratingBarLayout);
            }
            // Visibility is set when the animation begins, not when the runnable is posted.
            star.setVisibility(View.VISIBLE);
        }
    }
}
