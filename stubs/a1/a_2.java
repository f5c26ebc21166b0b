// Stand-in for Adapster's BaseItem (a1.a_2; not served): an item that makes and binds its own ViewHolder.
package a1;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class a_2<IM, VH extends a_2.a_3<IM>, IR extends z0.a_2> implements b_2 {
    private final IM model;

    public a_2(IM model) {
        this.model = model;
    }

    /** The item's model. */
    public IM d() {
        return model;
    }

    /** Makes the ViewHolder. */
    public abstract VH L(x0.a_2<? extends b_2> adapter, ViewGroup parent, LayoutInflater inflater, IR resources);

    /** The item's layout. */
    public abstract int S();

    /** Adapster's BaseItem.ViewHolder. */
    public static class a_3<IM> extends RecyclerView.ViewHolder {
        private IM model;

        public a_3(View view) {
            super(view);
        }

        /** Binds the model. */
        public void a(IM model) {
            this.model = model;
        }
    }
}
