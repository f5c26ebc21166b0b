package app.chips;

import android.graphics.Rect;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;

import java.util.List;

import app.preload.RuleSetFactory;

/**
 * What differs between left-to-right and right-to-left rows: the row strategy, its break rules and
 * how views are aligned in a row.
 */
public interface DirectionStrategy {

    RowStrategy.RowBuilder createBreaker(ChipsLayoutManager layoutManager);

    RuleSetFactory createRule();

    default ModifierFactory createModifierFactory() {
        return GravityModifier::new;
    }

    interface ModifierFactory {
        RowModifier create(int gravity);
    }

    /** Moves the views of a finished row before they are placed. */
    interface RowModifier {
        void apply(RowStrategy row, List<Pair<Rect, View>> rowViews);
    }

    /** Aligns each view to the top, bottom or vertical centre of its row. */
    class GravityModifier implements RowModifier {
        private final int gravity;

        GravityModifier(int gravity) {
            this.gravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        }

        @Override
        public void apply(RowStrategy row, List<Pair<Rect, View>> rowViews) {
            int top = Integer.MAX_VALUE, bottom = Integer.MIN_VALUE;
            for (Pair<Rect, View> pair : rowViews) {
                top = Math.min(top, pair.first.top);
                bottom = Math.max(bottom, pair.first.bottom);
            }
            for (Pair<Rect, View> pair : rowViews) {
                Rect rect = pair.first;
                if (gravity == Gravity.BOTTOM) {
                    rect.offset(0, bottom - rect.bottom);
                } else if (gravity == Gravity.CENTER_VERTICAL) {
                    rect.offset(0, (top + bottom - rect.top - rect.bottom) / 2);
                }
            }
        }
    }
}
