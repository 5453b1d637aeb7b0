// Stand-in for Play Services Vision's Element (com.google.android.gms.vision.text.Element): the recognizer needs Google Play services, which this host lacks.
package com.google.android.gms.vision.text;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * One recognised word; it has no components.
 */
public class Element implements Text {
    public String value;
    public Rect boundingBox;

    public String getValue() {
        return value;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    public List<Text> getComponents() {
        return new ArrayList<>();
    }
}
