// Stand-in for Auto Image Slider's R.styleable (not served): the indicator attributes (res/values/attrs_slider.xml).
package com.smarteist.autoimageslider;

public final class a_2 {
    public static final int[] I = com.apps.tetanggamu.R.styleable.PageIndicatorView;
    public static final int J = com.apps.tetanggamu.R.styleable.PageIndicatorView_piv_animationDuration;
    public static final int K = com.apps.tetanggamu.R.styleable.PageIndicatorView_piv_animationType;
    public static final int L = com.apps.tetanggamu.R.styleable.PageIndicatorView_piv_autoVisibility;
    public static final int M = com.apps.tetanggamu.R.styleable.PageIndicatorView_piv_count;
    public static final int N = com.apps.tetanggamu.R.styleable.PageIndicatorView_piv_dynamicCount;
    public static final int O = com.apps.tetanggamu.R.styleable.PageIndicatorView_piv_interactiveAnimation;
    public static final int P = com.apps.tetanggamu.R.styleable.PageIndicatorView_piv_orientation;
    public static final int Q = com.apps.tetanggamu.R.styleable.PageIndicatorView_piv_padding;
    public static final int R = com.apps.tetanggamu.R.styleable.PageIndicatorView_piv_radius;
    public static final int S = com.apps.tetanggamu.R.styleable.PageIndicatorView_piv_rtl_mode;
    public static final int T = com.apps.tetanggamu.R.styleable.PageIndicatorView_piv_scaleFactor;
    public static final int U = com.apps.tetanggamu.R.styleable.PageIndicatorView_piv_select;
    public static final int V = com.apps.tetanggamu.R.styleable.PageIndicatorView_piv_selectedColor;
    public static final int W = com.apps.tetanggamu.R.styleable.PageIndicatorView_piv_strokeWidth;
    public static final int X = com.apps.tetanggamu.R.styleable.PageIndicatorView_piv_unselectedColor;
    public static final int Y = com.apps.tetanggamu.R.styleable.PageIndicatorView_piv_viewPager;
}
