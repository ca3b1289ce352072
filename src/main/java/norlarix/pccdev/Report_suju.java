/*
 * Shows an order report for one day or a date range, with a total row followed by one row per
 * customer. onCreate reads a day offset and report type from the launching intent, derives
 * CurrDate and PrevDate through myGlobal, sets the title and starts UserTask. The task fetches
 * rows either from a SOAP service or from an XML-over-HTTP endpoint, depending on mGlobal.isNew,
 * and fills the shared arItem list. onPostExecute then binds arItem to MyListAdapter. Clicking a
 * row opens Report_flow_list for that customer, and the prev/next buttons relaunch this screen one
 * day earlier or later.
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

import java.io.ByteArrayInputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Report_suju extends AppCompatActivity {
    /**
     * Instance settings such as isNew, gCertNo, new_url, gUserID, gMacAddress and selectedDB are
     * read through this reference in the background task. Date and interval helpers are called
     * statically on myGlobal instead.
     */
    myGlobal mGlobal = (myGlobal)getApplication();

    /**
     * Rebuilt on each task run. Index 0 is always the "ALL" total row, followed by the fetched
     * rows in server order; the adapter reads it directly.
     */
    ArrayList<MyItem> arItem;
    /**
     * Holds the launching intent only until its extras are read. onCreate then reassigns it to
     * target Report_flow_list, and the click listener reuses it for every drill-down.
     */
    Intent intent;

    Intent intent_self;
    String sReportClass;
    /**
     * Day offset taken from the "Delta" extra (0 when absent); the buttons pass it on as
     * DeltaDate±1.
     */
    int DeltaDate;
    /**
     * Assigned in onPostExecute and read by the click listener to convert adapter positions into
     * on-screen child indexes.
     */
    ListView MyList;
    ListView list;

    private View mProgressView;
    private View mFormView;
    /**
     * Set when the task starts and cleared when it finishes or is cancelled.
     */
    private UserTask mTask = null;
    /**
     * Message shown in the failure dialog; set just before doInBackground returns false.
     */
    String sErrorDesc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.report_lv_templete);
        TextView norlarix_title = (TextView) findViewById(R.id.norlarix_title);

        intent = getIntent();
        DeltaDate = intent.getIntExtra("Delta", 0);
        sReportClass = intent.getStringExtra("Type");
        // This must come after the extras are read, because the launching intent is no longer
        // reachable through this field afterwards.
        intent = new Intent(this, Report_flow_list.class);
        intent_self = new Intent(this, Report_suju.class);

        // A value of -1 triggers getInterval before any date is computed. iVal is then compared
        // with 1 below to choose a single-day or range title.
        if(myGlobal.iVal == -1) myGlobal.getInterval(getApplicationContext());

        // 2번 째 인자 - delta 날짜차이(Today+1/Today/Today-1...)
        CurrDate = myGlobal.getCurrDate(sReportClass, DeltaDate);

        // When no date comes back, the title shows gWbName, and PrevDate and CurrDate keep their
        // "" initial values for the request.
        if(CurrDate.equals("")) {
            norlarix_title.setText(myGlobal.gWbName);
        }
        else {
            if (sReportClass.equals("report_suju")) {
                String today = "";
                // With iVal 1 the range is a single day, so PrevDate equals CurrDate. CurrDate
                // needs at least eight characters: the first four, the next two and the next two
                // are joined with dots.
                if (myGlobal.iVal == 1) {
                    PrevDate = CurrDate;
                    today = CurrDate.substring(0, 4) + "." + CurrDate.substring(4, 6) + "."
                            + CurrDate.substring(6, 8);
                } else {
                    // Otherwise the start date comes from the "calculate_day" calculation. The
                    // title shows the full start date, then " ~ ", then only the two-character
                    // month and day parts of the end date.
                    PrevDate = myGlobal.getCurrDate("calculate_day", DeltaDate);
                    today = PrevDate.substring(0, 4) + "." + PrevDate.substring(4, 6) + "."
                            + PrevDate.substring(6, 8) + " ~ " + CurrDate.substring(4, 6) + "." + CurrDate.substring(6, 8);
                }

                norlarix_title.setText(today + " ");
            }
        }
        mProgressView = findViewById(R.id.progress);
        mFormView = findViewById(R.id.list);

        // The list is hidden and the spinner shown before the task starts, so the user never sees
        // an empty or stale list while the fetch is pending.
        showProgress(true);
        mTask = new UserTask();
        mTask.execute((Void)null);
    }

    // 버튼 이벤트 함수
    public void mOnClick(View v) {
        // Each button starts a fresh copy of this screen with the offset moved by one and the same
        // report type. finish() then ends the current copy, so stepping through days does not pile
        // up screens on the back stack.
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

    /**
     * Fetches the report rows off the UI thread and fills arItem. onPostExecute and onCancelled
     * then restore the UI on the main thread.
     */
    public class UserTask extends AsyncTask<Void, Void, Boolean> {

        UserTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // A new list is created on every run, so rows from an earlier run never carry over.
            arItem = new ArrayList<MyItem>();
            String sCustomerCode;
            String sCustomerName;
            String sKind;
            int iCount;
            long lAmount;

            int iRow=0, i=0;

            // "Y" selects the SOAP service at mGlobal.new_url; any other value selects the XML
            // POST endpoint.
            if(mGlobal.isNew.equals("Y")) {
                //-- WebService ----------------------------------
                final String NAMESPACE = "http://sample-reports.example/";
                final String SOAP_ACTION = "http://sample-reports.example/report_suju_fromto";
                final String METHOD_NAME = "report_suju_fromto";

                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                request.addProperty("token ", mGlobal.gCertNo);
                request.addProperty("from_date ", PrevDate);
                request.addProperty("to_date ", CurrDate);
                request.addProperty("etc1 ", "");

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.setOutputSoapObject(request);
                // Tells ksoap2 to serialize the envelope in the style a .NET web service expects.
                envelope.dotNet = true;

                HttpTransportSE httpTransport = new HttpTransportSE(mGlobal.new_url);
                try {
                    httpTransport.call(SOAP_ACTION, envelope);
                    // The response's first property wraps stats, rs_cnt and rs_data.
                    SoapObject result = (SoapObject) envelope.bodyIn;

                    // Parse result data
                    SoapObject result2 = (SoapObject) result.getProperty(0);
                    String stats = result2.getProperty("stats").toString();

                    // Only stats "1" is treated as success. Any other value skips to the error
                    // return at the end of the method.
                    if (stats.equals("1")) {
                        // rs_cnt sizes the arrays and the loop, and rs_data is fetched only when
                        // it is positive. With 0 rows the result is just the total row, with zero
                        // count and amount.
                        iRow = Integer.parseInt(result2.getProperty("rs_cnt").toString());

                        SoapObject rs_data = null;
                        if (iRow > 0)
                            rs_data = (SoapObject) result2.getProperty("rs_data");

                        arItem.clear(); //기존 자료 삭제
                        String[] scode = new String[iRow];
                        String[] sname = new String[iRow];
                        int[]    icnt = new int[iRow];
                        long[]    lamt = new long[iRow];
                        int idx = 0;
                        int tCnt = 0;
                        long tAmt = 0;

                        for (i = 0; i < iRow; i++) {
                            SoapObject item = (SoapObject)rs_data.getProperty(i);

                            // ksoap2 renders an empty element as the text "anyType{}", so removing
                            // it turns empty fields into "".
                            sCustomerCode = item.getProperty("customer_code").toString().replace("anyType{}", "");
                            sCustomerName = item.getProperty("alias_name").toString().replace("anyType{}", "");
                            sKind = item.getProperty("kind").toString().replace("anyType{}", "");
                            // A non-numeric cnt or amount throws here. The exception is caught
                            // below and the task reports failure.
                            iCount = Integer.parseInt(item.getProperty("cnt").toString());
                            lAmount = Long.parseLong(item.getProperty("amount").toString());

                            // These running sums feed the total row. For example, rows with counts
                            // 2 and 3 and amounts 1000 and 500 give a total of 5 and 1500.
                            tCnt = tCnt + iCount;
                            tAmt = tAmt + lAmount;

                            scode[idx] = sCustomerCode;
                            sname[idx] = sCustomerName;
                            icnt[idx] = iCount;
                            lamt[idx] = lAmount;
                            idx++;
                        }
                        // The total row is added first with code "ALL", which the click listener
                        // recognizes. Every row gets kind "t_out", regardless of the kind value
                        // parsed above.
                        MyItem myItem = new MyItem("ALL", "<<<수주합계>>>", "t_out", tCnt, tAmt);
                        arItem.add(myItem);
                        for (i=0; i<idx; i++) {
                            myItem = new MyItem(scode[i], sname[i], "t_out", icnt[i], lamt[i]);
                            arItem.add(myItem);
                        }

                        return true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                //-- WebService end -------------------------------------------
            }
            else {
                // Alternative path: posts an XML request and reads each row from the attributes of
                // a z:row element.
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost post = new HttpPost("http://sample-reports.example/m/xml_list.php");
                post.addHeader("Accept", "text/xml");
                post.addHeader("Content-Type", "application/xml");

                try {
                    // The request carries the user ID, device address, selected database and the
                    // same from/to dates as the SOAP call, all as attributes.
                    String data = "<?xml version='1.0' encoding='utf-8'?>\r\n<wbreq>\r\n";
                    data += "<wbuser tUserID = '" + mGlobal.gUserID + "' mcID = '" + mGlobal.gMacAddress + "' server = '" + mGlobal.selectedDB + "'> \r\n";
                    data += "<wblist req = 'report_suju_fromto' from_date = '" + PrevDate + "' to_date = '" + CurrDate + "' />\r\n";
                    data += "</wbuser>\r\n";
                    data += "</wbreq>\r\n";

                    post.setEntity(new StringEntity(data, "UTF-8"));
                    HttpResponse response = httpClient.execute(post);
                    BasicResponseHandler basicResponseHandler = new BasicResponseHandler();
                    if (response != null) {
                        // BasicResponseHandler throws for HTTP status codes of 300 and above, so
                        // error responses end up in the catch block.
                        String response2 = basicResponseHandler.handleResponse(response);  //xml string

                        //xml 처리
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        // Entity references are left unexpanded when the response is parsed.
                        factory.setExpandEntityReferences(false);
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        Document document = builder.parse(new ByteArrayInputStream(response2.getBytes("utf-8")));
                        document.getDocumentElement().normalize();

                        arItem.clear(); //기존 자료 삭제
                        // The array size comes from the number of z:row elements, counted before
                        // the root element is checked.
                        iRow = document.getElementsByTagName("z:row").getLength();
                        String[] scode = new String[iRow];
                        String[] sname = new String[iRow];
                        int[]    icnt = new int[iRow];
                        long[]    lamt = new long[iRow];
                        int idx = 0;
                        int tCnt = 0;
                        long tAmt = 0;

                        // The rows are accepted only when the root element is named "xml";
                        // otherwise the method falls through to the error return.
                        if (document.getDocumentElement().getNodeName().equals("xml")) {
                            NodeList nodeList = document.getElementsByTagName("z:row");

                            for (i = 0; i < nodeList.getLength(); i++) {
                                Node node = nodeList.item(i);
                                NamedNodeMap attrs = node.getAttributes();

                                // Values are reset for each row, so an attribute missing from a
                                // row yields "" or 0 rather than the previous row's value.
                                sCustomerCode = sCustomerName = sKind = "";
                                iCount = 0; lAmount = 0;

                                for (int j = 0; j < attrs.getLength(); j++) {
                                    Node attr = attrs.item(j);
                                    String name = attr.getNodeName();

                                    if (name.equals("customer_code")) sCustomerCode = attr.getNodeValue();
                                    else if (name.equals("alias_name")) sCustomerName = attr.getNodeValue();
                                    else if (name.equals("kind")) sKind = attr.getNodeValue();
                                    else if (name.equals("cnt")) iCount = Integer.parseInt(attr.getNodeValue());
                                    else if (name.equals("amount")) lAmount = Long.parseLong(attr.getNodeValue());
                                }

                                tCnt = tCnt + iCount;
                                tAmt = tAmt + lAmount;

                                scode[idx] = sCustomerCode;
                                sname[idx] = sCustomerName;
                                icnt[idx] = iCount;
                                lamt[idx] = lAmount;
                                idx++;

                            } //end of outer for

                            // The item list is built with the same shape as in the SOAP branch:
                            // the total row first, then one row per z:row.
                            MyItem myItem = new MyItem("ALL", "<<<수주합계>>>", "t_out", tCnt, tAmt);
                            arItem.add(myItem);
                            for (i=0; i<idx; i++) {
                                myItem = new MyItem(scode[i], sname[i], "t_out", icnt[i], lamt[i]);
                                arItem.add(myItem);
                            }

                            return true;
                        } //end of if
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on both success and failure, so the client's connections are released
                    // either way.
                    httpClient.getConnectionManager().shutdown();
                }
            }

        // Reached on every failure path: an exception, stats other than "1", a null response or a
        // root element not named "xml".
        sErrorDesc = "자료 수신 오류.";
        return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mTask = null;
            showProgress(false);

            if (success) {
                MyListAdapter MyAdapter = new MyListAdapter(Report_suju.this, R.layout.report_00, arItem);
                MyList = (ListView)findViewById(R.id.list);
                MyList.setAdapter(MyAdapter);
                // Drill-down is enabled only for the "report_suju" type; other types show the list
                // without click handling.
                if (sReportClass.equals("report_suju")) MyList.setOnItemClickListener(mItemClickListener);
            }
            else {
                AlertDialog.Builder alertBox = new AlertDialog.Builder(Report_suju.this);
                alertBox.setMessage(sErrorDesc).setTitle("오류");
                // The button has no action of its own; pressing it only closes the dialog.
                alertBox.setPositiveButton("Close",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                AlertDialog aAlert = alertBox.create();
                aAlert.show();
            }
        }

        @Override
        protected void onCancelled() {
            mTask = null;
            showProgress(false);
        }
    }

    /** Shows the progress UI and hides the list, or the other way round. */
    private void showProgress(final boolean show) {
        // Each view gets its final visibility right away and again when its fade ends, so the list
        // and the spinner end up in opposite states.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        mFormView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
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

    /**
     * Initialized to "" when the activity is constructed, which is before onCreate may overwrite
     * them.
     */
    String CurrDate = "";
    String PrevDate = "";

    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView parent, View v, int pos, long ID){
            // pos is an adapter position, while getChildAt indexes only the rows on screen.
            // Subtracting the first visible position bridges the two; for example, pos 12 with row
            // 10 at the top gives child 2.
            int current = pos - MyList.getFirstVisiblePosition();
            TextView cTextX = (TextView)parent.getChildAt(current).findViewById(R.id.r00_customer_name);
            // The customer code and kind are read from the view tags set in getView, not from the
            // displayed text.
            String sCustomerCode = cTextX.getTag().toString();
            String sCustomerName = cTextX.getText().toString();

            TextView cTextX1 = (TextView)parent.getChildAt(current).findViewById(R.id.r00_cnt);
            String sKind = cTextX1.getTag().toString();

            // The "ALL" total row sends an empty customer name.
            sCustomerName = (sCustomerCode.equals("ALL") ? "" : sCustomerName);

            intent.putExtra("CustomerCode", sCustomerCode);
            intent.putExtra("CustomerName", sCustomerName);
            intent.putExtra("ByClass", "ONE");
            intent.putExtra("CurrDate", CurrDate);
            intent.putExtra("PrevDate", PrevDate);
            startActivity(intent);
        } };

    //---------------------------------------------------------------------------------------------
    class MyListAdapter extends BaseAdapter {
        Context maincon;
        LayoutInflater Inflater;
        ArrayList<MyItem> arSrc;
        int layout;

        public MyListAdapter(Context context, int alayout, ArrayList<MyItem> aarSrc) {
            maincon = context;
            Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            arSrc = aarSrc;
            layout = alayout;
        }

        public int getCount() {
            return arSrc.size();
        }

        public String getItem(int position) {
            return arSrc.get(position).CustomerCode;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a row only when there is no recycled view to reuse. The tags set here are what
         * the click listener reads back.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)

                convertView = Inflater.inflate(layout, parent, false);

            // Groups digits with commas; for example, 1234567 is shown as "1,234,567".
            DecimalFormat formatter = new DecimalFormat("#,###,###");

            TextView CustomerName = (TextView)convertView.findViewById(R.id.r00_customer_name);
            CustomerName.setText(arSrc.get(position).CustomerName);
            CustomerName.setTag(arSrc.get(position).CustomerCode);
            TextView Cnt = (TextView)convertView.findViewById(R.id.r00_cnt);
            Cnt.setText(formatter.format(arSrc.get(position).Count));
            Cnt.setTag(arSrc.get(position).Kind);

            TextView Amount = (TextView)convertView.findViewById(R.id.r00_amount);
            Amount.setText(formatter.format(arSrc.get(position).Amount));

            return convertView;
        }
    }   //--- End of MyListadapter

    /**
     * Plain value holder for one report row: the customer code, display name, kind, count and
     * amount.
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
