/*
 * Shows one customer's detail screen. The goods and sheet counts arrive as intent extras and are
 * shown at once. A UserTask sends the customer code and the global token in a SOAP cus_detail
 * request off the main thread, then fills the name, phone, address and goods list when it returns.
 * The progress view covers the form until the task ends, whether it succeeds, fails or is
 * cancelled. The phone button dials sTel, the sheet button opens BaseSheet, and a goods row opens
 * BaseGoodsDetail with that customer and goods code.
 */
package norlarix.pccdev;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 거래처 상세: 거래처 정보, 전화통화연결, 원단조회, 제품목록(제품상세).
 */
public class BaseCustomer extends AppCompatActivity {
    myGlobal mGlobal = (myGlobal)getApplication();
    /**
     * Message for the error dialog. doInBackground sets it to the server's desc text or to a fixed
     * fallback, and onPostExecute reads it.
     */
    String sErrorDesc;
    ListView MyList;
    ArrayList<MyItem> arItem;
    /**
     * Copied from the launching intent in onCreate. The two counts are only shown as labels; the
     * detail fetch never updates them.
     */
    String sCustomerCode, sGoodsCount, sSheetCount;
    /**
     * Written on the background thread by doInBackground, then read on the main thread in
     * onPostExecute and mOnCallClick. Empty elements arrive as blank strings.
     */
    String sName, sTel, sAddress;

    /**
     * Holds the running fetch; onPostExecute and onCancelled set it back to null.
     */
    private UserTask mTask = null;

