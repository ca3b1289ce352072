/*
 * Shows a day, week or month summary of sales (out) and purchases (in) per customer, chosen by the
 * Type extra and shifted by the Delta extra. onCreate turns the type and delta into the report
 * date, a title and a kind prefix. A UserTask then posts the date and global token to the SOAP
 * method named by the type. The reply rows are grouped into a sales total with its customers, then
 * a purchase total with its customers, and shown in a list whose rows open ReportDetail. The prev
 * and next buttons restart this screen one period earlier or later.
 */
package norlarix.pccdev;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 일별/주별/월별 매출·매입 현황 (Type: report_day, report_week, report_month).
 */
public class Report_00 extends AppCompatActivity {
    myGlobal mGlobal = (myGlobal)getApplication();

    ArrayList<MyItem> arItem;
    Intent intent;

    /**
     * Used by mOnClick to relaunch this screen for the neighbouring period. putExtra overwrites
     * the previous Delta and Type each time.
     */
    Intent intent_self;
    /**
     * Serves as the SOAP method name and as the last part of the SOAP action. It also selects the
     * title format and the kind prefix.
     */
    String sReportClass;
    /**
     * First part of the kind codes the reply rows are filtered by: w for week, m for month, t for
     * any other type. It is joined with _out or _in.
     */
    String sKindPrefix;
    /**
     * Period offset passed to getCurrDate, 0 when the extra is absent. prev sends one less and
     * next one more.
     */
    int DeltaDate;
    ListView MyList;

