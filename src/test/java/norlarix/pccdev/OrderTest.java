/*
 * Covers order entry on SujuInput, opened from a goods detail screen. A stored order must raise
 * today's count and amount in the order report. Local checks on count, price and stock options
 * must refuse with a toast, and goods in a group must ask whether to enter the whole group. Totals
 * are read before and after entry, so the tests compare differences rather than absolute values.
 */
package norlarix.pccdev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderTest extends AppTest {

    /**
     * Opens goods row goodsRow via BaseTest and presses the order button, then waits until
     * spinnerTarget is set, since callers read it straight away.
     */
    static SujuInput orderScreen(String id, int goodsRow) {
        BaseGoodsDetail detail = BaseTest.goods(id, goodsRow);
        detail.findViewById(R.id.btnSujuInput).performClick();
        SujuInput in = follow(detail, SujuInput.class);
        waitFor(() -> in.spinnerTarget != null);
        return in;
    }

    /** Today's orders in the order report: count and amount of its total row. */
    static long[] todaysOrders() {
        // A new report activity is started on each call, so its totals include every order entered
        // so far; row 0 is the order total row.
        Report_suju report = start(Report_suju.class, new Intent().putExtra("Type", "report_suju"));
        android.view.View total = list(report).getChildAt(0);
        return new long[]{ReportTest.number(total, R.id.r00_cnt), ReportTest.number(total, R.id.r00_amount)};
    }

    /**
     * Dialogs are reset before the press, so waitDialog and dialog() see only what this input
     * raises.
     */
    static void input(SujuInput in, String cnt) {
        ((EditText) in.findViewById(R.id.etGoodsCnt)).setText(cnt);
        ShadowAlertDialog.reset();
        in.findViewById(R.id.btnInput).performClick();
    }

    @Test
    public void orderIsStoredAndShowsInTheOrderReport() {
        SujuInput in = orderScreen(NEW_ID, 0);
        assertEquals("한빛 김치 10kg 박스", text(in, R.id.tvGoodsName));
        assertEquals("850", text(in, R.id.etGoodsAmt));
        assertEquals(3, in.spinnerTarget.getAdapter().getCount());
        assertEquals("한빛식품 이천공장", in.spinnerTarget.getAdapter().getItem(1));
        long[] before = todaysOrders();
        in.findViewById(R.id.tvTargetDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 2 is March and the field must show 2027-03-05.
        picker.updateDate(2027, 2, 5);
        click(picker, DatePickerDialog.BUTTON_POSITIVE);
        assertEquals("2027-03-05", text(in, R.id.tvTargetDate));

        input(in, "100");
        AlertDialog done = waitDialog();
        assertEquals("정상적으로 입력되었습니다.", shadowOf(done).getMessage().toString());
        click(done, AlertDialog.BUTTON_POSITIVE);
        long[] after = todaysOrders();
        assertEquals(before[0] + 1, after[0]);
        // The prefilled price 850 times a count of 100 gives the 85000 added to the amount, with
        // one more order in the count.
        assertEquals(before[1] + 85000, after[1]);
    }

    @Test
    public void countPriceAndStockChecksRefuseBeforeSending() {
        SujuInput in = orderScreen(OLD_ID, 0);
        assertEquals("한빛 김치 10kg 박스", text(in, R.id.tvGoodsName));
        // A non-numeric count is refused with the count-error toast; clearing the price then gives
        // the price-error toast.
        input(in, "백개");
        assertEquals("수량 오류입니다.", ShadowToast.getTextOfLatestToast());
        ((EditText) in.findViewById(R.id.etGoodsAmt)).setText("");
        input(in, "100");
        assertEquals("단가 오류입니다.", ShadowToast.getTextOfLatestToast());
        ((EditText) in.findViewById(R.id.etGoodsAmt)).setText("850");

        // Going by the toast text, the boxes are stock production, expected order and stock
        // shipment, and stock shipment may not be combined with either of the other two.
        CheckBox stockMake = in.findViewById(R.id.cbCheck1), expected = in.findViewById(R.id.cbCheck2), stockOut = in.findViewById(R.id.cbCheck3);
        stockOut.setChecked(true);
        expected.setChecked(true);
        input(in, "100");
        assertEquals("재고출하시는 재고생산과 예상수주을 동시에 선택할 수 없습니다.", ShadowToast.getTextOfLatestToast());
        // Checking stock production must uncheck and disable stock shipment.
        stockMake.performClick();
        assertFalse(stockOut.isChecked());
        assertFalse(stockOut.isEnabled());
        // With waitFor given a condition that is true at once, the test then checks that none of
        // the refused inputs raised a dialog.
        waitFor(() -> true);
        assertNull(dialog());
    }

    @Test
    public void groupGoodsAskWhetherToEnterTheWholeGroup() {
        SujuInput in = orderScreen(NEW_ID, 1);
        long[] before = todaysOrders();
        input(in, "10");
        AlertDialog ask = waitDialog();
        assertEquals("동일그룹으로 등록된 제품을 모두 입력하시겠습니까?", shadowOf(ask).getMessage().toString());
        // Yes enters the whole group: the wait is for a dialog other than the question, and the
        // count must rise by two.
        click(ask, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> dialog() != ask && dialogShown());
        assertEquals(before[0] + 2, todaysOrders()[0]);

        input(in, "10");
        // No enters only this goods, so the count ends three above where it started.
        click(waitDialog(), AlertDialog.BUTTON_NEGATIVE);
        waitFor(() -> dialogShown() && shadowOf(dialog()).getMessage().toString().startsWith("정상"));
        assertEquals(before[0] + 3, todaysOrders()[0]);
    }
}
