package com.zalnotor.languagehandlers;

/**
 * Gujarati text; Unicode needs no reshaping on Android, so StringHandler's pass-through is enough.
 */
public class GujratiHandler extends StringHandler {
}
