/*
 * Declares an empty abstract class in this package with no members.
 */
package com.galdavia.mr;

public abstract class NotificationAndClipboardService$$ExternalSyntheticApiModelOutline0 {}
