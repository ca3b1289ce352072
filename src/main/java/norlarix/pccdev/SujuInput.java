/*
 * Provides the screen for entering one sales order, for the customer and goods passed in through
 * the intent. On creation it fills the form from the extras, sets today as the target date and
 * starts GetTargetTask. That task fetches the delivery target list and the group count over SOAP,
 * then builds the target spinner. Pressing input validates the count, price and option boxes, may
 * ask whether to include grouped goods, and then runs SujuInputTask to send every field to the
 * buss_new operation. The tasks and handlers share sErrorDesc, group_cnt, selectedTargetCode and
 * inc_group, and each task clears its own field when it ends so it can run again.
 */
package norlarix.pccdev;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SujuInput extends AppCompatActivity {

    myGlobal mGlobal = (myGlobal) this.getApplication();
    private GetTargetTask GetTargetTask;                            //  Async Task 정의
    /**
     * Non-null only while a submission is running; mOnClickInput returns early in that case, and
     * onPostExecute or onCancelled sets it back to null.
     */
    private SujuInputTask SujuInputTask;                            //  Async Task 정의
    Intent intent;

    TextView tvTargetDate;
    EditText etOrderNo, etGoodsCnt, etGoodsAmt;
    CheckBox cbHurryup, cbHurryup2, cbCheck1, cbCheck2, cbCheck3;

    /**
     * sErrorDesc is written by whichever task failed and is shown in that task's error dialog.
     */
    String mCusCode, mGoodsCode, tGoodsName, currentDate, sErrorDesc;
    String tGoodsAmt;
    /**
     * Spinner choice sent as hand_off_buss; it stays "" until a non-blank target is picked,
     * because index 0 of the list is a blank entry.
     */
    String selectedTargetCode = "";
    /**
     * Set from the target lookup's group_cnt; it stays 1 if the lookup has not succeeded, so no
     * group question is asked.
     */
    int group_cnt = 1;
    /**
     * Set to "1" or "0" just before each SujuInputTask starts, then read by that task as
     * inc_group.
     */
    String inc_group = "";
    Spinner spinnerTarget;

    /**
     * DatePicker months are zero-based, hence m+1: month index 2 becomes "03". The text must keep
     * the yyyy-MM-dd shape, because mOnTargetDateClick and SujuInputTask both parse it.
     */
    private DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int y, int m, int d) {
            tvTargetDate.setText( String.format( Locale.US, "%04d-%02d-%02d", y, m+1, d ) );
        }
    };

    @Override
    protected void onCreate( Bundle sis ){
        super.onCreate( sis );
        setContentView( R.layout.suju_input );

        intent = getIntent();
        mCusCode = intent.getStringExtra( "CusCode" );
        mGoodsCode = intent.getStringExtra( "GoodsCode" );
        // The passed price prefills the editable unit price field, so the user may change it
        // before sending.
        tGoodsAmt = intent.getStringExtra( "GoodsAmt" );
        tGoodsName = intent.getStringExtra( "GoodsName" );

        TextView tvGoodsName = (TextView) findViewById( R.id.tvGoodsName );
        tvGoodsName.setText( tGoodsName );
        etGoodsCnt = (EditText) findViewById( R.id.etGoodsCnt );
        etGoodsAmt = (EditText) findViewById( R.id.etGoodsAmt );
        tvTargetDate = (TextView) findViewById( R.id.tvTargetDate );
        etOrderNo= (EditText) findViewById( R.id.etOrderNo );

        etGoodsAmt.setText( tGoodsAmt );

        // Today in yyyy-MM-dd is the default target date.
        SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd", Locale.getDefault() );
        Date date = new Date();
        currentDate = dateFormat.format( date );
        tvTargetDate.setText( currentDate );

        cbHurryup = (CheckBox) findViewById( R.id.cbHurryup );
        cbHurryup2 = (CheckBox) findViewById( R.id.cbHurryup2 );
        cbCheck1 = (CheckBox) findViewById( R.id.cbCheck1 );
        cbCheck2 = (CheckBox) findViewById( R.id.cbCheck2 );
        cbCheck3 = (CheckBox) findViewById( R.id.cbCheck3 );

        // Runs once per creation; until it succeeds the spinner has no adapter and group_cnt stays
        // 1.
        GetTargetTask = new GetTargetTask();
        GetTargetTask.execute( (Void) null );

    }

    /**
     * Checking check1 clears and disables check3; unchecking it re-enables check3 without
     * restoring its previous state.
     */
    public void mOnClickCheck1( View v ){
        if( cbCheck1.isChecked() ){
            cbCheck3.setEnabled( false ); cbCheck3.setChecked( false );
        }else{
            cbCheck3.setEnabled( true );
        }
    }

    /**
     * Splits the current text at '-' into year, month and day, then opens the picker on that date
     * with the month turned back to zero-based.
     */
    public void mOnTargetDateClick( View v ){
        String[] tmp = tvTargetDate.getText().toString().split( "-" );
        int y = Integer.parseInt( tmp[0] );
        int m = Integer.parseInt( tmp[1] );
        int d = Integer.parseInt( tmp[2] );
        // 여기서 d 는 3월 17일이면 17이 된다.
        new DatePickerDialog( SujuInput.this, listener, y, m-1 , d ).show();
    }

    /**
     * Checks run in order: busy task, count, price, then the check3 conflict. The first failure
     * shows a toast and stops, so nothing is sent.
     */
    public void mOnClickInput( View v ){
        if( SujuInputTask != null ){
            return;
        }

        String tCnt = etGoodsCnt.getText().toString();
        String tAmt = etGoodsAmt.getText().toString();

        // Parsed only to validate; the raw strings are what get sent. Blank, decimal or
        // out-of-int-range text is rejected, while negative whole numbers pass.
        try {
            Integer.parseInt( tCnt );
        }catch( NumberFormatException e ){
            Toast.makeText( getApplicationContext(), "수량 오류입니다.", Toast.LENGTH_SHORT ).show();
            return;
        }

        try {
            Integer.parseInt( tAmt );
        }catch( NumberFormatException e ){
            Toast.makeText( getApplicationContext(), "단가 오류입니다.", Toast.LENGTH_SHORT ).show();
            return;
        }

        // check3 may not be combined with check1 or check2. Only check1 disables check3 in the UI,
        // so this also covers check2.
        if( cbCheck3.isChecked() && (cbCheck1.isChecked() || cbCheck2.isChecked()) ){
            Toast.makeText( getApplicationContext(),"재고출하시는 재고생산과 예상수주을 동시에 선택할 수 없습니다.", Toast.LENGTH_SHORT ).show();
            return;
        }

        // With more than one product in the group, the user chooses whether to include the whole
        // group. The task starts only from a button, so dismissing the dialog sends nothing.
        if( group_cnt > 1 ){
            AlertDialog.Builder builder = new AlertDialog.Builder ( this );
            // AlertDialog 셋팅
            builder.setMessage("동일그룹으로 등록된 제품을 모두 입력하시겠습니까?")
                    .setTitle("그룹제품")
                    .setPositiveButton("예", new DialogInterface.OnClickListener() {
                        public void onClick( DialogInterface dialog, int id ) {
                            // Click event
                            inc_group = "1";
                            SujuInputTask = new SujuInputTask();
                            SujuInputTask.execute( (Void) null );
                        }
                    })
                    .setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                        public void onClick( DialogInterface dialog, int id ) {
                            // Click event
                            inc_group = "0";
                            SujuInputTask = new SujuInputTask();
                            SujuInputTask.execute( (Void) null );
                        }
                    });

            // 다이얼로그 생성
            AlertDialog dialog = builder.create();
            // 다이얼로그 보여주기
            dialog.show();
        }else{
            // A single product never includes the group.
            inc_group = "0";
            SujuInputTask = new SujuInputTask();
            SujuInputTask.execute( (Void) null );
        }

    }

    /**
     * Sends the order to the buss_new SOAP operation and reports the result in a dialog. Success
     * closes the screen; failure keeps the form for another try.
     */
    public class SujuInputTask extends AsyncTask<Void, Void, Boolean> {
        SoapObject root;

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean bRESULT = false;
            String tCnt = etGoodsCnt.getText().toString();
            String tAmt = etGoodsAmt.getText().toString();
            // The date is sent as yyyyMMdd, for example "yyyy-03-17" becomes "yyyy0317".
            String targetDate = tvTargetDate.getText().toString().replace( "-", "" );
            String orderNo = etOrderNo.getText().toString();
            // Each check box is sent as "1" when checked and "0" otherwise.
            String hurryup = cbHurryup.isChecked() ? "1" : "0";
            String hurryup2 = cbHurryup2.isChecked() ? "1" : "0";
            String check1 = cbCheck1.isChecked() ? "1" : "0";
            String check2 = cbCheck2.isChecked() ? "1" : "0";
            String check3 = cbCheck3.isChecked() ? "1" : "0";

            SoapObject rawsoap = new SoapObject( "http://vendor.example/", "buss_new" );
            rawsoap.addProperty("token ", mGlobal.gCertNo );
            rawsoap.addProperty("customer_code  ", mCusCode );
            rawsoap.addProperty("goods_code  ", mGoodsCode );
            rawsoap.addProperty("goods_cnt  ", tCnt );
            rawsoap.addProperty("goods_amt  ", tAmt );
            rawsoap.addProperty("target_date  ", targetDate );
            rawsoap.addProperty("hand_off_buss  ", selectedTargetCode );
            rawsoap.addProperty("order_no  ", orderNo );
            rawsoap.addProperty("hurryup  ", hurryup );
            rawsoap.addProperty("hurryup2  ", hurryup2 );
            rawsoap.addProperty("check1  ", check1 );
            rawsoap.addProperty("check2  ", check2 );
            rawsoap.addProperty("check3  ", check3 );
            rawsoap.addProperty("inc_group  ", inc_group );

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope( SoapEnvelope.VER11 );
            envelope.setOutputSoapObject( rawsoap );
            // dotNet makes the envelope use the .NET service style for the request.
            envelope.dotNet = true;

            HttpTransportSE http = new HttpTransportSE( mGlobal.new_url );
            try {
                http.call ( "http://vendor.example/buss_new", envelope );
                SoapObject response = (SoapObject) envelope.bodyIn;
                // The first property of the response body holds the result object, with "stats"
                // and, on failure, "desc".
                root = (SoapObject) response.getProperty(0);

                String tStatOK = root.getProperty("stats").toString();
                // Only "1" counts as success; any other status takes the server's desc as the
                // error text.
                if( tStatOK.equals("1") ) {
                    bRESULT = true;
                }else{
                    sErrorDesc = root.getProperty("desc").toString();
                    bRESULT = false;
                }

            } catch (Exception e) {
                // Network errors, bad casts and missing properties all end here with one generic
                // message.
                e.printStackTrace();
                sErrorDesc = "수주입력중 오류.";
                bRESULT = false;
            }

            return bRESULT;
        }

        @Override
        protected void onPostExecute( final Boolean success ) {
            // Cleared first so that mOnClickInput accepts a new submission after either outcome.
            SujuInputTask = null;

            if( success ){
                // 알림창 객체 생성
                AlertDialog.Builder builder = new AlertDialog.Builder(SujuInput.this);
                // Pressing Close on success finishes the activity and returns to the previous
                // screen.
                builder.setMessage("정상적으로 입력되었습니다.")
                        .setTitle("성공")
                        .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                            public void onClick( DialogInterface dialog, int id ) {
                                // Click event
                                finish();
                            }
                        } );
                AlertDialog dialog = builder.create();
                dialog.show();
            }else{
                // 알림창 객체 생성
                AlertDialog.Builder builder = new AlertDialog.Builder( SujuInput.this );
                // The error dialog only closes itself; the form keeps its values for a retry.
                builder.setMessage(sErrorDesc)
                        .setTitle("오류")
                        .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                            public void onClick( DialogInterface dialog, int id ) {
                                // Click event
                            }
                        } );
                AlertDialog dialog = builder.create();
                dialog.show();
            }

        }

        @Override
        protected void onCancelled() {
            SujuInputTask = null;
        }

    }

    /**
     * Fetches the customer's delivery targets and the group count for the goods. On success it
     * fills the spinner; otherwise it shows the error text.
     */
    public class GetTargetTask extends AsyncTask<Void, Void, Boolean> {
        SoapObject root;
        /**
         * Codes and names are filled in step, so one index gives a target's code and its name.
         */
        ArrayList arrayTargetCode = new ArrayList();
        ArrayList arrayTargetName = new ArrayList();

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean bRESULT = false;
            int targetCnt = 0;

            SoapObject rawsoap = new SoapObject( "http://vendor.example/", "cus_target" );
            rawsoap.addProperty("token ", mGlobal.gCertNo );
            rawsoap.addProperty("cus_code  ", mCusCode );
            rawsoap.addProperty("goods_code  ", mGoodsCode );
            rawsoap.addProperty("etc1 ", "" );

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope( SoapEnvelope.VER11 );
            envelope.setOutputSoapObject( rawsoap );
            envelope.dotNet = true;

            HttpTransportSE http = new HttpTransportSE( mGlobal.new_url );
            try {
                http.call ( "http://vendor.example/cus_target", envelope );
                SoapObject response = (SoapObject) envelope.bodyIn;
                root = (SoapObject) response.getProperty(0);

                String tStatOK = root.getProperty("stats").toString();
                if( tStatOK.equals("1") ) {
                    // rs_cnt gives the row count; rs_data is read only when the count is positive,
                    // and with zero rows the loop never touches the null value.
                    String _rs_cnt = root.getProperty( "rs_cnt" ).toString();
                    targetCnt = Integer.parseInt( _rs_cnt );

                    SoapObject so_rs_data;
                    if( targetCnt > 0 ){
                        so_rs_data = (SoapObject) root.getProperty( "rs_data" );
                    } else so_rs_data = null;

                    // group_cnt changes only on a successful lookup, and mOnClickInput reads it to
                    // decide whether to ask the group question.
                    group_cnt = Integer.parseInt( root.getProperty( "group_cnt" ).toString() );

                    // A blank first entry in both lists makes position 0 mean no target, which
                    // matches the initial selectedTargetCode of "".
                    arrayTargetCode.add( "" );
                    arrayTargetName.add( "" );

                    for( int i = 0; i < targetCnt; i++ ) {
                        SoapObject data = (SoapObject) so_rs_data.getProperty( i );
                        String _cod = data.getProperty( "target_code" ).toString();
                        // Empty elements come back from ksoap2 as the text "anyType{}", so that
                        // text is removed to leave an empty string.
                        _cod = _cod.replace( "anyType{}", "" );
                        arrayTargetCode.add( _cod );
                        String _nam = data.getProperty( "target_name" ).toString();
                        _nam = _nam.replace( "anyType{}", "" );
                        arrayTargetName.add( _nam );
                    }
                    bRESULT = true;
                }else{
                    sErrorDesc = root.getProperty("desc").toString();
                    bRESULT = false;
                }

            } catch (Exception e) {
                e.printStackTrace();
                sErrorDesc = "납품처목록 수신중 오류.";
                bRESULT = false;
            }

            return bRESULT;
        }

        @Override
        protected void onPostExecute( final Boolean success ) {
            GetTargetTask = null;

            if( success ){
                // The spinner shows names; a selection maps its position to the code at the same
                // index.
                ArrayAdapter adapterTarget = new ArrayAdapter( getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, arrayTargetName );
                spinnerTarget = (Spinner) findViewById( R.id.spinnerTarget );
                spinnerTarget.setAdapter( adapterTarget );
                spinnerTarget.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected( AdapterView<?> parent, View view, int position, long id ) {
                        selectedTargetCode = arrayTargetCode.get(position).toString();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                } );
            }else{
                // 알림창 객체 생성
                AlertDialog.Builder builder = new AlertDialog.Builder( SujuInput.this );
                builder.setMessage(sErrorDesc)
                        .setTitle("오류")
                        .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                            public void onClick( DialogInterface dialog, int id ) {
                                // Click event
                            }
                        } );
                AlertDialog dialog = builder.create();
                dialog.show();
            }

        }

        @Override
        protected void onCancelled() {
            GetTargetTask = null;
        }

    }

}
