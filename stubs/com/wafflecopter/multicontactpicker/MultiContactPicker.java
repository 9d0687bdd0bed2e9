// A small stand-in for the com.wafflecopter.multicontactpicker library (not served by the package
// registries this build reaches), written from this app's callers only: SendSMSFragment and
// SendVoiceSMSFragment.
package com.wafflecopter.multicontactpicker;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Entry point of the picker: {@link Builder} opens {@link ContactPickerActivity} for a result, and
 * {@link #obtainResult(Intent)} reads the picked contacts out of the result Intent.
 */
public final class MultiContactPicker {

    /** Intent extra (int): theme resource applied to the picker activity; 0 = manifest theme. */
    public static final String EXTRA_THEME = "com.wafflecopter.multicontactpicker.THEME";
    /** Intent extra (String): title of the picker screen. */
    public static final String EXTRA_TITLE_TEXT = "com.wafflecopter.multicontactpicker.TITLE_TEXT";
    /** Intent extra (Serializable ArrayList of ContactResult): contacts ticked when the picker opens. */
    public static final String EXTRA_SELECTED_CONTACTS = "com.wafflecopter.multicontactpicker.SELECTED_CONTACTS";
    /** Intent extra (Serializable LimitColumn): column the listed contacts must have. */
    public static final String EXTRA_LIMIT_COLUMN = "com.wafflecopter.multicontactpicker.LIMIT_COLUMN";
    /** Intent extra (int[4]): enter/exit animations on open, then enter/exit animations on close. */
    public static final String EXTRA_ANIMATIONS = "com.wafflecopter.multicontactpicker.ANIMATIONS";
    /** Result Intent extra (Serializable ArrayList of ContactResult): the ticked contacts. */
    public static final String EXTRA_RESULT_SELECTION = "com.wafflecopter.multicontactpicker.RESULT_SELECTION";

    private MultiContactPicker() {
    }

    /**
     * Returns the contacts ticked in the picker, in list order; an empty list when the Intent
     * holds none.
     */
    @SuppressWarnings("unchecked")
    public static List<ContactResult> obtainResult(Intent data) {
        ArrayList<ContactResult> picked = new ArrayList<>();
        if (data == null) {
            return picked;
        }
        Serializable extra = data.getSerializableExtra(EXTRA_RESULT_SELECTION);
        if (extra instanceof List) {
            for (Object item : (List<Object>) extra) {
                if (item instanceof ContactResult) {
                    picked.add((ContactResult) item);
                }
            }
        }
        return picked;
    }

    /**
     * Collects the picker options and starts the picker from a fragment, so the answer reaches
     * that fragment's onActivityResult with the given request code. The scroll bar, bubble,
     * search icon, choice mode and loading type options only styled the original library's own
     * widgets; they are kept and ignored (the picker always allows ticking several contacts and
     * loads them at once).
     */
    public static class Builder {

        private final Fragment fragment;
        private int theme;
        private boolean hideScrollbar;
        private boolean showTrack;
        private int searchIconColor;
        private int choiceMode;
        private int handleColor;
        private int bubbleColor;
        private int bubbleTextColor;
        private String titleText;
        private ArrayList<ContactResult> selectedContacts = new ArrayList<>();
        private int loadingType;
        private LimitColumn limitColumn = LimitColumn.PHONE;
        private int animationOpenEnter;
        private int animationOpenExit;
        private int animationCloseEnter;
        private int animationCloseExit;

        /**
         * This stub takes only a Fragment host, unlike the library's Builder, which also accepts
         * an Activity.
         */
        public Builder(Fragment fragment) {
            this.fragment = fragment;
        }

        public Builder theme(int theme) {
            this.theme = theme;
            return this;
        }

        public Builder hideScrollbar(boolean hideScrollbar) {
            this.hideScrollbar = hideScrollbar;
            return this;
        }

        public Builder showTrack(boolean showTrack) {
            this.showTrack = showTrack;
            return this;
        }

        public Builder searchIconColor(int searchIconColor) {
            this.searchIconColor = searchIconColor;
            return this;
        }

        public Builder setChoiceMode(int choiceMode) {
            this.choiceMode = choiceMode;
            return this;
        }

        public Builder handleColor(int handleColor) {
            this.handleColor = handleColor;
            return this;
        }

        public Builder bubbleColor(int bubbleColor) {
            this.bubbleColor = bubbleColor;
            return this;
        }

        public Builder bubbleTextColor(int bubbleTextColor) {
            this.bubbleTextColor = bubbleTextColor;
            return this;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setSelectedContacts(ArrayList<ContactResult> selectedContacts) {
            this.selectedContacts = selectedContacts == null
                    ? new ArrayList<ContactResult>() : new ArrayList<ContactResult>(selectedContacts);
            return this;
        }

        public Builder setLoadingType(int loadingType) {
            this.loadingType = loadingType;
            return this;
        }

        public Builder limitToColumn(LimitColumn limitColumn) {
            this.limitColumn = limitColumn;
            return this;
        }

        public Builder setActivityAnimations(int openEnter, int openExit, int closeEnter, int closeExit) {
            this.animationOpenEnter = openEnter;
            this.animationOpenExit = openExit;
            this.animationCloseEnter = closeEnter;
            this.animationCloseExit = closeExit;
            return this;
        }

        /** Starts {@link ContactPickerActivity} with the fragment's startActivityForResult. */
        public void showPickerForResult(int requestCode) {
            Intent intent = new Intent(fragment.requireContext(), ContactPickerActivity.class);
            intent.putExtra(EXTRA_THEME, theme);
            if (titleText != null) {
                intent.putExtra(EXTRA_TITLE_TEXT, titleText);
            }
            intent.putExtra(EXTRA_SELECTED_CONTACTS, new ArrayList<ContactResult>(selectedContacts));
            if (limitColumn != null) {
                intent.putExtra(EXTRA_LIMIT_COLUMN, limitColumn);
            }
            intent.putExtra(EXTRA_ANIMATIONS, new int[]{
                    animationOpenEnter, animationOpenExit, animationCloseEnter, animationCloseExit});
            fragment.startActivityForResult(intent, requestCode);
            FragmentActivity host = fragment.getActivity();
            if (host != null && (animationOpenEnter != 0 || animationOpenExit != 0)) {
                host.overridePendingTransition(animationOpenEnter, animationOpenExit);
            }
        }
    }
}
