/*
 * Bundles the results for one phrase: the phrase, its last word, and four word lists for rhymes,
 * synonyms, nouns and adjectives. DataFacade builds it from its zipped lookups, and WordsDocument
 * reads it to lay out the result text. The constructor stores the given lists as they are and
 * keeps no copies, and no field can be reassigned afterwards.
 */
package com.calvozo.rhymemaster.model;

import java.util.List;

public class WordSet {

    private final String mInputPhrase;
    /**
     * Equals mInputPhrase when the phrase had no space. WordsDocument relies on this to decide
     * whether to show the "phrase →" prefix.
     */
    private final String mLastWordInInputPhrase;
    private final List<Word> mRyhmingWords;
    private final List<Word> mSynonymWords;
    private final List<Word> mNounWords;
    private final List<Word> mAdjectiveWords;

    public WordSet(String inputPhrase,
                   String lastWordInInputPhrase,
                   List<Word> ryhmingWords,
                   List<Word> synonymWords,
                   List<Word> nounWords,
                   List<Word> adjectiveWords) {
        mInputPhrase = inputPhrase;
        mLastWordInInputPhrase = lastWordInInputPhrase;
        mRyhmingWords = ryhmingWords;
        mSynonymWords = synonymWords;
        mNounWords = nounWords;
        mAdjectiveWords = adjectiveWords;
    }

    public List<Word> getRyhmingWords() {
        return mRyhmingWords;
    }

    public List<Word> getSynonymWords() {
        return mSynonymWords;
    }

    public String getLastWordInInputPhrase() {
        return mLastWordInInputPhrase;
    }

    public String getInputPhrase() {
        return mInputPhrase;
    }

    public List<Word> getNounWords() {
        return this.mNounWords;
    }

    public List<Word> getAdjectiveWords() {
        return this.mAdjectiveWords;
    }
}
