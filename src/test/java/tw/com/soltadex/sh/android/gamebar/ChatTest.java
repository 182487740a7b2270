/*
 * Drives the chat bar through the calls the game makes on JNIManager and through the views the
 * player taps. Each test then checks the bar's visibility, the emoticon popup, the text field and
 * the list of calls recorded for the game. The helpers reach the bar and its popup by private
 * field name through reflection, so renaming those fields breaks these tests. Each show call runs
 * the main looper, so the bar is in place before the test touches it.
 */
package tw.com.soltadex.sh.android.gamebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garneto.input.ChatEditText;
import com.garneto.input.R;
import com.garneto.manager.JNIManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

public class ChatTest extends GameTestBase {

    private View bar() {
        return ReflectionHelpers.getField(activity, "chatLayout");
    }

    private ChatEditText field() {
        return (ChatEditText) activity.findViewById(R.id.chat_content);
    }

    private PopupWindow popup() {
        return ReflectionHelpers.getField(bar(), "emoticonsWindow");
    }

    /**
     * The first argument is the chat type that reappears in the sent message: show(7, 0) followed
     * by sending hello gives newTextMsg 7 hello. A second argument of 1 opens the emoticon popup
     * at once, while 0 leaves it closed.
     */
    private void show(int chatType, int emoticons) {
        JNIManager.requestShowEmotionIme(chatType, emoticons);
        idle();
    }

    @Test
    public void imeSendReachesTheGameAndHidesTheBar() {
        launch();
        show(7, 0);
        assertEquals(View.VISIBLE, bar().getVisibility());
        assertTrue(field().hasFocus());

        field().setText("hello");
        // IME_ACTION_SEND stands for the keyboard's send key. The test expects one message to the
        // game, the line echoed in the chat list, the field cleared and the bar hidden.
        field().onEditorAction(EditorInfo.IME_ACTION_SEND);
        idle();

        assertEquals(Collections.singletonList("newTextMsg 7 hello"), ShadowJNIManager.calls);
        assertEquals("hello", ((TextView) activity.findViewById(R.id.chat_list)).getText().toString());
        assertEquals("", field().getText().toString());
        assertEquals(View.GONE, bar().getVisibility());
    }

    @Test
    public void popupSendSkipsEmptyTextAndRefusesEmoji() {
        launch();
        show(3, 1);
        assertTrue(popup().isShowing());
        // The popup's height is taken from the keyboard_height dimension.
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.keyboard_height), popup().getHeight());
        View send = popup().getContentView().findViewById(R.id.send);

        // Pressing send with an empty field sends nothing to the game.
        send.performClick();
        idle();
        assertTrue(ShadowJNIManager.calls.isEmpty());

        show(3, 0);
        // A surrogate-pair emoji is refused with a toast, and the text stays in the field.
        field().setText("hi \ud83d\ude00");
        send.performClick();
        idle();
        assertTrue(ShadowJNIManager.calls.isEmpty());
        assertEquals("含有不支持的表情哦~", ShadowToast.getTextOfLatestToast());
        assertEquals("hi \ud83d\ude00", field().getText().toString());

        field().setText("ok");
        send.performClick();
        idle();
        assertEquals(Collections.singletonList("newTextMsg 3 ok"), ShadowJNIManager.calls);
    }

    @Test
    public void emoticonPopupInsertsCodesDeletesAndSwitchesBack() {
        launch();
        View button = activity.findViewById(R.id.emoticons_button);
        show(1, 0);
        // The emoticons button toggles the popup: the first tap opens it and the second tap closes
        // it.
        button.performClick();
        assertTrue(popup().isShowing());
        button.performClick();
        assertFalse(popup().isShowing());

        show(1, 1);
        View panel = popup().getContentView();
        ViewPager pager = (ViewPager) panel.findViewById(R.id.emoticons_pager);
        FrameLayout container = new FrameLayout(activity);
        int total = 0;
        // instantiateItem is called directly on a throwaway container, so each page's grid can be
        // read without laying out the pager.
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            View grid = (View) pager.getAdapter().instantiateItem(container, page);
            GridView emoticons = (GridView) grid.findViewById(R.id.emoticons_grid);
            for (int i = 0; i < emoticons.getAdapter().getCount(); i++, total++) {
                // Taps the first and the last of the 25 emoticons, which span two pages of 21 and
                // 4. The first inserts [301] and the 25th inserts [325].
                if (total == 0 || total == 24) {
                    emoticons.getAdapter().getView(i, null, emoticons).performClick();
                }
            }
        }
        assertEquals(25, total);
        assertEquals("[301][325]", field().getText().toString());

        // The panel's back key removes a single character, not a whole code, so [325] loses only
        // its closing bracket.
        panel.findViewById(R.id.back).performClick();
        assertEquals("[301][325", field().getText().toString());

        // imeSwitch closes the popup and gives focus back to the text field.
        panel.findViewById(R.id.imeSwitch).performClick();
        assertFalse(popup().isShowing());
        assertTrue(field().hasFocus());

    }

    @Test
    public void backKeysHideRequestAndPauseCloseTheBar() {
        launch();
        // There are four ways of closing: the back key seen before the keyboard, the game's hide
        // request, the activity's back press, and a pause. Each one must hide both the bar and the
        // popup.
        Runnable[] closers = {
            () -> field().dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)),
            () -> { JNIManager.requestHideEmotionIme(); idle(); },
            () -> activity.onBackPressed(),
            () -> controller.pause().resume(),
        };
        for (Runnable close : closers) {
            show(2, 1);
            close.run();
            assertEquals(View.GONE, bar().getVisibility());
            assertFalse(popup().isShowing());
        }
        // While the bar is open, a back press closes the bar instead of asking the game for its
        // exit menu.
        assertFalse(ShadowJNIManager.calls.contains("showExitMenu"));
    }
}
