/*
 * Prints a text picture of the main screen: the title, the intro text, the Z and A hints, the sp_m
 * entries with the selected one marked (*), and the labels of the four buttons. It ends with the
 * library names and the 0/1 selection list taken from the intent the Libraries button starts.
 * StandIn.up must run before the activity is built, and fetched afterwards, so the fetch has a
 * server and its results are in place before anything is read.
 */
package cn.dalrivik.nuclear.decayapp;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the start (README: mvn -q test -Dtest=Start): brings up the stand-in
 * decay-data server from stubs/, launches MainActivity under Robolectric, Android's stand-in here,
 * lets the library fetch finish and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void launch() throws Exception {
        StandIn.up();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.fetched();
        StringBuilder screen = new StringBuilder("\n== " + main.getTitle() + " ==\n");
        screen.append(((TextView) main.findViewById(R.id.intro)).getText()).append("\n");
        for (int id : new int[] {R.id.zText, R.id.aText}) {
            // Hints stand in brackets because the fields start empty.
            screen.append("[").append(((TextView) main.findViewById(id)).getHint()).append("]\n");
        }
        Spinner states = main.findViewById(R.id.sp_m);
        for (int i = 0; i < states.getCount(); i++) {
            // The selected spinner position is marked "(*) " and every other entry "( ) ".
            screen.append(i == states.getSelectedItemPosition() ? "(*) " : "( ) ").append(states.getItemAtPosition(i)).append("\n");
        }
        for (int id : new int[] {R.id.bt_submit, R.id.bt_chain, R.id.bt_libchoice, R.id.bt_quit}) {
            screen.append("[ ").append(((TextView) main.findViewById(id)).getText()).append(" ] ");
        }
        // The libraries received, as the Libraries button hands them on.
        main.findViewById(R.id.bt_libchoice).performClick();
        // Robolectric records the started intent without launching the Libraries screen, so its
        // extras show exactly what was handed on.
        Intent choice = shadowOf(main).getNextStartedActivity();
        screen.append("\nLibraries from the server: ").append(choice.getStringArrayListExtra("libsName"))
                .append(", selected: ").append(choice.getIntegerArrayListExtra("isSelectedofLib"));
        // Printed to standard output, where the test run shows it.
        System.out.println(screen);
    }
}
