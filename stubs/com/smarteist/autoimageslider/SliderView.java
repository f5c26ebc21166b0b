// Stand-in for Auto Image Slider's SliderView (not served): a ViewPager of the adapter's pages with a dot
// indicator drawn by the tree's app.indicator.render classes. The adapter's "infinite" flag is not honoured.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;

import app.indicator.render.IndicatorAttributes;
import app.indicator.render.IndicatorDrawer;
import app.indicator.render.MeasureHelper;
import rc.e_2;

public class SliderView extends FrameLayout {
    private final ViewPager pager;
    private final Dots dots;

    public SliderView(Context context) {
        this(context, null);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new Dots(context, attrs);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = xc.b_2.a(12);
        addView(dots, lp);
        dots.drawer.setClickListener(pager::setCurrentItem);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                dots.select(position);
            }
        });
    }

    public void setSliderAdapter(SliderViewAdapter<?> adapter, boolean infinite) {
        pager.setAdapter(adapter);
        dots.config.B(adapter.getCount());
        dots.setVisibility(dots.config.autoVisibility && adapter.getCount() <= 1 ? GONE : VISIBLE);
        dots.select(pager.getCurrentItem());
        dots.requestLayout();
    }

    public void f(SliderViewAdapter<?> adapter, boolean infinite) {
        setSliderAdapter(adapter, infinite);
    }

    public void setIndicatorAnimation(e_2 type) {
        dots.config.z(type);
        dots.requestLayout();
    }

    public void setIndicatorAnimation(IndicatorAnimationType type) {
        setIndicatorAnimation(e_2.valueOf(type.name()));
    }

    /**
     * The argument is ignored, and any transformer set before is cleared; the library installs the
     * transformer that matches the chosen animation.
     */
    public void setSliderTransformAnimation(SliderAnimations animation) {
        // SIMPLETRANSFORMATION is the pager's own slide.
        pager.setPageTransformer(false, null);
    }

    public int getCurrentPagePosition() {
        return pager.getCurrentItem();
    }

    public void setCurrentPagePosition(int position) {
        pager.setCurrentItem(position);
    }

    private static class Dots extends View {
        final uc.a_2 config = new uc.a_2();
        final IndicatorDrawer drawer = new IndicatorDrawer(config);
        private final MeasureHelper measureHelper = new MeasureHelper();

        Dots(Context context, AttributeSet attrs) {
            super(context);
            new IndicatorAttributes(config).readAttributes(context, attrs);
        }

        void select(int position) {
            config.Q(position);
            config.R(position);
            config.F(position);
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            Pair<Integer, Integer> size = measureHelper.measure(config, widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(size.first, size.second);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            drawer.draw(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            drawer.handleTouch(event);
            return true;
        }
    }
}
