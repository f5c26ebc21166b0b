// Stand-in for Auto Image Slider's indicator Drawer (vc.a_2; not served): draws one dot at the set
// position, in the selected or unselected colour. The animated forms draw the selected dot.
package vc;

import android.graphics.Canvas;
import android.graphics.Paint;

import values.ValueSource;

public class a_2 {
    private final uc.a_2 indicator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int x, y;

    public a_2(uc.a_2 indicator) {
        this.indicator = indicator;
    }

    /** Sets the dot to draw next. */
    public void k(int position, int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** Draws the dot. */
    public void a(Canvas canvas, boolean selected) {
        paint.setColor(selected ? indicator.selectedColor : indicator.unselectedColor);
        canvas.drawCircle(x, y, indicator.radius, paint);
    }

    public void b(Canvas canvas, ValueSource value) { a(canvas, true); }
    public void c(Canvas canvas, ValueSource value) { a(canvas, true); }
    public void d(Canvas canvas, ValueSource value) { a(canvas, true); }
    public void e(Canvas canvas, ValueSource value) { a(canvas, true); }
    public void f(Canvas canvas, ValueSource value) { a(canvas, true); }
    public void g(Canvas canvas, ValueSource value) { a(canvas, true); }
    public void h(Canvas canvas, ValueSource value) { a(canvas, true); }
    public void i(Canvas canvas, ValueSource value) { a(canvas, true); }
    public void j(Canvas canvas, ValueSource value) { a(canvas, true); }
}
