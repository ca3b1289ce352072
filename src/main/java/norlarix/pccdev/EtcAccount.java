/*
 * Shows the signed-in account's details read-only: when the activity is created, each text view of
 * the etcaccount layout is filled from a static field of myGlobal.
 */
package norlarix.pccdev;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class EtcAccount extends AppCompatActivity {

    myGlobal mGlobal = (myGlobal) getApplication();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the lookups below; an empty order link key is shown as
        // "미체결" instead of a blank.
        setContentView(R.layout.etcaccount);

        ((TextView)findViewById(R.id.etcacc_id)).setText(myGlobal.gUserID);
        ((TextView)findViewById(R.id.etcacc_androidid)).setText(myGlobal.gCertNo);
        ((TextView)findViewById(R.id.etcacc_username)).setText(myGlobal.gUserName);
        ((TextView)findViewById(R.id.etcacc_registname)).setText(myGlobal.gWbName);
        ((TextView)findViewById(R.id.etcacc_registno)).setText(myGlobal.gRegistNo);
        ((TextView)findViewById(R.id.etcacc_orderlinkkey)).setText((myGlobal.sOrderLinkKey.equals("")) ? "미체결" : myGlobal.sOrderLinkKey);

    }
}
