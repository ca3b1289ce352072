/*
 * Shows a fixed menu of four reports and opens the matching report screen when a row is tapped.
 * When back is pressed and confirmed, it logs the user out before closing the app. onCreate builds
 * the items with SetReport, prepares two Intents and binds the list through MyListAdapter, which
 * stores each item's code as the title view's tag. The click listener reads that tag back to pick
 * the target screen and the Type extra. The back dialog starts UserTask, which sends a SOAP logout
 * call; the process then ends on success, or after the error dialog is closed.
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

public class ReportMain extends Activity {

	int wb_count;
	
	String sErrorDesc;
	ArrayList<MyItem> arItem;
	ListView MyList;
	/**
	 * Supplies the registration number, user ID, device address, isNew flag and logout URL for the
	 * logout call.
	 */
	myGlobal mGlobal = (myGlobal)this.getApplication();
	
	/**
	 * Logout task; set only when back is confirmed, and cleared when the task finishes or is
	 * cancelled.
	 */
	private UserTask mTask = null;

	ListView list;
    Intent intent_Report;
    Intent intent_Report_suju;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_templete);
        
    	// arItem must be filled before the adapter is created below, because the adapter keeps
    	// this list reference.
    	SetReport();
    	// The same two Intent objects are reused for every tap; putExtra overwrites Type and Delta
    	// each time.
    	intent_Report = new Intent(ReportMain.this, Report_00.class);
    	intent_Report_suju = new Intent(ReportMain.this, Report_suju.class);

        // 어댑터 생성
        MyListAdapter MyAdapter = new MyListAdapter(this, R.layout.report_main, arItem);
        
        // 리스트뷰 생성
        MyList = (ListView)findViewById(R.id.list);   
        
        // 리스트뷰 어댑터 설정하기
        MyList.setAdapter(MyAdapter);
        // A tap is routed by the code stored in the tapped row's tag.
        MyList.setOnItemClickListener(mItemClickListener);
                
    }
    
    public void SetReport() {
		arItem = new ArrayList<MyItem>();
    	
		// listview에 뿌려질 배열 reset
		arItem.clear();
		
    	// Each item holds a code, a title and a subtitle; the codes R00, R01, R02 and R10 are the
    	// keys the click listener matches.
    	MyItem items = new MyItem("R00", "일별 매출/매입 현황",
    			"거래처별/일별 매/매입 집계 및 상세 조회");
		arItem.add(items);
		
    	items = new MyItem("R01", "주별 매출/매입 현황",
    			"거래처별/주별 매입/매출 집계 및 상세 조회");
		arItem.add(items);
		
    	items = new MyItem("R02", "월별 매출/매입 현황",
    			"거래처별/월별 매입/매출 집계 및 상세 조회");
		arItem.add(items);

		items = new MyItem("R10", "수주 및 흐름 현황",
				"일별 수주현황 및 흐름상세조회\r\nOrderLink 전자발주");
		arItem.add(items);
    }
    
	@Override
	public void onBackPressed() {
		 // Back does not close the screen directly. Only confirming starts the logout task, and
		 // cancelling just dismisses the dialog.
		 new AlertDialog.Builder(this)
		   .setTitle("ReportApp 종료")
		   .setMessage("종료하시겠습니까?")
		   .setPositiveButton("확인", new DialogInterface.OnClickListener() {         
		       public void onClick(DialogInterface dialog, int which) {
		    	   mTask = new UserTask();
		    	   mTask.execute((Void) null);
		       }
		   })
		   .setNegativeButton("취소", new DialogInterface.OnClickListener() {         
		       public void onClick(DialogInterface dialog, int which) {
		       }
		   })
		   .show();
	}    
    
    public class UserTask extends AsyncTask<Void, Void, Boolean> {
    	UserTask() {
    	}
    	
    	@Override
    	protected Boolean doInBackground(Void... params) {
	        String MY_URL = "";
	        String METHOD_NAME = "mobilelogout";
	        String SOAP_ACTION = "http://reports.example/mobilelogout";
	        
	        SoapObject request = new SoapObject("http://reports.example/", METHOD_NAME);
	  
	        // The logout request carries the registration number, user ID, device address and
	        // isNew flag.
	        request.addProperty("tRegistID", mGlobal.gRegistNo);
	  
	        request.addProperty("tUserID", mGlobal.gUserID);
	        request.addProperty("mcID", mGlobal.gMacAddress);
	        request.addProperty("isnew", mGlobal.isNew);
	        
	        SoapSerializationEnvelope envelope = 
	                new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        envelope.setOutputSoapObject(request);
	        envelope.dotNet = true; 
	        
	        // Sent to the authentication URL held in m_authurl.
	        MY_URL = mGlobal.m_authurl;
	        HttpTransportSE ht = new HttpTransportSE(MY_URL);
	        try {
	            ht.call(SOAP_ACTION, envelope);
	            SoapObject returned_Envelope = (SoapObject) envelope.bodyIn;
	            SoapObject stats = (SoapObject) returned_Envelope.getProperty(0);
	
	            // repstat equal to Y means success; otherwise the server's desc text becomes the
	            // error message.
	            if (stats.getProperty("repstat").toString().equals("Y")) {
	            	return true;
	            } else {
	            	sErrorDesc = stats.getProperty("desc").toString();
	            	return false;
	            }
	        } catch (Exception e) {
	        	e.printStackTrace();
	        	// Any transport or parsing exception, including a missing property, sets a fixed
	        	// error message.
	        	sErrorDesc = "통신에러발생.";
	        	return false;
	        }
    	}

    	@Override
    	protected void onPostExecute(final Boolean success) {
    		mTask = null;
    		if (success) {
				// The app is closed in three steps: move the task to the back, finish this
				// activity, then kill the process.
				moveTaskToBack(true); 						// 태스크를 백그라운드로 이동
				finish();									// 앱 종료
				android.os.Process.killProcess(android.os.Process.myPid());	// 앱 프로세스 종료				
    		} else {    			
				AlertDialog.Builder builder = new AlertDialog.Builder(ReportMain.this);
	            builder.setMessage(sErrorDesc)
	            		.setTitle("오류")
	                   .setPositiveButton("Close", new DialogInterface.OnClickListener() {

	                       @Override
	                       public void onClick(DialogInterface dialog, int id) {
	        				// Even after a failed logout, closing the dialog exits the app the
	        				// same way a success does.
	        				moveTaskToBack(true); 						// 태스크를 백그라운드로 이동
	        				finish();									// 앱 종료
	        				android.os.Process.killProcess(android.os.Process.myPid());	// 앱 프로세스 종료			                       
	                       }
	                   });
	
		        AlertDialog dialog = builder.create();
		        dialog.show();
    		}
    	}
    	
    	@Override
    	protected void onCancelled() {
    		// Cancellation skips onPostExecute, so the app stays open.
    		mTask = null;
    	}
    }
    
    // 어댑터 생성
    class MyListAdapter extends BaseAdapter {
    	Context maincon;
    	LayoutInflater Inflater;
    	ArrayList<MyItem> arSrc;
    	int layout;
    	
    	public MyListAdapter(Context context, int alayout, ArrayList<MyItem> aarSrc) {
    		maincon = context;
    		Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		arSrc = aarSrc;
    		layout = alayout;
    	}
    	
		public int getCount() {
	    	  return arSrc.size();
		}
	
		public String getItem(int position) {
			// Returns the report title rather than the MyItem.
			return arSrc.get(position).ReportName;
		}
	
		public long getItemId(int position) {
			return position;
		}
	
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = Inflater.inflate(layout, parent, false);
			}
	      
	    	TextView tmpText = (TextView) convertView.findViewById(R.id.report_name);
    		tmpText.setText(arSrc.get(position).ReportName);
    		// The report code is stored as the tag so the click handler can identify the row from
    		// its view.
    		tmpText.setTag(arSrc.get(position).ReportCode);

	    	tmpText = (TextView) convertView.findViewById(R.id.report_sub);
    		tmpText.setText(arSrc.get(position).ReportSub);
	    		  
			return convertView;
		}
    }
	
    class MyItem {
    	String ReportCode;
    	String ReportName;
    	String ReportSub;
    	
    	MyItem (String aReportCode, String aName, String aReportSub) {
    		ReportCode = aReportCode;
    		ReportName = aName;
    		ReportSub = aReportSub;
    	}
    }	

	// ItemClickListener 정의
	AdapterView.OnItemClickListener mItemClickListener = 
		new AdapterView.OnItemClickListener() {
		
		public void onItemClick(AdapterView parent, View v, int position, long id) {

			// Converts the list position into an index among the child views now laid out, which
			// start at the first visible row; for example, position 3 with first visible position
			// 1 gives child 2.
			int vSetPos = position - MyList.getFirstVisiblePosition();
			TextView tmpText = 
					(TextView)parent.getChildAt(vSetPos).findViewById(R.id.report_name);
			
			String sTag = tmpText.getTag().toString();
			
			// R00 to R02 open Report_00 with different Type values, and R10 opens Report_suju;
			// Delta is 0 in each case.
			if (sTag.equals("R00")) {
		    	intent_Report.putExtra("Type", "report_day");		// 일별현황
		    	intent_Report.putExtra("Delta", 0);
		    	startActivity(intent_Report);
			} else if (sTag.equals("R01")) {
		    	intent_Report.putExtra("Type", "report_week");		// 주별현황
		    	intent_Report.putExtra("Delta", 0);
		    	startActivity(intent_Report);
			} else if (sTag.equals("R02")) {
		    	intent_Report.putExtra("Type", "report_month");		// 월별현황
		    	intent_Report.putExtra("Delta", 0);
		    	startActivity(intent_Report);
			} else if (sTag.equals("R10")) {
		    	intent_Report_suju.putExtra("Type", "report_suju");		// 수주현황
		    	intent_Report_suju.putExtra("Delta", 0);
		    	startActivity(intent_Report_suju);				
			}
		}
	};
	
}
