/*
 * Starts a star image's animator when run, typically from a posted or delayed task, and reveals
 * the star as soon as its animation begins. When that star is the layout's first normal star, it
 * also has the layout restart its entrance.
 */
package free.vpn.unblockwebsite.rate.ratingstar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;

public class StarAnimationStarter implements Runnable {

    public final ImageView view;
    public final ObjectAnimator animator;
    public final RatingBarLayout layout;

    public StarAnimationStarter(RatingBarLayout ratingBarLayout, ObjectAnimator objectAnimator, ImageView imageView) {
        this.layout = ratingBarLayout;
        this.animator = objectAnimator;
        this.view = imageView;
    }

    public final void run() {
        // The listener must be attached before start so it receives this run's start event.
        animator.addListener(new AnimationStartListener());
        animator.start();
    }

    public class AnimationStartListener extends AnimatorListenerAdapter{
        @Override
        public final void onAnimationStart( Animator animator) {
            // Compared by reference, so only that exact view triggers the restart.
            if (view == RatingBarLayout.getFirstNormalStar(StarAnimationStarter.this.layout)) {
                RatingBarLayout.restartEntrance(StarAnimationStarter.this.layout);
            }
            // The star stays in its prior visibility until its own animation actually begins.
            view.setVisibility(View.VISIBLE);
        }
    }
}
