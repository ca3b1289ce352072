/*
 * Runs the login screen. It validates the entered ID and password, sends them with the device's
 * ANDROID_ID to a login service on a background task, and stores the returned user and database
 * details in myGlobal. After a successful login it may show an upgrade prompt, open MainActivity
 * directly, or first ask the user to pick the real or backup database. The mTask field stops a
 * second login from starting while one is running. A local user_memory table holds up to five
 * remembered IDs, shown as radio buttons that fill in the ID field.
 */
package norlarix.pccdev;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LoginActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

        /**
         * Application object cast to myGlobal. Login results that belong to the instance (realDB,
         * backupDB, their times, sOrderLinkKey, selectedDB) are written here, while user details
         * go to myGlobal's static fields.
         */
        myGlobal   mGlobal = (myGlobal)this.getApplication();
        /**
         * Database helper whose database holds the user_memory table, read by getAutoMemoryData
         * and written by setAutoMemoryData.
         */
        myGlobal.DBHelper       mHelper   = new myGlobal.DBHelper(this);
        /**
         * Id to identity READ_PHONE_STATE permission request.
         */
        private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;

        // UI references.
        private EditText            mIDView;
        private EditText            mPasswordView;
        private View                mProgressView;
        private View                mFormView;
        /**
         * Non-null from the moment loadIMEI starts a login until onPostExecute or onCancelled
         * clears it. attemptLogin returns early while it is set, so taps during a running login
         * are ignored.
         */
        private                     UserTask mTask = null;
        int                         sClientVersion;
        /**
         * Filled in the background from the server's "ver" value and compared with the installed
         * versionCode in onPostExecute.
         */
        int                         sServerVersion;
        /**
         * Message shown in the failure dialog. It is set from the server's "desc" on a rejected
         * login, or to a fixed text when an exception is caught.
         */
        String                      sErrorDesc;
        /**
         * Password read by attemptLogin. UserTask sends this field, not its own copy.
         */
        String                      tPassword;

        /**
         * Used only by UserTask1: raw "stat" values and DBTime strings from the two svrlist nodes,
         * copied into mGlobal afterwards.
         */
        String                      rDB, bDB;
        String                      rDBtime, bDBtime;
        /**
         * sIsFirst equal to "OK" makes onPostExecute show the first-login toast.
         */
        String                      sIsFirst, sOrderLinkKey;
        Intent                      intentMain;

        /**
         * Holds the repstat attribute that UserTask1 parses.
         */
        String  isLoginSuccess  = "";

        /**
         * Parallel arrays indexed 0 to 4. Slot i pairs radio button rbID[i] with the remembered
         * user_id in mID[i] and the regist_no in mRN[i].
         */
        RadioButton[] rbID      = new RadioButton[5];
        String[]   mID  = new String[5];
        String[]   mRN  = new String[5];
        String[]   mIS  = new String[5];

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.login);

            // Built once here and reused by both the DB-selection dialog and the isNew path to
            // open MainActivity.
            intentMain      = new Intent(this, MainActivity.class);
            mIDView         = (EditText) findViewById(R.id.id);
            // Private IME option passed to the keyboard, asking it to start in English input mode
            // for the ID field.
            mIDView.setPrivateImeOptions("defaultInputmode=english;");
            mProgressView   = findViewById(R.id.login_progress);
            mFormView       = findViewById(R.id.login_form);

            mPasswordView   = (EditText) findViewById(R.id.password);
            // Starts a login when the editor action id equals R.id.password or IME_NULL, which
            // covers a hardware Enter key. Returning true consumes the event, and any other action
            // returns false so default handling continues.
            mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                    if (id == R.id.password || id == EditorInfo.IME_NULL) {
                        attemptLogin();
                        return true;
                    }
                    return false;
                }
            });

            Button mLoginButton = (Button) findViewById(R.id.login_button);
            mLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    attemptLogin();
                }
            });

            rbID[0] = (RadioButton)findViewById(R.id.rbID0);
            rbID[1] = (RadioButton)findViewById(R.id.rbID1);
            rbID[2] = (RadioButton)findViewById(R.id.rbID2);
            rbID[3] = (RadioButton)findViewById(R.id.rbID3);
            rbID[4] = (RadioButton)findViewById(R.id.rbID4);
            final RadioGroup radio = (RadioGroup)findViewById(R.id.memoryGroup);
            // Choosing a remembered ID copies it into the ID field and moves focus to the
            // password.
            radio.setOnCheckedChangeListener (new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int i) {
                    View radioButton = radio.findViewById(i);
                    // Uses the button's position inside the group as the index into mID, so this
                    // only works while the five buttons are the group's children in rbID order.
                    int index = radio.indexOfChild(radioButton);
                    mIDView.setText(mID[index]);
                    mPasswordView.requestFocus();
                }
            });

            // Called after the radio listener is registered, so setChecked inside
            // getAutoMemoryData fires the listener and pre-fills the ID of the row marked isMemory
            // = '1'.
            getAutoMemoryData();

        }

        private void attemptLogin() {
            boolean isAllOK = true;
            View focusView = null;

            // A login is already in flight, so do nothing rather than start a second task.
            if (mTask != null) {
                return;
            }

            mIDView.setError(null);
            mPasswordView.setError(null);

            // The static user ID is written before validation, so it holds the typed value even
            // when the check below fails.
            myGlobal.gUserID = mIDView.getText().toString();
            tPassword   = mPasswordView.getText().toString();

            // The ID uses the same rule as the password: more than five characters.
            if (!isPasswordValid(myGlobal.gUserID)) {
                mIDView.setError(getString(R.string.error_invalid_id));
                focusView = mIDView;
                isAllOK = false;
            }

            // Checked after the ID, so when both fields fail, focus ends on the password field.
            if (!isPasswordValid(tPassword)) {
                mPasswordView.setError(getString(R.string.error_invalid_password));
                focusView = mPasswordView;
                isAllOK = false;
            }

            if (isAllOK) {
                loadIMEI();
            } else {
                focusView.requestFocus();
            }
        }


        private boolean isPasswordValid(String password) {
            // Accepts only strings of at least six characters: "12345" gives false and "123456"
            // gives true.
            return password.length() > 5;
        }


        public void loadIMEI() {
            // The ANDROID_ID is stored in gMacAddress and later sent to the server as mcID.
            myGlobal.gMacAddress = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

            // The form is hidden before the task starts. UserTask's onPostExecute or onCancelled
            // shows it again.
            showProgress(true);
            mTask = new UserTask(tPassword);
            mTask.execute((Void) null);
        }


            public void getAutoMemoryData() {
                RadioGroup radio = (RadioGroup)findViewById(R.id.memoryGroup);
                SQLiteDatabase dbReader = mHelper.getReadableDatabase();
                // Reads every remembered user, sorted by user_id, so the radio buttons appear in
                // ID order.
                Cursor cursor = dbReader.rawQuery("SELECT * FROM user_memory ORDER BY user_id  ", null);
                if (cursor.getCount() > 0) {
                    // The radio group is shown only when more than one user is remembered; with a
                    // single row its button is filled but the group keeps its layout visibility.
                    if (cursor.getCount() > 1) {
                        radio.setVisibility(View.VISIBLE);
                    }
                    cursor.moveToFirst();
                    int idx = 0;
                    do {
                        String IDlist = cursor.getString(cursor.getColumnIndex("user_id"));
                        // Rows with an empty user_id are skipped and do not use up a button slot.
                        if (!IDlist.equals("")) {
                            // Only the first five non-empty IDs get buttons. idx keeps counting
                            // past 5, but nothing else is written to the arrays.
                            if (idx < 5) {
                                rbID[idx].setVisibility(View.VISIBLE);
                                mID[idx] = cursor.getString(cursor.getColumnIndex("user_id"));
                                mRN[idx] = cursor.getString(cursor.getColumnIndex("regist_no"));
                                rbID[idx].setText(mID[idx]);
                                // Checking a button here triggers the group listener, which fills
                                // the ID field with this row's user_id.
                                if (cursor.getString(cursor.getColumnIndex("isMemory")).equals("1"))
                                    rbID[idx].setChecked(true);
                            }
                            idx++;
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
                dbReader.close();
            }

            public void setAutoMemoryData() {
                SQLiteDatabase dbWriter = mHelper.getWritableDatabase();
                // The cursor looks up the current user before the flags are changed. Its count
                // decides between update and insert.
                Cursor cursor = dbWriter.rawQuery("SELECT * FROM user_memory WHERE user_id = ? ", new String[]{myGlobal.gUserID});
                // Clears the remembered flag on every row except those whose whoami is
                // 'interval_day', so at most one user row stays marked after this method.
                dbWriter.execSQL("UPDATE user_memory SET isMemory = '0' WHERE whoami IS NOT 'interval_day'");
                // Exactly one existing row means that row is marked. Any other count, zero or
                // duplicates, inserts a new row.
                if (cursor.getCount() == 1) {
                    dbWriter.execSQL("UPDATE user_memory SET isMemory = '1' WHERE user_id = ? ", new Object[]{myGlobal.gUserID});
                }
                else {
                    // New users are stored with an empty regist_no and marked as the remembered
                    // login.
                    dbWriter.execSQL("INSERT INTO user_memory (user_id, regist_no, isMemory) VALUES (?, '', '1') ", new Object[]{myGlobal.gUserID});
                }
                cursor.close();
                dbWriter.close();
            }


            public int getClientVersion() {
                int      cv   = 0;
                try {
                    PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
                    cv = pInfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                }
                // Returns 0 if the package lookup fails. In that case any positive server version
                // triggers the upgrade prompt.
                return cv;
            }

            public void app_upgrade_alram() {
                AlertDialog.Builder msgBox = new AlertDialog.Builder(this);
                // Both buttons close the activity. The positive one first opens this app's store
                // page through the market: scheme.
                msgBox.setTitle("NorlaRix Upgrade")
                        .setMessage("프로그램이  업그레이드되었습니다. \r\n안드로이드마켓(Play스토어)에서 새로운 버전으로 업데이트 바랍니다.")
                        .setPositiveButton("업데이트", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
                                marketLaunch.setData(Uri.parse("market://details?id=norlarix.pccdev"));
                                startActivity(marketLaunch);
                                finish();
                            }
                        })
                        .setNegativeButton("닫기", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();  //Activity종료.
                            }
                        })
                        .show();
            }


        public void select_db_abilable() {
            // runOnUiThread runs the block at once when called on the UI thread, as from
            // onPostExecute, and posts it otherwise.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final LinearLayout linear = (LinearLayout) View.inflate(LoginActivity.this, R.layout.select_db, null);
                    AlertDialog.Builder alm = new AlertDialog.Builder(LoginActivity.this);
                    alm.setTitle("DB선택")
                            .setView(linear)
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cleared first, then the real and backup buttons are checked
                                    // in turn. If both report checked, "backupDB" wins because it
                                    // is assigned last.
                                    mGlobal.selectedDB = "";
                                    RadioButton realDBbtn = (RadioButton) linear.findViewById(R.id.db_real);
                                    if (realDBbtn.isChecked()) mGlobal.selectedDB = "realDB";
                                    RadioButton backupDBbtn = (RadioButton) linear.findViewById(R.id.db_backup);
                                    if (backupDBbtn.isChecked()) mGlobal.selectedDB = "backupDB";
                                    // With no selection, only a toast is shown. The dialog still
                                    // closes on the positive button, and the user stays on the
                                    // login screen.
                                    if (mGlobal.selectedDB.equals("")) {
                                        Toast.makeText(getApplicationContext(), "접속가능한 DB가 없습니다.", Toast.LENGTH_SHORT).show();
                                    } else {
                                        startActivity(intentMain);
                                        finish();
                                    }
                                }
                            })
                            .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancelling leaves no database selected and the login screen
                                    // open.
                                    mGlobal.selectedDB = "";
                                }
                            })
                            .show();

                    // Labels and availability are set after show(). This works because the
                    // inflated layout already holds these views.
                    RadioButton realDBbtn = (RadioButton) linear.findViewById(R.id.db_real);
                    // Only the exact value "Y" marks a database as reachable. Anything else makes
                    // its button unclickable and grey.
                    if (mGlobal.realDB.equals("Y")) {
                        realDBbtn.setClickable(true);
                        realDBbtn.setText("사업장내 실DB (접속가능) \r\n" + mGlobal.realDBtime);
                    } else {
                        realDBbtn.setClickable(false);
                        realDBbtn.setText("사업장내 실DB (접속불가)");
                        realDBbtn.setTextColor(Color.GRAY);
                    }
                    RadioButton backupDBbtn = (RadioButton) linear.findViewById(R.id.db_backup);
                    if (mGlobal.backupDB.equals("Y")) {
                        backupDBbtn.setClickable(true);
                        backupDBbtn.setText("데이타센타 백업DB (접속가능) \r\n" + mGlobal.backupDBtime);
                    } else {
                        backupDBbtn.setClickable(false);
                        backupDBbtn.setText("데이타센타 백업DB (접속불가)");
                        backupDBbtn.setTextColor(Color.GRAY);
                    }
                }
            });
        }

        /**
         * Shows the progress UI and hides the login form.
         */

        private void showProgress(final boolean show) {
            // Runs at the platform's short animation duration.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Visibility is set at once and the fade starts. The end listener sets the same
            // visibility again after the fade finishes.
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
         * Alternative login over plain HTTP with a hand-built XML body instead of SOAP. It parses
         * the wbrep reply and fills the same fields as UserTask.
         */
        public class UserTask1 extends AsyncTask<Void, Void, Boolean> {

            private final String mPassword;

            UserTask1(String password) {
                mPassword = password;
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    DefaultHttpClient client = new DefaultHttpClient();
                    String getURL  = "http://www.service.example/m/xml_login.php";
                    HttpPost post = new HttpPost(getURL);

                    post.addHeader("Accept", "text/xml");
                    post.addHeader("Content-Type", "application/xml");

                    // The XML request is built by string concatenation. User ID, password and mcID
                    // are inserted as single-quoted attribute values.
                    String wValue   =   "<?xml version='1.0' encoding='utf-8'?>\r\n";
                        wValue  +=   "<wbreq>\r\n";
                        wValue  +=   "<wblogin  tRegistID= '' tUserID = '"+myGlobal.gUserID+"' tPassword = '"+mPassword+"' wbVer = '' uniID = '' mcID = '"+myGlobal.gMacAddress+"' act_kind = 'MI'> \r\n";
                        wValue  +=   "</wblogin>\r\n";
                        wValue  +=   "</wbreq>\r\n";

                    StringEntity postingString = new StringEntity(wValue, "UTF-8");
                    post.setEntity(postingString);

                    HttpResponse response = client.execute(post);
                    BasicResponseHandler basicHandler = new BasicResponseHandler();

                    Message msg = new Message();
                    Bundle extras = new Bundle();

                    if (response != null) {
                        // BasicResponseHandler throws for status codes of 300 and above, which
                        // ends in the catch below with the fixed error text.
                        String responseBody = basicHandler.handleResponse(response);
                        DocumentBuilderFactory factory    =   DocumentBuilderFactory.newInstance();
                        // Entity references in the reply are not expanded while parsing.
                        factory.setExpandEntityReferences(false);
                        DocumentBuilder builder           =   factory.newDocumentBuilder();
                        ByteArrayInputStream input        =   new ByteArrayInputStream(responseBody.getBytes("utf-8"));
                        Document doc                      =   builder.parse(input);
                        doc.getDocumentElement().normalize();
                        NamedNodeMap cNodeAtt;
                        NamedNodeMap sNodeatt1, sNodeatt2;
                        NodeList sNodeList;
                        String sRootNode = doc.getDocumentElement().getNodeName();    //<wbrep> root.
                        // Any other root element falls through to return false without setting
                        // sErrorDesc, so the failure dialog shows whatever message was last
                        // stored.
                        if (sRootNode.equals("wbrep")) {
                            NodeList loginNodeList  = doc.getElementsByTagName("wblogin");
                            cNodeAtt                = loginNodeList.item(0).getAttributes();

                            NodeList nodeList  = doc.getElementsByTagName("auth");
                            NamedNodeMap nodeAtt = nodeList.item(0).getAttributes();  // <auth> attribute.
                            Node attrNode = nodeAtt.getNamedItem("repstat");
                            // Only "OK" counts as success. The other attributes are read only on
                            // that branch.
                            isLoginSuccess = attrNode.getNodeValue();

                            if (isLoginSuccess.equals("OK")) {
                                Node attrNode1  = nodeAtt.getNamedItem("user_n");
                                myGlobal.gUserName = attrNode1.getNodeValue();
                                Node attrNode2  = nodeAtt.getNamedItem("wb_name");
                                myGlobal.gWbName = attrNode2.getNodeValue();
                                Node attrNode3  = nodeAtt.getNamedItem("cert_no");
                                myGlobal.gCertNo   = attrNode3.getNodeValue();
                                Node attrNode4  = nodeAtt.getNamedItem("isfirst");
                                sIsFirst        = attrNode4.getNodeValue();
                                Node attrNode5  = nodeAtt.getNamedItem("ver");
                                // A non-numeric "ver" makes parseInt throw, and the login fails
                                // with the communication error text.
                                sServerVersion  = Integer.parseInt(attrNode5.getNodeValue());
                                Node attrNode6  = nodeAtt.getNamedItem("wb_code");
                                sOrderLinkKey   = attrNode6.getNodeValue();

                                // The first svrlist element describes the real DB and the second
                                // the backup DB. DBTime is read only when stat is "OK", otherwise
                                // it is set to "".
                                sNodeList  = doc.getElementsByTagName("svrlist");
                                sNodeatt1  = sNodeList.item(0).getAttributes();
                                Node sNode1= sNodeatt1.getNamedItem("stat");
                                rDB        = sNode1.getNodeValue();
                                if(rDB.equals("OK")) {
                                    Node sNode2 = sNodeatt1.getNamedItem("DBTime");
                                    rDBtime     = sNode2.getNodeValue();
                                } else rDBtime  = "";

                                sNodeatt2  = sNodeList.item(1).getAttributes();
                                Node sNode3= sNodeatt2.getNamedItem("stat");
                                bDB        = sNode3.getNodeValue();
                                if(bDB.equals("OK")) {
                                    Node sNode4 = sNodeatt2.getNamedItem("DBTime");
                                    bDBtime     = sNode4.getNodeValue();
                                } else bDBtime  = "";

                                // The parsed values are copied into the application object.
                                // setAutoMemoryData then records the user, on the background
                                // thread, before success is returned.
                                mGlobal.realDB = rDB;
                                mGlobal.realDBtime = rDBtime;
                                mGlobal.backupDB = bDB;
                                mGlobal.backupDBtime = bDBtime;

                                mGlobal.sOrderLinkKey = sOrderLinkKey;

                                //절차1. 성공시 user_memory DB에 host user_id update
                                setAutoMemoryData();
                                return true;
                            } else {
                                Node attrNode7  = nodeAtt.getNamedItem("desc");
                                sErrorDesc      = attrNode7.getNodeValue();
                                return false;
                            }

                        }  //rootnode == wbrep
                    }  //response !null
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, such as network, parse or a missing node, gives the fixed
                    // error message and falls through to return false.
                    sErrorDesc = "통신에러발생.";
                }
                return false;
            }

            @Override
            protected void onPostExecute(final Boolean success) {
                // Clearing mTask re-enables attemptLogin.
                mTask = null;
                if (success) {
                    sClientVersion = getClientVersion();

                    // For example, an installed versionCode of 12 and a server "ver" of 13 show
                    // the upgrade dialog instead of the DB choice.
                    if (sClientVersion < sServerVersion ) {
                        app_upgrade_alram();
                    } else {
                        select_db_abilable();
                        if(sIsFirst.equals("OK")) Toast.makeText(LoginActivity.this, "첫번째 로그인. 해당 사용자ID의 사용기기로 등록되었습니다.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginActivity.this);
                    alertDialogBuilder.setMessage(sErrorDesc).setTitle("로그인").setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            findViewById(R.id.login_button).setEnabled(true);
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            }

            @Override
            protected void onCancelled() {
                mTask = null;
            }
        }


        /**
         * SOAP login task that loadIMEI starts. doInBackground fills the shared fields, and
         * onPostExecute reads sIsFirst, sServerVersion and sErrorDesc on the UI thread to decide
         * the next screen.
         */
        public class UserTask extends AsyncTask<Void, Void, Boolean> {

            private final String mPassword;
            UserTask(String password) {
                mPassword = password;
            }

            @Override
            protected Boolean doInBackground(Void... params) {
               // Builds a "mobilelogin" request with device model, Android release, user ID,
               // password, device id and action kind "MI". The registration, version and unique-id
               // fields are sent empty.
               SoapObject  request  = new SoapObject("http://service.example/", "mobilelogin");

               request.addProperty("tRegistID", "");
               request.addProperty("phone_name", Build.MODEL);
               request.addProperty("android_ver", Build.VERSION.RELEASE);
               request.addProperty("tUserID", myGlobal.gUserID);
               request.addProperty("tPassword", tPassword);
               request.addProperty("mcID", myGlobal.gMacAddress);
               request.addProperty("act_kind", "MI");
               request.addProperty("wpVer", "");
               request.addProperty("uniID", "");

               // SOAP 1.1 envelope with dotNet set, which changes how ksoap2 writes the namespace
               // for a .NET-style service.
               SoapSerializationEnvelope envelopeRes = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
               envelopeRes.setOutputSoapObject(request);
               envelopeRes.dotNet = true;

               // The endpoint comes from myGlobal.m_authurl. The SOAP action string is passed
               // separately in call.
               HttpTransportSE androidHttpRes   = new HttpTransportSE(myGlobal.m_authurl);
               try {
                   androidHttpRes.call("http://service.example/poplogin", envelopeRes);
                   // The reply body is taken as a SoapObject whose first property holds the result
                   // fields read below.
                   SoapObject CresultRes = (SoapObject) envelopeRes.bodyIn;
                   SoapObject sSoap      = (SoapObject) CresultRes.getProperty(0);

                   // Only repstat "Y" counts as success. It stores user details, the new-install
                   // flag and URLs, and both DB statuses in myGlobal before recording the user
                   // locally.
                   if(sSoap.getProperty("repstat").toString().equals("Y"))   {
                       mGlobal.sOrderLinkKey  = sSoap.getProperty("wb_code").toString();
                       myGlobal.gUserName      = sSoap.getProperty("user_n").toString();
                       myGlobal.gWbName        = sSoap.getProperty("wb_name").toString();
                       myGlobal.gCertNo        = sSoap.getProperty("cert_no").toString();
                       sIsFirst                = sSoap.getProperty("isfirst").toString();
                       // A non-numeric "ver" throws and ends in the catch, so the login counts as
                       // failed.
                       sServerVersion          = Integer.valueOf(sSoap.getProperty("ver").toString());
                       myGlobal.isNew      = sSoap.getProperty("isnew").toString();
                       myGlobal.new_url      = sSoap.getProperty("url").toString();
                       myGlobal.m_ucloudurl  = sSoap.getProperty("ucloudurl").toString();
                       mGlobal.realDB        = sSoap.getProperty("realdb").toString();
                       mGlobal.realDBtime    = sSoap.getProperty("realdbtime").toString();
                       mGlobal.backupDB      = sSoap.getProperty("backupdb").toString();
                       mGlobal.backupDBtime  = sSoap.getProperty("backupdbtime").toString();

                       //절차1. 성공시 user_memory DB에 host user_id update
                       setAutoMemoryData();
                       return true;
                   } else {
                       // A rejected login passes the server's description to the failure dialog.
                       sErrorDesc   = sSoap.getProperty("desc").toString();
                       return false;
                   }
               } catch (Exception exception) {
                   exception.printStackTrace();
                   // Any exception, such as a failed call, cast or number parse, gives the fixed
                   // error text and false.
                   sErrorDesc       = "통신에러발생.";
                   return false;
               }

            }   //doInBackground..


            @Override
            protected void onPostExecute(final Boolean success) {

                // Clears the guard and restores the form before branching, so the login screen
                // works again on every path.
                mTask = null;
                showProgress(false);
                if (success) {
                    if(sIsFirst.equals("OK")) Toast.makeText(LoginActivity.this, "첫번째 로그인. 해당 사용자ID의 사용기기로 등록되었습니다.", Toast.LENGTH_SHORT).show();

                    sClientVersion = getClientVersion();

                    // The upgrade check comes first. With versionCode 12 and server ver 13, the
                    // dialog appears and neither the isNew path nor the DB choice runs.
                    if (sClientVersion < sServerVersion ) {
                        app_upgrade_alram();
                    } else if(myGlobal.isNew.equals("Y")) {
                        startActivity(intentMain);
                        finish();
                    } else {
                        // Otherwise the user must pick a reachable database in the dialog before
                        // MainActivity opens.
                        select_db_abilable();
                    }
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginActivity.this);
                    alertDialogBuilder.setMessage(sErrorDesc).setTitle("로그인").setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Re-enables the login button when the failure dialog is closed.
                            findViewById(R.id.login_button).setEnabled(true);
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            }   //onPostExecute.

            @Override
            protected void onCancelled() {
                // Cancellation restores the form and clears the guard, the same as a finished
                // login.
                showProgress(false);
                mTask = null;
            }

        }   // UserTask extends.

}  //endof LA
