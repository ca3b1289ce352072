/*
 * Shows a one-row menu list built by SetReport, and tapping the row tagged "BaseData" opens the
 * BaseData activity. Pressing back asks for confirmation, then runs a SOAP logout call on a
 * background thread. When that call succeeds, or when the user closes the error dialog after it
 * fails, the app is sent to the background, finished and its process killed. The adapter reads the
 * same arItem list that SetReport fills, so SetReport has to run before the adapter is built.
 */
package norlarix.pccdev;

import android.app.Activity;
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

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class BaseMain extends Activity {
    /**
     * Source of the logout parameters: gRegistNo, gUserID, gMacAddress, isNew and the m_authurl
     * endpoint.
     */
    myGlobal mGlobal = (myGlobal)getApplication();
    /**
     * Written by the logout task's background step and read by onPostExecute as the error dialog's
     * message.
     */
    String sErrorDesc ;
    int wb_count;
    ListView list;
    ListView MyList;
    ArrayList<MyItem> arItem;
    /**
     * The running logout task; reset to null in both onPostExecute and onCancelled.
     */
    private UserTask mTask = null;
    Intent intent_BaseData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_templete);
        // Must come before the adapter below, which stores the arItem reference; with arItem still
        // null, getCount would throw on first layout.
        SetReport();
        // Built once and reused by the click listener for each tap on the matching row.
        intent_BaseData = new Intent(this, BaseData.class);

        MyListAdapter myAdapter = new MyListAdapter(this, R.layout.base_main, arItem);
        MyList = (ListView) findViewById(R.id.list);
        MyList.setAdapter(myAdapter);
        MyList.setOnItemClickListener(mItemClickListener);

    }

    /**
     * Replaces arItem with a fresh list holding the single menu row.
     */
    public void SetReport(){
        arItem = new ArrayList<MyItem>();
        arItem.clear();
        // The first argument is the routing code the click listener compares; the other three
        // strings fill the name and two subtitle text views.
        MyItem mi = new MyItem("BaseData","거래처 목록 조회", "거래처 상세, 전화통화연결, 제품/원단조회, 제품상세", "전자수발주");
        arItem.add(mi);
    }

    /**
     * One menu row; BaseCode is never displayed, only stored as the name view's tag.
     */
    class MyItem {
        String BaseCode;
        String BaseName;
        String BaseSub1;
        String BaseSub2;

        MyItem(String _code, String _name, String _sub1, String _sub2) {
            BaseCode  = _code; // 코드
            BaseName = _name;
            BaseSub1 = _sub1;
            BaseSub2= _sub2;
        }
    }

    /**
     * Holds the caller's list by reference, so rows come straight from arItem; it keeps no copy.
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
         * Returns the row's display name, not the MyItem.
         */
        public String getItem (int position) { //무슨항목을 선택했는지 리턴하는 메소드
            return arSrc.get(position).BaseName;
        }

        public long getItemId (int position) { // 선택한 아이템의 위치를 리턴하는 메소드
            return position;
        }

        /**
         * Inflates the layout only when no recycled view is offered; every field is overwritten
         * each call so a recycled row never keeps old text or an old tag.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = Inflater.inflate(layout, parent, false);
            }

            TextView base_name = (TextView) convertView.findViewById(R.id.base_name);
            base_name.setText(arSrc.get(position).BaseName);
            // The code tag is what the click listener reads to choose a destination.
            base_name.setTag(arSrc.get(position).BaseCode); //코드

            TextView base_sub1 = (TextView) convertView.findViewById(R.id.base_sub1);
            base_sub1.setText(arSrc.get(position).BaseSub1);

            TextView base_sub2 = (TextView) convertView.findViewById(R.id.base_sub2);
            base_sub2.setText(arSrc.get(position).BaseSub2);

            return convertView;
        }

    }

    /**
     * Finds the tapped row's view and routes on its tag; rows with any other tag do nothing.
     */
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // getChildAt indexes only visible children, so the adapter position is shifted by the
            // first visible position, e.g. position 5 with first visible 3 gives child 2.
            TextView txt = (TextView)parent.getChildAt(position - MyList.getFirstVisiblePosition()).findViewById(R.id.base_name);

            if (txt.getTag().toString().equals("BaseData")) {
                startActivity(intent_BaseData);
            }
        }
    };

    /**
     * Replaces the default back behaviour with an exit confirmation; the negative button closes
     * the dialog and leaves the activity open.
     */
    @Override
    public void onBackPressed()
    {
        // 버튼 이벤트 처리하기.
        new AlertDialog.Builder(this)
                .setTitle("NorlaRix 종료")
                .setMessage("종료하시겠습니까?")
                .setPositiveButton("확인", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // A new task is created on each confirmation because an AsyncTask instance
                        // can only be executed once.
                        mTask = new UserTask();
                        mTask.execute((Void) null);
                    }
                })
                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        /* User clicked cancel */
                    }
                })
                .show();
    }

    /**
     * Sends the logout request and turns the reply into a success flag, storing a message in
     * sErrorDesc on failure.
     */
    public class UserTask extends AsyncTask<Void, Void, Boolean> {
        UserTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            SoapObject request = new SoapObject("http://service.example/", "mobilelogout");
            request.addProperty("tRegistID", mGlobal.gRegistNo);
            request.addProperty("tUserID", mGlobal.gUserID);
            request.addProperty("mcID", mGlobal.gMacAddress);
            request.addProperty("isnew", mGlobal.isNew);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            // Sets ksoap2's .NET-compatible encoding of the request.
            envelope.dotNet = true;

            HttpTransportSE httpTransport = new HttpTransportSE(mGlobal.m_authurl);
            try {
                httpTransport.call("http://service.example/mobilelogout", envelope);

                // The reply's first property holds repstat and desc; only repstat "Y" counts as
                // success, and any other value shows desc.
                SoapObject result = (SoapObject) envelope.bodyIn;
                SoapObject result2 = (SoapObject) result.getProperty(0);

                if(result2.getProperty("repstat").toString().equals("Y")){
                    return true;
                }else {
                    sErrorDesc = result2.getProperty("desc").toString();
                    return false;
                }

            } catch (Exception e) {
                // Any exception, network or an unexpected reply shape, ends in the same generic
                // message.
                e.printStackTrace();
                sErrorDesc = "통신에러발생.";
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Runs on the UI thread once the background call returns.
            mTask = null;
            if (success) {
                // Exits the whole app: the task goes to the background, this activity finishes,
                // then the process is killed.
                moveTaskToBack(true);
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                // A failed logout still ends the app, only after the user taps Close.
                AlertDialog.Builder builder = new AlertDialog.Builder(BaseMain.this);
                builder.setMessage(sErrorDesc)
                        .setTitle("오류")
                        .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                moveTaskToBack(true);
                                finish();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }

        @Override
        protected void onCancelled() {
            // Clears the reference so the activity holds no task after cancellation.
            mTask = null;
        }
    }
}
