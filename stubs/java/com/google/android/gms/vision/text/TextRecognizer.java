// Stand-in for Play Services Vision's TextRecognizer (com.google.android.gms.vision.text.TextRecognizer): the real one needs Google Play services; this one runs Debian's tesseract on the frame's bitmap.
package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.zalnotor.utils.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Recognises English and Marathi (the app's two languages) with the tesseract command: the
 * bitmap goes out as a PNG, and tesseract's TSV comes back as blocks, lines and words with boxes.
 */
public class TextRecognizer extends Detector<TextBlock> {
    public static final String LANGUAGES = "eng+mar";
    // Whether tesseract runs, asked once per process.
    public static Boolean operational;
    public Context context;

    /**
     * Asks once per process whether the tesseract command runs; the real recognizer reports
     * whether its Google Play services dependencies are available.
     */
    public boolean isOperational() {
        synchronized (TextRecognizer.class) {
            if (operational == null) {
                operational = false;
                try {
                    Process process = new ProcessBuilder("tesseract", "--version")
                            .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                    operational = process.waitFor() == 0;
                } catch (Exception e) {
                    LogUtils.log(context, e);
                }
            }
            return operational;
        }
    }

    /**
     * Blocks until tesseract is done. Gives an empty array when nothing is recognised or
     * tesseract fails; keys run 0, 1, 2... in reading order.
     */
    @Override
    public SparseArray<TextBlock> detect(Frame frame) {
        SparseArray<TextBlock> blocks = new SparseArray<>();
        File png = null;
        try {
            png = File.createTempFile("ocr", ".png", context.getCacheDir());
            FileOutputStream out = new FileOutputStream(png);
            frame.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

            Process process = new ProcessBuilder("tesseract", png.getAbsolutePath(), "stdout", "-l", LANGUAGES, "tsv")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            TextBlock block = null;
            Line line = null;
            String row;
            reader.readLine(); // header
            while ((row = reader.readLine()) != null) {
                // level page block par line word left top width height conf text
                String[] f = row.split("\t", -1);
                if (f.length < 12) continue;
                int left = Integer.parseInt(f[6]);
                int top = Integer.parseInt(f[7]);
                Rect box = new Rect(left, top, left + Integer.parseInt(f[8]), top + Integer.parseInt(f[9]));
                int level = Integer.parseInt(f[0]);
                if (level == 2) {
                    block = new TextBlock();
                    block.boundingBox = box;
                } else if (level == 4 && block != null) {
                    line = new Line();
                    line.boundingBox = box;
                    block.lines.add(line);
                } else if (level == 5 && line != null && f[11].trim().length() > 0) {
                    Element word = new Element();
                    word.value = f[11].trim();
                    word.boundingBox = box;
                    line.elements.add(word);
                    line.value = line.value == null ? word.value : line.value + " " + word.value;
                    if (blocks.indexOfValue(block) < 0) blocks.append(blocks.size(), block);
                }
            }
            reader.close();
            process.waitFor();

            // Lines without words are dropped; a block's value is its lines.
            for (int i = 0; i < blocks.size(); i++) {
                TextBlock b = blocks.valueAt(i);
                StringBuilder value = new StringBuilder();
                for (int j = b.lines.size() - 1; j >= 0; j--) {
                    if (b.lines.get(j).value == null) b.lines.remove(j);
                }
                for (Line l : b.lines) {
                    if (value.length() > 0) value.append("\n");
                    value.append(l.value);
                }
                b.value = value.toString();
            }
        } catch (Exception e) {
            LogUtils.log(context, e);
        } finally {
            if (png != null) png.delete();
        }
        return blocks;
    }

    public static class Builder {
        public Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public TextRecognizer build() {
            TextRecognizer textRecognizer = new TextRecognizer();
            textRecognizer.context = context;
            return textRecognizer;
        }
    }
}