    private View mProgressView;
    private View mFormView;

    Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.basecustomer);
        intent = getIntent();
        // Key of the customer whose details are fetched. It is also passed on to BaseSheet and
        // BaseGoodsDetail.
        sCustomerCode = intent.getStringExtra("CustomerCode");
        sGoodsCount = intent.getStringExtra("GoodsCount");
        sSheetCount = intent.getStringExtra("SheetCount");

        ((Button) findViewById(R.id.bc_sheet_btn)).setText("원단 " + sSheetCount);
        ((TextView) findViewById(R.id.bc_goods_count)).setText("제품 " + sGoodsCount);

        mProgressView = findViewById(R.id.progress);
        mFormView = findViewById(R.id.bc_form);

        // The form is hidden before the task starts, so the user sees the spinner rather than
        // empty fields until onPostExecute calls showProgress(false).
        showProgress(true);
        mTask = new UserTask();
        mTask.execute((Void) null);
    }

    public void mOnCallClick(View v) {
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
        // sTel is the office_tel value the task stored.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + sTel)));
    }

    public void mOnSheetClick(View v) {
        Intent oI = new Intent(this, BaseSheet.class);
        oI.putExtra("CustomerCode", sCustomerCode);
        startActivity(oI);
    }

    /**
     * Swaps the form and the progress view. Each visibility is set at once and set again when its
     * fade ends, so both views finish in the state that matches show.
     */
    private void showProgress(final boolean show) {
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
     * doInBackground does the network work. onPostExecute and onCancelled touch views, which
     * AsyncTask runs on the main thread.
     */
    public class UserTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // A fresh list on every run, so a second fetch cannot append to the rows of an earlier
            // one.
            arItem = new ArrayList<MyItem>();
            SoapObject request = new SoapObject("http://erp-service.example/", "cus_detail");
            request.addProperty("token ", mGlobal.gCertNo);
            request.addProperty("cuscode ", sCustomerCode);
            request.addProperty("etc1 ", "");

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            // Makes ksoap2 encode the request in the form .NET SOAP services expect.
            envelope.dotNet = true;

            HttpTransportSE httptran = new HttpTransportSE(mGlobal.new_url);
            try {
                httptran.call("http://erp-service.example/cus_detail", envelope);
                // The reply's first child holds stats, desc and, on success, the customer fields
                // and the rs_data rows.
                SoapObject outSoap2 = (SoapObject) ((SoapObject) envelope.bodyIn).getProperty(0);

                if (outSoap2.getProperty("stats").toString().equals("1")) { // 정상
                    // ksoap2 renders an empty element as the text anyType{}. The replace turns
                    // that into an empty string, so a blank field shows as nothing.
                    sName = outSoap2.getProperty("alias_name").toString().replace("anyType{}", "");
                    sTel = outSoap2.getProperty("office_tel").toString().replace("anyType{}", "");
                    sAddress = outSoap2.getProperty("address").toString().replace("anyType{}", "");

                    // rs_cnt drives the loop, so rs_data must hold at least that many children. A
                    // non-numeric count throws and ends in the catch below.
                    int rs_cnt = Integer.parseInt(outSoap2.getProperty("rs_cnt").toString());
                    SoapObject rs_data = (SoapObject) outSoap2.getProperty("rs_data");
                    for (int i = 0; i < rs_cnt; i++) {
                        SoapObject xml = (SoapObject) rs_data.getProperty(i);
                        arItem.add(new MyItem(xml.getProperty("goods_code").toString().replace("anyType{}", ""),
                                xml.getProperty("goods_name").toString().replace("anyType{}", ""),
                                xml.getProperty("goods_size").toString().replace("anyType{}", "")));
                    }
                    return true;
                }
                // Any stats value other than 1 puts the server's own desc text in the dialog.
                sErrorDesc = outSoap2.getProperty("desc").toString();
                return false;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only after an exception, such as a network failure or a reply of another
            // shape. A generic message is shown in that case.
            sErrorDesc = "거래처정보 수신중 오류.";
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mTask = null;
            showProgress(false);
            // Views are filled only on success. The adapter wraps arItem itself, so list positions
            // match the arItem indexes used by mItemClickListener.
            if (success) {
                ((TextView) findViewById(R.id.bc_customer_name)).setText(sName);
                ((TextView) findViewById(R.id.bc_office_tel)).setText(sTel);
                ((TextView) findViewById(R.id.bc_address)).setText(sAddress);

                MyList = (ListView) findViewById(R.id.list);
                MyList.setAdapter(new MyListAdapter(BaseCustomer.this, R.layout.basecustomer_custom, arItem));
                MyList.setOnItemClickListener(mItemClickListener);
            } else {
                // The Close button's handler is empty. AlertDialog dismisses itself on a button
                // press, so the screen stays open behind it.
                AlertDialog.Builder builder = new AlertDialog.Builder(BaseCustomer.this);
                builder.setMessage(sErrorDesc)
                        .setTitle("오류")
                        .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });
                builder.create().show();
            }
        }

        @Override
        protected void onCancelled() {
            // Clearing the progress here keeps a cancelled fetch from leaving the spinner over the
            // form.
            mTask = null;
            showProgress(false);
        }
    }

    /**
     * position indexes arItem directly. This holds because the adapter shows arItem in order with
     * no header rows.
     */
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            Intent oI = new Intent(BaseCustomer.this, BaseGoodsDetail.class);
            oI.putExtra("CusCode", sCustomerCode);
            oI.putExtra("GoodsCode", arItem.get(position).GoodsCode);
            startActivity(oI);
        }
    };

    /**
     * One goods row from rs_data. Only the name and size are displayed; the code is kept for the
     * goods detail screen.
     */
    class MyItem {
        String GoodsCode;
        String GoodsName;
        String GoodsSize;

        MyItem(String _code, String _name, String _size) {
            GoodsCode = _code; // 코드
            GoodsName = _name; // 제품명
            GoodsSize = _size; // 규격
        }
    }

    class MyListAdapter extends BaseAdapter {
        LayoutInflater Inflater;
        ArrayList<MyItem> arSrc;
        int layout;

        public MyListAdapter(Context context, int alayout, ArrayList<MyItem> aarSrc) {
            Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            arSrc = aarSrc;
            layout = alayout;
        }

        public int getCount() {
            return arSrc.size();
        }

        /**
         * Returns the goods code rather than the row object.
         */
        public String getItem (int position) {
            return arSrc.get(position).GoodsCode;
        }

        public long getItemId (int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when the ListView has no recycled view to reuse. Both texts
            // are set every time, because a recycled row still shows its previous goods.
            if (convertView == null) {
                convertView = Inflater.inflate(layout, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.bc_goods_name)).setText(arSrc.get(position).GoodsName);
            ((TextView) convertView.findViewById(R.id.bc_goods_size)).setText(arSrc.get(position).GoodsSize);
            return convertView;
        }
    }
}
