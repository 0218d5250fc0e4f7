/*
 * A tag editor: a wrapping FlexboxLayout holds one TextView per tag, followed by an EditText
 * input, and mTagList mirrors the tag views by child index. Pressing Done in the input adds its
 * trimmed text as a tag. Backspace on an empty input first marks the last tag and then deletes it.
 * A click activates a tag. A long press starts a drag that either moves the tag or, if released
 * without passing over another view, starts a selection mode in which clicks toggle tags.
 * beginEdit puts the input in place of a selected tag so its text can be changed. Views with a
 * null view tag are tags, and the input is the one view with a non-null tag.
 */
package com.calvozo.rhymemaster.ui;

import android.animation.LayoutTransition;
import android.content.ClipData;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.common.base.Strings;
import com.calvozo.rhymemaster.R;

import java.util.ArrayList;
import java.util.List;

public class EditTag extends FrameLayout implements View.OnClickListener {
    private int tagViewLayoutRes;
    private int inputTagLayoutRes;
    private FlexboxLayout mFlexLayout;
    private EditText mEditText;
    private EditTagListener mOnTagClickListener;
    /**
     * Entry i is the text of child i. beginEdit and popSelectedTagList read children by these
     * indexes, so every add, remove or move must update both sides.
     */
    private List<String> mTagList = new ArrayList<>();
    /**
     * The tag currently activated by a click, by selectWord or by the first backspace, or null
     * when none is.
     */
    private TextView lastSelectTagView;
    /**
     * Set when backspace on an empty input has marked the last tag, and cleared whenever that mark
     * is dropped.
     */
    private boolean isDelAction = false;
    private View.OnLongClickListener mTagLongPressedListener = new TagLongPressListener();
    private View.OnDragListener mFlowLayoutDragListener = new LayoutDragListener();
    private View.OnDragListener mTagDragListener = new TagDragListener();
    /**
     * Child index of the tag when its drag began, or -1 outside a drag. The drag end uses it to
     * move the matching list entry.
     */
    private int mTagIndexBeforeMove = -1;
    private boolean mSelectionMode = false;
    /**
     * Tells the drag end whether the tag was moved, giving a reorder, or released without moving,
     * which starts selection mode.
     */
    private boolean mTagDraggedAway = false;
    private boolean mInEdit;
    private String mInEditOriginalContent;
    /**
     * Child index where the input stands in for the edited tag, or -1 when no edit is running. The
     * list entry at this index stays in place during the edit.
     */
    private int mEditIndex = -1;


    /**
     * Attached to every tag and to the input. When the dragged tag enters another view, it is
     * moved at once to that view's index. With A, B, C and the input, dragging C over A removes C,
     * finds A at 0 and inserts C there, giving C, A, B. Entering the input places the tag just
     * before it.
     */
    public class TagDragListener implements OnDragListener {
        @Override
        public boolean onDrag(View tagView, DragEvent event) {
            switch(event.getAction()) {
                case DragEvent.ACTION_DRAG_ENTERED:
                    final View draggedTagView = (View) event.getLocalState();
                    if (draggedTagView != tagView) {
                        mTagDraggedAway = true;
                        Rect hoverRect = new Rect();
                        tagView.getHitRect(hoverRect);
                        mFlexLayout.removeView(draggedTagView);
                        int pos = mFlexLayout.indexOfChild(tagView);
                        mFlexLayout.addView(draggedTagView, pos);
                        if (mOnTagClickListener != null) {
                            mOnTagClickListener.onDragSnap(((TextView)draggedTagView).getText().toString(), pos);
                        }
                        return false;
                    }
                    break;
            }
            // Returning true for the other actions, ACTION_DRAG_STARTED among them, keeps this
            // view receiving the drag's later events.
            return true;
        }

    }

