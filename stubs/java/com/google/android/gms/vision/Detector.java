// Stand-in for Play Services Vision's Detector (com.google.android.gms.vision.Detector): the recognizer needs Google Play services, which this host lacks.
package com.google.android.gms.vision;

import android.util.SparseArray;

/**
 * Base of the recognizers. A processor set here is what a camera source would feed with each
 * frame's detections; the stand-in camera sends no frames, so only a caller (or a test) feeds it.
 */
public abstract class Detector<T> {
    public Processor<T> processor;

    public abstract SparseArray<T> detect(Frame frame);

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /**
     * Releases the processor too; calling it twice is harmless.
     */
    public void release() {
        if (processor != null) {
            processor.release();
            processor = null;
        }
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        public SparseArray<T> detectedItems;

        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }
    }
}
