package com.calvozo.rhymemaster.ui;

import android.content.Context;

import com.calvozo.rhymemaster.di.Injector;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Points the app's two services at a MockWebServer that answers what a test gives it: "[]" for
 * anything not given, an HTTP 500 for "500", the rest half a second late after "slow ".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    final MockWebServer server = new MockWebServer();
    private final Map<String, String> answers = new HashMap<>();

    @Before
    public void startServer() throws IOException {
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                String key = path.startsWith("/words?") ? path.substring("/words?".length())
                        : path.replaceAll("^/v4/word\\.json/(.*)/definitions.*$", "definitions $1");
                String answer = answers.containsKey(key) ? answers.get(key) : "[]";
                if (answer.startsWith("slow ")) {
                    return new MockResponse().setBody(answer.substring(5)).setHeadersDelay(500, TimeUnit.MILLISECONDS);
                }
                return answer.equals("500") ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(answer);
            }
        });
        server.start();
        System.setProperty(Injector.PROPERTY_RHYMING_URL, server.url("/").toString());
        System.setProperty(Injector.PROPERTY_DEFINITION_URL, server.url("/").toString());
    }

    @After
    public void stopServer() throws IOException {
        System.clearProperty(Injector.PROPERTY_RHYMING_URL);
        System.clearProperty(Injector.PROPERTY_DEFINITION_URL);
        server.shutdown();
    }

    /** Answers a request: key "rel_rhy=cat" for a word list, "definitions cat" for definitions. */
    void answer(String key, String json) {
        answers.put(key, json);
    }

    static String words(String... words) {
        StringBuilder json = new StringBuilder("[");
        for (String word : words) {
            json.append(json.length() > 1 ? "," : "").append("{\"word\":\"").append(word).append("\"}");
        }
        return json.append("]").toString();
    }

    static ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static String savedWords(MainActivity activity) {
        return activity.getPreferences(Context.MODE_PRIVATE).getString(MainActivity.PREF_USER_WORDS, null);
    }
}
