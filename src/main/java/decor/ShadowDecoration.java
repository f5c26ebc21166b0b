/*
 * Draws a header view behind the first row of a RecyclerView, moving it at a parallax rate as the
 * list scrolls, with an optional gradient shadow at its edge. getItemOffsets reserves room the
 * size of the header before the first stickyCount adapter positions, and measures the header first
 * if it has no size yet. onDraw lays out the header, finds the child at adapter position 0, clips
 * to the gap before that child and draws the header shifted by the parallax factor. The horizontal
 * flag picks the axis for both methods, and the shadow is drawn only when shadowSize is positive.
 */
package decor;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ShadowDecoration extends RecyclerView.ItemDecoration {
    private final boolean horizontal;
    /**
     * Scale for how far the header moves with the first item: with 0.2, a first item scrolled 100
     * px from its resting place moves the header 20 px.
     */
    private final float parallax;
    private final float shadowSize;
    /**
     * Number of leading adapter positions that get the header offset; a grid passes its column
     * count so every cell of the first row is pushed past the header.
     */
    private final int stickyCount;
    /**
     * Stays null when shadowSize is not positive, and onDraw then skips the shadow.
     */
    private final Paint shadowPaint;

    private final View headerView;

    public ShadowDecoration(View headerView, boolean horizontal, float parallax, float shadowSize, int stickyCount) {
        this.headerView = headerView;
        this.horizontal = horizontal;
        this.parallax = parallax;
        this.shadowSize = shadowSize;
        this.stickyCount = stickyCount;
        if (shadowSize > 0.0F) {
            this.shadowPaint = new Paint();
            // The gradient runs from shadowSize back to 0, opaque at alpha 55 over the half next
            // to shadowSize and fading to alpha 3 at 0, so the dark side ends up against the first
            // item once onDraw translates it.
            this.shadowPaint.setShader(horizontal ? new LinearGradient(shadowSize, 0.0F, 0.0F, 0.0F, new int[]{Color.argb(55, 0, 0, 0), Color.argb(55, 0, 0, 0), Color.argb(3, 0, 0, 0)}, new float[]{0.0F, 0.5F, 1.0F}, Shader.TileMode.CLAMP) : new LinearGradient(0.0F, shadowSize, 0.0F, 0.0F, new int[]{Color.argb(55, 0, 0, 0), Color.argb(55, 0, 0, 0), Color.argb(3, 0, 0, 0)}, new float[]{0.0F, 0.5F, 1.0F}, Shader.TileMode.CLAMP));
        } else {
            this.shadowPaint = null;
        }

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position < stickyCount) {
            if (horizontal) {
                // Measures only while the header has no width, using the parent's size as an upper
                // bound; if the parent is not measured yet the result stays 0 and measuring is
                // tried again on the next call.
                if (headerView.getMeasuredWidth() <= 0) {
                    headerView.measure(View.MeasureSpec.makeMeasureSpec(parent.getMeasuredWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(parent.getMeasuredHeight(), View.MeasureSpec.AT_MOST));
                }
                outRect.set(headerView.getMeasuredWidth(), 0, 0, 0);
            } else {
                if (headerView.getMeasuredHeight() <= 0) {
                    headerView.measure(View.MeasureSpec.makeMeasureSpec(parent.getMeasuredWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(parent.getMeasuredHeight(), View.MeasureSpec.AT_MOST));
                }
                outRect.set(0, headerView.getMeasuredHeight(), 0, 0);
            }
        } else {
            outRect.setEmpty();
        }

    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // The header is laid out again on every draw, at the parent's width and its own measured
        // height; onDraw runs before the item views are drawn, so the header sits behind them.
        headerView.layout(parent.getLeft(), 0, parent.getRight(), headerView.getMeasuredHeight());
        for (int i = 0; i < parent.getChildCount(); ++i) {
            View child = parent.getChildAt(i);
            // Only the child at adapter position 0 anchors the header, so once that item is
            // recycled off screen no header is drawn; the loop stops after the first match.
            if (parent.getChildAdapterPosition(child) == 0) {
                c.save();
                float viewHeight;
                if (this.horizontal) {
                    // The clip keeps the header inside the gap before the first item, so it never
                    // paints over items as it slides.
                    c.clipRect(parent.getLeft(), parent.getTop(), child.getLeft(), parent.getBottom());
                    viewHeight = (child.getLeft() - headerView.getMeasuredWidth()) * parallax;
                    c.translate(viewHeight, 0.0F);
                    headerView.draw(c);
                    if (this.shadowPaint != null) {
                        // Adding this to the earlier shift gives a total of child.getLeft() -
                        // shadowSize, so the shadow strip ends exactly at the first item's left
                        // edge.
                        c.translate(child.getLeft() - viewHeight - this.shadowSize, 0.0F);
                        c.drawRect(parent.getLeft(), parent.getTop(), this.shadowSize, parent.getBottom(), this.shadowPaint);
                    }
                } else {
                    c.clipRect(0, 0, parent.getWidth(), child.getTop());
                    // At rest the child's top equals the header height, so the shift is 0; after
                    // scrolling 100 px up with parallax 0.2 the shift is -20.
                    viewHeight = (child.getTop() - headerView.getMeasuredHeight()) * parallax;
                    c.translate(0.0F, viewHeight);
                    headerView.draw(c);
                    if (this.shadowPaint != null) {
                        c.translate(0.0F, child.getTop() - viewHeight - this.shadowSize);
                        c.drawRect(0.0F, 0.0F, parent.getWidth(), this.shadowSize, this.shadowPaint);
                    }
                }

                // Restoring drops the clip and both translations, so drawing after this decoration
                // is not affected.
                c.restore();
                break;
            }
        }

    }
}
