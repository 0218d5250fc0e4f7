package com.calvozo.rhymemaster.ui;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.calvozo.rhymemaster.R;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

import static com.calvozo.rhymemaster.ui.UserActions.awaitLookup;
import static com.calvozo.rhymemaster.ui.UserActions.tags;
import static com.calvozo.rhymemaster.ui.UserActions.type;
import static com.calvozo.rhymemaster.ui.UserActions.wordsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class WordSheetTest extends AppTest {
    private MainActivity activity;

    @Before
    public void showCatsRhymes() throws Exception {
        answer("rel_rhy=cat", words("hat", "bat"));
        answer("rel_rhy=hat", words("cat"));
        activity = launch().get();
        type(activity, "cat");
        awaitLookup(activity);
    }

    /** Taps the word in the results and waits for the sheet's definition lookup. */
    private View openSheet(String word) throws Exception {
        TextView words = (TextView) activity.findViewById(R.id.words);
        Spanned text = (Spanned) words.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(word)) {
                span.onClick(words);
            }
        }
        UserActions.await("the definition", () -> sheet() != null && sheet().getView() != null
                && definition(sheet().getView()).length() > 0);
        return sheet().getView();
    }

    private Fragment sheet() {
        return activity.getSupportFragmentManager().findFragmentByTag("word_options");
    }

    private static String definition(View sheet) {
        return ((TextView) sheet.findViewById(R.id.word_options_word_definition)).getText().toString();
    }

    private void tap(View sheet, int button) {
        sheet.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sheetShowsTheFirstDefinitionAndAddAndShowDoesBoth() throws Exception {
        answer("definitions hat", "[{\"word\":\"hat\",\"partOfSpeech\":\"noun\",\"text\":\"headdress\"},"
                + "{\"word\":\"hat\",\"partOfSpeech\":\"noun\",\"text\":\"role\"}]");
        View sheet = openSheet("hat");
        assertEquals("hat", ((TextView) sheet.findViewById(R.id.word_options_word)).getText().toString());
        assertEquals("headdress", definition(sheet));

        tap(sheet, R.id.button_add_to_word_list_and_show);
        awaitLookup(activity);
        assertEquals(Arrays.asList("cat", "hat"), tags(activity));
        assertEquals("hat  cat  \n", wordsText(activity));
        assertNull(sheet());
    }

    @Test
    public void unknownWordShowsTheNoDefinitionLabelAndShowLooksItUp() throws Exception {
        View sheet = openSheet("hat");
        assertEquals(activity.getString(R.string.label_no_definition), definition(sheet));

        tap(sheet, R.id.button_show_ryhming_words);
        awaitLookup(activity);
        assertEquals("hat  cat  \n", wordsText(activity));
        assertEquals(Arrays.asList("cat"), tags(activity));
        assertNull(sheet());
    }

    @Test
    public void addButtonOnlyAddsTheWord() throws Exception {
        tap(openSheet("bat"), R.id.button_add_to_word_list);
        assertEquals(Arrays.asList("cat", "bat"), tags(activity));
        assertEquals("cat  hat  bat  \n", wordsText(activity));
        assertNull(sheet());
    }
}
