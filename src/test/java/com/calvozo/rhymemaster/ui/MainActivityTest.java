package com.calvozo.rhymemaster.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;

import com.calvozo.rhymemaster.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;

import static com.calvozo.rhymemaster.ui.UserActions.awaitLookup;
import static com.calvozo.rhymemaster.ui.UserActions.input;
import static com.calvozo.rhymemaster.ui.UserActions.tag;
import static com.calvozo.rhymemaster.ui.UserActions.tags;
import static com.calvozo.rhymemaster.ui.UserActions.type;
import static com.calvozo.rhymemaster.ui.UserActions.wordsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    @Test
    public void opensWithToolbarShareActionAndEmptyTagRow() {
        MainActivity activity = launch().get();
        shadowOf(Looper.getMainLooper()).idle();

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertNotNull(activity.getSupportActionBar());
        assertNotNull(toolbar.getMenu().findItem(R.id.menu_item_share));
        assertNotNull(activity.findViewById(R.id.adView));
        assertEquals(Collections.emptyList(), tags(activity));
    }

    @Test
    public void doneAddsTagsAndOnlyTheFirstLooksItselfUp() throws Exception {
        answer("rel_rhy=cat", words("hat"));
        MainActivity activity = launch().get();

        type(activity, "cat");
        awaitLookup(activity);
        type(activity, "   ");
        type(activity, "dog");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("cat", "dog"), tags(activity));
        assertEquals("cat  hat  \n", wordsText(activity));
        assertEquals(4, server.getRequestCount());
    }

    @Test
    public void phraseLookupQueriesItsLastWordAndShowsEachSection() throws Exception {
        answer("rel_rhy=cat", words("hat", "bat"));
        answer("rel_syn=cat", words("feline"));
        answer("rel_jja=cat", words("food"));
        answer("rel_jjb=cat", words("black"));
        MainActivity activity = launch().get();

        type(activity, "big cat");
        assertEquals("big cat  ... loading ...", wordsText(activity));
        awaitLookup(activity);

        assertEquals("big cat \u2192 cat  hat  bat  \n\nSynonyms  feline  \n\nPopular Nouns  food  "
                + "\n\nPopular Adjectives  black  \n", wordsText(activity));
    }

    @Test
    public void lookupRules() throws Exception {
        answer("rel_syn=dog", words("hound"));
        answer("rel_rhy=fish", "500");
        MainActivity activity = launch().get();

        // No rhymes shows "No matches"; empty sections are left out; one word has no prefix.
        activity.loadWords("dog");
        awaitLookup(activity);
        assertEquals("dog  No matches\n\nSynonyms  hound  \n", wordsText(activity));

        // A late answer to an earlier lookup does not replace the newer one's.
        answer("rel_rhy=cat", "slow " + words("hat"));
        activity.loadWords("cat");
        activity.loadWords("dog");
        awaitLookup(activity);
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("dog  No matches\n\nSynonyms  hound  \n", wordsText(activity));

        activity.loadWords("fish");
        awaitLookup(activity);
        assertEquals("Failed to load data", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingATagLooksItUpAndTappingAgainClearsTheHighlight() throws Exception {
        answer("rel_rhy=dog", words("log"));
        MainActivity activity = launch().get();
        type(activity, "cat");
        type(activity, "dog");
        awaitLookup(activity);
        assertTrue(tag(activity, "cat").isActivated());

        tag(activity, "dog").performClick();
        assertFalse(tag(activity, "cat").isActivated());
        awaitLookup(activity);
        assertEquals("dog  log  \n", wordsText(activity));
        assertTrue(tag(activity, "dog").isActivated());
        assertFalse(tag(activity, "cat").isActivated());

        tag(activity, "dog").performClick();
        assertFalse(tag(activity, "dog").isActivated());

        // Tapping the input clears the tapped tag's highlight.
        tag(activity, "dog").performClick();
        input(activity).performClick();
        assertFalse(tag(activity, "dog").isActivated());
    }

    @Test
    public void wordsPersistAcrossLaunches() {
        ActivityController<MainActivity> first = launch();
        type(first.get(), "cat");
        type(first.get(), "dog");
        first.pause().stop().destroy();

        MainActivity second = launch().get();
        assertEquals(Arrays.asList("cat", "dog"), tags(second));
        assertEquals("cat|dog", savedWords(second));
    }

    private static ActivityController<MainActivity> launchWithSharedText(String text) {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        return Robolectric.buildActivity(MainActivity.class, share).setup();
    }

    @Test
    public void sharedTextBecomesTheTags() {
        ActivityController<MainActivity> controller = launchWithSharedText("cat, hat\n\tbat");
        assertEquals(Arrays.asList("cat", "hat", "bat"), tags(controller.get()));

        controller.pause();
        assertEquals("cat|hat|bat", savedWords(controller.get()));
    }

    @Test
    public void sharedTextIsCutAt128Characters() {
        String x125 = new String(new char[125]).replace('\0', 'x');
        assertEquals(Arrays.asList(x125, "ab"), tags(launchWithSharedText(x125 + " abcdef").get()));
    }

    @Test
    public void shareActionCarriesTheTagsSpaceJoined() throws Exception {
        MainActivity activity = launch().get();
        shadowOf(Looper.getMainLooper()).idle();
        type(activity, "cat");
        type(activity, "dog");

        // The support ShareActionProvider keeps its intent in its ActivityChooserModel.
        Class<?> model = Class.forName("android.support.v7.widget.ActivityChooserModel");
        Method get = model.getDeclaredMethod("get", Context.class, String.class);
        get.setAccessible(true);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        Object chooser = get.invoke(null, MenuItemCompat.getActionProvider(toolbar.getMenu().findItem(R.id.menu_item_share)).getContext(), "share_history.xml");
        Intent intent = (Intent) model.getMethod("getIntent").invoke(chooser);

        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        assertEquals("cat dog", intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void recreatingRunsTheActiveLookupAgain() throws Exception {
        answer("rel_rhy=cat", words("hat"));
        ActivityController<MainActivity> controller = launch();
        type(controller.get(), "cat");
        awaitLookup(controller.get());

        MainActivity recreated = controller.recreate().get();
        awaitLookup(recreated);
        assertEquals("cat  hat  \n", wordsText(recreated));
        assertEquals(8, server.getRequestCount());
    }

    @Test
    public void randomWordIsLookedUpAndHighlighted() throws Exception {
        answer("rel_rhy=cat", words("hat"));
        MainActivity activity = launch().get();
        type(activity, "cat");
        awaitLookup(activity);
        tag(activity, "cat").performClick();

        activity.selectRandomWordFromWordList();
        assertTrue(tag(activity, "cat").isActivated());
        awaitLookup(activity);
        assertEquals(8, server.getRequestCount());
    }

    @Test
    public void randomWordWithoutTagsAsksForSome() {
        launch().get().selectRandomWordFromWordList();
        assertEquals("Add some words!", ShadowToast.getTextOfLatestToast());
    }
}
