/*
 * Callbacks for actions on a post row, most of them keyed by position. The photo callback receives
 * the current photo position and its TransformationLayout, and the label callback receives the
 * label TextView.
 */
package app.comment.ui;

import android.view.View;
import android.widget.TextView;

import com.skydoves.transformationlayout.TransformationLayout;

public interface PostActionListener {
    void onAvatarClick(View view, int position);
    void onPhotoTransformClick(View view, int currentPos, TransformationLayout transformationLayout);
    void onFollowClick(View view, int position);
    void onLabelClick(View view, int position, TextView postLabel);
    void onPinClick(View view, int position);
    void onMoreClick(View view, int position);
    void onHideClick(View view, int position);
    void onShareClick(View view, int position);
    void onOpenClick(View view, int position);
    void onLikeClick(View view, int position);
}
