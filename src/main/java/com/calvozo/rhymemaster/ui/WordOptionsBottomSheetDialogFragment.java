/*
 * Shows one clicked word in a bottom sheet with its first definition and three buttons that act on
 * the hosting MainActivity. newInstance stores only the word's text in the arguments, and the
 * later lifecycle steps read it back from there. onCreateView inflates the layout and binds every
 * button to one shared listener. onActivityCreated, which runs after the views exist, fills in the
 * word and starts a background definition lookup. onDestroyView cancels that lookup so a late
 * result cannot reach views that are gone.
 */
package com.calvozo.rhymemaster.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calvozo.rhymemaster.DataFacade;
import com.calvozo.rhymemaster.R;
import com.calvozo.rhymemaster.di.Injector;
import com.calvozo.rhymemaster.model.Word;
import com.calvozo.rhymemaster.model.WordDefinition;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Bottom dialog view shown when a word is clicked in the words main view.
 * It shows the definition of the word and lets the user:
 * 1. Search with the word
 * 2. Add the word to the users word collection
 * 3. Do both at once
 */

public class WordOptionsBottomSheetDialogFragment extends BottomSheetDialogFragment {
    /**
     * Argument key written by newInstance and read by onActivityCreated and the click listener;
     * both sides must use the same key.
     */
    private static final String ARG_WORD = "WORD";
    private static final String TAG = WordOptionsBottomSheetDialogFragment.class.getSimpleName();

    private TextView mSelectedWordTextView;
    private TextView mSelectedWordDefTextView;
    private Button mShowRyhmingWordsButton;
    private Button mAddAndShowButton;
    private FloatingActionButton mAddToWordsButton;
    private String mWord;
    /**
     * Held only so onDestroyView can cancel a definition lookup that is still running.
     */
    private Subscription mSubscription;
    private final DataFacade mDataFacade;

    /**
     * newInstance calls this constructor, and the system uses it when it recreates the fragment,
     * so the facade comes from the Injector here.
     */
    public WordOptionsBottomSheetDialogFragment() {
        this(Injector.provideDataFacade());
    }

    /**
     * Fragments are normally recreated through the no-argument constructor, so a facade passed in
     * here is not kept across recreation.
     */
    @SuppressLint("ValidFragment")
    public WordOptionsBottomSheetDialogFragment(DataFacade dataFacade) {
        mDataFacade = dataFacade;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_word_options, container, false);
        mSelectedWordTextView = (TextView) view.findViewById(R.id.word_options_word);
        mSelectedWordDefTextView = (TextView) view.findViewById(R.id.word_options_word_definition);
        mShowRyhmingWordsButton = (Button) view.findViewById(R.id.button_show_ryhming_words);
        mAddAndShowButton = (Button) view.findViewById(R.id.button_add_to_word_list_and_show);
        mAddToWordsButton = (FloatingActionButton) view.findViewById(R.id.button_add_to_word_list);

        //link listeners
        mAddToWordsButton.setOnClickListener(mOptionSelectedListener);
        mShowRyhmingWordsButton.setOnClickListener(mOptionSelectedListener);
        mAddAndShowButton.setOnClickListener(mOptionSelectedListener);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Relies on newInstance having set the arguments; mSelectedWordTextView was bound earlier
        // in onCreateView.
        mWord = getArguments().getString(ARG_WORD);
        mSelectedWordTextView.setText(mWord);

        // The lookup runs on a new thread, but results are delivered on the main thread, so onNext
        // may update the text views directly.
        mSubscription = mDataFacade.getWordDefinitions(mWord)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<WordDefinition>>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Failures are only logged, so the definition view keeps whatever text the
                        // layout gave it.
                        Log.e(TAG, "Error getting definition", throwable);
                    }

                    @Override
                    public void onNext(List<WordDefinition> wordDefinitions) {
                        // Only the first definition is shown, e.g. three results display index 0;
                        // an empty list shows the no-definition label instead.
                        if (wordDefinitions.size() > 0) {
                            WordDefinition definition = wordDefinitions.get(0);
                            mSelectedWordDefTextView.setText(definition.getText());
                        }
                        else {
                            mSelectedWordDefTextView.setText(R.string.label_no_definition);
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // A lookup still running must not reach this sheet's views once they are gone.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    /**
     * Branches on the clicked view's id and casts the host activity to MainActivity, so this sheet
     * must be shown from that activity; add-and-show adds the word before loading it.
     */
    private View.OnClickListener mOptionSelectedListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.button_show_ryhming_words) {
                ((MainActivity) getActivity()).loadWords(getArguments().getString(ARG_WORD));
            }
            else if (view.getId() == R.id.button_add_to_word_list) {
                ((MainActivity) getActivity()).addWordToList(getArguments().getString(ARG_WORD));
            }
            else if (view.getId() == R.id.button_add_to_word_list_and_show) {
                ((MainActivity) getActivity()).addWordToList(getArguments().getString(ARG_WORD));
                ((MainActivity) getActivity()).loadWords(getArguments().getString(ARG_WORD));
            }
            // Every click closes the sheet, and the state-loss variant lets it close even after
            // the activity has saved its state.
            dismissAllowingStateLoss();
        }
    };

    /**
     * Only the word's text goes into the arguments, not the Word object.
     */
    public static WordOptionsBottomSheetDialogFragment newInstance(Word word) {
        WordOptionsBottomSheetDialogFragment fragment = new WordOptionsBottomSheetDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_WORD, word.getWord());
        fragment.setArguments(args);
        return fragment;

    }
}
