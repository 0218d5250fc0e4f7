/*
 * Retrofit declaration of four GET requests to the same "words" endpoint. They differ only in
 * which query parameter carries the word, and each returns the parsed word list as an Observable.
 * The base address comes from the Retrofit instance that creates this interface.
 */
package com.calvozo.rhymemaster.net;

import com.calvozo.rhymemaster.model.Word;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface RhymingService {

    @GET("words")
    Observable<List<Word>> getRhymeWord(@Query("rel_rhy") String word);

    @GET("words")
    Observable<List<Word>> getSynonyms(@Query("rel_syn") String word);

    @GET("words")
    Observable<List<Word>> getPopularNouns(@Query("rel_jja") String rhyWord);

    @GET("words")
    Observable<List<Word>> getPopularAdjectives(@Query("rel_jjb") String rhyWord);
}
