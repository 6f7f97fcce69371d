/*
 * Shows a single-choice dialog of report reasons and hands the chosen index back to the host
 * activity. onAttach captures the activity as an OnReasonSelectedListener, and onCreateDialog
 * builds the list with the "position" argument preselected. The OK button's listener reads the
 * checked row and calls onReasonSelected, while Cancel just closes the dialog.
 */
package ixdanex.statusdownload.videowhatsapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import ixdanex.statusdownload.videowhatsapp.util.ReportReasons;

public class ReportDialogFragment extends DialogFragment {
    OnReasonSelectedListener listener;


    @Override
    public void onAttach(Activity activity) {

        // overridden to get reference to activity

        super.onAttach(activity);

        // Rethrows with a message naming the activity, so attaching to a host without the
        // interface fails at once rather than when OK is pressed.
        try {

            listener = (OnReasonSelectedListener) activity;

        } catch (ClassCastException e) {

            throw new ClassCastException(activity.toString() + " must implement OnReasonSelectedListener");

        }

    }

    public interface OnReasonSelectedListener {

        public void onReasonSelected(int reasonIndex);

    }

    @Override

    public Dialog onCreateDialog(Bundle savedInstanceState) {


        // A missing "position" key gives 0, so the first reason starts checked.
        int checkedItem = getArguments().getInt("position");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Choose For Report This Post...");

        String[] reasons = ReportReasons.reasons;

        // A null item listener means taps only move the check mark; the choice is read later, when
        // OK is pressed.
        builder.setSingleChoiceItems(reasons, checkedItem, null);

        builder.setPositiveButton("OK", positiveListener);

        builder.setNegativeButton("Cancel", null);

        return builder.create();

    }


    DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

        @Override

        public void onClick(DialogInterface dialog, int which) {

            AlertDialog alert = (AlertDialog) dialog;

            // Reads the row checked when OK is pressed, which may differ from the preselected one;
            // getCheckedItemPosition gives -1 when no row is checked.
            int reason = alert.getListView().getCheckedItemPosition();

            listener.onReasonSelected(reason);

        }

    };
}
