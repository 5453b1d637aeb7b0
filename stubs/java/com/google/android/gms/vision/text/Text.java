// Stand-in for Play Services Vision's Text (com.google.android.gms.vision.text.Text): the recognizer needs Google Play services, which this host lacks.
package com.google.android.gms.vision.text;

import android.graphics.Rect;

import java.util.List;

/**
 * A recognised piece of text: a block holds lines, a line holds words (elements).
 */
public interface Text {
    String getValue();

    /**
     * In the pixels of the frame's bitmap.
     */
    Rect getBoundingBox();

    List<? extends Text> getComponents();
}
