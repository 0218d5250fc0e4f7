package com.calvozo.rhymemaster.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.common.base.CharMatcher;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calvozo.rhymemaster.DataFacade;
import com.calvozo.rhymemaster.R;
import com.calvozo.rhymemaster.di.Injector;
import com.calvozo.rhymemaster.model.Word;
import com.calvozo.rhymemaster.model.WordSet;
import com.calvozo.rhymemaster.model.WordsDocument;

import java.util.List;
import java.util.Random;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Main screen: holds the user's word tags, runs a rhyme query for one phrase and renders the
 * result. mLoadingState and mActivePhrase are saved across recreation so a query can be run again.
 */
public class MainActivity extends AppCompatActivity {
    private static final String TAG = "rm";
    private static final String KEY_ACTIVE_PHRASE = "current_word";
    private static final String KEY_LOADING_STATE = "loading_state";
    private static final int STATE_NONE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_LOADED = 2;
    public static final String PREF_USER_WORDS = "user_words";
    public static final String USER_WORDS_DATA_SEPARATOR = "|";

    private TextView mWordsTextView;
    private EditTag mInputWordsEditText;
    private String mActivePhrase;
    private Random mRandom = new Random();
    private Subscription mSubscription;
    private int mLoadingState = STATE_NONE;
    private ShareActionProvider mShareActionProvider;
    private AdView mAdView;
    private FirebaseAnalytics mFirebaseAnalytics;
    public ActionMode mActionMode;
    public NestedScrollView mContentScrollView;
    public CoordinatorLayout mCoordinatorLayout;
    public AppBarLayout mAppBarLayout;
    private final DataFacade mDataFacade;

    /**
     * The framework needs a no-argument constructor to create the activity, so the facade comes
     * from the Injector. The other constructor lets a caller supply its own.
     */
    public MainActivity() {
        this(Injector.provideDataFacade());
    }

    public MainActivity(DataFacade dataFacade) {
        mDataFacade = dataFacade;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The setContentView override binds every view field, so it must run before recoverWords
        // and restoreState touch the tag view or the text view.
        setContentView(R.layout.activity_main);
        configureToolbar();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        //will attempt to recover previous text the user entered
        recoverWords();

        // This runs after recoverWords, so the tag list is already filled when a restored query
        // later selects its phrase.
        restoreState(savedInstanceState);

        setupAd();
    }

