/*
 * Shows a list of customers fetched from a server and lets the user filter it by name and open one
 * customer's detail screen. onCreate starts loadCustomerListTask, which fetches either through a
 * SOAP call or through an XML POST, depending on mGlobal.isNew, and fills five parallel arrays.
 * onPostExecute then copies the arrays into arItem through setItemListview and binds MyListAdapter
 * to that same list. Later searches rebuild arItem in place and notify the adapter. Tapping a row
 * reads the code and counts from the row's views and starts BaseCustomer with them as extras.
 */
package norlarix.pccdev;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import java.io.ByteArrayInputStream;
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

public class BaseData extends AppCompatActivity {

    /**
     * Holds the shared session values read by the task: isNew, gCertNo, gUserID, selectedDB and
     * new_url.
     */
    myGlobal mGlobal = ((myGlobal) getApplication());
    /**
     * Created once in onCreate and reused for every click; the extras are overwritten on each tap
     * before startActivity.
     */
    Intent intent;
    ListView MyList;
    /**
     * Stays null until onPostExecute runs; the adapter is built on this same list object, so
     * changes to it show up after a notifyDataSetChanged.
     */
    ArrayList<MyItem> arItem = null;

    /**
     * Parallel arrays indexed by row: entry i of each array describes the same customer, and all
     * five are allocated with the same length.
     */
    String[] aCode, aName, aTel, aGoodsCnt, aSheetCnt;
    String sErrorDesc;
    /**
     * Written only by the XML branch as the row count; the SOAP branch uses a local variable of
     * the same name.
     */
    int wb_count;

