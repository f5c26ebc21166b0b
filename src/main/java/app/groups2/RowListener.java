/*
 * Declares the tap callbacks a row holder forwards to its adapter; each passes the view and the
 * row position, except the user link, which passes a nicename.
 */
package app.groups2;

import android.view.View;

public interface RowListener {
    void onUserClick(String userNicename);

    void onJoinClick(View view, int position);

    void onActionClick(View view, int position);

    void onItemClick(View view, int position);

    void onMembersClick(View view, int position);

    void onRequestsClick(View view, int position);

    void onEditClick(View view, int position);
}
