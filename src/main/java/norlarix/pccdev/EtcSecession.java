/*
 * Handles member withdrawal: the screen shows the stored user ID, and its button asks for
 * confirmation before uTask posts a mobilemember SOAP call with the cert number and user ID to the
 * shared auth URL. The server's desc text is kept for both outcomes. On success, Close in the
 * completion dialog finishes the activity and kills the process. On failure, Close only dismisses
 * the dialog, so the user stays on the screen and can try again.
 */
package norlarix.pccdev;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class EtcSecession extends AppCompatActivity {

    Intent intentLogin;
    myGlobal mGlobal = (myGlobal) getApplication();
    /**
     * Holds the running withdrawal task; reset to null when it finishes or is cancelled.
     */
    private uTask mTask = null;

    /**
     * Written by doInBackground and shown by onPostExecute as the message of either result dialog.
     */
    String sErrorDesc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.etcsecession);

        intentLogin = new Intent(this, LoginActivity.class);

        ((TextView) findViewById(R.id.etcacc_androidid)).setText(myGlobal.gUserID);

    }

    /**
     * Each tap opens a new confirmation dialog; only the confirm button starts a withdrawal task,
     * and cancel just closes it.
     */
    public void mOnClick(View v){
        AlertDialog.Builder ad = new AlertDialog.Builder(EtcSecession.this);
        ad.setTitle("계정삭제").setMessage("탈퇴하시겠습니까?")
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mTask = new uTask();
                        mTask.execute((Void) null);
                    }
                }).setNegativeButton("취소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        }).show();
    }
    /**
     * Withdrawal SOAP call. SOAP_ACTION is the namespace followed by the method name.
     */
    public class uTask extends AsyncTask<Void, Void, Boolean> {
        String sMethodName = "mobilemember";
        String SOAP_ACTION = "http://service.example/" + sMethodName;
        String NAMESPACE = "http://service.example/";

        uTask() { }

        @Override
        protected Boolean doInBackground(Void... params) {
            SoapObject request = new SoapObject(NAMESPACE, sMethodName);
            request.addProperty("token ", mGlobal.gCertNo);
            request.addProperty("uid ", mGlobal.gUserID);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            // ksoap2's dotNet flag shapes the SOAP 1.1 envelope for a .NET-style service.
            envelope.dotNet = true;

            HttpTransportSE transport = new HttpTransportSE(mGlobal.m_authurl);
            try {
                transport.call(SOAP_ACTION, envelope);
                SoapObject rootResult = (SoapObject)envelope.bodyIn;
                // The response body's first child carries the repstat and desc fields.
                SoapObject result = (SoapObject)rootResult.getProperty(0);

                String repstat = result.getProperty("repstat").toString();
                // Read before the status check, so the success dialog also shows the server's text
                // rather than a fixed message.
                sErrorDesc = result.getProperty("desc").toString();
                if (repstat.equals("Y")) { return true; }
                else{
                    return false;
                }

            } catch (Exception e){
                e.printStackTrace();
                // Any exception from the call or the casts gives this fixed message and a false
                // result.
                sErrorDesc = "통신에러발생.";
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success){
            mTask = null;

            if (success) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EtcSecession.this);
                builder.setMessage(sErrorDesc).setTitle("탈퇴처리 완료")
                        .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                                // Finishing and then killing the process exits the app after a
                                // successful withdrawal.
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }); builder.create().show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(EtcSecession.this);
                builder.setMessage(sErrorDesc).setTitle("오류")
                        .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) { }
                        }); builder.create().show();
            }
        }

        @Override
        protected void onCancelled() {
            mTask = null;
        }
    }
}
