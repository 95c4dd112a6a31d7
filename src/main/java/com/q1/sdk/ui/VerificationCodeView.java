/*
 * EditText that accepts numbers only and is capped at four characters by a LengthFilter. A
 * TextWatcher calls the registered listener each time the text reaches exactly that length.
 * Deleting a digit and typing it again therefore reports the code again.
 */
package com.q1.sdk.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A field for a 4-digit code; the listener hears the code once all digits are typed.
 */
public class VerificationCodeView extends EditText {
    private static final int CODE_LENGTH = 4;
    private OnCodeFinishListener listener;

    public interface OnCodeFinishListener {
        void onCodeFinish(String code);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The filter keeps the length at four or less, so equality is the only full case.
                // This also fires for pasted text or a setText of four digits. With no listener
                // set, a full code is ignored.
                if (s.length() == CODE_LENGTH && listener != null)
                    listener.onCodeFinish(s.toString());
            }
        });
    }

    public void setOnCodeFinishListener(OnCodeFinishListener listener) {
        this.listener = listener;
    }
}
