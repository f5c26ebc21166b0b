// Stand-in for pchmn MaterialChipsInput ChipsInput (not served): a text field suggesting from the filterable list;
// a picked entry becomes a removable chip. b(listener) = addChipsListener (a = text changed, b = removed, c = added).
package com.materialchips;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import app.media.MediaItem;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import java.util.ArrayList;
import java.util.List;

public class ChipsInput extends LinearLayout {
    public interface b_2 {
        void a(CharSequence text);
        void b(MediaItem item, int position);
        void c(MediaItem item, int position);
    }

    private final ChipGroup chips;
    private final AutoCompleteTextView editText;
    private final List<MediaItem> selected = new ArrayList<>();
    private final List<b_2> listeners = new ArrayList<>();

    public ChipsInput(Context context) { this(context, null); }

    public ChipsInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        chips = new ChipGroup(context);
        editText = new AutoCompleteTextView(context);
        editText.setThreshold(1);
        addView(chips);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText.setOnItemClickListener((parent, view, position, id) -> add(((Entry) parent.getItemAtPosition(position)).item));
        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) {}
            public void afterTextChanged(Editable s) { for (b_2 l : listeners) l.a(s); }
        });
    }

    public EditText getEditText() { return editText; }

    public void b(b_2 listener) { listeners.add(listener); }

    public void setFilterableList(List<? extends MediaItem> list) {
        List<Entry> entries = new ArrayList<>();
        for (MediaItem item : list) entries.add(new Entry(item));
        editText.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, entries));
    }

    /** A suggestion; shows and filters by the item's label. */
    private static final class Entry {
        final MediaItem item;

        Entry(MediaItem item) { this.item = item; }

        @Override
        public String toString() { return item.getLabel(); }
    }

    private void add(MediaItem item) {
        editText.setText("");
        if (selected.contains(item)) return;
        selected.add(item);
        Chip chip = new Chip(getContext());
        chip.setText(item.getLabel());
        chip.setCloseIconVisible(true);
        chip.setOnCloseIconClickListener(v -> {
            int position = selected.indexOf(item);
            selected.remove(item);
            chips.removeView(chip);
            // This passes the removed chip's former index, where the library's onChipRemoved
            // passes the chip count after removal.
            for (b_2 l : listeners) l.b(item, position);
        });
        chips.addView(chip);
        // This passes the new chip's index, one less than the count that the library's onChipAdded
        // passes.
        for (b_2 l : listeners) l.c(item, selected.size() - 1);
    }
}
