/*
 * Serves as the "more" tab: five buttons open the goods family, setting, help, withdrawal and
 * account screens, and the back key asks whether to quit. When the user confirms, UserTask posts a
 * mobilelogout SOAP call to the shared auth URL off the UI thread. onPostExecute then ends the
 * app, at once when repstat is Y, or otherwise after the user closes an error dialog.
 */
package norlarix.pccdev;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class EtcMain extends Activity {

    /**
     * Built once in onCreate, so the click handler depends on onCreate having run; each one
     * targets a single sub screen.
     */
    Intent intent_help;
    Intent intent_account;
    Intent intent_setting;
    Intent intent_goodsfamily;
    Intent intent_secession;

    /**
     * Set on the background thread in doInBackground and read on the UI thread in onPostExecute to
     * fill the error dialog.
     */
    String sErrorDesc;

    myGlobal mGlobal = (myGlobal) getApplication();

    /**
     * Holds the running logout task; cleared to null when it finishes or is cancelled.
     */
    private UserTask mTask = null;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.etcview);

        intent_help = new Intent(this, EtcHelp.class);
        intent_account = new Intent(this, EtcAccount.class);
        intent_setting = new Intent(this, EtcSetting.class);
        intent_goodsfamily = new Intent(this, EtcGoodsFamily.class);
        intent_secession = new Intent(this, EtcSecession.class);

    }

    /**
     * Chooses the screen by the clicked view's id; an id outside the five buttons falls through
     * and does nothing.
     */
    public void mOnClick(View v){
        switch(v.getId()){
            case R.id.btnGoodsFamily:
                startActivity(intent_goodsfamily); break;
            case R.id.btnSetting:
                startActivity(intent_setting); break;
            case R.id.btnHelp:
                startActivity(intent_help); break;
            case R.id.btnSecession:
                startActivity(intent_secession); break;
            case R.id.btnAccount:
                startActivity(intent_account); break;
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behavior: the activity stays open unless the user confirms,
        // and cancel just closes the dialog.
        AlertDialog.Builder ad = new AlertDialog.Builder(EtcMain.this);
        ad.setTitle("NorlaRix 종료").setMessage("종료하시겠습니까?")
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mTask = new UserTask();
                        mTask.execute((Void) null);
                    }
                }).setNegativeButton("취소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        }).show();
    }

    public class UserTask extends AsyncTask<Void, Void, Boolean> {
        String sMethodName = "mobilelogout";
        String SOAP_ACTION = "http://service.example/mobilelogout";
        String NAMESPACE = "http://service.example/";

        UserTask() { }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Builds the mobilelogout request from the shared registration number, user ID, MAC
            // address and isNew flag.
            SoapObject request = new SoapObject(NAMESPACE, sMethodName);
            request.addProperty("tRegistID", mGlobal.gRegistNo);
            request.addProperty("tUserID", mGlobal.gUserID);
            request.addProperty("mcID", mGlobal.gMacAddress);
            request.addProperty("isnew", mGlobal.isNew);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            // ksoap2's dotNet flag shapes the SOAP 1.1 envelope for a .NET-style service.
            envelope.dotNet = true;

            HttpTransportSE transport = new HttpTransportSE(mGlobal.m_authurl);
            try {
                transport.call(SOAP_ACTION, envelope);
                SoapObject rootResult = (SoapObject)envelope.bodyIn;
                // The first child of the response body holds the repstat and desc fields; any
                // exception from the call or the casts lands in the catch below.
                SoapObject result = (SoapObject)rootResult.getProperty(0);

                String repstat = result.getProperty("repstat").toString();    // '성공여부'
                if (repstat.equals("Y")) { return true; }
                else{
                    sErrorDesc = result.getProperty("desc").toString();
                    return false;
                }

            } catch (Exception e){
                // Every exception maps to the same fixed communication error text and a false
                // result.
                e.printStackTrace();
                sErrorDesc = "통신에러발생.";
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success){
            mTask = null;

            if (success) {
                // Moving the task back, finishing and then killing the process ends the whole app,
                // not just this tab.
                moveTaskToBack(true);
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(EtcMain.this);
                builder.setMessage(sErrorDesc).setTitle("오류")
                        .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // On failure the app still exits, but only after the user closes
                                // the error dialog.
                                moveTaskToBack(true);
                                finish();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        });
                builder.create().show();
            }
        }

        @Override
        protected void onCancelled() {
            mTask = null;
        }
    }

}
