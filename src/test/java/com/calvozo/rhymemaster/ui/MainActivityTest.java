package com.calvozo.rhymemaster.ui;

import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

import com.calvozo.rhymemaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensWithToolbarShareActionAndEmptyTagRow() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertTrue(activity.getSupportActionBar() != null);
        assertNotNull(toolbar.getMenu().findItem(R.id.menu_item_share));
        assertNotNull(activity.findViewById(R.id.adView));
        assertEquals(0, ((EditTag) activity.findViewById(R.id.input_words)).getTagList().size());
    }
}
