/*
 * Tests UndoRedoManager's word history: prev and next return null at the ends, and inserting after
 * stepping back discards the words ahead of the one shown.
 */
package com.zalnotor.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class UndoRedoManagerTest {

    @Test
    public void emptyHistoryHasNeitherEnd() {
        UndoRedoManager manager = new UndoRedoManager();
        assertNull(manager.prev());
        assertNull(manager.next());
    }

    @Test
    public void insertAfterGoingBackDropsTheWordsAfterTheOneShown() {
        UndoRedoManager manager = new UndoRedoManager();
        manager.insertWord("a");
        manager.insertWord("b");
        manager.insertWord("c");
        // prev first yields the newest word, so the second call lands on b. After d is inserted,
        // the chain back is d, b, a and then null.
        manager.prev();
        assertEquals("b", manager.prev());

        manager.insertWord("d");
        assertEquals("d", manager.prev());
        assertEquals("b", manager.prev());
        assertEquals("a", manager.prev());
        assertNull(manager.prev());
    }
}
