/*
 * Drives the login screen through the shared AppTest helpers and checks each outcome where it
 * lands. Valid logins open MainActivity and store the id in the user_memory table, and remembered
 * ids come back as radio buttons. Short input, a refused password, a changed versionCode and an
 * old account's database choice each stop or branch the flow. Results are read back from SQLite,
 * field errors, dialogs, toasts and the next started activity.
 */
package norlarix.pccdev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    @Test
    public void loginRemembersTheIdAndOpensMain() {
        MainActivity main = login(NEW_ID);
        assertEquals("Y", myGlobal.isNew);
        // The id's row is read straight from SQLite through the app's own helper; getString gives
        // the isMemory column as the string "1".
        Cursor c = new myGlobal.DBHelper(main).getReadableDatabase()
                .rawQuery("SELECT isMemory FROM user_memory WHERE user_id = ?", new String[]{NEW_ID});
        assertTrue(c.moveToFirst());
        assertEquals("1", c.getString(0));
    }

    @Test
    public void rememberedIdsFillTheIdField() {
        login(NEW_ID);
        login(OLD_ID);
        // After two logins the screen is reopened with no extras: the first radio button holds the
        // earlier id, while the later id is the checked one and fills the id field.
        LoginActivity a = start(LoginActivity.class, null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.memoryGroup).getVisibility());
        RadioButton first = a.findViewById(R.id.rbID0);
        assertEquals(NEW_ID, first.getText().toString());
        assertTrue(((RadioButton) a.findViewById(R.id.rbID1)).isChecked());
        assertEquals(OLD_ID, text(a, R.id.id));
        // Clicking a remembered id copies it back into the id field.
        first.performClick();
        assertEquals(NEW_ID, text(a, R.id.id));
    }

    @Test
    public void shortIdOrPasswordShowsTheFieldsErrorAndSendsNothing() {
        // A five-character id is refused: only the id field gets an error and the form stays
        // visible.
        LoginActivity a = loginScreen("abcde", PW);
        assertEquals(a.getString(R.string.error_invalid_id), ((EditText) a.findViewById(R.id.id)).getError().toString());
        assertNull(((EditText) a.findViewById(R.id.password)).getError());
        assertEquals(View.VISIBLE, a.findViewById(R.id.login_form).getVisibility());

        // Likewise a five-character password; neither case starts an activity or raises a dialog.
        a = loginScreen(NEW_ID, "12345");
        assertEquals(a.getString(R.string.error_invalid_password), ((EditText) a.findViewById(R.id.password)).getError().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.login_form).getVisibility());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(dialog());
    }

    @Test
    public void refusedLoginShowsTheServersReason() {
        LoginActivity a = loginScreen(NEW_ID, "wrongpass");
        AlertDialog d = waitDialog();
        // The dialog shows the server's refusal text (passwords do not match) as given, and no
        // screen follows.
        assertEquals("비밀번호가 일치하지 않습니다.", shadowOf(d).getMessage().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void newerServerVersionShowsTheUpgradeDialog() {
        // Robolectric's mutable package info changes the installed versionCode before logging in;
        // with 40 the login must stop at the upgrade dialog.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("norlarix.pccdev").versionCode = 40;
        LoginActivity a = loginScreen(NEW_ID, PW);
        AlertDialog d = waitDialog();
        assertEquals("NorlaRix Upgrade", shadowOf(d).getTitle().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void firstLoginOnADeviceShowsTheToastOnce() {
        // A fresh ANDROID_ID for each run makes the device unseen, so the first login shows the
        // first-login toast; after the toasts are reset, a second login on the same device shows
        // none.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-" + System.nanoTime());
        login(NEW_ID);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("첫번째 로그인"));
        ShadowToast.reset();
        login(NEW_ID);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void oldAccountChoosesItsDbAndListsCustomersOverXml() {
        // The old account gets a database choice dialog: the real database is marked reachable and
        // clickable, the backup unreachable and not clickable.
        LoginActivity a = loginScreen(OLD_ID, PW);
        AlertDialog d = waitDialog();
        RadioButton real = d.findViewById(R.id.db_real), backup = d.findViewById(R.id.db_backup);
        assertTrue(real.isClickable());
        assertTrue(real.getText().toString().contains("접속가능"));
        assertFalse(backup.isClickable());
        assertTrue(backup.getText().toString().contains("접속불가"));

        real.setChecked(true);
        // Confirming with the real database checked must store "realDB" in myGlobal.selectedDB,
        // and MainActivity follows.
        click(d, AlertDialog.BUTTON_POSITIVE);
        assertEquals("realDB", myGlobal.selectedDB);
        MainActivity main = follow(a, MainActivity.class);

        // The 기초 tab's activity is fetched by its tag; opening its first customer must list at
        // least three rows.
        BaseMain base = (BaseMain) main.getLocalActivityManager().getActivity("base");
        clickRow(list(base), 0);
        BaseData data = follow(base, BaseData.class);
        assertTrue(list(data).getChildCount() >= 3);
    }
}
