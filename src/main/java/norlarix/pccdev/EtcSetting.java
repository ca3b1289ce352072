/*
 * Edits a day interval kept in the user_memory table of UserMemory.db under the key interval_day.
 * onCreate shows the stored value, or "1" when no row exists or the value is not an integer. The
 * update button validates the input, updates or inserts the row, and copies the number into
 * mGlobal.iVal.
 */
package norlarix.pccdev;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class EtcSetting extends AppCompatActivity {

    DBHelper mHelper;
    SQLiteDatabase db;
    myGlobal mGlobal = (myGlobal) getApplication();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.etcsetting);

        EditText et = (EditText)findViewById(R.id.etFromToInterval);
        mHelper = new DBHelper(this);
        // Kept open for the activity's lifetime and used for both the read and the writes;
        // onDestroy closes it through the helper.
        db = mHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM user_memory WHERE whoami = 'interval_day' ", null);

        String sVal = "1";
        if (cursor.moveToFirst()) {
            sVal = cursor.getString(cursor.getColumnIndex("isMemory"));
            // A stored value such as "abc" falls back to "1".
            if (!isNumeric(sVal)) { sVal = "1"; }
        }
        cursor.close();
        et.setText(sVal);
    }

    public void mOnUpdateClick(View v) {
        EditText et = (EditText)findViewById(R.id.etFromToInterval);
        // Trimming lets " 7 " pass validation as "7".
        String sVal = et.getText().toString().trim();

        if (isNumeric(sVal)) {
            Cursor cursor = db.rawQuery("SELECT * FROM user_memory WHERE whoami = 'interval_day' ", null);
            if (cursor.moveToFirst()) {
                db.execSQL("UPDATE user_memory SET isMemory = '" + sVal + "' WHERE whoami = 'interval_day';");
            }else {
                // With no row yet, this inserts positional values: the key, the number and two
                // empty strings, so the table needs exactly four columns.
                db.execSQL("INSERT INTO user_memory VALUES('interval_day', '" + sVal + "', '', '');");
            }
            cursor.close();
            // Cannot throw here because isNumeric already parsed the same string.
            mGlobal.iVal = Integer.parseInt(sVal);
            Toast.makeText(getApplicationContext(), "정상 입력되었습니다.", Toast.LENGTH_SHORT).show();
        }else {Toast.makeText(getApplicationContext(), "입력값 오류입니다.", Toast.LENGTH_SHORT).show(); }
    }

    @Override
    protected void onDestroy() {
        mHelper.close();
        super.onDestroy();
    }

    /**
     * Accepts only whole numbers that Integer.parseInt takes, so "7" passes and "1.5" does not.
     */
    public static boolean isNumeric(String s) {
        // Null also yields false, since parseInt reports it as NumberFormatException; signs are
        // accepted, so "-3" passes.
        try { Integer.parseInt(s); return true; }
        catch(NumberFormatException e) { return false; }
    }

    class DBHelper extends SQLiteOpenHelper {
        /**
         * Creates no tables and skips upgrades, so user_memory must already exist in version 1 of
         * the file.
         */
        public DBHelper(Context context) { super(context, "UserMemory.db", null, 1); }
        @Override
        public void onCreate(SQLiteDatabase db) { }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
    }

}
