/*
 * Wraps Paginate behind the project's own types. with() starts a RecyclerPaginate builder, each
 * Builder setter forwards one setting and returns itself, and build() builds the Paginate and
 * wraps it. unbind is passed straight through. LoadListener adds nothing to Paginate.Callbacks, so
 * a listener goes to Paginate unchanged.
 */
package paging;

import androidx.recyclerview.widget.RecyclerView;

import com.paginate.Paginate;
import com.paginate.recycler.LoadingListItemCreator;
import com.paginate.recycler.LoadingListItemSpanLookup;
import com.paginate.recycler.RecyclerPaginate;

/** Endless scrolling of a list: hands on to Paginate. */
public final class Paginator {
    /** Asked for the next page and whether one is loading or all are loaded. */
    public interface LoadListener extends Paginate.Callbacks {
    }

    /**
     * The only state is the built Paginate; every call goes to it.
     */
    private final Paginate paginate;

    private Paginator(Paginate paginate) {
        this.paginate = paginate;
    }

    /**
     * The listener is given to Paginate at once, so its callbacks belong to the built instance.
     */
    public static Builder with(RecyclerView recyclerView, LoadListener listener) {
        return new Builder(Paginate.with(recyclerView, listener));
    }

    public void unbind() {
        paginate.unbind();
    }

    public static final class Builder {
        private final RecyclerPaginate.Builder builder;

        Builder(RecyclerPaginate.Builder builder) {
            this.builder = builder;
        }

        public Builder setLoadingTriggerThreshold(int threshold) {
            builder.setLoadingTriggerThreshold(threshold);
            return this;
        }

        public Builder addLoadingListItem(boolean add) {
            builder.addLoadingListItem(add);
            return this;
        }

        public Builder setLoadingListItemCreator(LoadingListItemCreator creator) {
            builder.setLoadingListItemCreator(creator);
            return this;
        }

        public Builder setLoadingListItemSpanSizeLookup(LoadingListItemSpanLookup lookup) {
            builder.setLoadingListItemSpanSizeLookup(lookup);
            return this;
        }

        /**
         * Builds the underlying Paginate once and wraps it.
         */
        public Paginator build() {
            return new Paginator(builder.build());
        }
    }
}
