/*
 * Turns a WordSet into one styled block of text in which every shown word is a clickable span
 * reporting back through WordClickedListener. loadWith rebuilds the whole text each time: an
 * optional bold-italic phrase prefix, the bold headword, then the rhymes, followed by headed
 * sections for synonyms, nouns and adjectives. getContent returns the builder itself, so it
 * reflects the latest loadWith call.
 */
package com.calvozo.rhymemaster.model;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;

public class WordsDocument {

    /**
     * Null until loadWith first runs, so getContent returns null before that; each loadWith
     * replaces it with a new builder.
     */
    private SpannableStringBuilder mBuilder;

    public CharSequence getContent() {
        return mBuilder;
    }



    public static interface WordClickedListener {
        public void onWordClicked(Word word);
    }

    public void loadWith(final WordSet words, final WordClickedListener listener) {
        mBuilder = new SpannableStringBuilder();

        // The prefix appears only when the phrase had more than one word; for "x cat" it is "x cat
        // → ", with the last word following it.
        if (!words.getLastWordInInputPhrase().equals(words.getInputPhrase())) {
            mBuilder.append(words.getInputPhrase() + " \u2192 ", new StyleSpan(Typeface.BOLD_ITALIC), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // A click on the headword hands the listener a new Word built from the last word, not an
        // object taken from the lists.
        mBuilder.append(words.getLastWordInInputPhrase(), new ClickableSpan() {
            public void onClick(View widget) {
                listener.onWordClicked(new Word(words.getLastWordInInputPhrase()));
            }
        }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The bold range is counted back from the builder's end by the word's length. With the
        // 8-character prefix "x cat → " and the word "cat", it covers 8 to 11, the same range the
        // clickable span covers.
        mBuilder.setSpan(new StyleSpan(Typeface.BOLD), mBuilder.length() - words.getLastWordInInputPhrase().length(), mBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mBuilder.append("  ");

        // Only the rhyme section shows a placeholder when empty; the other sections are left out
        // completely when their lists are empty.
        if (words.getRyhmingWords().size() == 0) {
            mBuilder.append("No matches");
        }

        // Each word gets its own ClickableSpan that captures that Word. The spans fire only when
        // the TextView showing this content uses a link-aware movement method such as
        // LinkMovementMethod.
        for (final Word word : words.getRyhmingWords()) {
            mBuilder.append(word.getWord(), new ClickableSpan() {
                public void onClick(View widget) {
                    listener.onWordClicked(word);
                }
            }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mBuilder.append("  ");
        }

        if (words.getSynonymWords().size() > 0) {
            mBuilder.append("\n\n");
            mBuilder.append("Synonyms", new StyleSpan(Typeface.BOLD_ITALIC), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mBuilder.append("  ");

            for (final Word word : words.getSynonymWords()) {
                mBuilder.append(word.getWord(), new ClickableSpan() {
                    public void onClick(View widget) {
                        listener.onWordClicked(word);
                    }
                }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mBuilder.append("  ");
            }
        }

        if (words.getNounWords().size() > 0) {
            mBuilder.append("\n\n");
            mBuilder.append("Popular Nouns", new StyleSpan(Typeface.BOLD_ITALIC), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mBuilder.append("  ");

            for (final Word word : words.getNounWords()) {
                mBuilder.append(word.getWord(), new ClickableSpan() {
                    public void onClick(View widget) {
                        listener.onWordClicked(word);
                    }
                }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mBuilder.append("  ");
            }
        }


        if (words.getAdjectiveWords().size() > 0) {
            mBuilder.append("\n\n");
            mBuilder.append("Popular Adjectives", new StyleSpan(Typeface.BOLD_ITALIC), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mBuilder.append("  ");

            for (final Word word : words.getAdjectiveWords()) {
                mBuilder.append(word.getWord(), new ClickableSpan() {
                    public void onClick(View widget) {
                        listener.onWordClicked(word);
                    }
                }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mBuilder.append("  ");
            }
        }


        // The text always ends with a newline, after two spaces left by the last section.
        mBuilder.append("\n");
    }
}
