package com.zalnotor.languagehandlers;

/**
 * Marathi text; Unicode needs no reshaping on Android, so StringHandler's pass-through is enough.
 */
public class MarathiHandler extends StringHandler {
}
