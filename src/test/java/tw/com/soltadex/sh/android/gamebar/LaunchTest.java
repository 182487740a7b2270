/*
 * Checks the two start points. The game activity must start with the chat bar hidden and write the
 * device information both to phoneinfo.txt and to the phone_info preferences. The standalone chat
 * screen shows the bar at once and echoes a sent line into its chat list.
 */
package tw.com.soltadex.sh.android.gamebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.garneto.input.ChatLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

public class LaunchTest extends GameTestBase {

    @Test
    public void launchBuildsHiddenChatBarAndWritesDeviceInfo() throws Exception {
        launch();
        View bar = activity.findViewById(com.garneto.input.R.id.chat_content);
        // The bar is reached through its text field: the view three levels up is the bar, and it
        // starts hidden.
        assertEquals(View.GONE, ((View) bar.getParent().getParent().getParent()).getVisibility());
        String info = new String(Files.readAllBytes(new File(activity.getFilesDir(), "phoneinfo.txt").toPath()), "UTF-8");
        // Each entry is written as key = "value", so the check looks for the key followed by that
        // opening quote.
        for (String key : new String[] {"PHONE_MODEL", "PHONE_BRAND", "PHONE_IMEI", "PHONE_WIDTH", "PHONE_SIM_OPERA", "cpu", "PHONE_COUNTRY"}) {
            assertTrue(key, info.contains(key + " = \""));
        }
        assertTrue(activity.getSharedPreferences("phone_info", 0).contains("PHONE_IMSI"));
    }

    @Test
    public void standaloneChatScreenShowsTheBarAndSendsALine() {
        com.garneto.input.MainActivity screen =
                Robolectric.buildActivity(com.garneto.input.MainActivity.class).setup().get();
        View content = screen.findViewById(android.R.id.content);
        View bar = ((android.view.ViewGroup) content).getChildAt(0);
        // The chat bar is the first child of the content view.
        assertTrue(bar instanceof ChatLayout);
        assertEquals(View.VISIBLE, bar.getVisibility());
        TextView field = screen.findViewById(com.garneto.input.R.id.chat_content);
        assertTrue(field.isShown());

        field.setText("standalone line");
        // Sending on the standalone screen shows the line in the list and clears the field.
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
        idle();
        assertEquals("standalone line",
                ((TextView) screen.findViewById(com.garneto.input.R.id.chat_list)).getText().toString());
        assertEquals("", field.getText().toString());
    }
}
