/*
 * Robolectric tests of the main screen against the local decay-data server. Each test builds
 * MainActivity, waits for the library fetch, fills Z and A, then clicks buttons or menu items and
 * checks the extras of the started intent or the dialog that shows. The main looper must be idled
 * after clicks so that posted work runs before intents and dialogs are read. StandIn.up runs
 * before every test, so a proxy that one test redirected points at the server again.
 */
package cn.dalrivik.nuclear.decayapp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Every data query begins with this; the tests append Z, A and M, then one CDBn=id pair per
     * selected library.
     */
    static final String QUERY = "http://www.decaydata.example/cgi-bin/getdecay.pl?";

    @Before
    public void server() throws Exception {
        StandIn.up();
    }

    /**
     * setup() runs onCreate through onResume; fetched() then waits for the library fetch, so the
     * spinner and the library lists are ready before the fields are filled.
     */
    private static MainActivity start(String z, String a) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.fetched();
        ((TextView) main.findViewById(R.id.zText)).setText(z);
        ((TextView) main.findViewById(R.id.aText)).setText(a);
        return main;
    }

    /** Clicks a view and returns the activity that it started, or null. */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling lets whatever the click posted run before the started intent is read.
        shadowOf(getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so each click's intent is read
        // only once.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Starts page with intent and reads the URL its WebView loaded; the WebView is the content
     * frame's first child because web sets it as the content view.
     */
    private static String loadedUrl(Class<? extends web> page, Intent intent) {
        Activity activity = Robolectric.buildActivity(page, intent).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // null means the latest dialog has been dismissed.
        return dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    @Test
    public void startFetchesTheLibrariesAndSelectsTheFirst() throws Exception {
        MainActivity main = start("", "");
        assertTrue(((TextView) main.findViewById(R.id.intro)).getText().toString().contains("Data Sources:"));
        // sp_m holds four entries, and four libraries arrive, with only the first marked 1 in the
        // 0/1 list.
        assertEquals(4, ((Spinner) main.findViewById(R.id.sp_m)).getAdapter().getCount());
        Intent choice = click(main, R.id.bt_libchoice);
        assertEquals(Arrays.asList("CENDL-DDL-1.0", "JENDL-5.0", "ENDF/B-VIII.0", "JEFF-3.3"),
                choice.getStringArrayListExtra("libsName"));
        assertEquals(Arrays.asList(1, 0, 0, 0), choice.getIntegerArrayListExtra("isSelectedofLib"));
    }

    @Test
    public void energyStateIsSentAsM() throws Exception {
        MainActivity main = start("56", "137");
        ((Spinner) main.findViewById(R.id.sp_m)).setSelection(1);
        // Idle so that the main-thread work pending from setSelection runs before submitting;
        // position 1 is then sent as M=1.
        shadowOf(getMainLooper()).idle();
        assertEquals(QUERY + "Z=56&A=137&M=1&CDB0=1", click(main, R.id.bt_submit).getStringExtra("url"));
    }

    @Test
    public void submitShowsTheDecayDataPage() throws Exception {
        Intent intent = click(start("38", "90"), R.id.bt_submit);
        assertEquals(web.class.getName(), intent.getComponent().getClassName());
        // The page loads the url extra unchanged.
        assertEquals(QUERY + "Z=38&A=90&M=0&CDB0=1", loadedUrl(web.class, intent));
    }

    @Test
    public void chainShowsTheChainPageWithTheRemoteQuery() throws Exception {
        Intent intent = click(start("38", "90"), R.id.bt_chain);
        assertEquals(Web2.class.getName(), intent.getComponent().getClassName());
        // The chain query adds B1=chain and travels as the query string of the local asset page
        // that Web2 loads.
        assertEquals("file:///android_asset/index.html?" + QUERY + "Z=38&A=90&M=0&B1=chain&CDB0=1",
                loadedUrl(Web2.class, intent));
    }

    @Test
    public void chainNeedsAnIntegerA() throws Exception {
        // A of "9x" is not an integer, so no activity starts and the alert carries the message
        // checked below.
        assertNull(click(start("38", "9x"), R.id.bt_chain));
        assertEquals("You must give a valid numer for A", dialogMessage());
    }

    @Test
    public void acceptedChoiceIsUsedByTheNextQuery() throws Exception {
        MainActivity main = start("38", "90");
        shadowOf(main).clickMenuItem(R.id.action_choice);
        Intent request = shadowOf(main).getNextStartedActivity();
        activity_lib_choice choice = Robolectric.buildActivity(activity_lib_choice.class, request).setup().get();
        ListView list = choice.findViewById(R.id.lv);
        // Idling lays out the list, so getChildAt returns its rows.
        shadowOf(getMainLooper()).idle();
        assertTrue(((ViewHolder) list.getChildAt(0).getTag()).cb.isChecked());
        // Clicking row 0 unchecks the first library and clicking row 2 checks the third, leaving
        // only the third selected; the query then carries CDB2=3 in place of CDB0=1.
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(2), 2, 2);
        choice.findViewById(R.id.accept).performClick();
        assertTrue(choice.isFinishing());
        // Hands the choice screen's result back to main, as the system would when that screen
        // finishes.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(choice).getResultIntent());
        assertEquals(QUERY + "Z=38&A=90&M=0&CDB2=3", click(main, R.id.bt_submit).getStringExtra("url"));
    }

    @Test
    public void backArrowKeepsTheSelection() throws Exception {
        MainActivity main = start("38", "90");
        Intent request = click(main, R.id.bt_libchoice);
        activity_lib_choice choice = Robolectric.buildActivity(activity_lib_choice.class, request).setup().get();
        ListView list = choice.findViewById(R.id.lv);
        shadowOf(getMainLooper()).idle();
        list.performItemClick(list.getChildAt(1), 1, 1);
        Toolbar toolbar = choice.findViewById(R.id.head_toolbar);
        // Clicks every ImageButton in the toolbar, the navigation arrow among them.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(choice.isFinishing());
        assertNull(shadowOf(choice).getResultIntent());
        // A cancelled result with no data leaves the selection main already had, so the query
        // still sends CDB0=1.
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(QUERY + "Z=38&A=90&M=0&CDB0=1", click(main, R.id.bt_submit).getStringExtra("url"));
    }

    @Test
    public void aboutOpensTheAboutScreen() throws Exception {
        MainActivity main = start("", "");
        shadowOf(main).clickMenuItem(R.id.action_about);
        assertEquals(About.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unreachableServerShowsTheAlertAndRetryFetchesAgain() throws Exception {
        // A freshly freed port has no listener, so the library fetch in start() fails, submit
        // starts nothing and the network alert shows.
        StandIn.proxy(StandIn.freePort());
        MainActivity main = start("38", "90");
        assertNull(click(main, R.id.bt_submit));
        assertEquals("Can't get the data from server,please check the network", dialogMessage());
        // The proxy is pointed back at the server before the alert's positive button is clicked,
        // so the retried fetch succeeds.
        StandIn.up();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the retried fetch before submitting again.
        StandIn.fetched();
        assertEquals(QUERY + "Z=38&A=90&M=0&CDB0=1", click(main, R.id.bt_submit).getStringExtra("url"));
    }
}
