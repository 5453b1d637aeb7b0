package com.zalnotor.languagehandlers;

/**
 * Bangla text; Unicode needs no reshaping on Android, so StringHandler's pass-through is enough.
 */
public class BanglaHandler extends StringHandler {
}
