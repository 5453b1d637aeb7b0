/*
 * Declares an empty abstract class with no members in the utils package.
 */
package com.zalnotor.utils;

public abstract class Utils$$ExternalSyntheticApiModelOutline2 {}
