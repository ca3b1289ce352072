/*
 * Holds app-wide settings in static fields, such as service URLs, login and certificate values,
 * and database choices. It also provides a small local SQLite store and date helpers: getInterval
 * loads the stored day interval into iVal, and getCurrDate uses iVal to compute yyyyMMdd dates for
 * reports.
 */
package norlarix.pccdev;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Calendar;

public class myGlobal extends Application{

    public static String m_authurl = "http://auth.vendor.example/auth/ws_auth_svc.php";         //  인증서버

    public static String new_url;                        //  new Service
    public static String realDB;                    //  Real DB
    public static String backupDB;

    public static String m_ucloudurl;    //  for upload file

    public static String gWbName, gRegistNo, gCertNo;             //  사업장명, 사업자번호, 인증키

    public static String gFromToInterval;

    public static String gMacAddress;                              //  mac address

    public static String gUserName;
    public static String gUserID;
    public static String gPassword = "";
    public static String isNew;

    public static String sOrderLinkKey;

    public static String realDBtime;
    public static String backupDBtime;

    public static String selectedDB;

    /**
     * 메모리
     */
    public static class DBHelper extends SQLiteOpenHelper{

        /**
         * Opens UserMemory.db at schema version 1, whose single table stores values keyed by the
         * whoami column.
         */
        public DBHelper(Context context) {
            super(context, "UserMemory.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String sql1 = "CREATE TABLE user_memory (whoami Text, isMemory TEXT, regist_no TEXT, user_id TEXT);";
            db.execSQL( sql1 );
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * 글로벌 변수 사용
     */
    public static int iVal = -1;

    /**
     * Only the first interval_day row is read, and its isMemory text becomes iVal when it parses
     * as an int.
     */
    public static void getInterval( Context con ){
        DBHelper dbHelper = new DBHelper( con );
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql1 = "SELECT * FROM user_memory WHERE whoami = 'interval_day' ";
        Cursor cs = db.rawQuery( sql1, null );
        if( cs.moveToFirst() == true ){
            String tMemory = cs.getString( cs.getColumnIndex( "isMemory" ) );
            if( isNumeric( tMemory ) ){
                iVal = Integer.parseInt( tMemory );
            }else{
                iVal = 1;
            }
        }else{
            iVal = 1;
        }
        cs.close();
        dbHelper.close();
    }

     /**
      * Also returns false for null, because Integer.parseInt throws NumberFormatException on null.
      */
     public static boolean isNumeric( String s ){
         try {
             Integer.parseInt(s);
         } catch (NumberFormatException nfe) {
             return false;
         }
         return true;
     }

    /**
     * Returns today shifted by cnt periods as yyyyMMdd. target must be non-null, and an unknown
     * target leaves today unchanged.
     */
    public static String getCurrDate( String target, int cnt ){
        Calendar cal = Calendar.getInstance();
        StringBuffer sb = new StringBuffer();

        if( target.equals("report_suju") ){
            // Moves by cnt periods of iVal days: with iVal 7 and cnt 1, the date moves 7 days
            // ahead.
            cal.add(Calendar.DAY_OF_MONTH, cnt * iVal);
        }else if( target.equals("calculate_day") ){
            // Gives the first day of the cnt-th period: with iVal 7, cnt 1 gives 7-6 = +1 day and
            // cnt 0 gives -6 days.
            cal.add(Calendar.DAY_OF_MONTH, (cnt * iVal) - (iVal - 1) );
        }else if( target.equals("report_day") ){
            cal.add(Calendar.DAY_OF_MONTH, cnt);
        }else if( target.equals("report_week") ){
            cal.add(Calendar.DAY_OF_MONTH, cnt * 7);
        }else if( target.equals("report_month") ){
            cal.add(Calendar.MONTH, cnt);
        }

        int year = cal.get( Calendar.YEAR );
        int month = cal.get( Calendar.MONTH ) + 1;
        int day= cal.get( Calendar.DAY_OF_MONTH );

        sb.append( year );
        // Month and day are zero-padded to two digits, so month 3 day 5 become "0305".
        if( month < 10 ) sb.append( "0" );
        sb.append( month );
        if( day < 10 ) sb.append( "0" );
        sb.append( day );

        return sb.toString();
    }

}
