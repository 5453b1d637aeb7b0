package com.zalnotor.languagehandlers;

/**
 * Hebrew text; Unicode needs no reshaping on Android, so StringHandler's pass-through is enough.
 */
public class HebrewHandler extends StringHandler {
}
