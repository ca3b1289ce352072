/*
 * Base for Robolectric tests that drive the app's screens the way a user would. Each test starts
 * StubServer first. The helpers start activities, follow the intent an activity launched, wait for
 * AsyncTask results by idling the main looper, log in, and read lists and dialogs. Most helpers
 * poll through waitFor, so a screen that never shows its data or dialog fails the test after a
 * timeout instead of hanging.
 */
package norlarix.pccdev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Runs the app as a person would, against the stand-in servers of stubs/server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String NEW_ID = "newuser01", OLD_ID = "olduser01", PW = "pass1234";

    @Before
    public void startServer() {
        StubServer.start();
        // myGlobal.iVal is set back to -1 before every test.
        myGlobal.iVal = -1;
    }

    /** Runs the main looper (and the screens' AsyncTasks) until cond holds. */
    static void waitFor(BooleanSupplier cond) {
        // Twenty-second budget. Idling 50 ms of looper time per pass runs posted callbacks such as
        // onPostExecute, and the 10 ms sleep gives background threads real time to finish.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the activity that from asked for last, as Android would. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails at once if the activity launched a different screen, and throws if it launched
        // none.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return start(cls, next);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static boolean dialogShown() {
        return dialog() != null && dialog().isShowing();
    }

    static AlertDialog waitDialog() {
        waitFor(AppTest::dialogShown);
        return dialog();
    }

    /** Opens the screen and returns the message of the error dialog it shows, once closed. */
    static String error(Class<? extends Activity> cls, Intent intent) {
        // Clearing earlier dialogs makes waitDialog wait for the one this screen raises.
        ShadowAlertDialog.reset();
        start(cls, intent);
        AlertDialog d = waitDialog();
        click(d, AlertDialog.BUTTON_POSITIVE);
        // The message is read after the click, so the returned text is that of the closed dialog.
        return shadowOf(d).getMessage().toString();
    }

    static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static LoginActivity loginScreen(String id, String pw) {
        LoginActivity a = start(LoginActivity.class, null);
        ((EditText) a.findViewById(R.id.id)).setText(id);
        ((EditText) a.findViewById(R.id.password)).setText(pw);
        a.findViewById(R.id.login_button).performClick();
        return a;
    }

    /** Logs in through LoginActivity; an account whose isnew is not Y picks the real DB in the DB dialog. */
    static MainActivity login(String id) {
        LoginActivity a = loginScreen(id, PW);
        // Login either launches the next screen or raises the DB choice dialog, and whichever
        // appears first decides the branch below.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null || dialogShown());
        if (shadowOf(a).peekNextStartedActivity() == null) {
            ((RadioButton) dialog().findViewById(R.id.db_real)).setChecked(true);
            click(dialog(), AlertDialog.BUTTON_POSITIVE);
        }
        // Clears the login dialog so later dialogShown checks see only newer dialogs.
        ShadowAlertDialog.reset();
        return follow(a, MainActivity.class);
    }

    /** The screen's list once it is filled, laid out with every row. */
    static ListView list(Activity a) {
        ListView l = a.findViewById(R.id.list);
        // Also stops waiting when this activity's own error dialog shows, so error cases return
        // instead of timing out.
        waitFor(() -> l.getAdapter() != null || dialogShown() && dialog().getOwnerActivity() == a);
        // An exact 1080 by 20000 pixel measure lays out every row. getChildCount then equals the
        // item count, and getChildAt(pos) is row pos.
        l.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        l.layout(0, 0, 1080, 20000);
        return l;
    }

    /** The first view of that class under v. */
    static <T extends View> T find(View v, Class<T> cls) {
        // Depth-first search that checks a parent before its children; returns null when no view
        // matches.
        if (cls.isInstance(v)) return cls.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), cls);
            if (t != null) return t;
        }
        return null;
    }

    static void clickRow(ListView l, int pos) {
        // Passes the laid-out child at pos. This relies on list having laid out all rows from
        // position 0.
        l.performItemClick(l.getChildAt(pos), pos, l.getItemIdAtPosition(pos));
    }
}
