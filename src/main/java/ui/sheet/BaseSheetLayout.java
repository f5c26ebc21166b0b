/*
 * Implements a bottom sheet as a full-screen overlay added to the activity's content view: a
 * dimmed background holding a panel with the subclass's createContent view. show adds the overlay
 * and posts an expand; dismiss notifies the listener and posts a collapse, and only the latest
 * posted step is kept. A single ValueAnimator maps a fraction from 0 to 1 onto the panel's Y and
 * the dim alpha, and state follows it through the four BottomSheet states. onMeasure reapplies a
 * settled state so the panel keeps its place when sizes change, and a finished collapse removes
 * the overlay.
 */
package ui.sheet;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import anim.SimpleAnimatorListener;
import config.SheetConfig;
import util.Compat;
import util.DeviceUtils;

/**
 * createContent runs inside this constructor through setupLayout, so a subclass sees it called
 * before its own fields are initialized.
 */
abstract class BaseSheetLayout extends FrameLayout implements BottomSheet {
    protected final SheetConfig config;
    private float cornerRadius;
    /**
     * peekRatio holds DeviceUtils.navigationBarHeight and peekOffset a config value;
     * measureChildWithMargins subtracts both from the panel's height.
     */
    private float peekRatio, peekOffset;
    private float maxWidth;
    private float dimAlpha;
    private int backgroundColor;
    @Nullable private ValueAnimator animator;
    private long animDuration;
    private Interpolator interpolator;
    private BottomSheet.State state;
    private Point screenSize;
    private ViewGroup container;
    private FrameLayout contentFrame;
    private boolean hideOnOutsideTouch;
    private BottomSheet.OnDismissListener dismissListener;
    private int panelColor;
    /**
     * The single show or hide step posted by postSafely; each new one replaces it.
     */
    private Runnable pendingCallback;

    BaseSheetLayout(@NonNull Activity activity, @NonNull SheetConfig sheetConfig) {
        super(activity);
        config = Compat.checkNotNull(sheetConfig);
        setupLayout(activity);
    }

    private void postSafely(Runnable callback) {
        // Removing the previous step first means that a show followed at once by a dismiss runs
        // only the collapse.
        cancelPendingCallback();

        pendingCallback = callback;
        post(pendingCallback);
    }

    private void notifyDismissed() {
        // Called as a dismiss starts, before any animation, while the overlay is still attached.
        if (dismissListener != null) {
            dismissListener.onDismiss(this);
        }
    }

