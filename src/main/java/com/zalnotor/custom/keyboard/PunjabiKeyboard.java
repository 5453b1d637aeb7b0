package com.zalnotor.custom.keyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;

/**
 * Punjabi keys, read from the keyboard XML that CustomKeyboard names.
 */
public class PunjabiKeyboard extends Keyboard {

    public PunjabiKeyboard(Context context, int xmlLayoutResId) {
        // Reads the key rows from xmlLayoutResId when constructed; adds no behaviour.
        super(context, xmlLayoutResId);
    }
}
