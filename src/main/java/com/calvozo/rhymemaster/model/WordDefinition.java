/*
 * Read-only holder for one definition of a word: its text, part of speech, attribution and the
 * word. Nothing in this class sets the fields.
 */
package com.calvozo.rhymemaster.model;

public class WordDefinition {

    private String attributionText;
    private String partOfSpeech;
    private String text;
    private String word;

    public String getAttributionText() { return attributionText; }

    public String getPartOfSpeech() { return partOfSpeech; }

    public String getText() { return text; }

    public String getWord() { return word; }
}
