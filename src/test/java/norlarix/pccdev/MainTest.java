/*
 * Checks the tabbed main screen reached after a login: the four tabs with their labels and
 * activities, the channel web page, the five sub-screens of the 더보기 menu with the account values
 * shown, and the back-button exit from every tab.
 */
package norlarix.pccdev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Process;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

public class MainTest extends AppTest {
    /**
     * Tab tags in tab-index order; tab() relies on entry i naming tab i of MainActivity's TabHost.
     */
    static final String[] TABS = {"base", "report", "channel", "etc"};

    /**
     * Selecting the tab before the lookup matters: TabHost starts an intent tab's activity only
     * when that tab is first shown, so getActivity could give null for a tab never opened.
     */
    static Activity tab(MainActivity main, int index) {
        main.getTabHost().setCurrentTab(index);
        return main.getLocalActivityManager().getActivity(TABS[index]);
    }

    @Test
    public void fourTabsEachWithItsActivityOpeningOnReport() {
        MainActivity main = login(NEW_ID);
        TabHost tabs = main.getTabHost();
        // The main screen opens on index 1, the 현황 tab, and that tab's activity is already
        // running.
        assertEquals(1, tabs.getCurrentTab());
        assertTrue(main.getLocalActivityManager().getActivity("report") instanceof ReportMain);
        String[] names = {"기초", "현황", "채널", "더보기"};
        Class<?>[] screens = {BaseMain.class, ReportMain.class, ChannelMain.class, EtcMain.class};
        assertEquals(4, tabs.getTabWidget().getTabCount());
        // For each index the tab's title view must carry its label, and the tab's activity,
        // selected through tab(), must be the matching class.
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], ((TextView) tabs.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title)).getText());
            assertTrue(screens[i].isInstance(tab(main, i)));
        }
    }

    @Test
    public void channelTabShowsTheChannelPage() {
        ChannelMain channel = (ChannelMain) tab(login(NEW_ID), 2);
        // The URL is read from the WebView's Robolectric shadow; page content is not checked.
        assertEquals("http://channel.example/wb_channel", shadowOf((WebView) channel.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void moreMenuOpensHelpGoodsFamilyAccountSettingsAndWithdrawal() {
        EtcMain etc = (EtcMain) tab(login(NEW_ID), 3);
        int[] buttons = {R.id.btnHelp, R.id.btnGoodsFamily, R.id.btnAccount, R.id.btnSetting, R.id.btnSecession};
        Class<?>[] screens = {EtcHelp.class, EtcGoodsFamily.class, EtcAccount.class, EtcSetting.class, EtcSecession.class};
        // getNextStartedActivity takes the intent off Robolectric's queue, so each pass sees only
        // the activity its own click started.
        for (int i = 0; i < 5; i++) {
            etc.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(etc).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void helpGoodsFamilyAndAccountScreensShowTheirValues() {
        EtcMain etc = (EtcMain) tab(login(NEW_ID), 3);
        etc.findViewById(R.id.btnHelp).performClick();
        // Each sub-screen is followed from etc, and a TextView found under its content root must
        // contain the expected word.
        assertTrue(find(follow(etc, EtcHelp.class).findViewById(android.R.id.content), TextView.class).getText().toString().contains("도움말"));
        etc.findViewById(R.id.btnGoodsFamily).performClick();
        assertTrue(find(follow(etc, EtcGoodsFamily.class).findViewById(android.R.id.content), TextView.class).getText().toString().contains("패밀리"));

        etc.findViewById(R.id.btnAccount).performClick();
        EtcAccount account = follow(etc, EtcAccount.class);
        // The account screen must show the logged-in id, plus fixed values in the other four
        // fields.
        assertEquals(NEW_ID, text(account, R.id.etcacc_id));
        assertEquals("NRX-TK-7F3A9C01", text(account, R.id.etcacc_androidid));
        assertEquals("김민준", text(account, R.id.etcacc_username));
        assertEquals("(주)노라릭스포장", text(account, R.id.etcacc_registname));
        assertEquals("NRX-OL-2041", text(account, R.id.etcacc_orderlinkkey));
    }

    @Test
    public void backOnEachTabLogsOutAndEndsTheApp() {
        for (int i = 0; i < 4; i++) {
            // Each pass logs in anew, and the dialog and killed-process records are cleared so
            // that the checks see only this pass.
            Activity screen = tab(login(NEW_ID), i);
            ShadowAlertDialog.reset();
            ShadowProcess.clearKilledProcesses();
            screen.onBackPressed();
            AlertDialog confirm = waitDialog();
            assertEquals("종료하시겠습니까?", shadowOf(confirm).getMessage().toString());
            click(confirm, AlertDialog.BUTTON_POSITIVE);
            // Accepting the exit dialog must end in the app's own process being killed, which
            // waitFor polls for.
            waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
        }
    }
}
