package com.calvozo.rhymemaster.di;

import com.calvozo.rhymemaster.DataFacade;
import com.calvozo.rhymemaster.net.RhymingService;
import com.calvozo.rhymemaster.net.WordDefinitionService;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the objects that the framework-created classes cannot be handed. The two services' base
 * URLs are the system properties below, read each time a facade is made.
 */
public final class Injector {
    public static final String PROPERTY_RHYMING_URL = "rhymemaster.rhyming.url";
    public static final String PROPERTY_DEFINITION_URL = "rhymemaster.definition.url";
    private static final String DEFAULT_RHYMING_URL = "https://api.datamuse.com/";
    private static final String DEFAULT_DEFINITION_URL = "https://api.wordnik.com/";

    private Injector() {
    }

    public static DataFacade provideDataFacade() {
        return new DataFacade(
                createService(System.getProperty(PROPERTY_RHYMING_URL, DEFAULT_RHYMING_URL), RhymingService.class),
                createService(System.getProperty(PROPERTY_DEFINITION_URL, DEFAULT_DEFINITION_URL), WordDefinitionService.class));
    }

    private static <T> T createService(String baseUrl, Class<T> service) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(service);
    }
}
