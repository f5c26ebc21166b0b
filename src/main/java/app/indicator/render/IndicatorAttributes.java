/*
 * Reads a view's XML attributes through one styled TypedArray and writes the cleaned values into
 * the shared uc.a_2 config object. readAttributes obtains the array, hands it to four readers in
 * turn (page options, colors, playback options, dimensions), then recycles it. Each reader
 * substitutes a default when an attribute is absent and clamps out-of-range input before passing
 * the result to a config setter. Two parsers turn stored integers into enum constants, falling
 * back to a fixed constant for unknown numbers.
 */
package app.indicator.render;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import rc.e_2;

import uc.d_2;

/**
 * Class that helps view to read all attributes from xml.
 *
 */

public class IndicatorAttributes {

    /**
     * Shared with the caller; every reader writes into it, and the only read back is config.b() in
     * readDimensions.
     */
    private uc.a_2 config;

    public IndicatorAttributes(@NonNull uc.a_2 config) {
        this.config = config;
    }

    public void readAttributes(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Both the default style attribute and the default style resource are 0, so values come
        // only from attrs and the theme.
        TypedArray array = context.obtainStyledAttributes(attrs, com.smarteist.autoimageslider.a_2.I, 0, 0);

        // All four readers must run before recycle below, since the array cannot be read
        // afterwards.
        readPageOptions(array);
        readColors(array);
        readPlaybackOptions(array);
        readDimensions(array);

        // Returns the array to the platform for reuse; it must not be touched after this call.
        array.recycle();
    }

    private void readPageOptions(@NonNull TypedArray array) {
        // -1 is the fallback when no layout resource is given, and it is passed on unchanged.
        int layoutId = array.getResourceId(com.smarteist.autoimageslider.a_2.Y, -1);
        boolean visible = array.getBoolean(com.smarteist.autoimageslider.a_2.L, true);
        boolean dynamicCount = array.getBoolean(com.smarteist.autoimageslider.a_2.N, false);
        int count = array.getInt(com.smarteist.autoimageslider.a_2.M, -1);
        // An explicit -1 and a missing value both become 3, because -1 is also the getInt
        // fallback.
        count = count == -1 ? 3 : count;

        int selectedPosition = array.getInt(com.smarteist.autoimageslider.a_2.U, 0);
        // Clamped into 0..count-1: with count 3, a stored 5 becomes 2 and -4 becomes 0; when count
        // is 0 or less only the lower bound applies.
        selectedPosition = selectedPosition < 0 ? 0 : selectedPosition;
        selectedPosition = count > 0 && selectedPosition > count - 1 ? count - 1 : selectedPosition;

        config.U(layoutId);
        config.A(visible);
        config.C(dynamicCount);
        config.B(count);
        // The same clamped position goes to three setters, Q, R and F.
        config.Q(selectedPosition);
        config.R(selectedPosition);
        config.F(selectedPosition);
    }

    private void readColors(@NonNull TypedArray array) {
        // The fallback colors apply only when the attribute is missing; parseColor still runs on
        // every call.
        int unselectedColor = array.getColor(com.smarteist.autoimageslider.a_2.X, Color.parseColor("#33ffffff"));
        int selectedColor = array.getColor(com.smarteist.autoimageslider.a_2.V, Color.parseColor("#ffffff"));

        config.T(unselectedColor);
        config.P(selectedColor);
    }

    private void readPlaybackOptions(@NonNull TypedArray array) {
        boolean interaction = array.getBoolean(com.smarteist.autoimageslider.a_2.O, false);

        // Defaults to 350, and any negative value is raised to 0, e.g. -20 becomes 0.
        int interval = array.getInt(com.smarteist.autoimageslider.a_2.J, 350);
        interval = interval < 0 ? 0 : interval;
        // Read with e_2.NONE's ordinal as the fallback, then mapped through parseAnimationType's
        // switch rather than by ordinal, so an unknown number yields NONE.
        int animationDurationInt = array.getInt(com.smarteist.autoimageslider.a_2.K, e_2.NONE.ordinal());
        e_2 animationType = parseAnimationType(animationDurationInt);
        // The integer goes through parseAutoPlayMode's own switch, not an ordinal lookup.
        int autoPlayModeInt = array.getInt(com.smarteist.autoimageslider.a_2.S, d_2.Off.ordinal());
        d_2 autoPlayMode = parseAutoPlayMode(autoPlayModeInt);

        config.y(interval);
        config.E(interaction);
        config.z(animationType);
        config.N(autoPlayMode);
    }

    private void readDimensions(@NonNull TypedArray array) {
        int orientationInt = array.getInt(com.smarteist.autoimageslider.a_2.P, uc.b_2.HORIZONTAL.ordinal());
        // Only 0 gives HORIZONTAL; any other number, out-of-range ones included, gives VERTICAL.
        uc.b_2 orientation = orientationInt == 0 ? uc.b_2.HORIZONTAL : uc.b_2.VERTICAL;
        // getDimension returns a float that the cast truncates toward zero, e.g. 6.9 becomes 6;
        // when absent, the fallback comes from xc.b_2.a(6).
        int radiusPx = (int) array.getDimension(com.smarteist.autoimageslider.a_2.R, xc.b_2.a(6));
        // Negative sizes from XML are raised to 0; the padding below gets the same treatment.
        radiusPx = radiusPx < 0 ? 0 : radiusPx;
        int paddingPx = (int) array.getDimension(com.smarteist.autoimageslider.a_2.Q, xc.b_2.a(8));
        paddingPx = paddingPx < 0 ? 0 : paddingPx;
        float scaleFactor = array.getFloat(com.smarteist.autoimageslider.a_2.T, 0.7f);
        // Clamped to 0.3..1: 0.1 becomes 0.3, 1.5 becomes 1, and the default 0.7 stays.
        scaleFactor = scaleFactor < 0.3f ? 0.3f : (scaleFactor > 1 ? 1 : scaleFactor);
        int strokePx = (int) array.getDimension(com.smarteist.autoimageslider.a_2.W, xc.b_2.a(1));
        // The stroke may not exceed the radius: radius 6 with stroke 10 gives 6.
        strokePx = strokePx > radiusPx ? radiusPx : strokePx;
        // Any type other than e_2.FILL drops the stroke to 0.
        strokePx = config.b() == e_2.FILL ? strokePx : 0;

        config.M(radiusPx);
        config.G(orientation);
        config.H(paddingPx);
        config.O(scaleFactor);
        config.S(strokePx);
    }

    /**
     * Public and static, so it needs no instance; 0, 1 and 2 map to On, Off and Auto, and any
     * other number also yields Auto.
     */
    public static d_2 parseAutoPlayMode(int autoPlay) {
        switch (autoPlay) {
            case 0:
                return d_2.On;
            case 1:
                return d_2.Off;
            case 2:
                return d_2.Auto;
        }
        return d_2.Auto;
    }

    /**
     * Maps 0..9 to the ten listed constants in order; any other number, negative ones included,
     * yields NONE.
     */
    private e_2 parseAnimationType(int type) {
        switch (type) {
            case 0:
                return e_2.NONE;
            case 1:
                return e_2.COLOR;
            case 2:
                return e_2.SCALE;
            case 3:
                return e_2.WORM;
            case 4:
                return e_2.SLIDE;
            case 5:
                return e_2.FILL;
            case 6:
                return e_2.THIN_WORM;
            case 7:
                return e_2.DROP;
            case 8:
                return e_2.SWAP;
            case 9:
                return e_2.SCALE_DOWN;
        }
        return e_2.NONE;
    }
}
