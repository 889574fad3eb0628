/*
 * Asks for a name in the same dialog layout as the plain name dialog, but also reports Cancel to
 * the host. OK passes a non-empty name to EditNameDialogListener and dismisses, while an empty one
 * only shows a toast. Cancel passes the current text, possibly empty, to CloseActivityListener
 * before dismissing. The host activity must implement both interfaces, since each button casts
 * getActivity() to one of them without a check.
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

public class DialogFragmentSplash extends android.support.v4.app.DialogFragment {

    EditText name;
    Button cancel;
    Button validate;

    public interface EditNameDialogListener {

        void onFinishEditDialog(String inputText);

    }

    /**
     * Called on Cancel with whatever the field holds at that moment, so the host gets a partial or
     * empty name and decides what to do with it.
     */
    public interface CloseActivityListener {

        void onCancelEditDialog(String name);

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
                // Only a zero-length string is refused here; the dialog then stays open so the
                // user can type again.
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
                CloseActivityListener activity = (CloseActivityListener) getActivity();
                activity.onCancelEditDialog(name.getText().toString());
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Focus and SOFT_INPUT_STATE_VISIBLE are set after the view exists, so the keyboard shows
        // with the field already focused.
        name.requestFocus();
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        getDialog().setTitle(getActivity().getString(R.string.enter_name));
    }
}
