package com.zalnotor.languagehandlers;

/**
 * Tamil text; Unicode needs no reshaping on Android, so StringHandler's pass-through is enough.
 */
public class TamilHandler extends StringHandler {
}
