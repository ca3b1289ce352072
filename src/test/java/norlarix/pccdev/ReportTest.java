/*
 * Checks the 현황 tab's reports. Day, week and month sales are tested with prev/next moves and
 * detail lines, and the order report with its daily moves. Order flows are tested with their
 * steps, and each report with an error dialog when the token is refused. The helpers log in, open
 * a report row and follow the started activity; checkTotals verifies each total row against the
 * rows beneath it.
 */
package norlarix.pccdev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;

public class ReportTest extends AppTest {

    /**
     * Formats a date with one of the title patterns; a week title joins "yyyy.MM.dd ~ " for its
     * first day with "MM.dd" for its last.
     */
    static String day(LocalDate d, String pattern) {
        return d.format(DateTimeFormatter.ofPattern(pattern));
    }

    /**
     * Removes the thousands commas before parsing, so "1,234,500" gives 1234500; empty or
     * non-numeric text throws NumberFormatException and fails the test.
     */
    static long number(View row, int id) {
        return Long.parseLong(text(row, id).replace(",", ""));
    }

    /** Opens row R00, R01, R02 or R10 of the 현황 tab. */
    static <T extends Activity> T report(String id, int row, Class<T> cls) {
        // Each call logs in anew and finds the report tab by its tag; row 0 to 2 open day, week
        // and month sales, and 3 opens the order report.
        ReportMain main = (ReportMain) login(id).getLocalActivityManager().getActivity("report");
        clickRow(list(main), row);
        return follow(main, cls);
    }

    /** Each total row (code ALL) sums the customer rows that follow it; returns the number of rows. */
    static int checkTotals(ListView l) {
        long cnt = 0, amount = 0;
        // Walking up from the bottom sums customer rows until a row tagged ALL, which must equal
        // the sums so far; these are then reset for the block above. For example, rows ALL, 2, 3
        // check ALL's count against 5.
        for (int i = l.getChildCount() - 1; i >= 0; i--) {
            View row = l.getChildAt(i);
            if (row.findViewById(R.id.r00_customer_name).getTag().equals("ALL")) {
                assertEquals(cnt, number(row, R.id.r00_cnt));
                assertEquals(amount, number(row, R.id.r00_amount));
                cnt = amount = 0;
            } else {
                cnt += number(row, R.id.r00_cnt);
                amount += number(row, R.id.r00_amount);
            }
        }
        // ListView.getChildCount counts only the rows laid out on screen, not the adapter's size.
        return l.getChildCount();
    }

    /**
     * Pressing prev or next starts a new activity of the same class; the unchecked cast takes the
     * report's runtime class as T.
     */
    static <T extends Activity> T move(T report, int button) {
        report.findViewById(button).performClick();
        return follow(report, (Class<T>) report.getClass());
    }

    @Test
    public void salesAndPurchasesPerDayWeekAndMonthOpenTheirDetailLines() {
        LocalDate today = LocalDate.now();
        // The expected titles are today, the seven days ending today, and this month; before holds
        // the same periods one step back, with the week moved back by seven days.
        String[] titles = {day(today, "yyyy.MM.dd"), day(today.minusDays(6), "yyyy.MM.dd ~ ") + day(today, "MM.dd"), day(today, "yyyy.MM")};
        String[] before = {day(today.minusDays(1), "yyyy.MM.dd"), day(today.minusDays(13), "yyyy.MM.dd ~ ") + day(today.minusDays(7), "MM.dd"),
                day(today.minusMonths(1), "yyyy.MM")};
        for (int r = 0; r < 3; r++) {
            Report_00 report = report(NEW_ID, r, Report_00.class);
            assertEquals(titles[r], text(report, R.id.norlarix_title).trim());
            ListView l = list(report);
            // There must be more than four rows with consistent totals, headed by the sales total,
            // whose count tag is t_out, w_out or m_out for day, week and month.
            assertTrue(checkTotals(l) > 4);
            View first = l.getChildAt(0);
            assertEquals("<<<매출합계>>>", text(first, R.id.r00_customer_name));
            assertEquals("twm".charAt(r) + "_out", first.findViewById(R.id.r00_cnt).getTag());

            // Moving to prev and then next must land back on the original title.
            Report_00 prev = move(report, R.id.prev_button);
            assertEquals(before[r], text(prev, R.id.norlarix_title).trim());
            checkTotals(list(prev));
            assertEquals(titles[r], text(move(prev, R.id.next_button), R.id.norlarix_title).trim());
        }
        // For both accounts, every row of the day report, totals included, must open a detail list
        // with exactly as many lines as that row's count.
        for (String id : new String[]{NEW_ID, OLD_ID}) {
            ListView l = list(report(id, 0, Report_00.class));
            for (int i = 0; i < l.getChildCount(); i++) {
                View row = l.getChildAt(i);
                clickRow(l, i);
                // The list's context is cast to the report activity that owns it, so that follow
                // sees what the click started.
                ReportDetail detail = follow((Activity) l.getContext(), ReportDetail.class);
                assertEquals(number(row, R.id.r00_cnt), list(detail).getChildCount());
            }
            // The last row's detail must end with this goods line, with an empty size text.
            clickRow(l, l.getChildCount() - 1);
            ListView lines = list(follow((Activity) l.getContext(), ReportDetail.class));
            View last = lines.getChildAt(lines.getChildCount() - 1);
            assertEquals("골판지 파렛트", text(last, R.id.rdtl_goods_name));
            assertEquals("", text(last, R.id.rdtl_goods_size));
        }
    }

