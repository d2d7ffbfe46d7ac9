/*
 * Runs an on-screen KeyboardView in place of the system soft keyboard for chosen EditTexts inside
 * a host view. registerEditText attaches the listeners. When a field gains focus, the keyboard is
 * built from the base layout, the key listener is bound and the keyboard is shown; when it loses
 * focus, the keyboard is hidden. Touches reach the field with its input type briefly set to
 * TYPE_NULL, so the system keyboard stays down. onKey edits or moves the cursor in whichever
 * EditText in mView holds focus. Shift swaps the two layouts, and ordinary keys are remapped
 * through mEnRuCodes while unshifted.
 */
package ru.dalvilix.safenote.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.InputType;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class EnTranscriptionKeyboard {
    /**
     * Maps a key code to the string inserted for it. It is set by the caller and read only when it
     * is non-null and the keyboard is not shifted.
     */
    public SparseArray<String> mEnRuCodes;

    private Activity mHostActivity;
    private int mKeyboardViewId;
    private int mKeyboardLayoutId;
    private Integer mShiftedKeyboardLayoutId;
    /**
     * Root in which the keyboard view and the registered fields are looked up, and whose focused
     * child receives key input.
     */
    private View     mView;
    /**
     * Stays null until a registered field first gains focus; showCustomKeyboard and
     * hideCustomKeyboard use it directly, so they need that to have happened.
     */
    private KeyboardView mKeyboardView;

    public EnTranscriptionKeyboard(Activity hostactivity, View kbhostview, int kbviewid, int layoutid, Integer shiftedlayoutid) {
        this.mHostActivity = hostactivity;
        this.mView = kbhostview;
        this.mKeyboardViewId = kbviewid;
        this.mKeyboardLayoutId = layoutid;
        this.mShiftedKeyboardLayoutId = shiftedlayoutid;

        // keep the system soft keyboard hidden when the activity starts
        // or resumes
        this.mHostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public boolean isCustomKeyboardVisible() {
        return mKeyboardView != null && mKeyboardView.getVisibility() == View.VISIBLE;
    }

    /**
     * v supplies the window token used to dismiss the system keyboard; passing null only shows the
     * custom one.
     */
    public void showCustomKeyboard(View v) {
        mKeyboardView.setVisibility(View.VISIBLE);
        mKeyboardView.setEnabled(true);
        if (v != null)
            ((InputMethodManager)mHostActivity.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public void hideCustomKeyboard() {
        mKeyboardView.setVisibility(View.GONE);
        mKeyboardView.setEnabled(false);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void registerEditText(int edittextid) {

        // Найдем edittext
        EditText edittext = mView.findViewById(edittextid);

        // Make the custom keyboard appear
        edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // NOTE By setting the on focus listener, we can show the custom keyboard when the edit box gets focus, but also hide it when the edit box loses focus
                if (hasFocus) {

                    // Each focus gain looks the view up again and builds a fresh Keyboard from the
                    // base layout, so the keyboard comes back unshifted when moving between
                    // fields.
                    mKeyboardView = mView.findViewById(mKeyboardViewId);

                    Keyboard kb = new Keyboard(mHostActivity, mKeyboardLayoutId);

                    mKeyboardView.setKeyboard(kb);
                    mKeyboardView.setPreviewEnabled(false); // NOTE Do not show the preview balloons
                    mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);

                    showCustomKeyboard(v);
                } else {
                    hideCustomKeyboard();
                }
            }
        });
        // Clicking a field that already has focus causes no focus change, for example after Cancel
        // hid the keyboard, so the click reopens it.
        edittext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomKeyboard(v);
            }
        });

        edittext.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText edittext = (EditText) v;
                // The type is TYPE_NULL only while the native handler runs, so the tap still
                // places the cursor without opening the system keyboard; the original type and its
                // flags are put back afterwards.
                int inType = edittext.getInputType();       // Backup the input type
                edittext.setInputType(InputType.TYPE_NULL); // Disable standard keyboard
                edittext.onTouchEvent(event);               // Call native handler
                edittext.setInputType(inType);              // Restore input type
                return true; // Consume touch event
            }
        });

        // Disable spell check
        edittext.setInputType(edittext.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    private KeyboardView.OnKeyboardActionListener mOnKeyboardActionListener = new KeyboardView.OnKeyboardActionListener() {
        public final static int CodeCancel  = -3; // Keyboard.KEYCODE_CANCEL
        public final static int CodeDelete  = -5; // Keyboard.KEYCODE_DELETE
        public final static int CodeShift   = -1; // Keyboard.KEYCODE_SHIFT
        // These arrive as primaryCode from the keys of the layouts given to Keyboard, so they must
        // match the codes declared there.
        public final static int CodePrev    = 55000; // Prev
        public final static int CodeAllLeft = 55001; // All left - ctrl + Home
        public final static int CodeLeft    = 55002; // Left
        public final static int CodeRight   = 55003; // Right
        public final static int CodeAllRight= 55004; // All right - ctrl + End
        public final static int CodeNext    = 55005; // Next
        public final static int CodeClear   = 55006; // Clear

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            View focusCurrent = mView.findFocus();
            // Only a view whose class is exactly EditText is edited; subclasses and other focused
            // views make the key do nothing.
            if (focusCurrent==null || focusCurrent.getClass() != EditText.class) return;
            EditText edittext = (EditText) focusCurrent;
            Editable editable = edittext.getText();
            // With a range selected, edits and cursor moves work from its start and leave the rest
            // of the range as it is.
            int pos = edittext.getSelectionStart();

            // Cancel
            if( primaryCode == CodeCancel ) {
                hideCustomKeyboard();

                // Delete
            } else if( primaryCode == CodeDelete ) {
                // Removes the character before the cursor: "abc" with the cursor at 2 becomes
                // "ac"; at position 0 nothing happens.
                if( editable!=null && pos>0 ) editable.delete(pos-1,pos);
                // Prev
            } else if( primaryCode == CodePrev ) {
                // Focus moving to another registered field hides and reshows the keyboard through
                // the focus listeners; with no view in that direction, focus stays put.
                View nextFocus = edittext.focusSearch(View.FOCUS_UP);
                if( nextFocus!=null ) nextFocus.requestFocus();
                // Next
            } else if( primaryCode == CodeNext ) {
                View nextFocus = edittext.focusSearch(View.FOCUS_DOWN);
                if( nextFocus!=null ) nextFocus.requestFocus();
                // Clear
            } else if( primaryCode == CodeClear ) {
                if( editable!=null ) editable.clear();
                // Left begin
            } else if( primaryCode == CodeAllLeft ) {
                edittext.setSelection(0);
                // Left
            } else if( primaryCode == CodeLeft ) {
                if( pos>0 ) edittext.setSelection(pos-1);
                // Right
            } else if( primaryCode == CodeRight ) {
                if( pos<edittext.length() ) edittext.setSelection(pos+1);
                // Right end
            } else if( primaryCode == CodeAllRight ) {
                edittext.setSelection(edittext.length());
                // Shift
            } else if( primaryCode == CodeShift ) {
                // Вообще мы просто переключаем раскладку клавы
                boolean isShifted = mKeyboardView.isShifted();
                // isShifted is read before the swap: unshifted loads the shifted layout, and
                // shifted goes back to the base one. The fresh Keyboard starts unshifted, so
                // setShifted must come after setKeyboard.
                mKeyboardView.setKeyboard(new Keyboard(mHostActivity, isShifted ? mKeyboardLayoutId : mShiftedKeyboardLayoutId));
                mKeyboardView.setShifted(!isShifted);

                // All other keys
            } else {

                // Вообще грубо говоря мы получаем явно код символа
                // Но не явный код нам может быть нужен т.к. мы  в ней добавляем английские транскрипционные символы
                // Поэтому перекодируем в итооге
                String text = Character.toString((char) primaryCode);
                // Code 97, for example, gives "a" by default. When unshifted and the map is set,
                // the mapped string is used instead; the shifted layout always inserts the raw
                // character.
                if (mEnRuCodes != null && !mKeyboardView.isShifted()) text = mEnRuCodes.get(primaryCode);
                editable.insert(pos, text);
            }
        }

        @Override public void onPress(int i) {}
        @Override public void onRelease(int i) {}
        @Override public void onText(CharSequence text) {}
        @Override public void swipeDown() {}
        @Override public void swipeLeft() {}
        @Override public void swipeRight() {}
        @Override public void swipeUp() {}
    };

}
