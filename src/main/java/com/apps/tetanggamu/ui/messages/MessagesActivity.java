/*
 * The message screen: two swipeable tabs, inbox and sent, each backed by its own fragment. A
 * button opens MessageActivity to write a new message. The tab titles array drives both the number
 * of pages and their labels, so the pager and the tabs stay the same length. Error notices use a
 * notification dialog, which is dismissed when the activity is destroyed.
 */
package com.apps.tetanggamu.ui.messages;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.apps.tetanggamu.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.base.BaseActivity;

import messages.InboxFragment;
import messages.SentFragment;

import app.util.AppUtils;

import dialog.AlertDialogHelper;

/**
 * UI class for viewing and managing messages.
 */
public class MessagesActivity extends BaseActivity {

    /**
     * Order matters: index 0 labels the inbox page and index 1 the sent page, matching
     * createFragment.
     */
    private final int[] tabTitles = new int[]{
            R.string.inbox_messages,
            R.string.sent_messages
    };

    private AlertDialogHelper.AlertDialogBuilder notifier;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);

        notifier = new AlertDialogHelper.AlertDialogBuilder(this).setStyle(AlertDialogHelper.DialogStyle.NOTIFICATION);

        ImageButton newMessageButton = findViewById(R.id.btnNewMessage);
        newMessageButton.setOnClickListener(this::onNewMessageClick);

        // Define the tab and a view pager to display two screens - inbox and sent messages
        ViewPager2 viewPager = findViewById(R.id.viewpager);
        TabLayout tabLayout = findViewById(R.id.viewpagertab);

        viewPager.setAdapter(new MessagesPagerAdapter(this));

        // The mediator labels each tab by its pager position, so position 1 shows the
        // sent_messages string.
        new TabLayoutMediator(tabLayout, viewPager,
                (TabLayout.Tab tab, int position) ->
                        tab.setText(getString(tabTitles[position]))
        ).attach();
    }

    /**
     * Handles tapping on the button to create a new message.
     *
     * @param view The button that was tapped.
     */
    private void onNewMessageClick(final View view) {
        AppUtils.disableTemporarily(view);
        // No extras are passed here, which is the case MessageActivity.loadMessage treats as a new
        // message chosen from neighbours.
        navigateTo(".ui.messages.MessageActivity", false, false,
                null, "left2right");
    }

    /**
     * Shows an error message to the user.
     *
     * @param errorMessage The message to show.
     */
    public void showError(final String errorMessage) {
        hideLoading();

        // The loading indicator is cleared even when there is no text to show.
        if (TextUtils.isEmpty(errorMessage)) {
            return;
        }

        notifier.setMessage(errorMessage)
                .setTextColor(AppUtils.resolveThemeColor(R.attr.danger_color, context))
                .setBackgroundColor(AppUtils.resolveThemeColor(R.attr.danger_bg_color, context))
                .show();
    }

    private class MessagesPagerAdapter extends FragmentStateAdapter {
        public MessagesPagerAdapter(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public Fragment createFragment(int position) {
            // Any position other than 1 falls back to the inbox; getItemCount limits positions to
            // 0 and 1.
            switch (position) {
                case 1:
                    return new SentFragment();
                case 0:
                    return new InboxFragment();
                default:
                    return new InboxFragment();
            }
        }

        @Override
        public int getItemCount() {
            // Two titles give two pages; adding a title here also needs a matching case in
            // createFragment.
            return tabTitles.length;
        }
    }

    @Override
    public void onDestroy() {
        if (notifier != null) {
            var notif = notifier.getDialog();

            // A dialog still showing is closed so it is not left attached to the destroyed
            // activity's window.
            if (notif != null && notif.isShowing()) {
                notif.dismiss();
            }
        }

        super.onDestroy();
    }
}
