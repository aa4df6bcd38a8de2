/*
 * Single-choice dialog whose preselected row comes from the "position" argument, or row 0 when
 * there are no arguments. A tap forwards the chosen row index to the host activity and closes the
 * dialog.
 */
package com.valrelin.videolocker.videolocker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.valrelin.videolocker.R;

/**
 * Face-down action choice: 0 close app, 1 another app, 2 website. The argument "position" is
 * checked first; the choice goes to the activity's ChoiceListener.
 */
public class RadioDialogFragment extends DialogFragment {

    /**
     * The host activity must implement this: the click handler casts getActivity() to it and would
     * throw ClassCastException otherwise.
     */
    public interface ChoiceListener {
        void onModeChosen(int mode);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int position = getArguments() != null ? getArguments().getInt("position") : 0;
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.face_down_action_title)
                .setSingleChoiceItems(R.array.face_down_actions, position, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((ChoiceListener) getActivity()).onModeChosen(which);
                        // Dismissed right after reporting, so each dialog delivers at most one
                        // choice.
                        dismiss();
                    }
                })
                .create();
    }
}
