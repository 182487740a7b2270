/*
 * Robolectric tests that call SdkManager's static methods as the game would, then check what
 * reached the stubbed sign-in and billing SDK (AMJAVAInterface), crash reporter (CrashReport) and
 * attribution SDK (Tune). ShadowSdkManager and ShadowJNIManager record the calls made back into
 * the game. login and pay run idle() after their call because the billing stub answers a purchase
 * by posting to the main looper.
 */
package tw.com.soltadex.sh.android.gamebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.appmaster.AMJAVAInterface;
import com.garneto.manager.SdkManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.tune.Tune;
import com.tune.TuneEvent;

import org.junit.Test;

import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

public class SdkTest extends GameTestBase {

    /**
     * Fourteen tab-separated fields. The purchase event is checked against the ninth (item name),
     * tenth (price), thirteenth (currency symbol) and fourteenth (product id). The eleventh holds
     * a comma, which has to stay inside that one field.
     */
    private static final String PAY_INFO =
            "g1\ts1\tu1\tr1\tHero\t30\t2\twarrior\t60 Gems\t33\tcb1,cb2\t1001\tNT$\tgems_60";

    private void login() {
        SdkManager.login();
        idle();
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE, so each call replaces any earlier payinfo.txt with this
     * purchase before SdkManager.pay runs.
     */
    private void pay(String info) throws Exception {
        FileOutputStream out = activity.openFileOutput("payinfo.txt", 0);
        out.write(info.getBytes("UTF-8"));
        out.close();
        SdkManager.pay(info);
        idle();
    }

    /**
     * Tune.getInstance() is null until Tune.init runs, and an empty event list makes get(-1)
     * throw.
     */
    private TuneEvent lastEvent() {
        List<TuneEvent> events = Tune.getInstance().events;
        return events.get(events.size() - 1);
    }

    @Test
    public void initSetsUpCrashReportsAndTellsTheGameWhatTheSdkOffers() {
        launch();
        SdkManager.initSdk();
        idle();
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.appId);
        assertEquals(5000, CrashReport.strategy.appReportDelay);
        // An exact match with a one-item list holds only if the static ShadowSdkManager.calls was
        // empty when the test began.
        assertEquals(Collections.singletonList("noticeSdkInfo 50000,0,1,false,false,0"), ShadowSdkManager.calls);
    }

    @Test
    public void loginGivesTheGameItsUserAndShowsTheFloatButton() {
        launch();
        assertEquals("", SdkManager.getUserInfo());
        login();
        Tune tune = Tune.getInstance();
        String[] user = SdkManager.getUserInfo().split(",");
        // The stub's token is a UUID string with no comma, so splitting on commas gives exactly
        // these four fields.
        assertEquals(4, user.length);
        assertEquals("OMG", user[0]);
        assertEquals(tune.userId, user[1]);
        assertEquals(tune.userName, user[2]);
        assertEquals(AMJAVAInterface.getAuthorizedString(), user[3]);
        assertEquals("login", lastEvent().name);
        assertFalse(AMJAVAInterface.buttonHidden);
        assertEquals(Collections.singletonList("noticeLoginSuccess"), ShadowSdkManager.calls);
    }

    @Test
    public void purchaseIsUnpaidUnlessSetAndNeedsAllFourteenFields() throws Exception {
        launch();
        login();
        // Drops the login notice so that the checks below count only purchase notices.
        ShadowSdkManager.calls.clear();

        // Cutting at the last tab removes the product id and leaves thirteen fields. Such a
        // request sends no notice at all.
        pay(PAY_INFO.substring(0, PAY_INFO.lastIndexOf('\t')));
        assertTrue(ShadowSdkManager.calls.isEmpty());

        pay(PAY_INFO);
        assertEquals(Collections.singletonList("noticePay"), ShadowSdkManager.calls);
        // An unpaid answer still sends noticePay but measures no event, so the newest event is
        // still the login one.
        assertEquals("login", lastEvent().name);

        // The stub reads this flag when customPurchase is called, not when it answers, so it has
        // to be set before pay.
        AMJAVAInterface.setPurchasesPaid(true);
        pay(PAY_INFO);
        TuneEvent purchase = lastEvent();
        assertEquals("purchase", purchase.name);
        assertEquals("60 Gems", purchase.eventItems.get(0).item);
        assertEquals(33.0, purchase.revenue, 0);
        assertEquals("TWD", purchase.currencyCode);
        assertEquals("gems_60", purchase.advertiserRefId);
        assertEquals(2, ShadowSdkManager.calls.size());

        pay(PAY_INFO.replace("NT$", "US$"));
        assertEquals("USD", lastEvent().currencyCode);
    }

    @Test
    public void floatButtonStoreLinkAndExitMenu() {
        launch();
        SdkManager.setFloatButtonVisible(1);
        assertFalse(AMJAVAInterface.buttonHidden);
        SdkManager.setFloatButtonVisible(0);
        assertTrue(AMJAVAInterface.buttonHidden);

        SdkManager.jumpToGooglePlay("market://details?id=tw.com.soltadex.sh.android.gamebar");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=tw.com.soltadex.sh.android.gamebar", store.getDataString());
        // From here Robolectric refuses to start an intent that no activity resolves. The unknown
        // scheme below therefore has to end without an exception escaping and without a started
        // activity.
        shadowOf(activity.getApplication()).checkActivities(true);
        SdkManager.jumpToGooglePlay("nothing://here");
        assertNull(shadowOf(activity).getNextStartedActivity());

        SdkManager.showExitMenu();
        assertEquals(Collections.singletonList("showExitMenu"), ShadowJNIManager.calls);
    }

    @Test
    public void resumeAndPauseReachTheSdkAndTheAttributionSession() {
        launch();
        assertTrue(AMJAVAInterface.resumed);
        int sessions = Tune.getInstance().sessions;
        controller.pause();
        assertFalse(AMJAVAInterface.resumed);
        controller.resume();
        assertTrue(AMJAVAInterface.resumed);
        assertEquals(sessions + 1, Tune.getInstance().sessions);
    }
}
