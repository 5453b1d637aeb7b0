package com.zalnotor.languagehandlers;

/**
 * Urdu and Farsi text; Unicode needs no reshaping on Android, so StringHandler's pass-through is enough.
 */
public class ArabicFarsiUrduGlyphUtils extends StringHandler {
}
