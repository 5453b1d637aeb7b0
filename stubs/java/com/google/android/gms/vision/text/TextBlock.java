// Stand-in for Play Services Vision's TextBlock (com.google.android.gms.vision.text.TextBlock): the recognizer needs Google Play services, which this host lacks.
package com.google.android.gms.vision.text;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * A block of recognised text; its value is its lines joined by new lines.
 */
public class TextBlock implements Text {
    public String value;
    public Rect boundingBox;
    public List<Line> lines = new ArrayList<>();

    public String getValue() {
        return value;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    public List<Line> getComponents() {
        return lines;
    }
}
