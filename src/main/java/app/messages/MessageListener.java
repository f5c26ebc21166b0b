/*
 * Callbacks a message row uses to report row taps, name-link taps and checkbox changes.
 */
package app.messages;

import android.view.View;
import android.widget.CompoundButton;

public interface MessageListener {
    void onItemClick(View view, int position);
    void onNameClick(String nicename);

    void onItemChecked(CompoundButton buttonView, int pos, boolean isChecked);
}
