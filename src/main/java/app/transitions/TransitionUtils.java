/*
 * Sets the enter and exit animations through Activity.overridePendingTransition, with each public
 * method picking one pair of the app's animation resources. Each call must come right after
 * startActivity or finish to affect that change. The context must be an Activity, or the cast
 * fails with ClassCastException.
 */
package app.transitions;

import android.app.Activity;
import android.content.Context;

import com.apps.tetanggamu.R;

/** Animations between activities: each sets the enter and exit animation of the activity just started or finished. */
public final class TransitionUtils {
    /**
     * The enter resource animates the incoming activity and the exit resource the outgoing one.
     */
    private static void apply(Context context, int enter, int exit) {
        ((Activity) context).overridePendingTransition(enter, exit);
    }

    /**
     * The mirror of animateRightToLeft: both in and out resources are swapped sides.
     */
    public static void animateLeftToRight(Context context) {
        apply(context, R.anim.tr_in_left, R.anim.tr_out_right);
    }

    public static void animateRightToLeft(Context context) {
        apply(context, R.anim.tr_in_right, R.anim.tr_out_left);
    }

    /**
     * Shares the zoom-out exit with animateSwipeRight, animateInAndOut and animateZoom; only the
     * enter side differs.
     */
    public static void animateSwipeLeft(Context context) {
        apply(context, R.anim.tr_in_right, R.anim.tr_zoom_out);
    }

    public static void animateSwipeRight(Context context) {
        apply(context, R.anim.tr_in_left, R.anim.tr_zoom_out);
    }

    public static void animateTopToBottom(Context context) {
        apply(context, R.anim.tr_in_top, R.anim.tr_out_bottom);
    }

    public static void animateBottomToTop(Context context) {
        apply(context, R.anim.tr_in_bottom, R.anim.tr_out_top);
    }

    /**
     * Same enter animation as animateBottomToTop, but the old screen fades instead of sliding.
     */
    public static void animateCard(Context context) {
        apply(context, R.anim.tr_in_bottom, R.anim.tr_fade_out);
    }

    public static void animateDiagonal(Context context) {
        apply(context, R.anim.tr_in_diagonal, R.anim.tr_fade_out);
    }

    public static void animateSpin(Context context) {
        apply(context, R.anim.tr_spin_in, R.anim.tr_spin_out);
    }

    public static void animateSplit(Context context) {
        apply(context, R.anim.tr_zoom_in, R.anim.tr_fade_out);
    }

    /**
     * Uses the spin-in of animateSpin with the slide-out exit of animateLeftToRight.
     */
    public static void animateWindmill(Context context) {
        apply(context, R.anim.tr_spin_in, R.anim.tr_out_right);
    }

    public static void animateInAndOut(Context context) {
        apply(context, R.anim.tr_fade_in, R.anim.tr_zoom_out);
    }

    public static void animateZoom(Context context) {
        apply(context, R.anim.tr_zoom_in, R.anim.tr_zoom_out);
    }

    /**
     * Fades both screens; animateInAndOut fades in the same way but zooms the old screen out.
     */
    public static void animateDefault(Context context) {
        apply(context, R.anim.tr_fade_in, R.anim.tr_fade_out);
    }
}