    private void applyInsetsWhenAttached() {
        // Insets are requested now if attached, otherwise on the first attach only, since the
        // listener removes itself after firing.
        if (isAttachedToWindow()) {
            requestApplyInsets();
        } else {
            addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    removeOnAttachStateChangeListener(this);
                    requestApplyInsets();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // no-op
                }
            });
        }
    }

    /**
     * Animates the sheet towards the given transitional state
     *
     * @param targetState EXPANDING to open the sheet, otherwise it closes
     */
    private void animateToState(final BottomSheet.State targetState) {
        cancelAnimation();

        // Create animator instance with range of <0:1>
        final boolean isOpening = BottomSheet.State.EXPANDING.equals(targetState);
        final float limitY = getMeasuredHeight(),
                floorY = getMeasuredHeight() - contentFrame.getMeasuredHeight();
        // The start fraction comes from the panel's current position, so a reversal midway
        // continues from there. Example: height 1000 and panel 400 give limitY 1000 and floorY
        // 600; a panel at Y 800 gives (1000-800)/400 = 0.5.
        final float from = (getMeasuredHeight() - contentFrame.getY()) / (limitY - floorY);

        animator = ValueAnimator.ofFloat(from, isOpening ? 1.0f : 0.0f);
        animator.addUpdateListener(animation -> onAnimationUpdate(limitY, floorY, animation));

        animator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onStart(Animator animation) {
                // The transitional state set here is what stops a second expand in expandOrShow
                // and a second animated collapse in collapseOrHide and dismiss.
                state = isOpening ? BottomSheet.State.EXPANDING : BottomSheet.State.COLLAPSING;
            }

            @Override
            public void onEnd(Animator animation) {
                if (isOpening) {
                    state = BottomSheet.State.EXPANDED;
                } else {
                    // Only a completed collapse detaches the overlay; until then
                    // isAttachedToParent stays true.
                    state = BottomSheet.State.COLLAPSED;
                    removeFromParent();
                }
            }
        });

        animator.setInterpolator(interpolator);
        animator.setDuration(animDuration);
        animator.start();
    }

    private void cancelPendingCallback() {
        if (pendingCallback != null) {
            removeCallbacks(pendingCallback);
        }
    }

    abstract protected @NonNull View createContent(@NonNull Context context);

    /**
     * Cancels the running animation, if any
     */
    private void cancelAnimation() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    /**
     * Closes the sheet, either with an animation or at once
     *
     * @param animated whether the closing is animated
     */
    private void collapseOrHide(boolean animated) {
        if (animated) {
            // A collapse already running is left alone; from EXPANDED or EXPANDING the animation
            // starts at the panel's current Y.
            if (!BottomSheet.State.COLLAPSED.equals(state) && !BottomSheet.State.COLLAPSING.equals(state)) {
                animateToState(BottomSheet.State.COLLAPSING);
            } else if (BottomSheet.State.COLLAPSED.equals(state)) {
                // Already hidden, e.g. the pending show never ran, so just detach.
                removeFromParent();
            }
        } else {
            removeFromParent();
            state = BottomSheet.State.COLLAPSED;
            setUiState(state);
        }
    }

    private Drawable createPanelBackground() {
        GradientDrawable gradient = new GradientDrawable();
        gradient.setColor(panelColor);

        float roundness = cornerRadius;
        // The first four values are the x and y radii of the top-left and top-right corners, so
        // only the top of the panel is rounded.
        gradient.setCornerRadii(new float[]{roundness, roundness, roundness, roundness, 0, 0, 0, 0});

        return gradient;
    }

    private void expandOrShow(boolean animated) {
        if (animated) {
            if (!BottomSheet.State.EXPANDED.equals(state) && !BottomSheet.State.EXPANDING.equals(state)) {
                // Placing the panel just below the bottom with zero dim first makes the animation
                // start at fraction 0 and run the full way.
                setUiState(BottomSheet.State.COLLAPSED);
                animateToState(BottomSheet.State.EXPANDING);
            }
        } else {
            state = BottomSheet.State.EXPANDED;
            setUiState(state);
        }
    }

    private void setupLayout(Activity activity) {
        // Order matters: initialize must set panelColor and cornerRadius before addContentFrame
        // builds the panel background, and container must be found before any add or remove.
        findContentRoot(activity);
        initialize(activity);
        addContentFrame();
        applyInsetsWhenAttached();
    }

    private void readAnimationConfig() {
        animDuration = config.animDuration();
        interpolator = config.interpolator();
    }

    private void addContentFrame() {
        contentFrame = new FrameLayout(getContext());
        contentFrame.setLayoutParams(generateDefaultLayoutParams());
        contentFrame.setBackground(createPanelBackground());
        // Both paddings come from config; onApplyWindowInsets later replaces the bottom one.
        contentFrame.setPadding(contentFrame.getPaddingLeft(), (int) config.topInset(),
                contentFrame.getPaddingRight(), (int) config.bottomInset());

        View content = Compat.checkNotNull(createContent(getContext()));
        contentFrame.addView(content);

        addView(contentFrame);
    }

    private void readColors() {
        backgroundColor = config.backgroundColor();
        panelColor = config.panelColor();
    }

    private void findContentRoot(Activity activity) {
        container = activity.findViewById(android.R.id.content);

        // add elevation
        if (DeviceUtils.needsElevation) {
            // A large elevation draws the overlay above sibling views of lower elevation.
            setElevation(999.0f);
        }
    }

    private void setBackgroundAlpha(float alpha) {
        int red = Color.red(backgroundColor);
        int green = Color.green(backgroundColor);
        int blue = Color.blue(backgroundColor);

        // Example: dimAlpha 0.5 at full fraction gives (int) 127.5 = 127; only the RGB of
        // backgroundColor is kept, its own alpha is ignored.
        int dim = (int) (alpha * 255 * dimAlpha);

        setBackgroundColor(Color.argb(dim, red, green, blue));
    }

    private void setBackgroundState(BottomSheet.State targetState) {
        // Transitional states change nothing here, leaving the background to the animator.
        if (BottomSheet.State.EXPANDED.equals(targetState)) {
            setBackgroundAlpha(1f);
        } else if (BottomSheet.State.COLLAPSED.equals(targetState)) {
            setBackgroundAlpha(0f);
        }
    }

    private void setBottomSheetState(BottomSheet.State targetState) {
        if (BottomSheet.State.EXPANDED.equals(targetState)) {
            // Expanded puts the panel's bottom at the overlay's bottom; collapsed puts its top
            // there, just out of sight.
            contentFrame.setY(getMeasuredHeight() - contentFrame.getMeasuredHeight());
        } else if (BottomSheet.State.COLLAPSED.equals(targetState)) {
            contentFrame.setY(getMeasuredHeight());
        }
    }

    private void setUiState(BottomSheet.State targetState) {
        setBottomSheetState(targetState);
        setBackgroundState(targetState);
    }

    private void readDimensions(Activity activity) {
        cornerRadius = config.cornerRadius();
        peekRatio = DeviceUtils.navigationBarHeight(getContext());
        peekOffset = config.peekOffset();
        maxWidth = config.maxWidth();

        screenSize = new Point();
        // The full display size is read once and later compared with the measured height to choose
        // the peek.
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
    }

    private void initialize(Activity activity) {
        dimAlpha = config.dimAlpha();
        readDimensions(activity);
        readColors();
        readAnimationConfig();
        resetState();
    }

    private void resetState() {
        // Each sheet starts COLLAPSED, which is the position show animates from.
        state = BottomSheet.State.COLLAPSED;
        hideOnOutsideTouch = config.hideOnOutsideTouch();
    }

    private boolean isAttachedToParent() {
        // Only a direct child of the content view counts as attached.
        int count = container.getChildCount();
        for (int ix = 0; ix < count; ix++) {
            if (container.getChildAt(ix) == this) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear mix of limitY and floorY: fraction 0.5 with 1000 and 600 puts the panel at 800 and
     * the dim at half its maximum.
     */
    private void onAnimationUpdate(float limitY, float floorY, ValueAnimator animation) {
        // First get the value <0.0 ; 1.0> of animation
        float value = (Float) animation.getAnimatedValue();

        // shift content on Y axis
        contentFrame.setY(limitY + (floorY - limitY) * value);

        // and last one: set background alpha
        setBackgroundAlpha(value);
    }

    public void show() {
        show(true);
    }

    public final void show(boolean animated) {
        // A sheet still in the container, including one mid-collapse, is left as it is.
        if (isAttachedToParent()) {
            return;
        }

        // cancel previous animation (if running)
        cancelAnimation();

        addToParent();
        showAnimated(animated);
    }

    public @NonNull final BottomSheet.State getState() {
        return state;
    }

    public void dismiss() {
        dismiss(true);
    }

    public final void dismiss(boolean animated) {
        // An animated dismiss during a collapse is ignored; a non-animated one still runs and
        // detaches at once.
        if (!isAttachedToParent() || (animated && BottomSheet.State.COLLAPSING.equals(state))) {
            return;
        }

        // cancel previous animation (if running)
        cancelAnimation();
        // let's notify listeners about start of dismiss process
        notifyDismissed();
        // start the dismiss process
        hideAnimated(animated);
    }

    public void setOnDismissListener(@Nullable OnDismissListener onDismissListener) {
        dismissListener = onDismissListener;
    }

    @Override
    protected final void measureChildWithMargins(View child, int parentWidthMeasureSpec,
                                                    int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        float widthSpace = MeasureSpec.getSize(parentWidthMeasureSpec);
        float heightSpace = MeasureSpec.getSize(parentHeightMeasureSpec);

        // Calculate the peek height
        int peek = (int) (screenSize.y > heightSpace ? 0 : (peekRatio));

        // peek is zero when the display is taller than the space given and peekRatio otherwise.
        // Example: space 2000 on a 2000 display with peekRatio 100 and peekOffset 50 leaves 1850
        // for the panel, and the width is capped at maxWidth.
        int desiredWidth = (int) Math.min(widthSpace, maxWidth);
        int desiredHeight = (int) (heightSpace - peek - peekOffset);

        // Only the panel is constrained, and the parent's measure modes are kept.
        if (child == contentFrame) {
            parentWidthMeasureSpec = MeasureSpec.makeMeasureSpec(desiredWidth,
                    MeasureSpec.getMode(parentWidthMeasureSpec));
            parentHeightMeasureSpec = MeasureSpec.makeMeasureSpec(desiredHeight,
                    MeasureSpec.getMode(parentHeightMeasureSpec));
        }

        super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed,
                parentHeightMeasureSpec, heightUsed);
    }

    /**
     * The bottom padding becomes the system inset plus config.bottomInset, replacing the
     * constructor's value; the insets are passed on unchanged.
     */
    @Override
    public final WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // Keep the content above the bottom system inset
        contentFrame.setPadding(contentFrame.getPaddingLeft(), contentFrame.getPaddingTop(),
                contentFrame.getPaddingRight(), (int) (insets.getSystemWindowInsetBottom() + config.bottomInset()));
        return insets;
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animator so it no longer moves a detached view.
        cancelAnimation();
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Reapplied after each measure so the panel follows size changes; during EXPANDING or
        // COLLAPSING this does nothing and the animator stays in control.
        setUiState(state);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // If the outside view is touched, close menu
        if (hideOnOutsideTouch) {
            // dismiss is animated and ignored while collapsing, so repeated taps do not restart
            // the collapse.
            dismiss();
        }

        // always consume cause we don't propagate clicks outside
        return true;
    }

    @Override
    protected final FrameLayout.LayoutParams generateDefaultLayoutParams() {
        FrameLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // These are the panel's params: full width capped by maxWidth, so the centering shows only
        // when the cap applies, while the vertical place comes from setY.
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        return lp;
    }

    private void hideAnimated(boolean animated) {
        // Close on the next frame, replacing any pending show or hide
        postSafely(() -> collapseAnimated(animated));
    }

    private void showAnimated(boolean animated) {
        // Open on the next frame, replacing any pending show or hide
        postSafely(() -> expandAnimated(animated));
    }

    private void removeFromParent() {
        container.removeView(this);
    }

    private void addToParent() {
        // Full size so the dim covers the whole content view and takes its touches.
        container.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void collapseAnimated(boolean animated) {
        collapseOrHide(animated);
    }

    private void expandAnimated(boolean animated) {
        expandOrShow(animated);
    }
}
