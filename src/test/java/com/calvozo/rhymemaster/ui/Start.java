package com.calvozo.rhymemaster.ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its Android host, Robolectric, as the launcher would, types each word of the
 * "words" property into the tag input and presses Done, and prints what the screen shows once the
 * lookup is done. Not part of the test suite: the README gives the command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws InterruptedException {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        for (String word : System.getProperty("words", "").trim().split("\\s+")) {
            UserActions.type(activity, word);
        }
        UserActions.awaitLookup(activity);
        System.out.println("Tags: " + UserActions.tags(activity));
        System.out.println(UserActions.wordsText(activity));
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
