/*
 * Retrofit declaration of one GET request that puts the word into the path and returns the parsed
 * list of its definitions.
 */
package com.calvozo.rhymemaster.net;

import com.calvozo.rhymemaster.model.WordDefinition;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

public interface WordDefinitionService {

    @GET("v4/word.json/{word}/definitions?api_key=YOUR_API_KEY")
    Observable<List<WordDefinition>> getDefinitions(@Path("word") String word);
}
