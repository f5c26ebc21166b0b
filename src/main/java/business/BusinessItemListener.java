/*
 * Callbacks from a business card's views, each given the tapped view and its adapter position.
 */
package business;

import android.view.View;

public interface BusinessItemListener {
    void onItemClick(View view, int position);
    void onMapClick(View view, int position);
    void onCallClick(View view, int position);
    void onShareClick(View view, int position);
    void onMoreClick(View view, int position);
}
