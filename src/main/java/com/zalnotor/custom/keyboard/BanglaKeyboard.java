package com.zalnotor.custom.keyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;

/**
 * Bangla keys, read from the keyboard XML that CustomKeyboard names.
 */
public class BanglaKeyboard extends Keyboard {

    public BanglaKeyboard(Context context, int xmlLayoutResId) {
        // Reads the key rows from xmlLayoutResId when constructed; adds no behaviour.
        super(context, xmlLayoutResId);
    }
}
