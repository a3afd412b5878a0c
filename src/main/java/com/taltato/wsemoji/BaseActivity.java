/*
 * Gives activities a shared base where the toolbar Up action acts like Back. It also provides a
 * reusable message dialog with only an OK button, whose title and text travel in fragment
 * arguments so they are rebuilt when the dialog is recreated.
 */
package com.taltato.wsemoji;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

public abstract class BaseActivity extends AppCompatActivity {


    /**
     * Up navigation is routed to the Back handling, and returning true reports that it was
     * handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    public static final class MessageDialogFragment extends DialogFragment {

        private static final String ARG_TITLE_ID = "title_id";
        private static final String ARG_MESSAGE = "message";

        /**
         * Inputs go into the argument bundle rather than fields; pass 0 as titleId to show a
         * dialog without a title.
         */
        static DialogFragment newInstance(@StringRes final int titleId, final String message) {
            DialogFragment dialogFragment = new MessageDialogFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_TITLE_ID, titleId);
            args.putString(ARG_MESSAGE, message);
            dialogFragment.setArguments(args);
            return dialogFragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int titleId = getArguments().getInt(ARG_TITLE_ID);
            String message = getArguments().getString(ARG_MESSAGE);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> dismiss());
            // A titleId of 0 is treated as no title, since 0 is never a valid resource ID.
            if (titleId != 0) {
                builder.setTitle(titleId);
            }
            return builder.create();
        }

    }
}