    private void configureToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }


    /**
     * ++++++++++++++++++++++++++
     * UI SETUP ROUTINES
     * ++++++++++++++++++++++++++
     */

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);

        //link views
        mWordsTextView = (TextView) findViewById(R.id.words);
        mInputWordsEditText = (EditTag) findViewById(R.id.input_words);
        mContentScrollView = (NestedScrollView) findViewById(R.id.words_container);
        mCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar);

        //make hyperlinks work
        mWordsTextView.setMovementMethod(LinkMovementMethod.getInstance());

        //bind listeners
        mInputWordsEditText.setOnTagClickListener(mOnTagClickListener);
    }

    /**
     * Restores prior state when recreating the activity after app restart.
     * @param savedInstanceState
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mActivePhrase = savedInstanceState.getString(KEY_ACTIVE_PHRASE);
            mLoadingState = savedInstanceState.getInt(KEY_LOADING_STATE);
            // The result text and subscription are not saved in the bundle. A query that was in
            // flight or already shown is therefore issued again for the saved phrase.
            if (mLoadingState == STATE_LOADING || mLoadingState == STATE_LOADED) {
                loadWords(mActivePhrase);
            }
        }
    }

    /**
     * If the user just shaeded from another app, we grab the data shared, otherwise we load up
     * any data we previously stored of theirs.
     */
    private void recoverWords() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Only a plain-text ACTION_SEND with non-empty text replaces the words. Any other launch,
        // or empty text, falls back to the stored list.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                //handle sending text via share here.
                String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (!Strings.isNullOrEmpty(sharedText)) {
                    // Prevent super long sentences from being shared.
                    sharedText = sharedText.substring(0, Math.min(sharedText.length(), 128));

                    // Splits on space, comma, newline and tab, trims, and drops empty pieces. For
                    // example "cat, hat\n\tbat" gives [cat, hat, bat].
                    Iterable<String> wordIterable = Splitter.on(CharMatcher.anyOf(" ,\n\t")).trimResults().omitEmptyStrings()
                            .split(sharedText);
                    mInputWordsEditText.setTagList(Lists.newArrayList(wordIterable));
                    // Returning here keeps the stored list from overwriting the shared words. The
                    // next onPause then saves the shared words in its place.
                    return;
                }
            }
        }
        recoverWordsFromPreferences();
    }

    private void recoverWordsFromPreferences() {
        // The stored value is the tags joined with "|". A missing or blank value leaves the tag
        // view untouched.
        String words = getPreferences(MODE_PRIVATE).getString(PREF_USER_WORDS, "").trim();
        if (!Strings.isNullOrEmpty(words)) {
            mInputWordsEditText.setTagList(Lists.newArrayList(Splitter.on(USER_WORDS_DATA_SEPARATOR).split(words)));
        }
    }

    private void setupAd() {
        MobileAds.initialize(this);
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest.Builder builder = new AdRequest.Builder();
        // Requests from this one device ID are served test ads.
        builder.addTestDevice("4C97B6DF663BF16C5621F68584843844");
        AdRequest adRequest = builder.build();
        mAdView.loadAd(adRequest);
    }


    /**
     * ++++++++++++++++++++++++++
     * LIFECYCLE ROUTINES
     * ++++++++++++++++++++++++++
     */

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These two values are exactly what restoreState needs to decide whether to run the query
        // again.
        outState.putString(KEY_ACTIVE_PHRASE, mActivePhrase);
        outState.putInt(KEY_LOADING_STATE, mLoadingState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        // store data
        saveWords();
        // stop any processing
        super.onPause();
    }

    /**
     * The trimmed join is used only to test for emptiness. An empty list removes the key, and
     * otherwise the untrimmed join is stored, e.g. [cat, hat] gives "cat|hat".
     */
    private void saveWords() {
        String words = Joiner.on(USER_WORDS_DATA_SEPARATOR).join(mInputWordsEditText.getTagList()).trim();
        if (Strings.isNullOrEmpty(words)) {
            getPreferences(MODE_PRIVATE).edit().remove(PREF_USER_WORDS).apply();
        }
        else {
            getPreferences(MODE_PRIVATE).edit().putString(PREF_USER_WORDS, Joiner.on(USER_WORDS_DATA_SEPARATOR).join(mInputWordsEditText.getTagList())).apply();
        }
    }


    /**
     * ++++++++++++++++++++++++++
     * Share
     * ++++++++++++++++++++++++++
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem item = menu.findItem(R.id.menu_item_share);
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
        updateShareIntent();
        return true;
    }

    private void updateShareIntent() {
        // The provider is null until the options menu has been created, which can happen after
        // tags change.
        if (mShareActionProvider != null) {
            List<String> words = mInputWordsEditText.getTagList();
            // A non-empty list sets a new intent, and an empty one clears it. Words are space-joined,
            // e.g. [cat, hat] gives "cat hat", which recoverWords splits back into the same tags.
            if (words != null && words.size() > 0) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, Joiner.on(" ").join(words));
                sendIntent.setType("text/plain");
                mShareActionProvider.setShareIntent(sendIntent);
            } else {
                mShareActionProvider.setShareIntent(null);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_item_share) {
            // The share action provider handles this item itself, so the click is only consumed
            // here.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * ++++++++++++++++++++++++++
     * WORD SEARCH LOGIC
     * ++++++++++++++++++++++++++
     */

    public void selectRandomWordFromWordList() {
        // pick a random word from the tags and load it.
        List<String> inputWords = mInputWordsEditText.getTagList();
        if (inputWords != null && inputWords.size() > 0) {
            // The index is in [0, size). The trimmed word is both queried and selected, so the two
            // stay matched.
            String word = inputWords.get(mRandom.nextInt(inputWords.size())).trim();
            loadWords(word);
            mInputWordsEditText.selectWord(word);
        }
        else {
            Toast.makeText(this, "Add some words!", Toast.LENGTH_SHORT).show();
        }
    }

    public void loadWords(String phrase) {
        // The state is set to LOADING before subscribing, so a recreation mid-query runs the query
        // again.
        mLoadingState = STATE_LOADING;
        mActivePhrase = phrase;
        setLoadingMessage(phrase);
        // An earlier query still running is dropped, so its late result cannot replace this one.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        // The query runs on a new thread and delivers on the main thread, because onNext writes to
        // views.
        mSubscription = mDataFacade.getWordSetForPhrase(mActivePhrase)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new WordsLoadedSubscriber());

    }

    private void setLoadingMessage(String word) {
        // make word bold, then add loading to the end in normal
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Shows e.g. "cat  ... loading ..." with only "cat" in bold.
        builder.append(word, new StyleSpan(android.graphics.Typeface.BOLD), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append("  ... loading ...");
        mWordsTextView.setText(builder);
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops a late result from reaching this destroyed activity's views. Only
        // the most recent query's subscription is held; loadWords drops the earlier ones.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    private class WordsLoadedSubscriber extends Subscriber<WordSet> {
        @Override
        public final void onCompleted() {
            // Do nothing
        }

        @Override
        public final void onError(Throwable e) {
            // The state is left at LOADING, so a recreated activity will retry the query.
            Log.e("RM", "Failed to load data", e);
            Toast.makeText(MainActivity.this, "Failed to load data", Toast.LENGTH_SHORT).show();
        }

        @Override
        public final void onNext(WordSet words) {
            mLoadingState = STATE_LOADED;

            WordsDocument doc = new WordsDocument();
            // The document's links call mWordClickedListener. They are clickable only because the
            // text view was given LinkMovementMethod.
            doc.loadWith(words, mWordClickedListener);

            mWordsTextView.setText(doc.getContent());

            // set active word and scroll to mark spot
            mInputWordsEditText.selectWord(mActivePhrase);
        }
    }


    /**
     * ++++++++++++++++++++++++++
     * User following renders and intents
     * ++++++++++++++++++++++++++
     */

    WordsDocument.WordClickedListener mWordClickedListener = new WordsDocument.WordClickedListener() {
        @Override
        public void onWordClicked(Word word) {
            // display a bottom sheet popup that allows for searching by the word, adding to word list.
            // also shows first definition of the word

            WordOptionsBottomSheetDialogFragment frag = WordOptionsBottomSheetDialogFragment.newInstance(word);
            // Tag used to find the sheet in the fragment manager.
            frag.show(getSupportFragmentManager(), "word_options");
        }
    };

    public void addWordToList(String word) {
        mInputWordsEditText.addTag(word);
    }

    /**
     * ++++++++++++++++++++++++++
     * User Seleted Word list management
     * ++++++++++++++++++++++++++
     */

    private EditTag.EditTagListener mOnTagClickListener = new EditTag.EditTagListener() {
        @Override
        public void onTagClicked(String word) {
            loadWords(word);
        }

        @Override
        public void onTagsAdded(String... tags) {
            // sync and load the most recent word
            saveWords();
            updateShareIntent();
            // The search is triggered only when the list now holds exactly one tag, i.e. the
            // user's first word. It uses the last of the added tags.
            if (mInputWordsEditText.getTagList().size() == 1) {
                // Only auto-trigger search if this is the first word the user has entered
                loadWords(tags[tags.length - 1]);
            }
        }

        @Override
        public void onTagRemoved(String word) {
            saveWords();
            updateShareIntent();
        }

        @Override
        public void onTagInputClicked() {

        }

        @Override
        public void onStartDragTag(String s) {
            // The reference is kept so that cancelActionMode can finish the contextual bar when
            // the drag ends or snaps.
            mActionMode = startSupportActionMode(mCallback);
        }

        @Override
        public void onEndDragTag(CharSequence e) {
            cancelActionMode();
        }

        @Override
        public void onDragSnap(String s, int position) {
            cancelActionMode();
        }

        @Override
        public void onSelectionModeStarted(CharSequence e) {

        }

        @Override
        public void onTagSelected(String s) {

        }
    };

    private class ActionModeCallback implements ActionMode.Callback {

        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.main_cab, menu);
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The menu is not changed here.
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_item_edit:
                    toggleEdit();
                    return true;
                case R.id.menu_item_trash:
                    trashWords();
                    return true;
                default:
                    return false;
            }
        }

        private void toggleEdit() {
            mInputWordsEditText.beginEdit();
            cancelActionMode();
        }

        /**
         * Removes the selected tags, then saves them right away so the stored list matches.
         */
        private void trashWords() {
            mInputWordsEditText.popSelectedTagList();
            saveWords();
            cancelActionMode();
        }

        // Called when the user exits the action mode
        public void onDestroyActionMode(ActionMode mode) {
            // This runs however the mode ends, including back or an item click, so the tag view
            // always leaves selection mode.
            mInputWordsEditText.finishSelectionMode();
        }
    }

    /**
     * The null check and reset make repeated calls harmless.
     */
    private void cancelActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
            mActionMode = null;
        }
    }

    ActionMode.Callback mCallback = new ActionModeCallback();

}
