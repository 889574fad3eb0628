/*
 * Asks for a name in a dialog and hands a non-empty one to the hosting activity. The OK button
 * rejects empty input with a toast; otherwise it casts the activity to EditNameDialogListener,
 * passes the text and dismisses. Cancel only dismisses. Once the view exists, the name field takes
 * focus and the soft keyboard is asked to show.
 */
package com.weldabex.messenger;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class DialogFragment extends android.support.v4.app.DialogFragment {

    EditText name;
    Button cancel;
    Button validate;

    /**
     * The hosting activity must implement this, because the OK handler casts getActivity() to it
     * without a check; any other host throws ClassCastException on OK.
     */
    public interface EditNameDialogListener {

        void onFinishEditDialog(String inputText);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_fragment, container);
        name = view.findViewById(R.id.name_editTxt);
        validate = view.findViewById(R.id.button_ok);
        validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a zero-length string is refused, and the dialog stays open; a name made
                // only of spaces is accepted.
                if (!name.getText().toString().isEmpty()) {
                    EditNameDialogListener activity = (EditNameDialogListener) getActivity();
                    activity.onFinishEditDialog(name.getText().toString());
                    dismiss();
                }
                else{
                    Toast.makeText(getActivity(), getActivity().getString(R.string.conversation_name_empty), Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancel = view.findViewById(R.id.button_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        name.requestFocus();
        // This runs after onCreateView has built the field, so the keyboard opens with the focused
        // field ready.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        getDialog().setTitle(getActivity().getString(R.string.enter_name));
    }
}
