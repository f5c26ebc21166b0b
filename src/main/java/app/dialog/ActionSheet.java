/*
 * Presents a list of ActionItems as tappable text rows in an expandable bottom sheet. The
 * RecyclerView comes from createContent during the super constructor. The constructor then wraps
 * each item in a TextSheetItem and binds the adapter. A tap closes the sheet and passes the item,
 * cast back to the caller's own type, to the listener.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.action.ActionItem;
import app.bottomsheet.item.SheetItemAdapter;
import app.bottomsheet.item.SheetStyle;
import app.bottomsheet.item.TextSheetItem;
import app.bottomsheet.item.TextSheetItemViewHolder;
import config.SheetConfig;
import ui.sheet.ExpandableSheet;

/**
 * Shows a list of ActionItems in a bottom sheet and reports the chosen one.
 */
public class ActionSheet extends ExpandableSheet {

    /**
     * Generic so the listener receives the caller's own ActionItem subtype rather than the row
     * wrapper.
     */
    public interface OnItemSelectedListener<T> {
        void onItemSelected(T item);
    }

    // Set by createContent, which runs inside the super constructor.
    private RecyclerView list;

    protected <T extends ActionItem> ActionSheet(Activity activity, List<T> items, OnItemSelectedListener<T> listener) {
        super(activity, new SheetConfig(activity));
        List<TextSheetItem> rows = new ArrayList<>();
        // One row per item, in list order; an empty list gives an empty sheet.
        for (T item : items) {
            rows.add(new TextSheetItem(item));
        }
        SheetItemAdapter<TextSheetItem, TextSheetItemViewHolder, SheetStyle> adapter =
                new SheetItemAdapter<>(activity, rows, new SheetStyle());
        adapter.setItemListener((view, row, position) -> {
            // Dismissing first means the sheet is already closing whatever the listener does next.
            dismiss();
            // The rows are typed as TextSheetItem, so getting back a T needs an unchecked cast.
            @SuppressWarnings("unchecked") T chosen = (T) row.d();
            listener.onItemSelected(chosen);
        });
        // Set here rather than in createContent, because the rows only exist after super returns.
        list.setAdapter(adapter);
    }

    /**
     * Builds and shows the sheet in one call; the instance is not returned.
     */
    public static <T extends ActionItem> void show(Activity activity, List<T> items, OnItemSelectedListener<T> listener) {
        new ActionSheet(activity, items, listener).show();
    }

    @NonNull
    @Override
    protected View createContent(@NonNull Context context) {
        list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        return list;
    }
}
