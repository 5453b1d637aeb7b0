package com.zalnotor.languagehandlers;

/**
 * Turns the other language's text into what is shown and what is looked up. Android shapes
 * Unicode scripts itself, so the text passes through unchanged. Stateless, so any thread may
 * call it.
 */
public abstract class StringHandler {

    /**
     * The shown text is the stored text, unchanged; Android does any script shaping when it draws.
     */
    public String formatToDisplay(String text) {
        return text;
    }

    /**
     * Must keep the length: callers map positions in the result back onto the typed text.
     */
    public String formatInput(String text) {
        // Returning the input as it is keeps the length rule: position i here is position i of the
        // typed text.
        return text;
    }
}
