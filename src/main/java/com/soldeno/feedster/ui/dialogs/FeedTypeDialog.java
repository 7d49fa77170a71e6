/*
 * Picks the sorting type for one social feed, chosen by the socialType integer passed to
 * newInstance. The list comes from a per-social string array shown through a custom adapter with
 * radio rows. For non-pro users, one row on social types 0 and 1 is dimmed and shows a premium
 * button that opens settings. OK stores the choice and tells iSocialAction that sorting changed.
 * Every dismissal compares the selection with the stored value and reports unsaved changes.
 */
package com.soldeno.feedster.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.soldeno.feedster.R;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.local.preferences.SocialsPreferenceManager;
import com.soldeno.feedster.ui.screens.socials.ISocialAction;
import com.soldeno.feedster.ui.screens.socials.SocialsFragment;

public class FeedTypeDialog extends DialogFragment {

    /**
     * Argument key for the social type; values 0, 1 and 4 have sorting lists here.
     */
    private static final String SOCIAL_TYPE = "SocialType";
    private ISocialAction iSocialAction;
    private int socialType;
    /**
     * Selected position, kept in step with the adapter's own copy; OK and onDismiss compare it
     * with the stored value.
     */
    private int checkedItem;

    public static FeedTypeDialog newInstance(int socialType) {
        Bundle args = new Bundle();
        args.putInt(SOCIAL_TYPE, socialType);
        FeedTypeDialog dialog = new FeedTypeDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(true);
        builder.setTitle(R.string.reddit_sorting_title);
        // Restored from arguments on every creation, so the type survives the fragment being
        // recreated.
        socialType = getArguments().getInt(SOCIAL_TYPE);
        checkedItem = getSavedValue(socialType);
        final AlertListAdapter adapter = new AlertListAdapter(initTypeItems(socialType), getContext());
        adapter.setCheckedItem(checkedItem);
        // No click listener is given here; row taps are handled by the list view listener set
        // after create.
        builder.setAdapter(adapter, null);
        // iSocialAction is called without a null check, so setISocialAction must be called before
        // OK is pressed.
        builder.setPositiveButton(android.R.string.ok, (d, p) -> {
            if (getSavedValue(socialType) != checkedItem){
                saveValue(socialType, checkedItem);
                iSocialAction.sortingChanged(socialType);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, (d, p) -> {
        });
        final AlertDialog alertDialog = builder.create();
        // A tap only moves the selection and redraws the rows to update the radio buttons. The
        // dialog stays open until a button, back or an outside tap closes it.
        alertDialog.getListView().setOnItemClickListener((parent, view, position, id) -> {
                checkedItem = position;
                adapter.setCheckedItem(position);
                adapter.notifyDataSetChanged();
        });
        return alertDialog;
    }

    /**
     * Only social types 0, 1 and 4 are stored; any other type writes nothing.
     */
    private void saveValue(int socialType, int value) {
        switch (socialType) {
            case 0: // YouTube
                SocialsPreferenceManager.getInstance().setYouTubeFeedType(value);
                break;
            case 1: // Instagram
                SocialsPreferenceManager.getInstance().setInstagramFeedType(value);
                break;
            case 4: // Reddit
                SocialsPreferenceManager.getInstance().setRedditFeedType(value);
                break;
        }
    }

    /**
     * Returns -1 for unknown types, which never equals a valid list position.
     */
    private int getSavedValue(int socialType) {
        switch (socialType) {
            case 0: // YouTube
                return SocialsPreferenceManager.getInstance().getYouTubeFeedType();
            case 1: // Instagram
                return SocialsPreferenceManager.getInstance().getInstagramFeedType();
            case 4: // Reddit
                return SocialsPreferenceManager.getInstance().getRedditFeedType();
        }
        return -1;
    }

    /**
     * Example: the stored value is 0, the user taps row 2 and presses Cancel, so 0 != 2 and
     * changesNotSaved is reported. After OK, the value is saved first, so the check here finds
     * them equal.
     */
    private void checkSaving(int socialType) {
        if (getSavedValue(socialType) != checkedItem) {
            iSocialAction.changesNotSaved();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, including the one after OK, which is why checkSaving compares
        // values rather than assuming the user cancelled.
        checkSaving(socialType);
    }

    /**
     * Returns null for types other than 0, 1 and 4.
     */
    private String[] initTypeItems(int socialType) {
        switch (socialType) {
            case 0: // YouTube
                return getContext().getResources().getStringArray(R.array.youtube_sorting_types);
            case 1: // Instagram
                return getContext().getResources().getStringArray(R.array.instagram_sorting_types);
            case 4: // Reddit
                return getContext().getResources().getStringArray(R.array.reddit_sorting_types);
        }
        return null;
    }

    public void setISocialAction(ISocialAction iSocialAction) {
        this.iSocialAction = iSocialAction;
    }

    /**
     * Draws each sorting option as a row with a name, a radio button and a premium button. It
     * keeps its own checkedItem, which the dialog updates on each tap.
     */
    private class AlertListAdapter extends BaseAdapter {

        private String[] mData = null;
        private LayoutInflater inflater;
        private int checkedItem;

        AlertListAdapter(String[] data, Context context) {
            mData = data;
            inflater = LayoutInflater.from(context);
        }

        void setCheckedItem(int posotion) {
            checkedItem = posotion;
        }

        @Override
        public int getCount() {
            return mData.length;
        }

        @Override
        public Object getItem(int position) {
            return mData[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are told apart only by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, so every branch below resets alpha, the listener and
            // visibility.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_feed_type_dialog, parent, false);
            }
            ((TextView)convertView.findViewById(R.id.tvName)).setText(mData[position]);

            View name = convertView.findViewById(R.id.llName);
            View premium = convertView.findViewById(R.id.btnPremium);

            // Some sorting types are available only to premium users
            if (!PreferenceManager.getInstance().isProUser() && (
                (socialType == 0 && position == 2) || (socialType == 1 && position == 1))){
                // Locked row: the premium button asks the parent, which must be a SocialsFragment,
                // to open settings, then closes this dialog.
                name.setAlpha(0.6f);
                premium.setOnClickListener(v -> {
                    ((SocialsFragment)getParentFragment()).openSettings();
                    FeedTypeDialog.this.dismiss();
                });
                premium.setVisibility(View.VISIBLE);
            } else {
                // Unlocked row: full opacity, no premium button, and the radio button is checked
                // only for the selected position.
                name.setAlpha(1.0f);
                premium.setOnClickListener(null);
                premium.setVisibility(View.GONE);
                ((RadioButton) convertView.findViewById(R.id.radio)).setChecked(position == checkedItem);
            }
            return convertView;
        }
    }
}
