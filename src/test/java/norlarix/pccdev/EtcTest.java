/*
 * Tests the settings and account pages reached from the fourth main tab. It covers the saved day
 * interval and how the order report title follows it, the refusal of a non-numeric interval, and
 * withdrawal followed by a refused login. settings logs in and opens EtcSetting, and save types a
 * value and presses the update button.
 */
package norlarix.pccdev;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Process;
import android.widget.EditText;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class EtcTest extends AppTest {

    static EtcSetting settings() {
        // Tab index 3 is the fourth tab.
        EtcMain etc = (EtcMain) MainTest.tab(login(NEW_ID), 3);
        etc.findViewById(R.id.btnSetting).performClick();
        return follow(etc, EtcSetting.class);
    }

    static void save(EtcSetting s, String value) {
        ((EditText) s.findViewById(R.id.etFromToInterval)).setText(value);
        s.findViewById(R.id.btnUpdate).performClick();
    }

    @Test
    public void savedIntervalIsKeptAndTheOrderReportFollowsIt() {
        EtcSetting s = settings();
        assertEquals("1", text(s, R.id.etFromToInterval));
        LocalDate today = LocalDate.now();
        Report_suju report = start(Report_suju.class, new Intent().putExtra("Type", "report_suju"));
        // With the default interval of 1, the title is a single day.
        assertEquals(ReportTest.day(today, "yyyy.MM.dd"), text(report, R.id.norlarix_title).trim());
        save(s, "3");
        assertEquals("정상 입력되었습니다.", ShadowToast.getTextOfLatestToast());
        // A freshly started settings screen reads the saved value back.
        assertEquals("3", text(start(EtcSetting.class, null), R.id.etFromToInterval));

        report = start(Report_suju.class, new Intent().putExtra("Type", "report_suju"));
        // With interval 3, the title runs from today minus 2 to today, which is three days.
        assertEquals(ReportTest.day(today.minusDays(2), "yyyy.MM.dd ~ ") + ReportTest.day(today, "MM.dd"), text(report, R.id.norlarix_title).trim());
        report.findViewById(R.id.prev_button).performClick();
        report = follow(report, Report_suju.class);
        // prev moves back one whole interval: today minus 5 to today minus 3.
        assertEquals(ReportTest.day(today.minusDays(5), "yyyy.MM.dd ~ ") + ReportTest.day(today.minusDays(3), "MM.dd"), text(report, R.id.norlarix_title).trim());
        ReportTest.checkTotals(list(report));
    }

    @Test
    public void intervalThatIsNotANumberIsRefused() {
        EtcSetting s = settings();
        save(s, "사흘");
        assertEquals("입력값 오류입니다.", ShadowToast.getTextOfLatestToast());
        save(s, "1.5");
        assertEquals("입력값 오류입니다.", ShadowToast.getTextOfLatestToast());
        // The refused values leave the stored interval at 1.
        assertEquals("1", text(start(EtcSetting.class, null), R.id.etFromToInterval));
    }

    @Test
    public void withdrawnAccountCanNotLogInAgain() {
        EtcMain etc = (EtcMain) MainTest.tab(login("byeuser01"), 3);
        etc.findViewById(R.id.btnSecession).performClick();
        EtcSecession bye = follow(etc, EtcSecession.class);
        assertEquals("byeuser01", text(bye, R.id.etcacc_androidid));
        bye.findViewById(R.id.btnSecession).performClick();
        AlertDialog confirm = waitDialog();
        assertEquals("탈퇴하시겠습니까?", shadowOf(confirm).getMessage().toString());
        // Reset before confirming, so waitDialog waits for the completion dialog rather than the
        // confirm dialog still recorded.
        ShadowAlertDialog.reset();
        click(confirm, AlertDialog.BUTTON_POSITIVE);
        AlertDialog done = waitDialog();
        assertEquals("탈퇴처리 완료", shadowOf(done).getTitle().toString());
        click(done, AlertDialog.BUTTON_POSITIVE);
        // Closing the completion dialog kills the app process.
        assertEquals(true, ShadowProcess.wasKilled(Process.myPid()));

        ShadowAlertDialog.reset();
        loginScreen("byeuser01", PW);
        // The same ID is then refused at login as an unregistered user.
        assertEquals("등록되지 않은 사용자ID입니다.", shadowOf(waitDialog()).getMessage().toString());
    }
}
