/*
 * Callbacks for comment row actions: reply, edit, delete and report by comment position, and link
 * taps by URL.
 */
package app.comment.ui;

import android.view.View;

public interface CommentActionListener {
    void onReplyClick(View view, int position);
    void onLinkClick(View view, String url);
    void onEditClick(View view, int position);
    void onDeleteClick(View view, int position);
    void onReportClick(View view, int position);
}
