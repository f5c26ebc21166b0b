package loading;

import com.paginate.recycler.LoadingListItemCreator;

/** Makes and binds the "loading" row shown at the end of a paged list. */
public interface ItemViewFactory extends LoadingListItemCreator {
}