    /**
     * Clears the selected state of every tag and leaves the input alone. Does nothing outside
     * selection mode.
     */
    public void finishSelectionMode() {
        if (mSelectionMode) {
            mSelectionMode = false;
            final int childCount = mFlexLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = mFlexLayout.getChildAt(i);
                if (child.getTag() == null) {
                    child.setSelected(false);
                }
            }
        }
    }

    /**
     * Ends any current edit first, so only one tag is ever replaced by the input. The loop stops
     * at the first selected tag. If none is selected, selected still ends up as the last child
     * checked, which is why mEditIndex decides whether an edit starts.
     */
    public void beginEdit() {
        cancelEdit();
        TextView selected = null;
        for (int i = 0; i < mTagList.size(); i++) {
            selected = (TextView) mFlexLayout.getChildAt(i);
            if (selected.isSelected()) {
                mEditIndex = i;
                break;
            }
        }
        finishSelectionMode();
        if ( mEditIndex > -1 && selected != null) {
            mInEdit = true;
            mInEditOriginalContent = selected.getText().toString();
            mEditText.setText(mInEditOriginalContent);
            // The input is taken off the end before being inserted at the tag's index, because
            // adding a view that still has a parent throws IllegalStateException.
            mFlexLayout.removeView(mEditText);
            mFlexLayout.removeView(selected);
            mFlexLayout.addView(mEditText, mEditIndex, selected.getLayoutParams());
            mEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Restores the tag as it was before the edit. A new view with the original text is inserted at
     * the edit index, just before the input standing there, and the input is then cleared and
     * moved back to the end. mTagList is not touched, since editing never removed the entry.
     */
    private void cancelEdit() {
        if (mInEdit) {
            TextView tv = createTag(mFlexLayout, mInEditOriginalContent);
            tv.setOnClickListener(this);
            mFlexLayout.addView(tv, mEditIndex);
            mFlexLayout.removeView(mEditText);
            mEditText.getText().clear();
            mFlexLayout.addView(mEditText);
            mEditIndex = -1;
            mInEditOriginalContent = null;
            mInEdit = false;
        }
    }


    /**
     * Attached to the FlexboxLayout itself and acts only on ACTION_DRAG_ENDED. If the tag never
     * entered another view, it stays selected and selection mode begins. Otherwise its list entry
     * is moved to match: C dragged from index 2 to the front removes "C" from [A, B, C] and
     * inserts it at 0, giving [C, A, B].
     */
    public class LayoutDragListener implements OnDragListener {

        @Override
        public boolean onDrag(View v, DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_ENDED:
                    final View draggedTag = (View) event.getLocalState();
                    if (!mTagDraggedAway) {
                        draggedTag.setSelected(true);
                        mTagIndexBeforeMove = -1;
                        mTagDraggedAway = false;
                        mSelectionMode = true;
                        if (mOnTagClickListener != null) {
                            mOnTagClickListener.onSelectionModeStarted(((TextView)draggedTag).getText());
                        }
                        break;
                    }

                    draggedTag.setSelected(false);
                    // The entry moves from the start index to the end index, as the view did.
                    mTagList.add(mFlexLayout.indexOfChild(draggedTag), mTagList.remove(mTagIndexBeforeMove));
                    mTagIndexBeforeMove = -1;

                    if (mOnTagClickListener != null) {
                        mOnTagClickListener.onEndDragTag(((TextView)draggedTag).getText());
                    }
                    break;
            }
            Log.d("rm", "" + event.getAction());
            return true;
        }

    }

    /**
     * Leaves any selection mode and marks the pressed tag selected. It then starts a drag whose
     * local state is the tag view itself, which both drag listeners cast back to find the dragged
     * tag. The start index is recorded so the drag end can move the list entry, and any running
     * edit is cancelled.
     */
    public final class TagLongPressListener implements OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            finishSelectionMode();
            //clipData is needed in order to start a drag event
            v.setSelected(true);
            final ClipData data =ClipData.newPlainText("", "");
            final DragShadowBuilder shadowBuilder = new DragShadowBuilder(v);
            v.startDrag(data, shadowBuilder, v, 0);
            mTagIndexBeforeMove = mFlexLayout.indexOfChild(v);
            mTagDraggedAway = false;
            if (mOnTagClickListener != null) {
                mOnTagClickListener.onStartDragTag(((TextView)v).getText().toString());
            }
            cancelEdit();
            return true;
        }

    }

    public void setOnTagClickListener(EditTagListener onTagClickListener) {
        this.mOnTagClickListener = onTagClickListener;
    }

    public EditTag(Context context) {
        this(context, null);

    }

    public EditTag(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditTag(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The two attributes pick the tag and input layouts, with the bundled layouts used when
        // they are absent.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EditTag);
        tagViewLayoutRes = typedArray.getResourceId(R.styleable.EditTag_tagLayout,
                                                    R.layout.tag);
        inputTagLayoutRes = typedArray.getResourceId(R.styleable.EditTag_tagInputLayout,
                                                     R.layout.input_tag);
        typedArray.recycle();
        setupView();
    }

    /**
     * Builds the row once: a wrapping FlexboxLayout that fills the width, with the input as its
     * last child.
     */
    private void setupView() {
        mFlexLayout = new FlexboxLayout(getContext());
        mFlexLayout.setFlexWrap(FlexWrap.WRAP);
        LayoutTransition layoutTransition = new LayoutTransition();
        // Only APPEARING and DISAPPEARING remain enabled, so views being added or removed animate
        // while the other tags jump straight to their new places.
        layoutTransition.disableTransitionType(LayoutTransition.CHANGING);
        layoutTransition.disableTransitionType(LayoutTransition.CHANGE_APPEARING);
        layoutTransition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        layoutTransition.setAnimateParentHierarchy(false);
        mFlexLayout.setLayoutTransition(layoutTransition);
        mFlexLayout.setOnDragListener(mFlowLayoutDragListener);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        mFlexLayout.setLayoutParams(layoutParams);
        addView(mFlexLayout);
        addInputTagView();
    }

    private void addInputTagView() {
        mEditText = createInputTag(mFlexLayout);
        // This non-null view tag is what onClick, finishSelectionMode and popSelectedTagList's
        // callers use to tell the input apart from tags.
        mEditText.setTag(new Object());
        mEditText.setOnClickListener(this);
        // The listeners attach to mEditText, so createInputTag must already have assigned it.
        setupListener();
        mFlexLayout.addView(mEditText);
    }

    private void setupListener() {
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isHandle = false;
                // Done either finishes a running edit or turns the trimmed, non-empty input into a
                // new tag. Returning false for empty text or other actions leaves them to the
                // keyboard's default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (mInEdit) {
                        finishEdit();
                        isHandle = true;
                    } else {

                        String tagContent = trim(mEditText.getText().toString());
                        if (!TextUtils.isEmpty(tagContent)) {
                            acceptAndClearInput(tagContent);
                            isHandle = true;
                            if (mOnTagClickListener != null) {
                                mOnTagClickListener.onTagsAdded(tagContent);
                            }
                        }
                    }
                }
                return isHandle;
            }
        });

        mEditText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isHandle = false;
                // Only the key-down of backspace is handled here; the matching key-up passes
                // through.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent
                        .ACTION_DOWN) {
                    String editTextContent = mEditText.getText().toString();
                    if (TextUtils.isEmpty(editTextContent)) {
                        // tagCount counts the input too, so tagCount > 1 means at least one tag
                        // exists, and tagCount - 2 is the tag just before the input. With A, B and
                        // the input, the count is 3 and index 1 is B.
                        int tagCount = mFlexLayout.getChildCount();
                        if (lastSelectTagView == null && tagCount > 1) {
                            if (isDelAction) {
                                mFlexLayout.removeViewAt(tagCount - 2);
                                mTagList.remove(tagCount - 2);
                                isHandle = true;
                            } else { //mark the last tag for deletion
                                TextView delActionTagView =
                                        (TextView) mFlexLayout.getChildAt(tagCount - 2);
                                delActionTagView.setActivated(true);
                                // Marking also tracks the tag here, so the next backspace on the
                                // empty input takes the branch below and removes it through
                                // removeSelectedTag.
                                lastSelectTagView = delActionTagView;
                                isDelAction = true;
                            }
                        } else if (lastSelectTagView != null) {  //delete the selected tag
                            String tagContent = lastSelectTagView.getText().toString();
                            removeSelectedTag();
                            mOnTagClickListener.onTagRemoved(tagContent);
                        }
                    } else { //delete the last character of the text
                        // Removes the final character whatever the cursor position: "abc" becomes
                        // "ab".
                        mEditText.getText()
                                 .delete(editTextContent.length() - 1, editTextContent.length());
                        // Handled, so the field does not delete another character itself.
                        isHandle = true;
                    }
                }
                return isHandle;
            }
        });
    }


    /**
     * Drops the list entry at the view's child index, so with duplicate tags the removed view's own
     * entry leaves the list. The delete marker is reset afterwards.
     */
    private void removeSelectedTag() {
        int index = mFlexLayout.indexOfChild(lastSelectTagView);
        mFlexLayout.removeView(lastSelectTagView);
        // The range check skips the list when the view was not a child, where indexOfChild gives
        // -1.
        if (index > -1 && index < mTagList.size()) {
            mTagList.remove(index);
        }

        lastSelectTagView = null;
        isDelAction = false;
    }

    /**
     * Inflated against the row so it gets the row's layout parameters, but not attached to it.
     * Every tag gets the long-press and drag listeners here, and callers add the click listener.
     */
    private TextView createTag(ViewGroup parent, String text) {
        TextView tagTv = (TextView)LayoutInflater.from(getContext())
                                                 .inflate(tagViewLayoutRes, parent, false);
        tagTv.setOnLongClickListener(mTagLongPressedListener);
        tagTv.setOnDragListener(mTagDragListener);
        tagTv.setText(text);
        return tagTv;
    }

    /**
     * Also assigns mEditText as a side effect. The drag listener lets a tag dragged onto the input
     * move to just before it.
     */
    private EditText createInputTag(ViewGroup parent) {
        mEditText = (EditText) LayoutInflater.from(getContext())
                                             .inflate(inputTagLayoutRes, parent, false);
        mEditText.setOnDragListener(mTagDragListener);
        return mEditText;
    }

    /**
     * Each view goes in before the input, which is always at childCount - 1, so the views follow
     * the list's order.
     */
    private void addTagViewsFromList() {
        int size = mTagList.size();
        for (int i = 0; i < size; i++) {
            TextView tagTv = createTag(mFlexLayout, mTagList.get(i));
            tagTv.setOnClickListener(this);
            mFlexLayout.addView(tagTv, mFlexLayout.getChildCount() - 1);
        }
    }

    /**
     * Ends an edit by trimming the input. Non-empty text gets a new tag view at the edit index and
     * replaces the list entry there. Empty text, such as "  ", removes the entry and adds no view,
     * which deletes the tag. The input is then cleared and moved back to the end.
     */
    private void finishEdit() {
        if (mInEdit) {
            String s = trim(mEditText.getText().toString());
            TextView tv = createTag(mFlexLayout, mInEditOriginalContent);
            tv.setOnClickListener(this);
            tv.setText(s);
            if (Strings.isNullOrEmpty(s)) {
                mTagList.remove(mEditIndex);
            } else {
                mFlexLayout.addView(tv, mEditIndex);
                mTagList.set(mEditIndex, s);
            }
            mFlexLayout.removeView(mEditText);
            mEditText.getText().clear();
            mFlexLayout.addView(mEditText);
            mInEdit = false;
            mEditIndex = -1;
            mInEditOriginalContent = null;
        }
    }

    /**
     * In selection mode, a click on a tag toggles its selected state, and only turning it on is
     * reported. Otherwise a click on a tag activates it and tracks it, a second click on the same
     * tag releases it, and a click on another tag moves the activation there. A click on the input
     * also lands here, in the last branch.
     */
    @Override
    public void onClick(View v) {
        if (mSelectionMode && v.getTag() == null) {
            v.setSelected(!v.isSelected());
            if (v.isSelected()) {
                mOnTagClickListener.onTagSelected(((TextView) v).getText().toString());
            }
        } else {
            if (v.getTag() == null) {
                if (lastSelectTagView == null) {
                    lastSelectTagView = (TextView) v;
                    // Only the first activation cancels a running edit; switching activation from
                    // one tag to another leaves the edit alone.
                    cancelEdit();
                    v.setActivated(true);
                    mOnTagClickListener.onTagClicked(lastSelectTagView.getText().toString());
                } else if (lastSelectTagView.equals(v)) {
                    v.setActivated(false);
                    lastSelectTagView = null;
                    isDelAction = false;
                } else {
                    lastSelectTagView.setActivated(false);
                    lastSelectTagView = (TextView) v;
                    v.setActivated(true);
                    mOnTagClickListener.onTagClicked(lastSelectTagView.getText().toString());
                }
            } else {
                // A click on the input drops the tracked tag, and any delete mark on it, and
                // reports the input click.
                if (lastSelectTagView != null) {
                    lastSelectTagView.setActivated(false);
                    lastSelectTagView = null;
                    isDelAction = false;
                    mOnTagClickListener.onTagInputClicked();
                }
            }
        }
    }

    /**
     * Returns the live list, not a copy. popSelectedTagList and setTagList replace it, after which
     * an earlier returned list no longer follows the view.
     */
    public List<String> getTagList() {
        return mTagList;
    }

    /**
     * Reads child i for each list index, so it relies on the tag views being the first children in
     * list order. The list is rebuilt from the views' texts, split by selected state. Selected
     * views are removed and their texts returned in display order. Selection mode itself stays on.
     */
    public List<String> popSelectedTagList() {
        List<String> selected = new ArrayList<String>();
        List<String> nonSelected = new ArrayList<String>();
        List<View> selectedViews = new ArrayList<View>();

        for (int i = 0; i < mTagList.size(); i++) {
            final TextView child = (TextView)mFlexLayout.getChildAt(i);
            final String text = child.getText().toString();
            if(child.isSelected()) {
                selected.add(text);
                selectedViews.add(child);
            } else {
                nonSelected.add(text);
            }
        }

        mTagList = nonSelected;
        for (int i = 0; i < selectedViews.size(); i++) {
            mFlexLayout.removeView(selectedViews.get(i));
        }
        return selected;
    }

    public void addTag(String text) {
        text = trim(text);
        if (!Strings.isNullOrEmpty(text)) {
            // Cancelling any edit first returns the input to the end, which acceptAndClearInput
            // needs because it inserts before the last child.
            cancelEdit();
            acceptAndClearInput(text);
        }
    }

    private void acceptAndClearInput(String text) {
        TextView tagTv = createTag(mFlexLayout, text);
        tagTv.setOnClickListener(this);
        mFlexLayout.addView(tagTv, mFlexLayout.getChildCount() - 1);
        mTagList.add(text);
        // Clicking the input runs onClick's input branch, which releases any activated tag and
        // reports the input click when a tag was tracked.
        mEditText.performClick();
        mEditText.getText().clear();
        isDelAction = false;
    }

    public void setTagList(List<String> tagList) {
        // The old tag views go first, so the row shows only the new list. The caller's list itself
        // is kept, so later changes on either side are shared.
        cancelEdit();
        // After cancelEdit the input is the last child, so this removes every tag view and keeps
        // the input. With three tags, this is removeViews(0, 3).
        mFlexLayout.removeViews(0, mFlexLayout.getChildCount() - 1);
        lastSelectTagView = null;
        isDelAction = false;
        mTagList = tagList;
        addTagViewsFromList();
    }

    /**
     * Trims surrounding whitespace and passes null through, so callers must check for both null
     * and empty.
     */
    private String trim(String s) {
        return s == null ? null : s.trim();
    }

    /**
     * Activates every child whose text equals word, and tracks it, so with duplicates the last
     * match stays tracked. Every other child is deactivated. The input is checked as well, since
     * it is a TextView, and nothing is reported to the listener.
     */
    public void selectWord(String word) {
        final int childCount = mFlexLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View view = mFlexLayout.getChildAt(i);
            if (view instanceof TextView) {
                TextView child = (TextView) view;
                if (child.getText().equals(word)) {
                    lastSelectTagView = child;
                    lastSelectTagView.setActivated(true);
                } else {
                    child.setActivated(false);
                    // A tracked tag that no longer matches is dropped, with any delete mark on it.
                    if (child == lastSelectTagView) {
                        lastSelectTagView = null;
                        isDelAction = false;
                    }
                }
            }
        }
    }


    /**
     * Receives tag clicks and selections, additions from the input, removals by backspace, input
     * clicks, each stage of a drag (start, each live move with its new index, end) and the start
     * of selection mode.
     */
    public interface EditTagListener {
        void onTagClicked(String tagContent);
        void onTagSelected(String tagContent);

        void onTagsAdded(String... tagContent);
        void onTagRemoved(String tagContent);
        void onTagInputClicked();
        void onStartDragTag(String tagContent);
        void onDragSnap(String tagContent, int position);
        void onEndDragTag(CharSequence tagContent);
        void onSelectionModeStarted(CharSequence tagContent);
    }
}
