// Stand-in for Adapster's ItemClickListener (y0.a_2; not served): hands a click on to a y0.c.
package y0;

import android.view.View;

public class a_2<T> implements View.OnClickListener {
    private final T item;
    private final int position;
    private final c<T> listener;

    public a_2(T item, int position, c<T> listener) {
        this.item = item;
        this.position = position;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) listener.a(view, item, position);
    }
}
