package com.calvozo.rhymemaster.model;

/**
 * One related word as the rhyming service lists it: {"word": "..."}.
 */
public class Word {

    private String word;

    public Word(String word) {
        this.word = word;
    }

    public String getWord() {
        return word;
    }
}
