/*
 * Builds a chat input bar: an edit field, a line showing the last sent or received text, and a
 * popup of 25 emoticons sized like the soft keyboard and pinned to the bottom of the screen. The
 * popup, the soft keyboard and the visibility of the whole view are switched by the emoticon
 * button, the edit field's taps, focus and back key, the send actions, and the host's onShow and
 * onHide calls. Picking an emoticon inserts a bracketed code at the cursor. Sending checks the
 * text, shows it on the display line and posts it to the handler. An activity must be supplied, by
 * the Activity-taking constructor or setActivity, before the keyboard is opened or hidden, and
 * setHandler must run before anything is sent.
 */
package com.garneto.input;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garneto.other.CommonConst;

import java.util.ArrayList;

/**
 * Passed as the key-click listener to the pager adapter, so emoticon taps arrive in
 * keyClickedIndex.
 */
public class ChatLayout extends LinearLayout
        implements EmoticonsGridAdapter.KeyClickListener {
    private static final int NO_OF_EMOTICONS = 25;
    static final String TAG = "EMOJ";
    private TextView chatList;
    private ChatEditText content;
    private View emoticonsPanel;
    private PopupWindow emoticonsWindow;
    /**
     * Popup and spacer height in pixels, set only by changeKeyboardHeight; it stays 0 until a
     * height above 100 is given.
     */
    private int keyboardHeight;
    private LinearLayout keyboardStent;
    private LinearLayout parentLayout;
    private Handler handler;

    long downTime;
    long upTime;
    private View rootView;
    private Activity mActivity;
    /**
     * Tracks whether the emoticon popup is open; it is re-read from isShowing after each toggle
     * and cleared by the dismiss listener.
     */
    private boolean isShowEmoj;

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChatLayout(Context ctx, Activity activity) {
        super(ctx);
        mActivity = activity;
        isShowEmoj = false;
        init();
    }

    private void init() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.ccgame_chat_layout, null);
        LayoutParams lp;

        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(rootView, lp);
        chatList = (TextView) rootView.findViewById(R.id.chat_list);
        parentLayout = (LinearLayout) rootView.findViewById(R.id.list_parent);
        keyboardStent = (LinearLayout) rootView.findViewById(R.id.footer_for_emoticons);
        emoticonsPanel = LayoutInflater.from(getContext()).inflate(R.layout.ccgame_chat_emoticons_popup, null);

        // The resource height must be applied before enablePopUpView, which creates the popup at
        // keyboardHeight.
        float popUpheight = getResources().getDimension(R.dimen.keyboard_height);
        changeKeyboardHeight((int) popUpheight);

        final ImageView emoticonsButton = (ImageView) findViewById(R.id.emoticons_button);

        emoticonsButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG, "click!  " + isShowEmoj);

                if (!isShowEmoj) {
                    showEmotionIcons();
                } else {
                    emoticonsWindow.dismiss();
                    openKeyboard(false);
                }

                // Read back from the window rather than flipped, so the flag matches the popup
                // whichever way showEmotionIcons toggled it.
                isShowEmoj = emoticonsWindow.isShowing();
            }
        });

        enablePopUpView();
        enableFooterView();
    }

    public void showIconIme() {
        showEmotionIcons();
        isShowEmoj = emoticonsWindow.isShowing();
    }

    // Toggle the emoticons view
    private void showEmotionIcons() {
        showTextInput();

        if (emoticonsWindow.isShowing()) {
            emoticonsWindow.dismiss();
        } else {
            // The height is reapplied on every show, so a changed keyboardHeight takes effect.
            emoticonsWindow.setHeight(keyboardHeight);
            emoticonsWindow.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0);
        }
    }

    // Make the text input visible
    private void showTextInput() {
        content.setVisibility(View.VISIBLE);
    }

    private void enableFooterView() {
        content = (ChatEditText) findViewById(R.id.chat_content);
        // Tapping or focusing the field dismisses the popup, so the keyboard and the emoticons are
        // not shown together.
        content.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (emoticonsWindow.isShowing()) {
                    emoticonsWindow.dismiss();
                }
            }
        });

        content.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (emoticonsWindow.isShowing()) {
                        emoticonsWindow.dismiss();
                    }
                }
            }
        });

        content.setBackListener(new ChatEditText.EditBackListener() {
            @Override
            public void onBack() {
                onHide();
            }
        });

        content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Send action posts and hides; returning false for any other action
                // leaves it to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    postMsg();
                    onHide();
                    return true;
                }

                return false;
            }
        });
    }

    private void postMsg() {
        Spanned sp = content.getText();

        // Empty text sends nothing and leaves the view unchanged.
        if (sp.length() == 0) {
            return;
        }

        boolean hasIllegalEmoji = EmojiFilter.CheckHasEmoji(sp.toString());

        // Flagged text stays in the field and only a toast is shown.
        if (hasIllegalEmoji) {
            Toast.makeText(getContext(), "含有不支持的表情哦~", Toast.LENGTH_SHORT).show();
            return;
        }

        Log.i("keyBoard", sp.toString());
        content.setText("");
        // The display line shows the sent text in place of what was there.
        chatList.setText(sp.toString());

        // The receiver gets SET_TXT_MSG, with the text under the key "txt".
        Message msg = new Message();
        msg.what = CommonConst.SET_TXT_MSG;

        Bundle data = new Bundle();
        data.putString("txt", sp.toString());
        msg.setData(data);
        handler.sendMessage(msg);
    }

    private void changeKeyboardHeight(int height) {
        // Heights of 100 or less are ignored, keeping the previous height and spacer size; for
        // example, 80 changes nothing, while 300 sets both.
        if (height > 100) {
            keyboardHeight = height;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, keyboardHeight);
            keyboardStent.setLayoutParams(params);
        }
    }

    /**
     * Set up the emoticons popup
     */
    private void enablePopUpView() {
        ChatViewPager pager = (ChatViewPager) emoticonsPanel.findViewById(R.id.emoticons_pager);
        pager.setOffscreenPageLimit(1);
        pager.removeAllViews();

        ArrayList<String> paths = new ArrayList<String>();

        // Builds the names 1.png to 25.png; keyClickedIndex later derives the inserted code from
        // these names.
        for (short i = 1; i <= NO_OF_EMOTICONS; i++) {
            paths.add(i + ".png");
        }

        EmoticonsPagerAdapter adapter = new EmoticonsPagerAdapter(getContext(), paths, this);
        pager.setAdapter(adapter);
        // The popup is not focusable, so the edit field keeps input focus while it is open.
        emoticonsWindow = new PopupWindow(emoticonsPanel, LayoutParams.MATCH_PARENT, keyboardHeight, false);

        emoticonsPanel.findViewById(R.id.back).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // A synthetic DEL key-down sent to the field deletes at the cursor like the soft
                // keyboard's backspace.
                KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                        KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                content.dispatchKeyEvent(event);
            }
        });

        emoticonsPanel.findViewById(R.id.imeSwitch).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (emoticonsWindow.isShowing()) {
                    emoticonsWindow.dismiss();
                }

                // Switches back to the keyboard without clearing the typed text.
                openKeyboard(false);
            }
        });

        emoticonsPanel.findViewById(R.id.send).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                postMsg();
                onHide();
            }
        });

        // Every dismissal, including the one in onHide, collapses the keyboard-height spacer and
        // clears the flag, so the emoticon button's next tap opens the popup.
        emoticonsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                keyboardStent.setVisibility(View.GONE);
                isShowEmoj = false;
            }
        });
    }

    /**
     * A Grid view item is clicked
     */
    public void keyClickedIndex(String index) {
        int cursorPosition = content.getSelectionStart();
        // Keeps the part before the first dot and pads it to three digits with a leading 3: 7.png
        // gives [307] and 12.png gives [312].
        String msg = index.substring(0, index.indexOf("."));

        if (msg.length() == 2) {
            msg = "3" + msg;
        } else if (msg.length() == 1) {
            msg = "30" + msg;
        }

        String convertedEmoj = "[" + msg + "]";
        // Inserted at the selection start without replacing any selected text.
        content.getText().insert(cursorPosition, convertedEmoj);
    }

    public void onShow(int showEmotionIme) {
        setVisibility(View.VISIBLE);
        // openKeyboard(true) also empties the edit field and the display line.
        openKeyboard(true);

        // A value of 1 also opens the emoticon popup; any other value leaves only the keyboard
        // requested.
        if (showEmotionIme == 1) {
            showIconIme();
        }
    }

    public void onHide() {
        // Order: hide the view, dismiss the popup (its listener collapses the spacer), hide the
        // keyboard, then drop focus.
        setVisibility(View.GONE);
        hideEmotIcons();
        hideKeyboard();
        content.clearFocus();
    }

    public void hideEmotIcons() {
        if (emoticonsWindow.isShowing()) {
            emoticonsWindow.dismiss();
        }
    }

    public void setVoiceMsg(String msg) {
        // An empty message leaves the previous text shown.
        if (msg.length() > 0) {
            chatList.setText(msg);
        }
    }

    public void clearMsg() {
        chatList.setText("");
        content.setText("");
    }

    public void openKeyboard(boolean clearMsg) {
        // Focus is requested first, so that the activity's focused view, which the keyboard is
        // shown for, is the edit field.
        content.requestFocus();
        if (clearMsg) {
            clearMsg();
        }
        InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context
                .INPUT_METHOD_SERVICE);
        View view = mActivity.getCurrentFocus();

        // With no focused view, no keyboard is requested.
        if (view != null)
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context
                .INPUT_METHOD_SERVICE);
        // peekDecorView returns null before the window's decor exists, and then nothing is hidden.
        View view = mActivity.getWindow().peekDecorView();

        if (view != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setHandler(Handler nativeCallbackHandler) {
        handler = nativeCallbackHandler;
    }
}
