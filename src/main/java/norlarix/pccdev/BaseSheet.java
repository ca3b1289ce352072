/*
 * Loads the sheet list for the customer code passed in the "CustomerCode" intent extra and shows
 * it in a list. A background task fetches the rows while a progress view replaces the list.
 * mGlobal.isNew picks the backend: "Y" calls a SOAP service, any other value posts a hand-built
 * XML request and parses rows from the XML reply. Both paths build the same MyItem rows, with the
 * cost grouped by thousands and the date shortened to two-digit parts. onPostExecute then hides
 * the progress view and either binds the adapter or shows an error dialog. arItem is filled on the
 * background thread and read on the UI thread only after the task completes.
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
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BaseSheet extends AppCompatActivity {
    /**
     * Supplies isNew, gCertNo and new_url for the SOAP path, and gUserID, gCertNo and selectedDB
     * for the XML path.
     */
    myGlobal mGlobal = (myGlobal)getApplication();
    String sErrorDesc ;
    ListView list;
    ListView MyList;
    /**
     * Replaced by each task run and bound to an adapter only after a successful load.
     */
    ArrayList<MyItem> arItem;
    /**
     * Scratch reference to the row most recently built by the task.
     */
    MyItem mi;
    /**
     * Null when the extra is absent; it is sent to the server unchanged.
     */
    String sCustomerCode;

    private UserTask mTask = null;

    private View mProgressView;
    private View mFormView;

    Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_templete);
        intent = getIntent();
        sCustomerCode = intent.getStringExtra("CustomerCode");

        mProgressView = findViewById(R.id.progress);
        // The "form" that gets hidden during loading is the list view itself.
        mFormView = findViewById(R.id.list);

        // The progress view is shown before the task starts; onPostExecute or onCancelled hides it
        // again.
        showProgress(true);
        mTask = new UserTask();
        mTask.execute((Void) null);
    }

    /**
     * Cross-fades between the list and the progress view: visibility is set at once and again when
     * each fade ends, and alpha is animated to 0 or 1.
     */
    private void showProgress(final boolean show) {
        // Fade length is the platform's short animation time.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        mFormView.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Fetches and parses the sheet rows off the UI thread, returning true only when a reply of the
     * expected shape was fully read.
     */
    public class  UserTask extends AsyncTask<Void, Void, Boolean> {
        UserTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // A new list on each run, so rows from an earlier run never remain.
            arItem = new ArrayList<MyItem>();
            if (mGlobal.isNew.equals("Y")) { // 신버전이면..
                SoapObject request = new SoapObject("http://service.example/", "sheet_list");
                request.addProperty("token ", mGlobal.gCertNo);
                request.addProperty("cuscode", sCustomerCode);
                request.addProperty("etc1 ", ""); // 예비

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope( SoapEnvelope.VER11);
                envelope.setOutputSoapObject(request);
                envelope.dotNet = true;

                HttpTransportSE httptran = new HttpTransportSE(mGlobal.new_url);
                try {
                    // The response's first body property holds stats, rs_cnt and rs_data.
                    httptran.call("http://service.example/sheet_list", envelope);
                    SoapObject outSoap = (SoapObject) envelope.bodyIn;
                    SoapObject outSoap2 = (SoapObject) outSoap.getProperty(0);

                    // stats "1" is success; the loop reads rs_cnt children of rs_data, trusting
                    // that count rather than the number of children present.
                    if(outSoap2.getProperty("stats").toString().equals("1")){ // 정상
                        int rs_cnt = Integer.parseInt(outSoap2.getProperty("rs_cnt").toString());
                        SoapObject rs_data = (SoapObject) outSoap2.getProperty("rs_data");

                        arItem.clear();

                        for (int i=0; i < rs_cnt; i++) {
                            SoapObject xml = (SoapObject) rs_data.getProperty(i);
                            // ksoap2 renders an empty element as "anyType{}", so this replace
                            // turns empty values into empty strings.
                            String _sheet_code = xml.getProperty("sheet_code").toString().replace("anyType{}", "");
                            String _sheet_name = xml.getProperty("sheet_name").toString().replace("anyType{}", "");
                            // The cost gets no such replace and is parsed as an int, so an empty
                            // or non-numeric cost makes the whole load fail through the catch.
                            String _cost = xml.getProperty("cost").toString();
                            // Groups digits in threes, e.g. 1234567 becomes "1,234,567" and 500
                            // stays "500".
                            _cost = new DecimalFormat("#,###,###").format(Integer.parseInt(_cost));
                            String _up_date = xml.getProperty("up_date").toString().replace("anyType{}", "");
                            // Keeps characters 2-3, 4-5 and 6-7 joined by dashes, e.g. "12345678"
                            // becomes "34-56-78"; a value shorter than eight characters throws and
                            // fails the load.
                            _up_date = _up_date.substring(2,4)+"-"+_up_date.substring(4,6)+"-"+_up_date.substring(6,8);

                            mi = new MyItem(_sheet_code, _sheet_name,_cost,_up_date);
                            arItem.add(mi);
                        }
                        // Any stats other than "1" falls past this return to the shared failure
                        // message at the end.
                        return true;
                    }
                } catch (Exception e) {
                    // Exceptions on this path fall through to the shared failure message below.
                    e.printStackTrace();
                }
            }else{
                // Older backend: plain HTTP POST of an XML request document.
                DefaultHttpClient dhc = new DefaultHttpClient();
                HttpPost requestNormal = new HttpPost("http://service.example/m/xml_list.php");
                requestNormal.addHeader("Accept", "text/xml");
                requestNormal.addHeader("Content-Type","application/xml");
                try{
                    // Request shape: a wbreq root, a wbuser element carrying user ID, cert number
                    // and selected server, and a wblist element naming the request and customer
                    // code.
                    String xmldoc = "";
                    xmldoc += "<?xml version='1.0' encoding='utf-8'?>\r\n";
                    xmldoc += "<wbreq>\r\n";
                    xmldoc += "<wbuser tUserID = '" + mGlobal.gUserID + "' mcID = '"+ mGlobal.gCertNo + "' server = '" + mGlobal.selectedDB + "'> \r\n";
                    xmldoc += "<wblist req = '원단리스트' cuscode = '" + sCustomerCode +  "' />\r\n";
                    xmldoc += "</wbuser>\r\n";
                    xmldoc += "</wbreq>\r\n";

                    requestNormal.setEntity(new StringEntity(xmldoc, "UTF-8"));
                    HttpResponse response = dhc.execute(requestNormal);
                    BasicResponseHandler myHandler = new BasicResponseHandler();

                    // handleResponse returns the body as a string and throws for HTTP status 300
                    // or above, which lands in the catch.
                    if (response != null) {
                        String responseBody = myHandler.handleResponse(response);
                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        ByteArrayInputStream xml = new ByteArrayInputStream(responseBody.getBytes("utf-8"));
                        Document doc = db.parse(xml);
                        // Merges adjacent text nodes so the DOM is in a predictable form before
                        // reading.
                        doc.getDocumentElement().normalize();
                        Element element = doc.getDocumentElement();

                        arItem.clear();
                        // A root element named "xml" marks success; any other root returns false
                        // with the shared message.
                        if (element.getNodeName().equals("xml")) { // 정상
                            // Rows are matched by the literal tag name "z:row", with the prefix
                            // included.
                            NodeList items = doc.getElementsByTagName("z:row");
                            for (int i = 0; i < items.getLength(); i++) {
                                String _sheet_code = "";
                                String _sheet_name = "";
                                String _cost = "";
                                String _up_date = "";

                                Node node = items.item(i);

                                NamedNodeMap xml_attr = node.getAttributes();
                                // Each row needs all four attributes; a missing one makes
                                // getNamedItem return null and the exception ends the load.
                                _sheet_code = xml_attr.getNamedItem("sheet_code").getNodeValue();
                                _sheet_name = xml_attr.getNamedItem("sheet_name").getNodeValue();
                                _cost = xml_attr.getNamedItem("cost").getNodeValue();
                                _cost = new DecimalFormat("#,###,###").format(Integer.parseInt(_cost));

                                _up_date = xml_attr.getNamedItem("up_date").getNodeValue();
                                _up_date = _up_date.substring(2,4)+"-"+_up_date.substring(4,6)+"-"+_up_date.substring(6,8);

                                mi = new MyItem(_sheet_code, _sheet_name,_cost,_up_date);
                                arItem.add(mi);

                            }
                            // Returns true even when no rows were found, giving an empty list.
                            return true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every path, including the returns inside the try, so the client's
                    // connections are released.
                    dhc.getConnectionManager().shutdown();
                }
            }
            // Shared failure message for both backends; the specific cause is only printed to the
            // log.
            sErrorDesc = "원단목록 수신중 오류.";
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mTask = null;
            // Progress is hidden on both outcomes before the result is handled.
            showProgress(false);
            if (success) {
                // The adapter is created only here, after arItem has been filled by a successful
                // run.
                MyListAdapter myAdapter = new MyListAdapter(BaseSheet.this, R.layout.basesheet_custom, arItem);
                MyList = (ListView) findViewById(R.id.list);
                MyList.setAdapter(myAdapter);

            } else {
                // On failure Close only dismisses the dialog; the list stays visible with no
                // adapter set.
                AlertDialog.Builder builder = new AlertDialog.Builder(BaseSheet.this);
                builder.setMessage(sErrorDesc)
                        .setTitle("오류")
                        .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }

        @Override
        protected void onCancelled() {
            mTask = null;
            // Restores the list view so the screen is not left on the progress indicator.
            showProgress(false);
        }
    }

    /**
     * One display-ready row: every field is already formatted text.
     */
    class MyItem {
        String SheetCode;
        String SheetName;
        String SheetCost;
        String SheetDate;

        MyItem(String _no, String _sheet, String _cost, String _up_date) {
            SheetCode  = _no; // 코드
            SheetName = _sheet; // 원단명
            SheetCost = _cost;
            SheetDate= _up_date; // 일자
        }
    }

    /**
     * Holds the caller's list by reference and draws rows straight from it.
     */
    class MyListAdapter extends BaseAdapter {
        Context maincon; //마스터액티비티의 컨텍스트를변수에 저장하기 위함
        LayoutInflater Inflater;
        ArrayList<MyItem> arSrc;
        int layout;

        public MyListAdapter(Context context, int alayout, ArrayList<MyItem> aarSrc) {
            maincon = context;
            Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            arSrc = aarSrc;  //ArrayList를 이곳에서 사용하기 위해서..
            layout = alayout;
        }

        public int getCount() { // 항목수를 리턴하는 메소드
            return arSrc.size();
        }

        /**
         * Returns the row's sheet code rather than the MyItem.
         */
        public String getItem (int position) { //무슨항목을 선택했는지 리턴하는 메소드
            return arSrc.get(position).SheetCode;
        }

        public long getItemId (int position) { // 선택한 아이템의 위치를 리턴하는 메소드
            return position;
        }

        /**
         * Inflates only when no recycled view is given and rewrites every field, so recycled rows
         * show only current data.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = Inflater.inflate(layout, parent, false);
            }

            TextView bgs_sheet_name = (TextView) convertView.findViewById(R.id.bgs_sheet_name);
            bgs_sheet_name.setText(arSrc.get(position).SheetName);
            // Stores the sheet code on the name view for later lookup by row.
            bgs_sheet_name.setTag(arSrc.get(position).SheetCode); //코드

            TextView bgs_sheet_cost = (TextView) convertView.findViewById(R.id.bgs_sheet_cost);
            bgs_sheet_cost.setText(arSrc.get(position).SheetCost);

            TextView bgs_sheet_date = (TextView) convertView.findViewById(R.id.bgs_sheet_date);
            bgs_sheet_date.setText(arSrc.get(position).SheetDate);

            return convertView;
        }

    }
}
