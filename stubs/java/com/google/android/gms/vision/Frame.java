// Stand-in for Play Services Vision's Frame (com.google.android.gms.vision.Frame): the recognizer needs Google Play services, which this host lacks.
package com.google.android.gms.vision;

import android.graphics.Bitmap;

/**
 * One picture handed to a detector.
 */
public class Frame {
    public Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static class Builder {
        public Frame frame = new Frame();

        public Builder setBitmap(Bitmap bitmap) {
            frame.bitmap = bitmap;
            return this;
        }

        public Frame build() {
            return frame;
        }
    }
}
