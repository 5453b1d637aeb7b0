package com.zalnotor.languagehandlers;

/**
 * Arabic text; Unicode needs no reshaping on Android, so StringHandler's pass-through is enough.
 */
public class ArabicHandler extends StringHandler {
}
