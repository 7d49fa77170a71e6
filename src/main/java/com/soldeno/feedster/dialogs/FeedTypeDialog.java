/*
 * Lets the user pick the feed sorting type for one social network, chosen by an integer code in
 * the arguments. It reads and writes that code's preference in SocialsPreferenceManager. A custom
 * adapter draws radio rows and greys out entries locked to pro users. OK saves a changed choice
 * and calls sortingChanged. Every dismiss then checks whether an unsaved change remains and
 * reports it through changesNotSaved.
 */
package com.soldeno.feedster.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldeno.feedster.R;
import com.soldeno.feedster.fragments.SocialsFragment;
import com.soldeno.feedster.managers.PreferenceManager;
import com.soldeno.feedster.managers.SocialsPreferenceManager;
import com.soldeno.feedster.socials.ISocialAction;

public class FeedTypeDialog extends DialogFragment {
    private static final String SOCIAL_TYPE = "SocialType";

    /**
     * checkedItem is the currently selected row index; socialType is the network code read from
     * the arguments.
     */
    private int checkedItem, socialType;
    /**
     * Must be set through setISocialAction before the dialog closes, because both the OK handler
     * and onDismiss call it.
     */
    private ISocialAction iSocialAction;

    /**
     * The code is kept in the arguments Bundle so it survives the fragment being recreated.
     */
    public static FeedTypeDialog newInstance(int socialType) {
        Bundle bundle = new Bundle();
        bundle.putInt(SOCIAL_TYPE, socialType);
        FeedTypeDialog dialog = new FeedTypeDialog();
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(true);

        builder.setTitle(R.string.reddit_sorting_title);

        socialType = getArguments().getInt(SOCIAL_TYPE);
        checkedItem = getSavedValue(socialType);

        // A custom adapter is used instead of setSingleChoiceItems so each row can carry a premium
        // button and a dimmed state.
        AlertListAdapter adapter = new AlertListAdapter(initTypeItems(socialType), getContext());
        adapter.setCheckedItem(checkedItem);

        // The builder gets no item listener; row taps are handled by the list-view listener
        // attached after create().
        builder.setAdapter(adapter, null);

        // Saves and notifies only when the choice differs from the stored value, so an unchanged
        // OK triggers no sortingChanged.
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            if (getSavedValue(socialType) != checkedItem) {
                // Save
                saveValue(socialType, checkedItem);
                iSocialAction.sortingChanged(socialType);
            }
        });

        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {});

        AlertDialog dialog = builder.create();
        // The list view exists only after create(). Each tap records the row and redraws the list
        // so the radio buttons follow the new choice.
        dialog.getListView().setOnItemClickListener((adapterView, view, i, l) -> {
            checkedItem = i;
            adapter.setCheckedItem(i);
            adapter.notifyDataSetChanged();
        });

        return dialog;
    }

    // Social types: 0 - YouTube, 1 - Instagram, 4 - Reddit
    private void saveValue(int socialType, int value) {
        // Only codes 0, 1 and 4 write a preference; any other code does nothing.
        switch (socialType) {
            case 4:
                SocialsPreferenceManager.getInstance().setRedditFeedType(value);
                break;

            case 0:
                SocialsPreferenceManager.getInstance().setYouTubeFeedType(value);
                break;

            case 1:
                SocialsPreferenceManager.getInstance().setInstagramFeedType(value);
                break;
        }
    }

    private int getSavedValue(int socialType) {
        // Codes other than 0, 1 and 4 return -1.
        int value = -1;

        switch (socialType) {
            case 4:
                value = SocialsPreferenceManager.getInstance().getRedditFeedType();
                break;

            case 0:
                value = SocialsPreferenceManager.getInstance().getYouTubeFeedType();
                break;

            case 1:
                value = SocialsPreferenceManager.getInstance().getInstagramFeedType();
                break;
        }

        return value;
    }

    /**
     * For example, if the stored value is 0 and the user taps row 2 and then cancels, 0 is not
     * equal to 2, so changesNotSaved fires. After OK has saved row 2, the values match and nothing
     * fires.
     */
    private void checkSaving(int socialType) {
        if (getSavedValue(socialType) != checkedItem) {
            iSocialAction.changesNotSaved();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // This runs on every dismiss, including after OK, which is why checkSaving compares
        // against the stored value.
        checkSaving(socialType);
    }

    private String[] initTypeItems(int socialType) {
        // Only codes 0, 1 and 4 yield an array; any other code returns null.
        String[] types = null;

        switch (socialType) {
            case 4:
                types = getContext().getResources().getStringArray(R.array.reddit_sorting_types);
                break;

            case 0:
                types = getContext().getResources().getStringArray(R.array.youtube_sorting_types);
                break;

            case 1:
                types = getContext().getResources().getStringArray(R.array.instagram_sorting_types);
                break;
        }

        return types;
    }

    public void setISocialAction(ISocialAction iSocialAction) {
        this.iSocialAction = iSocialAction;
    }

    /**
     * Inner class, so getView can read the outer socialType when deciding which rows are locked.
     */
    private class AlertListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private String[] mData;
        /**
         * This copy is separate from the outer checkedItem; the two are kept in step by
         * setCheckedItem.
         */
        private int checkedItem;

        AlertListAdapter(String[] data, Context context) {
            mData = data;
            inflater = LayoutInflater.from(context);
        }

        void setCheckedItem(int checkedItem) {
            this.checkedItem = checkedItem;
        }

        @Override
        public int getCount() {
            return mData.length;
        }

        @Override
        public Object getItem(int i) {
            return mData[i];
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled, so both branches below reset the alpha, the click listener
            // and the visibility.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_feed_type_dialog, parent, false);
            }

            TextView tvName = convertView.findViewById(R.id.tvName);
            tvName.setText(mData[position]);

            View llName = convertView.findViewById(R.id.llName);
            View btnPremium = convertView.findViewById(R.id.btnPremium);

            // Some sorting types are available only for pro users
            if (!PreferenceManager.getInstance().isProUser() && ((socialType == 0 &&
                    (position == 2)) || (socialType == 1 &&
                    (position == 1)))) {
                // The row is locked when the user is not pro and it is YouTube (code 0) row 2 or
                // Instagram (code 1) row 1. For example, YouTube row 2 is dimmed and shows the
                // premium button.
                llName.setAlpha(0.6f);
                // Sends the user to settings through the parent, which must be a SocialsFragment,
                // then closes this dialog.
                btnPremium.setOnClickListener(view -> {
                    ((SocialsFragment) getParentFragment()).openSettings();
                    dismiss();
                });
                btnPremium.setVisibility(View.VISIBLE);

            } else {
                llName.setAlpha(1);
                btnPremium.setOnClickListener(null);
                btnPremium.setVisibility(View.GONE);

                RadioButton radioButton = convertView.findViewById(R.id.radio);
                // Checked exactly when position equals checkedItem.
                radioButton.setChecked(!(position != checkedItem));
            }

            return convertView;
        }
    }
}
