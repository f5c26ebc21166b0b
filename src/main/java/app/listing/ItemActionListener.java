/*
 * Callback contract for row actions (directions, share and detail), each given the tapped view and
 * a position.
 */
package app.listing;

import android.view.View;

public interface ItemActionListener {

    void onDirectionsClick(View view, int position);

    void onShareClick(View view, int position);

    void onDetailClick(View view, int position);
}
