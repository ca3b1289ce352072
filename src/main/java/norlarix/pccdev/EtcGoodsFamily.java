/*
 * Displays the fixed etcgoodsfamily layout and does nothing beyond inflating it when created.
 */
package norlarix.pccdev;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class EtcGoodsFamily extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.etcgoodsfamily);
    }

}
