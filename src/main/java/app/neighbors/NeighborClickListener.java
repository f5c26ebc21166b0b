/*
 * Callbacks a neighbor row sends for a row tap or a message-button tap.
 */
package app.neighbors;

import android.view.View;

public interface NeighborClickListener {
    void onItemClick(View v, int position);
    void onMessageClick(View v, int position);
}