    @Test
    public void orderReportTotalsItsCustomersAndMovesByTheInterval() {
        Report_suju report = report(NEW_ID, 3, Report_suju.class);
        LocalDate today = LocalDate.now();
        assertEquals(day(today, "yyyy.MM.dd"), text(report, R.id.norlarix_title).trim());
        ListView l = list(report);
        // There must be at least four rows with consistent totals, headed by the order total. Both
        // moves start from the same report, so next gives tomorrow and not today.
        assertTrue(checkTotals(l) >= 4);
        assertEquals("<<<수주합계>>>", text(l.getChildAt(0), R.id.r00_customer_name));
        assertEquals(day(today.minusDays(1), "yyyy.MM.dd"), text(move(report, R.id.prev_button), R.id.norlarix_title).trim());
        assertEquals(day(today.plusDays(1), "yyyy.MM.dd"), text(move(report, R.id.next_button), R.id.norlarix_title).trim());
    }

    @Test
    public void orderFlowsShowTheirStateAndSteps() {
        for (String id : new String[]{NEW_ID, OLD_ID}) {
            // Clicking the order total row must open the flow list for all customers, with one
            // line per counted order.
            ListView orders = list(report(id, 3, Report_suju.class));
            clickRow(orders, 0);
            Report_flow_list flows = follow((Activity) orders.getContext(), Report_flow_list.class);
            assertEquals("ALL", flows.sCustomerCode);
            ListView l = list(flows);
            assertEquals(number(orders.getChildAt(0), R.id.r00_cnt), l.getChildCount());
            int row = 0;
            while (!l.getChildAt(row).findViewById(R.id.rdtl_customer_name).getTag().equals("300111")) row++;
            assertEquals("원단 샘플 보관함", text(l.getChildAt(row), R.id.rdtl_goods_name));
            // The flow icon is identified by the resource it was created from, read through the
            // drawable's shadow.
            assertEquals(R.drawable.f22200, shadowOf(((ImageView) l.getChildAt(row).findViewById(R.id.flow_img)).getDrawable()).getCreatedFromResId());

            clickRow(l, row);
            Report_flow_detail detail = follow(flows, Report_flow_detail.class);
            ListView steps = list(detail);
            // That flow's detail must show three steps in order, with 200 on the third and a memo
            // that keeps its trailing CRLF.
            assertEquals(3, steps.getChildCount());
            String[] names = {"수주", "발주", "입고"};
            for (int i = 0; i < 3; i++) assertEquals(names[i], text(steps.getChildAt(i), R.id.fdtl_step_name));
            assertEquals("200", text(steps.getChildAt(2), R.id.fdtl_cnt));
            assertEquals("발주전송: 종이발주서\r\n", text(steps.getChildAt(1), R.id.fdtl_memo));
        }
    }

    @Test
    public void refusedTokenShowsTheReportsErrorDialog() {
        login(NEW_ID);
        // After a normal login the global token is replaced. Report_00 must then show the
        // token-error message, and the other four reports the receive-error message.
        myGlobal.gCertNo = "NO-SUCH-TOKEN";
        assertEquals("인증키 오류입니다.", error(Report_00.class, new Intent().putExtra("Type", "report_day")));
        assertEquals("자료 수신 오류.", error(Report_suju.class, new Intent().putExtra("Type", "report_suju")));
        assertEquals("자료 수신 오류.", error(ReportDetail.class, new Intent().putExtra("Kind", "t_out")));
        // The flow screens are started directly with the extras given here, not through the report
        // chain.
        assertEquals("자료 수신 오류.", error(Report_flow_list.class, new Intent().putExtra("ByClass", "ONE").putExtra("CustomerName", "")
                .putExtra("CustomerCode", "ALL").putExtra("CurrDate", "20261217").putExtra("PrevDate", "20261217")));
        assertEquals("자료 수신 오류.", error(Report_flow_detail.class, new Intent().putExtra("FlowNo", "300101")));
    }
}