    //프로그레스바와 폼뷰
    private View mProgressView;
    private View mFormView;
    //작업내용
    private loadCustomerListTask mTask = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_templete);

        intent = new Intent(this, BaseCustomer.class);

        mProgressView = findViewById(R.id.progress);
        mFormView = findViewById(R.id.list);
        // The task's constructor shows the progress view, so it runs here on the UI thread before
        // execute starts the background work.
        mTask = new loadCustomerListTask();
        mTask.execute();
    }

    //앱바의 메뉴구성
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_basecustomer, menu);
        final SearchView searchView = (SearchView)menu.findItem(R.id.action_search).getActionView();
        // Filtering happens only on submit; typing changes nothing, because onQueryTextChange does
        // no work.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                setItemListview(s);
                // Returning false leaves the SearchView free to run its default submit handling
                // after the list has been filtered.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search view passes an empty filter, which restores every customer.
                setItemListview("");
                return false;
            }
        });
        SearchManager searchManager = (SearchManager)getSystemService(SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Rebuilds arItem in place from the arrays, keeping rows whose name contains ss; the match is
     * a case-sensitive substring test. For example "Kim" keeps "Kim Store" but not "kim store". An
     * empty ss keeps every row, including rows whose name is null.
     */
    void setItemListview(String ss) {
        // 목록 수신 전이거나 수신 실패 시 필터링할 데이터가 없음
        if (arItem == null || aName == null) {
            return;
        }
        arItem.clear();
        for (int i = 0; i < aName.length; i++) {
            // The null check matters for the XML branch, where a row without an alias_name
            // attribute leaves aName[i] null.
            if (ss.equals("") || (aName[i] != null && aName[i].contains(ss)))
            {
                // Arguments follow MyItem's parameter order of name, tel, code, goods count, sheet
                // count, which differs from the arrays' declaration order.
                MyItem it = new MyItem(aName[i], aTel[i], aCode[i], aGoodsCnt[i], aSheetCnt[i]);
                arItem.add(it);
            }
        }
        // During the first fill from onPostExecute the list view has no adapter yet, so the notify
        // is skipped and the adapter is created afterwards.
        if (MyList != null && MyList.getAdapter() != null) {
            ((BaseAdapter) MyList.getAdapter()).notifyDataSetChanged();
        }
    }

    // XML 속성값에 들어갈 문자열의 특수문자를 이스케이프
    private static String escapeXml(String value) {
        // String.valueOf turns a null value into the text "null". The ampersand is replaced first
        // so the entities added by later replacements are not escaped twice: "A&B<" becomes
        // "A&amp;B&lt;".
        return String.valueOf(value)
                .replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("'", "&apos;")
                .replace("\"", "&quot;");
    }

    /**
     * Swaps the list and the spinner: show=true hides the list and shows the progress view.
     * Visibility is set both at once and again when each fade ends, so the final state is right
     * even if the animation is cut short.
     */
    private void showProgress(final boolean show){
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        mFormView.setVisibility(show?View.GONE : View.VISIBLE);
        mFormView.animate().setDuration(shortAnimTime).alpha(show?0:1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });
        mProgressView.setVisibility(show? View.VISIBLE : View.GONE);
        mProgressView.animate().setDuration(shortAnimTime).alpha(show? 1:0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressView.setVisibility(show? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Both fetch paths report failure the same way: a caught exception or an unexpected reply
     * falls through to the shared error message and a false result.
     */
    public class loadCustomerListTask extends AsyncTask<Void, Void, Boolean>{

        loadCustomerListTask()
        {
            showProgress(true);
        }



        @Override
        protected Boolean doInBackground(Void... params) {
            // isNew equal to "Y" selects the SOAP service at mGlobal.new_url; any other value uses
            // the XML endpoint.
            if (mGlobal.isNew.equals("Y"))
            {
                SoapObject request = new SoapObject("http://erp-service.example/","cus_list");
                request.addProperty("token ", mGlobal.gCertNo);
                request.addProperty("req ", "거래처리스트");
                request.addProperty("etc1 ", "");

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.setOutputSoapObject(request);
                // Sets the envelope's dotNet flag for the SOAP service.
                envelope.dotNet = true;
                HttpTransportSE transport = new HttpTransportSE(mGlobal.new_url);
                try {
                    transport.call("http://erp-service.example/cus_list", envelope);
                    // The reply's first property carries a status, a row count and the row data.
                    SoapObject response = (SoapObject)((SoapObject)envelope.bodyIn).getProperty(0);

                    // Only a stats value of "1" counts as success; any other status skips to the
                    // failure return.
                    if(response.getProperty("stats").toString().equals("1"))
                    {
                        // The arrays are sized from rs_cnt, not from the number of entries in
                        // rs_data; a reply with fewer rows makes getProperty throw, and the
                        // exception is caught below.
                        int wb_count = Integer.parseInt(response.getProperty("rs_cnt").toString());
                        SoapObject result = (SoapObject) response.getProperty("rs_data");

                        aCode = new String[wb_count];
                        aName = new String[wb_count];
                        aGoodsCnt = new String[wb_count];
                        aSheetCnt = new String[wb_count];
                        aTel = new String[wb_count];

                        for(int i = 0; i<wb_count; i++)
                        {
                            SoapObject item = (SoapObject)result.getProperty(i);
                            // ksoap2 renders empty elements as "anyType{}", so removing that text
                            // turns empty fields into empty strings.
                            aCode[i] = item.getProperty("customer_code").toString().replace("anyType{}","");
                            aName[i] = item.getProperty("alias_name").toString().replace("anyType{}","");
                            aGoodsCnt[i] = item.getProperty("cnt1").toString().replace("anyType{}","");
                            aSheetCnt[i] = item.getProperty("cnt2").toString().replace("anyType{}","");
                            aTel[i] = item.getProperty("office_tel").toString().replace("anyType{}","");
                        }
                        return true;

                    }
                }catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                String url = "http://erp-service.example/m/xml_list.php";

                DefaultHttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);

                httppost.addHeader("Accept", "text/xml");
                httppost.addHeader("Content-Type","application/xml");

                try{
                    String data = "<?xml version='1.0' encoding='utf-8'?>\r\n";
                    data += "<wbreq>\r\n";
                    // User ID, certificate number and server name go into single-quoted
                    // attributes, so each is escaped to keep the request well-formed.
                    data += "<wbuser tUserID = '" + escapeXml(mGlobal.gUserID) + "' mcID = '" + escapeXml(mGlobal.gCertNo) + "' server = '" + escapeXml(mGlobal.selectedDB) + "'> \r\n";
                    data += "<wblist req = '거래처리스트'/>\r\n";
                    data += "</wbuser>\r\n";
                    data += "</wbreq>\r\n";

                    StringEntity entity = new StringEntity(data, "UTF-8");
                    httppost.setEntity(entity);

                    // The request body asks for the customer list through the req attribute of
                    // wblist.
                    HttpResponse response = httpclient.execute(httppost);
                    BasicResponseHandler handler = new BasicResponseHandler();

                    if(response !=null)
                    {
                        try{
                            // BasicResponseHandler throws for an error status (300 or above),
                            // which ends up in the catch below.
                            String result = handler.handleResponse(response);

                            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                            byte[] b = result.getBytes("utf-8");     //XML 파일을 utf-8로 인코딩

                            Document doc = db.parse(new ByteArrayInputStream(b));

                            doc.getDocumentElement().normalize();
                            // Only a reply whose root element is named "xml" is read; any other
                            // root gives the failure result.
                            if(doc.getDocumentElement().getNodeName().equals("xml"))
                            {   //문서 처리 시작
                                // Each z:row element is one customer, and its attributes hold the
                                // fields.
                                NodeList nodes = doc.getElementsByTagName("z:row");
                                wb_count = nodes.getLength();

                                aCode = new String[wb_count];
                                aName = new String[wb_count];
                                aGoodsCnt = new String[wb_count];
                                aSheetCnt = new String[wb_count];
                                aTel = new String[wb_count];

                                // Attributes are matched by name and unknown ones are ignored; a
                                // missing attribute leaves that array entry null.
                                for (int i = 0; i < wb_count; i++) {
                                    Node node = nodes.item(i);
                                    NamedNodeMap list = node.getAttributes();

                                    for(int j = 0; j < list.getLength(); j++){
                                        String attr = list.item(j).getNodeName();  //z:row의 Attribute를 가져옴
                                        if (attr.equals("customer_code")) {
                                            aCode[i] = list.item(j).getNodeValue();
                                        }else if(attr.equals("alias_name")) {
                                            aName[i] = list.item(j).getNodeValue();
                                        }else if(attr.equals("cnt1")) {
                                            aGoodsCnt[i] = list.item(j).getNodeValue();
                                        }else if(attr.equals("cnt2")) {
                                            aSheetCnt[i] = list.item(j).getNodeValue();
                                        }else if(attr.equals("office_tel")) {
                                            aTel[i] = list.item(j).getNodeValue();
                                        }
                                    }
                                }
                                return true;
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success and on failure, so the client's connections are released
                    // even after an exception.
                    httpclient.getConnectionManager().shutdown();
                }
            }
            sErrorDesc = "거래처목록 수신중 오류.";
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success)
        {
            mTask = null;
            showProgress(false);

            // A fresh list is made on every completion, so the adapter created below holds the
            // same list that setItemListview fills.
            arItem = new ArrayList<MyItem>();
            arItem.clear();
            if(success)
            {

                // MyList has not been assigned yet at this point, so this call only fills arItem.
                setItemListview("");
                MyListAdapter MyAdapter = new MyListAdapter(BaseData.this, R.layout.basedata_custom, arItem);
                MyList = (ListView) findViewById(R.id.list);
                MyList.setAdapter(MyAdapter);

                MyList.setOnItemClickListener(mItemClickListener);
            }
            else
            {
                // The Close button has no action of its own; pressing it only dismisses the
                // dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(BaseData.this);
                builder.setMessage(sErrorDesc)
                        .setTitle("오류")
                        .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }

        @Override
        protected void onCancelled(){
            // Clears the same state as onPostExecute but shows neither the list nor an error.
            mTask = null;
            showProgress(false);
        }

    }

    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            // getChildAt works on visible children, so the adapter position is shifted by the
            // first visible position. For example, position 12 with row 10 at the top is child 2.
            // The customer code comes from the tag that getView set on the name view.
            String val = ((TextView) adapterView.getChildAt(i - MyList.getFirstVisiblePosition())
                    .findViewById(R.id.customer_name)).getTag().toString();

            // The goods and sheet counts are taken from the text shown in the row, not from
            // arItem.
            String goods = ((TextView) adapterView.getChildAt(i - MyList.getFirstVisiblePosition())
                    .findViewById(R.id.goods_btn)).getText().toString();

            String sheets = ((TextView) adapterView.getChildAt(i - MyList.getFirstVisiblePosition())
                    .findViewById(R.id.sheet_btn)).getText().toString();

            intent.putExtra("CustomerCode", val);
            intent.putExtra("GoodsCount", goods);
            intent.putExtra("SheetCount", sheets);

            startActivity(intent);
        }
    };

    class MyItem {
        MyItem(String _CustomerName,  String _OfficeTel, String _CustomerCode, String _GoodsCount, String _SheetCount) {
            CustomerName = _CustomerName;
            OfficeTel = _OfficeTel;
            CustomerCode = _CustomerCode;
            GoodsCount = _GoodsCount;
            SheetCount = _SheetCount;
        }
        String CustomerName;
        String OfficeTel;
        String CustomerCode;
        String GoodsCount;
        String SheetCount;
    }

    class MyListAdapter extends BaseAdapter {
        Context maincon;
        LayoutInflater Inflater;
        ArrayList<MyItem> arSrc;
        int layout;

        public MyListAdapter(Context context, int alayout, ArrayList<MyItem> aarSrc){
            maincon = context;
            Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            arSrc = aarSrc;
            layout = alayout;
        }

        public int getCount(){
            return arSrc.size();
        }

        /**
         * Returns the customer code at that position rather than the MyItem itself.
         */
        public String getItem(int position){
            return arSrc.get(position).CustomerCode;
        }

        /**
         * Positions double as IDs, so an ID is only meaningful for the current contents of arItem.
         */
        public long getItemId(int position){
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent){
            // Recycled row views are refilled in full, so every field is set on each call to avoid
            // showing a previous row's values.
            if (convertView == null){
                convertView = Inflater.inflate(layout, parent, false);
            }

            TextView tCustomerName = (TextView)convertView.findViewById(R.id.customer_name);
            tCustomerName.setText(arSrc.get(position).CustomerName);
            // The code is stored as a tag on the name view, which is where the click listener
            // reads it back.
            tCustomerName.setTag(arSrc.get(position).CustomerCode);
            TextView tOfficeTel = (TextView)convertView.findViewById(R.id.office_tel);
            tOfficeTel.setText(arSrc.get(position).OfficeTel);

            TextView tGoods = (TextView)convertView.findViewById(R.id.goods_btn);
            tGoods.setText(arSrc.get(position).GoodsCount);
            TextView tSheets = (TextView)convertView.findViewById(R.id.sheet_btn);
            tSheets.setText(arSrc.get(position).SheetCount);

            return convertView;
        }
    }

}
