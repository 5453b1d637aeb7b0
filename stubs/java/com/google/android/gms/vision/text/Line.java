// Stand-in for Play Services Vision's Line (com.google.android.gms.vision.text.Line): the recognizer needs Google Play services, which this host lacks.
package com.google.android.gms.vision.text;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * One line of a block; its value is its words joined by spaces.
 */
public class Line implements Text {
    public String value;
    public Rect boundingBox;
    public List<Element> elements = new ArrayList<>();

    public String getValue() {
        return value;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    public List<Element> getComponents() {
        return elements;
    }
}
