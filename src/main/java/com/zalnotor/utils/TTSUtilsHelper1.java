/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.zalnotor.utils;

public abstract class TTSUtilsHelper1 {
}