    private View mProgressView;
    private View mFormView;
    private UserTask mTask = null;
    String sErrorDesc;
    String CurrDate = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.report_lv_templete);
        TextView norlarix_title = (TextView) findViewById(R.id.norlarix_title);

        intent = getIntent();
        DeltaDate = intent.getIntExtra("Delta", 0);
        sReportClass = intent.getStringExtra("Type");
        // The launching intent has been read by now. The field is replaced by the ReportDetail
        // intent that each row click fills.
        intent = new Intent(this, ReportDetail.class);
        intent_self = new Intent(this, Report_00.class);

        // 2번 째 인자 - delta 기간차이(일/주/월)
        CurrDate = myGlobal.getCurrDate(sReportClass, DeltaDate);

        // CurrDate is read as yyyyMMdd. The title starts as yyyy.MM; month reports keep that, day
        // reports add .dd, and week reports are rebuilt below. Day and week types need at least 8
        // characters, month at least 6.
        String title = CurrDate.substring(0, 4) + "." + CurrDate.substring(4, 6);
        if (sReportClass.equals("report_week")) {
            sKindPrefix = "w";
            // The week's first day is a day offset of Delta*7-6. Delta 0 gives -6 and Delta -1
            // gives -13, so each step moves seven days. The title shows the full start date, then
            // only the month and day of CurrDate.
            String FromDate = myGlobal.getCurrDate("report_day", DeltaDate * 7 - 6);
            title = FromDate.substring(0, 4) + "." + FromDate.substring(4, 6) + "." + FromDate.substring(6, 8)
                    + " ~ " + CurrDate.substring(4, 6) + "." + CurrDate.substring(6, 8);
        } else if (sReportClass.equals("report_month")) {
            sKindPrefix = "m";
        } else {
            sKindPrefix = "t";
            title = title + "." + CurrDate.substring(6, 8);
        }
        norlarix_title.setText(title + " ");

        mProgressView = findViewById(R.id.progress);
        // The list itself is the form view hidden while the task runs.
        mFormView = findViewById(R.id.list);

        showProgress(true);
        mTask = new UserTask();
        mTask.execute((Void)null);
    }

    // 버튼 이벤트 함수
    public void mOnClick(View v) {
        // Each button starts a new instance for the adjacent period and finishes this one, so
        // paging does not grow the back stack. The slide animations follow the direction.
        switch (v.getId()) {
            case R.id.next_button:
                intent_self.putExtra("Delta", DeltaDate+1);
                intent_self.putExtra("Type",sReportClass);
                startActivity(intent_self);
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                finish();
                break;
            case R.id.prev_button:
                intent_self.putExtra("Delta", DeltaDate-1);
                intent_self.putExtra("Type",sReportClass);
                startActivity(intent_self);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
                finish();
                break;
        }
    }

    public class UserTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // A fresh list on every run, so rows from an earlier fetch are never kept.
            arItem = new ArrayList<MyItem>();

            SoapObject request = new SoapObject("http://reports.example/", sReportClass);
            request.addProperty("token ", mGlobal.gCertNo);
            request.addProperty("tdate ", CurrDate);
            request.addProperty("etc1 ", "");

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            envelope.dotNet = true;

            HttpTransportSE httpTransport = new HttpTransportSE(mGlobal.new_url);
            try {
                // The SOAP action is the namespace plus the method name, matching the request
                // built above.
                httpTransport.call("http://reports.example/" + sReportClass, envelope);
                SoapObject result2 = (SoapObject) ((SoapObject) envelope.bodyIn).getProperty(0);

                if (result2.getProperty("stats").toString().equals("1")) {
                    int iRow = Integer.parseInt(result2.getProperty("rs_cnt").toString());
                    SoapObject rs_data = null;
                    // rs_data is read only when rows exist. With zero rows it stays null, and the
                    // inner loop below never touches it.
                    if (iRow > 0)
                        rs_data = (SoapObject) result2.getProperty("rs_data");

                    // 매출(out) 먼저, 그다음 매입(in): 합계 행(ALL)과 거래처별 행
                    String[] aDir = {"_out", "_in"};
                    String[] aTotal = {"<<<매출합계>>>", "<<<매입합계>>>"};
                    // Both directions always get a total row, so a successful reply with no rows
                    // still shows two zero totals. Within each direction, customer rows follow
                    // their total in reply order.
                    for (int d = 0; d < 2; d++) {
                        String sKind = sKindPrefix + aDir[d];
                        // The total is added to the list before its rows are summed. Because the
                        // list holds this same object, the later += updates are what the row
                        // shows. A click on a total passes ALL as the customer code.
                        MyItem total = new MyItem("ALL", aTotal[d], sKind, 0, 0);
                        arItem.add(total);
                        for (int i = 0; i < iRow; i++) {
                            SoapObject item = (SoapObject) rs_data.getProperty(i);
                            // Every reply row is scanned once per direction and kept only when its
                            // kind equals the current one, for example t_out on a daily sales
                            // pass.
                            if (!item.getProperty("kind").toString().equals(sKind)) continue;

                            int iCount = Integer.parseInt(item.getProperty("cnt").toString());
                            long lAmount = Long.parseLong(item.getProperty("amount").toString());
                            // Example: two t_out rows with cnt 2, amount 1000 and cnt 1, amount
                            // 500 give a sales total of 3 and 1500. A non-numeric cnt or amount
                            // throws and ends in the catch.
                            total.Count += iCount;
                            total.Amount += lAmount;
                            arItem.add(new MyItem(item.getProperty("customer_code").toString().replace("anyType{}", ""),
                                    item.getProperty("alias_name").toString().replace("anyType{}", ""), sKind, iCount, lAmount));
                        }
                    }
                    return true;
                }
                // Any stats value other than 1 shows the server's desc text.
                sErrorDesc = result2.getProperty("desc").toString();
                return false;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached only when the call or the parsing threw.
            sErrorDesc = "자료 수신 오류.";
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mTask = null;
            showProgress(false);

            if (success) {
                // The adapter wraps arItem itself, so each row's view reflects the summed totals.
                MyListAdapter MyAdapter = new MyListAdapter(Report_00.this, R.layout.report_00, arItem);
                MyList = (ListView)findViewById(R.id.list);
                MyList.setAdapter(MyAdapter);
                MyList.setOnItemClickListener(mItemClickListener);
            }
            else {
                AlertDialog.Builder alertBox = new AlertDialog.Builder(Report_00.this);
                alertBox.setMessage(sErrorDesc).setTitle("오류");
                // The Close handler is empty; the dialog dismisses itself and the screen stays
                // open.
                alertBox.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertBox.create().show();
            }
        }

        @Override
        protected void onCancelled() {
            // Clears the spinner so a cancelled fetch does not leave the list hidden.
            mTask = null;
            showProgress(false);
        }
    }

    /** Shows the progress UI and hides the list, or the other way round. */
    private void showProgress(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        mFormView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Setting visibility again at the end of the fade keeps the final state once the
                // animation completes.
                mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView parent, View v, int pos, long ID){
            // getChildAt counts only laid-out children, so the adapter position is shifted by the
            // first visible position to find the tapped row's view.
            int current = pos - MyList.getFirstVisiblePosition();
            // The customer code and kind are read back from the tags getView stored on the row's
            // name and count views. A total row yields ALL.
            String sCustomerCode = parent.getChildAt(current).findViewById(R.id.r00_customer_name).getTag().toString();
            String sKind = parent.getChildAt(current).findViewById(R.id.r00_cnt).getTag().toString();

            intent.putExtra("CustomerCode", sCustomerCode);
            intent.putExtra("Kind", sKind);
            // ReportDetail receives this report's date, and Kind carries the period prefix and
            // direction, for example w_in.
            intent.putExtra("CurrDate", CurrDate);
            startActivity(intent);
        } };

    class MyListAdapter extends BaseAdapter {
        LayoutInflater Inflater;
        ArrayList<MyItem> arSrc;
        int layout;

        public MyListAdapter(Context context, int alayout, ArrayList<MyItem> aarSrc) {
            Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            arSrc = aarSrc;
            layout = alayout;
        }

        public int getCount() {
            return arSrc.size();
        }

        /**
         * Returns the customer code, not the row object.
         */
        public String getItem(int position) {
            return arSrc.get(position).CustomerCode;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = Inflater.inflate(layout, parent, false);

            // Groups thousands with commas and shows no decimals: 1234567 shows as 1,234,567.
            DecimalFormat formatter = new DecimalFormat("#,###,###");

            TextView CustomerName = (TextView)convertView.findViewById(R.id.r00_customer_name);
            CustomerName.setText(arSrc.get(position).CustomerName);
            // These tags carry the code and kind that mItemClickListener reads back from the
            // tapped row.
            CustomerName.setTag(arSrc.get(position).CustomerCode);
            TextView Cnt = (TextView)convertView.findViewById(R.id.r00_cnt);
            Cnt.setText(formatter.format(arSrc.get(position).Count));
            Cnt.setTag(arSrc.get(position).Kind);

            TextView Amount = (TextView)convertView.findViewById(R.id.r00_amount);
            Amount.setText(formatter.format(arSrc.get(position).Amount));

            return convertView;
        }
    }

    /**
     * One list row: either a direction total with code ALL, or one customer's count and amount for
     * one kind.
     */
    class MyItem {
        String CustomerCode;
        String CustomerName;
        String Kind;
        int Count;
        long Amount;

        MyItem(String aCustomerCode, String aName, String aKind, int aCount, long aAmount)
        {
            CustomerName = aName;
            CustomerCode = aCustomerCode;
            Kind = aKind;
            Count = aCount;
            Amount = aAmount;
        }
    }
}
