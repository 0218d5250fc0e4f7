/*
 * Gathers what is shown for a typed phrase. It cuts the phrase down to its last space-separated
 * word, asks the rhyming service for four word lists about that word, and zips them into one
 * WordSet that also keeps the phrase and the word. A second method passes a word straight to the
 * definition service and returns that Observable unchanged. Both services are set once, through
 * the constructor.
 */
package com.calvozo.rhymemaster;

import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.calvozo.rhymemaster.model.Word;
import com.calvozo.rhymemaster.model.WordDefinition;
import com.calvozo.rhymemaster.model.WordSet;
import com.calvozo.rhymemaster.net.RhymingService;
import com.calvozo.rhymemaster.net.WordDefinitionService;

import java.util.List;

import rx.Observable;
import rx.functions.Func4;

public class DataFacade {

    private final RhymingService mRhymingService;
    private final WordDefinitionService mWordDefinitionService;

    public DataFacade(RhymingService rhymingService, WordDefinitionService wordDefinitionService) {
        mRhymingService = rhymingService;
        mWordDefinitionService = wordDefinitionService;
    }

    public Observable<WordSet> getWordSetForPhrase(final String phrase) {
        final String lastWordInPhrase = getLastWordInPhrase(phrase);

        Observable<List<Word>> ryhmeWordsObservable = mRhymingService
                .getRhymeWord(lastWordInPhrase);
        
        Observable<List<Word>> synonymWordsObservable = mRhymingService
                .getSynonyms(lastWordInPhrase);

        Observable<List<Word>> nounWordsObservable = mRhymingService
                .getPopularNouns(lastWordInPhrase);

        Observable<List<Word>> adjectiveWordsObservable = mRhymingService
                .getPopularAdjectives(lastWordInPhrase);

        // zip calls the combiner only after each of the four requests has produced a list, so a
        // WordSet appears only when all have arrived. An error from any one request ends the
        // combined Observable with that error, and no WordSet is built.
        return Observable.zip(
                        ryhmeWordsObservable,
                        synonymWordsObservable,
                        nounWordsObservable,
                        adjectiveWordsObservable,
                        new Func4<List<Word>, List<Word>, List<Word>, List<Word>, WordSet>() {
                            @Override
                            public WordSet call(List<Word> rhymeWords,
                                                List<Word> synonymWords,
                                                List<Word> nounWords,
                                                List<Word> adjectiveWords) {
                                return new WordSet(phrase, lastWordInPhrase, rhymeWords, synonymWords, nounWords, adjectiveWords);
                            }
                        });
    }

    public Observable<List<WordDefinition>> getWordDefinitions(final String word) {
        return mWordDefinitionService.getDefinitions(word);
    }

    /**
     * Splits on single spaces and keeps the last piece, so "make it rhyme" gives "rhyme". Splitter
     * keeps empty pieces, so "rhyme " gives an empty string. A phrase with no space is returned as
     * it is, and a null phrase throws at contains.
     */
    private String getLastWordInPhrase(String phrase) {
        return phrase.contains(" ") ? Iterables.getLast(Splitter.on(" ").split(phrase)) : phrase;
    }


}
