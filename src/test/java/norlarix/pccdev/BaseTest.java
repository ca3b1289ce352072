/*
 * Tests the customer screens end to end: the customer list and its search, the customer detail
 * with dialing and its sheet and goods links, the sheet list, the goods detail with its drawing,
 * and the error dialog each screen shows for a refused token. customers and customer reach their
 * screens by logging in and tapping the first row at each level. Every check here therefore
 * depends on the row order the server returns.
 */
package norlarix.pccdev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BaseTest extends AppTest {

    static BaseData customers(String id) {
        MainActivity main = login(id);
        // The base tab is an embedded activity, looked up by the tag base in the main screen's
        // LocalActivityManager.
        BaseMain base = (BaseMain) main.getLocalActivityManager().getActivity("base");
        clickRow(list(base), 0);
        return follow(base, BaseData.class);
    }

    static BaseCustomer customer(String id) {
        BaseData data = customers(id);
        clickRow(list(data), 0);
        return follow(data, BaseCustomer.class);
    }

    @Test
    public void customerListShowsCountsAndTheSearchFiltersByName() {
        BaseData data = customers(NEW_ID);
        ListView l = list(data);
        // Four customers are expected. Because list lays out all rows, the child count equals the
        // row count.
        assertEquals(4, l.getChildCount());
        View row = l.getChildAt(0);
        assertEquals("한빛식품", text(row, R.id.customer_name));
        assertEquals("031-632-1200", text(row, R.id.office_tel));
        // The goods and sheet buttons show plain counts; BaseCustomer later shows the sheet count
        // with the 원단 prefix.
        assertEquals("3", text(row, R.id.goods_btn));
        assertEquals("2", text(row, R.id.sheet_btn));

        SearchView search = find(data.getWindow().getDecorView(), SearchView.class);
        search.setIconified(false);
        // A submitted query keeps only the customers whose name matches. A name that matches none
        // leaves the list empty.
        search.setQuery("새솔", true);
        assertEquals(1, list(data).getChildCount());
        assertEquals("새솔농산", text(list(data).getChildAt(0), R.id.customer_name));
        search.setQuery("없는거래처", true);
        assertEquals(0, list(data).getChildCount());
        // Clearing the text and pressing the close button brings back all four rows.
        search.setQuery("", false);
        search.findViewById(androidx.appcompat.R.id.search_close_btn).performClick();
        assertEquals(4, list(data).getChildCount());
    }

    @Test
    public void customerDetailDialsItsPhoneAndOpensItsSheetsAndGoods() {
        BaseCustomer cus = customer(NEW_ID);
        // list waits until the goods adapter is set, and onPostExecute fills the detail fields
        // before setting it, so those fields are filled by then.
        ListView goods = list(cus);
        assertEquals("한빛식품", text(cus, R.id.bc_customer_name));
        // This label comes from the SheetCount extra set by the customer list, not from the detail
        // reply.
        assertEquals("원단 2", text(cus, R.id.bc_sheet_btn));
        assertEquals(3, goods.getChildCount());
        assertEquals("한빛 김치 10kg 박스", text(goods.getChildAt(0), R.id.bc_goods_name));

        cus.findViewById(R.id.bc_call_btn).performClick();
        Intent dial = shadowOf(cus).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dialer receives the office phone from the detail reply.
        assertEquals("tel:031-632-1200", dial.getDataString());

        cus.findViewById(R.id.bc_sheet_btn).performClick();
        assertEquals("C001", follow(cus, BaseSheet.class).sCustomerCode);
        // Row 1 is the second goods item, so its code must be the one passed on.
        clickRow(goods, 1);
        BaseGoodsDetail detail = follow(cus, BaseGoodsDetail.class);
        assertEquals("C001", detail.sCusCode);
        assertEquals("G1002", detail.sGoodsCode);
    }

    @Test
    public void sheetListFormatsCostAndDateOverSoapAndXml() {
        // Runs for both accounts with the same expectations each time.
        for (String id : new String[]{NEW_ID, OLD_ID}) {
            BaseCustomer cus = customer(id);
            list(cus);
            cus.findViewById(R.id.bc_sheet_btn).performClick();
            ListView sheets = list(follow(cus, BaseSheet.class));
            assertEquals(2, sheets.getChildCount());
            View row = sheets.getChildAt(0);
            assertEquals("SW K180/S120/K180 A골", text(row, R.id.bgs_sheet_name));
            assertEquals("125,000", text(row, R.id.bgs_sheet_cost));
            // The expected date is today minus 12 days in yy-MM-dd form, so the server data is
            // dated relative to the day of the run.
            assertEquals(LocalDate.now().minusDays(12).format(DateTimeFormatter.ofPattern("yy-MM-dd")), text(row, R.id.bgs_sheet_date));
        }
    }

    static BaseGoodsDetail goods(String id, int row) {
        BaseCustomer cus = customer(id);
        clickRow(list(cus), row);
        BaseGoodsDetail detail = follow(cus, BaseGoodsDetail.class);
        // BaseGoodsDetail fills its fields asynchronously. Waiting for the name to appear means
        // the later field checks read loaded values.
        waitFor(() -> !text(detail, R.id.bgd_goods_name).isEmpty());
        return detail;
    }

    @Test
    public void goodsDetailShowsItsFieldsAndItsDrawingOverSoapAndXml() {
        for (String id : new String[]{NEW_ID, OLD_ID}) {
            BaseGoodsDetail detail = goods(id, 0);
            assertEquals("한빛 김치 10kg 박스", text(detail, R.id.bgd_goods_name));
            assertEquals("450 * 320 * 280", text(detail, R.id.bgd_box_size));
            assertEquals("850", text(detail, R.id.bgd_goods_amt));
            assertEquals("AB골", text(detail, R.id.bgd_gol_type));
            assertEquals("1560 * 610", text(detail, R.id.bgd_sheet_size));
            assertEquals("파렛트당 200매 적재", text(detail, R.id.bgd_output_memo));
            assertEquals("30일", text(detail, R.id.bgd_storage_limit));
        }
        BaseGoodsDetail detail = goods(NEW_ID, 0);
        // The first goods item has a drawing, shown in a dialog with an image.
        detail.findViewById(R.id.btnDraw).performClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertNotNull(((ImageView) shown.findViewById(R.id.imgDraw)).getDrawable());
        shown.findViewById(R.id.btnClose).performClick();

        detail = goods(NEW_ID, 1);
        // The second goods item has no drawing and shows a toast instead of the dialog.
        detail.findViewById(R.id.btnDraw).performClick();
        assertEquals("인쇄도면이 등록되어 있지 않습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedTokenShowsTheScreensErrorDialog() {
        login(NEW_ID);
        // An unknown token makes every screen fail. As the expected strings show, BaseCustomer and
        // BaseGoodsDetail show the server's desc text, while BaseData and BaseSheet show their own
        // fixed message.
        myGlobal.gCertNo = "NO-SUCH-TOKEN";
        assertEquals("거래처목록 수신중 오류.", error(BaseData.class, null));
        assertEquals("인증키 오류입니다.", error(BaseCustomer.class, new Intent().putExtra("CustomerCode", "C001")));
        assertEquals("원단목록 수신중 오류.", error(BaseSheet.class, new Intent().putExtra("CustomerCode", "C001")));
        assertEquals("인증키 오류입니다.", error(BaseGoodsDetail.class, new Intent().putExtra("GoodsCode", "G1001")));
    }
}
