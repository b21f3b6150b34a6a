// Stand-in for android.support.wearable.view.SimpleAnimatorListener of the Wearable Support Library
// (com.google.android.support:wearable, not served by a registry): an AnimatorListener that calls
// onAnimationComplete when an animation ends without being cancelled.
package android.support.wearable.view;

import android.animation.Animator;

public class SimpleAnimatorListener implements Animator.AnimatorListener {

    private boolean canceled;

    @Override
    public void onAnimationStart(Animator animator) {
        canceled = false;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if (!canceled) {
            onAnimationComplete(animator);
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        canceled = true;
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    public void onAnimationComplete(Animator animator) {
    }
}
