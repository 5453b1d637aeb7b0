package com.zalnotor.items;

import java.util.ArrayList;
import java.util.List;

/**
 * The searched words, walked back and forth by the previous and next buttons. A cursor sits
 * between two words, like a list iterator's: prev() returns the word before it and steps back,
 * next() the word after it and steps on, null at either end. So right after an insert, or after
 * a change of direction, the first step returns the word on screen, and the caller steps again.
 */
public class UndoRedoManager {
    public final List<String> words = new ArrayList<>();
    /**
     * Number of words before the cursor.
     */
    public int cursor = 0;
    /**
     * Index of the word last inserted or returned, i.e. the one on screen; -1 when none.
     */
    public int shown = -1;

    /**
     * A new search drops the words after the one on screen, as a new edit drops redo. Searching
     * the word on screen again adds no copy, so one extra step always reaches another word.
     */
    public void insertWord(String word) {
        // Example: words a,b,c with b on screen (shown 1): inserting d leaves a,b,d, shown 2,
        // cursor 3.
        while (words.size() > shown + 1) {
            words.remove(words.size() - 1);
        }
        // Compared ignoring case with the word on screen, so "Go" after "go" keeps the earlier
        // spelling.
        if (words.isEmpty() || !words.get(words.size() - 1).equalsIgnoreCase(word)) {
            words.add(word);
        }
        shown = words.size() - 1;
        cursor = words.size();
    }

    public String prev() {
        if (cursor == 0) {
            return null;
        }
        cursor--;
        shown = cursor;
        return words.get(cursor);
    }

    public String next() {
        if (cursor == words.size()) {
            return null;
        }
        // shown follows the returned word so the next insert truncates after it.
        shown = cursor;
        cursor++;
        return words.get(shown);
    }
}
