// Stand-in for arthurivanets BottomSheets' AnimationListener adapter (not served).
package anim;

import android.animation.Animator;

public abstract class SimpleAnimatorListener implements Animator.AnimatorListener {
    public void onStart(Animator animation) {}
    public void onEnd(Animator animation) {}

    @Override public final void onAnimationStart(Animator animation) { onStart(animation); }
    @Override public final void onAnimationEnd(Animator animation) { onEnd(animation); }
    @Override public void onAnimationCancel(Animator animation) {}
    @Override public void onAnimationRepeat(Animator animation) {}
}
