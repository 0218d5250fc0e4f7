package com.calvozo.rhymemaster.ui;

import android.os.Looper;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.calvozo.rhymemaster.R;

import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a user does and sees on MainActivity, for the tests and the start.
 */
final class UserActions {

    private UserActions() {
    }

    static ViewGroup tagRow(MainActivity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.input_words)).getChildAt(0);
    }

    static EditText input(MainActivity activity) {
        ViewGroup row = tagRow(activity);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i).getTag() != null) {
                return (EditText) row.getChildAt(i);
            }
        }
        throw new AssertionError("no tag input");
    }

    /** Types text into the tag input and presses Done. */
    static void type(MainActivity activity, String text) {
        EditText input = input(activity);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** The texts of the row's tag views, in the row's order. */
    static List<String> tags(MainActivity activity) {
        List<String> tags = new ArrayList<>();
        ViewGroup row = tagRow(activity);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i).getTag() == null) {
                tags.add(((TextView) row.getChildAt(i)).getText().toString());
            }
        }
        return tags;
    }

    static TextView tag(MainActivity activity, String text) {
        ViewGroup row = tagRow(activity);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i).getTag() == null && ((TextView) row.getChildAt(i)).getText().toString().equals(text)) {
                return (TextView) row.getChildAt(i);
            }
        }
        throw new AssertionError("no tag " + text);
    }

    static String wordsText(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.words)).getText().toString();
    }

    /** Runs the main looper until done says so, at most ten seconds. */
    static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Waits until the lookup's result or a toast is shown. */
    static void awaitLookup(MainActivity activity) throws InterruptedException {
        await("the lookup", () -> !wordsText(activity).endsWith("... loading ...") || ShadowToast.getLatestToast() != null);
    }
}
