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

    /**
     * WDViewController steps a second time when a step returns the word on screen.
     */
    @Test
    public void firstStepAfterInsertOrTurnReturnsTheWordOnScreen() {
        UndoRedoManager manager = new UndoRedoManager();
        manager.insertWord("a");
        manager.insertWord("b");
        manager.insertWord("c");

        assertNull(manager.next());
        assertEquals("c", manager.prev());
        assertEquals("b", manager.prev());
        assertEquals("a", manager.prev());
        assertNull(manager.prev());

        // Turning round on "a" first returns "a" again.
        assertEquals("a", manager.next());
        assertEquals("b", manager.next());
        assertEquals("c", manager.next());
        assertNull(manager.next());
    }

    @Test
    public void insertAfterGoingBackDropsTheWordsAfterTheOneShown() {
        UndoRedoManager manager = new UndoRedoManager();
        manager.insertWord("a");
        manager.insertWord("b");
        manager.insertWord("c");
        manager.prev();
        assertEquals("b", manager.prev());

        manager.insertWord("d");
        assertEquals("d", manager.prev());
        assertEquals("b", manager.prev());
        assertEquals("a", manager.prev());
        assertNull(manager.prev());
    }
}
