/*
 * Hosts a WebView that loads a fixed page with JavaScript enabled and keeps link navigation inside
 * that view. Pressing back never moves through WebView history; it asks for exit confirmation and
 * then runs a SOAP logout on a background thread. After logout succeeds, or after the user closes
 * the failure dialog, the app goes to the background, finishes and kills its process. Unlike
 * BaseMain, the registration ID is sent empty.
 */
package norlarix.pccdev;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ChannelMain extends Activity {
    /**
     * Supplies gUserID, gMacAddress, isNew and the m_authurl endpoint for the logout call.
     */
    myGlobal mGlobal	= (myGlobal)getApplication();
    String sErrorDesc ;
    private WebView mWebView;
    private UserTask mTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_main);

        // Must run after setContentView, since findViewById searches only the inflated layout.
        setLayout();
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mWebView.loadUrl("http://channel.example/wb_channel");
        // Installs the client that keeps later link navigation inside this WebView.
        mWebView.setWebViewClient(new WebViewClientClass());

    }

    private void setLayout() {
        mWebView = (WebView) findViewById(R.id.webview);
    }

    private class WebViewClientClass extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Back always shows the exit dialog; the negative button leaves the page open.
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
                        // A fresh task per confirmation, since an AsyncTask instance runs only
                        // once.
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

    public class UserTask extends AsyncTask<Void, Void, Boolean> {
        UserTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            SoapObject request = new SoapObject("http://service.example/", "mobilelogout");
            // The registration ID is sent as an empty string here.
            request.addProperty("tRegistID", "");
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

                SoapObject result = (SoapObject) envelope.bodyIn;
                SoapObject result2 = (SoapObject) result.getProperty(0);

                // Only repstat "Y" counts as success; otherwise desc from the reply becomes the
                // dialog message.
                if(result2.getProperty("repstat").toString().equals("Y")){
                    return true;
                }else {
                    sErrorDesc = result2.getProperty("desc").toString();
                    return false;
                }

            } catch (Exception e) {
                // Network errors and unexpected reply shapes both end in the same generic message.
                e.printStackTrace();
                sErrorDesc = "통신에러발생.";
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mTask = null;
            if (success) {
                // Exits the whole app: background, finish, then kill the process.
                moveTaskToBack(true);
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                // Even a failed logout ends the app once the user taps Close.
                AlertDialog.Builder builder = new AlertDialog.Builder(ChannelMain.this);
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
            // Drops the task reference after cancellation.
            mTask = null;
        }
    }
}
