package com.zalnotor.languagehandlers;

/**
 * Hindi text; Unicode needs no reshaping on Android, so StringHandler's pass-through is enough.
 */
public class HindiHandler extends StringHandler {
}
