/*
 * Shows a post's comments in a RecyclerView and sends their row actions to the hosting
 * UserPostActivity. Each bind builds a row from one Comment: escaped author and village, relative
 * date, HTML content with reply anchors, an avatar, reply indentation, an optional highlight, a
 * photo slider, and action buttons chosen by authorship and moderation rights. The adapter is its
 * own CommentActionListener, and holders report their absolute position minus one for a header
 * row. onCreateViewHolder fills the context, session, size and Glide options that binding reads,
 * and attaching stores the RecyclerView that scrollToAnchor needs.
 */
package app.comment.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.apps.tetanggamu.ui.posts.UserPostActivity;
import com.bumptech.glide.Priority;
import com.safedk.android.utils.Logger;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import model.Comment;
import app.photo.PhotoItem;
import rc.e_2;
import app.slider.ImageSliderAdapter;
import model.UserInfo;
import app.util.AppUtils;

import java.util.List;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> implements CommentActionListener {

    /**
     * Kept as passed, not copied, so the add, insert and update methods also change the caller's
     * list.
     */
    private final List<Comment> comments;
    /**
     * Taken from the latest created row view and used for resources and Glide; the action handlers
     * also cast it to UserPostActivity.
     */
    private Context context;
    private RecyclerView recyclerView;
    private com.bumptech.glide.request.RequestOptions requestOptions;
    /**
     * Settings of the signed-in user, reread at each holder creation; its id decides which action
     * buttons a row shows.
     */
    private UserInfo session;

    /**
     * Small avatar size in pixels, used for initials avatars and as the start margin of replies.
     */
    private int avatarSize;

    /**
     * RecyclerView position (comment index plus one) of the highlighted row, or null when no row
     * is highlighted.
     */
    private Integer highlightedPosition;
    private boolean canModerate = false;

    public CommentAdapter(List<Comment> comments) {
        this.comments = comments;
    }

    /**
     * Appends at the end and redraws all rows instead of reporting only the inserted range.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void addComments(List<Comment> commentList) {
        comments.addAll(commentList);
        notifyDataSetChanged();
    }

    /**
     * position is an index into the comment list from 0 to its size; List.add throws
     * IndexOutOfBoundsException outside that range.
     */
    public void insertComment(Comment comment, int position) {
        comments.add(position, comment);
        notifyItemInserted(position);
    }

    /**
     * Replaces the comment at an existing index, from 0 to size minus one, and rebinds only that
     * row.
     */
    public void updateComment(Comment comment, int position) {
        comments.set(position, comment);
        notifyItemChanged(position);
    }

    /**
     * Only stores the flag; rows already on screen keep their buttons until they are bound again.
     */
    public void setCanModerate(boolean canModerate) {
        this.canModerate = canModerate;
    }

    @NonNull
    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_comment, parent, false);
        // These shared fields are reset from the newest view at each holder creation, so they are
        // set before any bind reads them.
        session = MyApplication.getInstance().userSettings;
        avatarSize = view.getResources().getDimensionPixelSize(R.dimen.avatar_small);
        context = view.getContext();
        // Spacer while loading, blank avatar on error, circle crop and high priority;
        // onBindViewHolder applies these after circleCropTransform.
        requestOptions = new com.bumptech.glide.request.RequestOptions()
            .placeholder(R.drawable.spacer)
            .error(R.drawable.blank_avatar_rounded)
            .circleCrop()
            .priority(Priority.HIGH);
        return new CommentViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        Comment comment = comments.get(position);
        String photos = comment.getPhotos();

        // Author and village are HTML-escaped because fromHtml parses the result, and
        // String.valueOf turns null into the text null. For author A and village V the line reads
        // A in bold, a middle dot, then V.
        String level = TextUtils.htmlEncode(String.valueOf(comment.getVillage()));
        String displayName = "<b>" + TextUtils.htmlEncode(String.valueOf(comment.getAuthor())) + "</b>";
        displayName = displayName + " \u00b7 " + level;

        holder.authorName.setText(AppUtils.fromHtml(displayName));

        String date = AppUtils.formatRelativeTime(comment.getTimestamp());
        if (comment.isEdited()) {
            date += " \u00b7 " + context.getString(R.string.edited);
        }
        holder.dateText.setText(date);

        // getStatus must not return null, since equals is called on it; a deleted comment shows
        // only the deleted string in place of its content.
        if (comment.getStatus().equals("deleted")) {
            holder.contentText.setText(context.getString(R.string.deleted));
        } else {
            // Line breaks become HTML first, then linkUrls processes the URLs that extractUrls
            // finds in that text, and reply tokens are handled last.
            String htmlComment = AppUtils.toHtmlBreaks(comment.getContent());
            htmlComment = AppUtils.linkUrls(htmlComment, AppUtils.extractUrls(htmlComment));
            if (htmlComment.contains("[reply:")) {
                // turns the first "reply:<id>" into a "#<id>" link, other "reply:" prefixes into "#"
                String patternString = "reply:\\d{1,}";
                // For example, [reply:42] ok becomes [<a href="#42">#42</a>] ok after both
                // replacements; onLinkClick later passes the #42 href to scrollToAnchor.
                htmlComment = htmlComment.replaceFirst(patternString, "<a href=\"$0\">$0</a>");
                htmlComment = htmlComment.replaceAll("reply:", "#");
            }

            holder.contentText.setHtml(htmlComment);
        }

        // getAvatarUrl must not return null, because length() is called on the result; an empty
        // URL falls back to an initials avatar drawn at avatarSize.
        String imgUrl = comment.getAvatarUrl();
        if (!TextUtils.isEmpty(imgUrl)) {
            imgUrl = AppUtils.toSizedImageUrl(imgUrl, "thumbs");
        }
        if (imgUrl.length() == 0) {
            holder.avatar.setImageDrawable(
                AppUtils.createInitialsAvatar(context, comment.getAuthor(), avatarSize));
        } else {
            // Glide is bound to the application context, and DiskCacheStrategy.ALL caches both the
            // source and the transformed image on disk.
            com.bumptech.glide.Glide.with(context.getApplicationContext())
                .load(imgUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                .apply(requestOptions)
                .into(holder.avatar);
        }

        // New margin params are built on every bind, so a recycled row never keeps the indentation
        // of its previous comment. A parent id of "0" marks a top-level comment, and any other id
        // gives a reply indented by avatarSize.
        ViewGroup.MarginLayoutParams newParams =
            new ViewGroup.MarginLayoutParams(holder.row.getLayoutParams());
        if (comment.getParentId().equals("0")) {
            // top-level comment, no indentation
            newParams.setMarginStart(0);
        } else {
            newParams.setMarginStart(avatarSize);
        }
        holder.row.setLayoutParams(newParams);

        // position is the local index, so position plus one is compared with the stored
        // RecyclerView position; for example, comment index 3 is highlighted when
        // highlightedPosition is 4. Both branches set the background, so a recycled row loses an
        // old highlight.
        if (highlightedPosition != null && highlightedPosition == (position + 1)) {
            // scrolled to comment and enqueued to highlight
            holder.row.setBackgroundColor(AppUtils.resolveThemeColor(R.attr.info_bg_color, context));
        } else {
            holder.row.setBackgroundColor(AppUtils.resolveThemeColor(R.attr.bg_color, context));
        }

        // Media starts hidden on each bind and is shown only when at least one comma-separated
        // filename passes isImageFile. getPhotos must not be null, and an empty string keeps the
        // slider hidden.
        holder.mediaContainer.setVisibility(View.GONE);
        if (photos.length() > 0) {
            String[] images = photos.split(",");
            ImageSliderAdapter adapter = new ImageSliderAdapter(context, false, true);
            for (String filename : images) {
                if (AppUtils.isImageFile(filename)) {
                    adapter.addItem(new PhotoItem(filename));
                }
            }

            if (adapter.getCount() > 0) {
                holder.mediaContainer.setVisibility(View.VISIBLE);
                holder.photoSlider.f(adapter, false);
                holder.photoSlider.setIndicatorAnimation(e_2.NONE);
                holder.photoSlider.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
            }
        }

        // Holders are recycled, so visibility is reset on every bind. A deleted comment shows no
        // actions. Otherwise report is shown by default, the author gets edit and delete without
        // report, and a moderator viewing another user's comment gets delete next to report.
        holder.actionsLayout.setVisibility(View.GONE);
        if (!comment.getStatus().equals("deleted")) {
            holder.actionsLayout.setVisibility(View.VISIBLE);
            holder.editButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
            holder.reportButton.setVisibility(View.VISIBLE);

            if (session.getId().equals(comment.getAuthorId())) {
                holder.editButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.reportButton.setVisibility(View.GONE);
            } else if (canModerate) {
                holder.deleteButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.comments.size();
    }

    @Override
    public void onReplyClick(View view, int position) {
        // Each handler briefly disables the tapped view and then calls the host. context must be a
        // UserPostActivity, or the cast throws ClassCastException.
        AppUtils.disableTemporarily(view);
        ((UserPostActivity) context).startReply(comments.get(position), position);
    }

    @Override
    public void onLinkClick(View view, String url) {
        AppUtils.disableTemporarily(view);
        // A link with no href is ignored after the view has already been disabled.
        if (url == null) {
            return;
        }
        scrollToAnchor(url);
    }

    @Override
    public void onDeleteClick(View view, int position) {
        AppUtils.disableTemporarily(view);
        ((UserPostActivity) context).confirmDeleteComment(comments.get(position), position);
    }

    @Override
    public void onEditClick(View view, int position) {
        AppUtils.disableTemporarily(view);
        ((UserPostActivity) context).editComment(comments.get(position), position);
    }

    @Override
    public void onReportClick(View view, int position) {
        AppUtils.disableTemporarily(view);
        ((UserPostActivity) context).startReport(comments.get(position), position);
    }

    /**
     * Links that start with http (which covers https) open through an ACTION_VIEW intent, links
     * that start with # are anchors within the list, and any other link is ignored. Every # is
     * stripped and the rest trimmed, so #42 looks for comment id 42, and a linear scan takes the
     * first match.
     */
    private void scrollToAnchor(String link) {
        String token = "#";
        if (link.indexOf("http") != 0 && link.indexOf("https") != 0) {
            if (link.indexOf(token) == 0) {
                String anchor = link.replace(token, "").trim();

                int index = -1;
                for (int i = 0; i < this.comments.size(); i++) {
                    if (this.comments.get(i).getCommentId().equals(anchor)) {
                        index = i;
                        break;
                    }
                }

                // A match at index 3 scrolls to position 4, since a header row comes before the
                // comments; with no match nothing happens.
                if (index >= 0) {
                    if (highlightedPosition != null) {
                        // remove not so recent highlight
                        View prevCommentView =
                            recyclerView.getLayoutManager().findViewByPosition(highlightedPosition);
                        if (prevCommentView != null) {
                            prevCommentView.setBackgroundColor(
                                AppUtils.resolveThemeColor(R.attr.bg_color, context));
                        }
                    }

                    this.recyclerView.smoothScrollToPosition(index + 1);

                    // smoothScrollToPosition only starts the scroll, so the row may not be laid
                    // out yet. In that case no new highlight is drawn and highlightedPosition
                    // keeps its earlier value.
                    View commentView = recyclerView.getLayoutManager().findViewByPosition(index + 1);
                    if (commentView != null) {
                        // highlight, on scroll it might not be around yet
                        highlightedPosition = index + 1;
                        commentView.setBackgroundColor(
                            AppUtils.resolveThemeColor(R.attr.info_bg_color, context));
                    }
                }
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, intent);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Looks up each row view once and connects each control to the listener passed in. The action
     * buttons send getAbsoluteAdapterPosition minus one, and links send their href.
     */
    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout row;
        ImageView avatar;
        TextView authorName;
        TextView dateText;
        HtmlTextView contentText;
        ConstraintLayout mediaContainer;
        SliderView photoSlider;
        RelativeLayout actionsLayout;
        TextView deleteButton;
        TextView replyButton;
        TextView editButton;
        TextView reportButton;

        public CommentViewHolder(View view, final CommentActionListener commentActionListener) {
            super(view);
            row = view.findViewById(R.id.row_comment);
            avatar = view.findViewById(R.id.iv_avatar);
            authorName = view.findViewById(R.id.tv_display_name);
            dateText = view.findViewById(R.id.tv_date);
            contentText = view.findViewById(R.id.tv_comments);
            mediaContainer = view.findViewById(R.id.rl_media);
            photoSlider = view.findViewById(R.id.sv_photos);
            actionsLayout = view.findViewById(R.id.rl_actions);
            editButton = view.findViewById(R.id.tv_edit);
            deleteButton = view.findViewById(R.id.tv_delete);
            replyButton = view.findViewById(R.id.tv_reply);
            reportButton = view.findViewById(R.id.tv_report);

            contentText.setOnClickATagListener(
                (widget, spannedText, href) -> onLinkClick(commentActionListener, widget, spannedText, href));

            replyButton.setOnClickListener(view1 -> onReplyClick(commentActionListener, view1));
            deleteButton.setOnClickListener(view1 -> onDeleteClick(commentActionListener, view1));
            editButton.setOnClickListener(view1 -> onEditClick(commentActionListener, view1));
            reportButton.setOnClickListener(view1 -> onReportClick(commentActionListener, view1));
        }

        private void onReplyClick(CommentActionListener commentActionListener, View view) {
            if (commentActionListener != null) {
                // header occupies first position
                commentActionListener.onReplyClick(view, getAbsoluteAdapterPosition() - 1);
            }
        }

        private void onDeleteClick(CommentActionListener commentActionListener, View view) {
            if (commentActionListener != null) {
                // header occupies first position
                commentActionListener.onDeleteClick(view, getAbsoluteAdapterPosition() - 1);
            }
        }

        private void onEditClick(CommentActionListener commentActionListener, View view) {
            if (commentActionListener != null) {
                // header occupies first position
                commentActionListener.onEditClick(view, getAbsoluteAdapterPosition() - 1);
            }
        }

        private void onReportClick(CommentActionListener commentActionListener, View view) {
            if (commentActionListener != null) {
                // header occupies first position
                commentActionListener.onReportClick(view, getAbsoluteAdapterPosition() - 1);
            }
        }

        /**
         * Forwards only the href, drops the spanned text, and always returns false to the
         * HtmlTextView callback.
         */
        private static boolean onLinkClick(
                CommentActionListener commentViewHolder, View widget,
                String spannedText, String href) {
            if (commentViewHolder != null) {
                commentViewHolder.onLinkClick(widget, href);
            }
            return false;
        }
    }

    /**
     * Logs a fixed line through Logger, then starts the activity unless the intent is null.
     */
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(
            Context context, Intent intent) {
        Logger.d(
            "SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
