// Stand-in for Adapster's OnItemClickListener (y0.c; not served).
package y0;

import android.view.View;

public interface c<T> {
    void a(View view, T item, int position);
}
