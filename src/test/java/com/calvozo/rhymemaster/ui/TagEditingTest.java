package com.calvozo.rhymemaster.ui;

import android.os.Looper;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.View;

import com.calvozo.rhymemaster.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static com.calvozo.rhymemaster.ui.UserActions.awaitLookup;
import static com.calvozo.rhymemaster.ui.UserActions.input;
import static com.calvozo.rhymemaster.ui.UserActions.tag;
import static com.calvozo.rhymemaster.ui.UserActions.tagRow;
import static com.calvozo.rhymemaster.ui.UserActions.tags;
import static com.calvozo.rhymemaster.ui.UserActions.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TagEditingTest extends AppTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void addTagsABC() throws Exception {
        controller = launch();
        activity = controller.get();
        type(activity, "a");
        awaitLookup(activity);
        type(activity, "b");
        type(activity, "c");
        // Lays the new tags out: a drag needs a tag with a size.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private EditTag editTag() {
        return (EditTag) activity.findViewById(R.id.input_words);
    }

    private static DragEvent dragEvent(int action, View dragged) {
        return DragEventBuilder.newBuilder().setAction(action).setLocalState(dragged).build();
    }

    /** Long-presses a tag, drags it over each target in turn, then lets go. */
    private void drag(String tag, String... over) {
        View dragged = tag(activity, tag);
        dragged.performLongClick();
        tagRow(activity).dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_STARTED, dragged));
        for (String target : over) {
            tag(activity, target).dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_ENTERED, dragged));
        }
        tagRow(activity).dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_ENDED, dragged));
    }

    private void pressDelete() {
        input(activity).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    private void clickContextualItem(int id) {
        activity.mActionMode.getMenu().performIdentifierAction(id, 0);
    }

    @Test
    public void backspaceMarksTheLastTagThenRemovesIt() {
        // Backspace in typed text deletes one character.
        input(activity).setText("cats");
        input(activity).setSelection(4);
        pressDelete();
        assertEquals("cat", input(activity).getText().toString());
        input(activity).setText("");

        pressDelete();
        assertTrue(tag(activity, "c").isActivated());
        // Tapping the input drops the mark, so the next backspace marks again.
        input(activity).performClick();
        pressDelete();
        assertTrue(tag(activity, "c").isActivated());
        assertEquals(Arrays.asList("a", "b", "c"), tags(activity));

        pressDelete();
        assertEquals(Arrays.asList("a", "b"), tags(activity));
        assertEquals("a|b", savedWords(activity));
    }

    @Test
    public void aNewTagListReplacesTheRow() {
        editTag().setTagList(new ArrayList<>(Arrays.asList("x", "y")));
        assertEquals(Arrays.asList("x", "y"), tags(activity));
    }

    @Test
    public void draggingReordersTheRowAndTheList() {
        View c = tag(activity, "c");
        c.performLongClick();
        assertNotNull(activity.mActionMode);
        tagRow(activity).dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_STARTED, c));
        tag(activity, "a").dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_ENTERED, c));
        assertNull(activity.mActionMode);
        tagRow(activity).dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_ENDED, c));

        assertEquals(Arrays.asList("c", "a", "b"), tags(activity));
        assertEquals(Arrays.asList("c", "a", "b"), editTag().getTagList());
        controller.pause();
        assertEquals("c|a|b", savedWords(activity));
    }

    @Test
    public void draggingRightKeepsRowAndListTogether() {
        drag("a", "c");
        assertEquals(Arrays.asList("b", "a", "c"), tags(activity));
        assertEquals(Arrays.asList("b", "a", "c"), editTag().getTagList());
    }

    @Test
    public void releaseWithoutMovingSelectsAndTrashRemovesTheSelected() {
        drag("b");
        assertTrue(tag(activity, "b").isSelected());
        assertNotNull(activity.mActionMode);
        tag(activity, "a").performClick();
        tag(activity, "c").performClick();
        tag(activity, "c").performClick();
        assertTrue(tag(activity, "a").isSelected());
        assertFalse(tag(activity, "c").isSelected());

        clickContextualItem(R.id.menu_item_trash);
        assertEquals(Arrays.asList("c"), tags(activity));
        assertEquals("c", savedWords(activity));
        assertNull(activity.mActionMode);
    }

    @Test
    public void editReplacesTheSelectedTagInPlace() {
        drag("b");
        clickContextualItem(R.id.menu_item_edit);
        assertEquals("b", input(activity).getText().toString());
        assertEquals(1, tagRow(activity).indexOfChild(input(activity)));

        type(activity, "bee");
        assertEquals(Arrays.asList("a", "bee", "c"), tags(activity));
        assertEquals(Arrays.asList("a", "bee", "c"), editTag().getTagList());
    }

    @Test
    public void emptyEditRemovesTheTag() {
        drag("b");
        clickContextualItem(R.id.menu_item_edit);
        type(activity, "");
        assertEquals(Arrays.asList("a", "c"), tags(activity));
        assertEquals(Arrays.asList("a", "c"), editTag().getTagList());
    }
}
