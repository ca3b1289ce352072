/*
 * Shows a list of detail rows for the customer, kind and date passed in the launching Intent.
 * onCreate reads those three extras and starts UserTask. Its doInBackground fetches the rows
 * through a SOAP call when the application-wide isNew flag is "Y", and otherwise through an XML
 * POST, filling arItem with MyItem objects. onPostExecute then binds arItem to the list through
 * MyListAdapter, or shows an alert with sErrorDesc when the fetch returned false. arItem and
 * sErrorDesc are written on the background thread and read only after doInBackground has returned.
 */
package norlarix.pccdev;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class ReportDetail extends AppCompatActivity {

	int wb_count;
	
	/**
	 * Message for the failure dialog; it is set at the shared end of doInBackground just before it
	 * returns false.
	 */
	String sErrorDesc;
	String sCustomerCode;
	String sKind;
	String sCurrDate;
	/**
	 * Rows for the list; replaced by a new list at the start of each fetch and passed by reference
	 * to the adapter on success.
	 */
	ArrayList<MyItem> arItem;
	ListView MyList;
	/**
	 * Application-wide state used to build both requests: the isNew switch, the SOAP URL, the user
	 * ID, the certificate number and the selected database.
	 */
	myGlobal mGlobal = (myGlobal)this.getApplication();
	
	/**
	 * Running fetch task; cleared again in onPostExecute and onCancelled.
	 */
	private UserTask mTask = null;

	ListView list;
    Intent intent;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_templete);
        
        // The three extras feed both request formats; in the XML request a missing extra is
        // concatenated as the text null.
        intent = getIntent();
        sCustomerCode = intent.getStringExtra("CustomerCode");
        sKind = intent.getStringExtra("Kind");
        sCurrDate = intent.getStringExtra("CurrDate");
        
        // The fetch runs off the main thread, and its results reach the UI only through
        // onPostExecute.
        mTask = new UserTask();
        mTask.execute((Void) null);
    }
    
    public class UserTask extends AsyncTask<Void, Void, Boolean> {
    	UserTask() {
    	}
    	
    	@Override
    	protected Boolean doInBackground(Void... params) {
    		
        	// listview에 뿌려질 배열 reset
    		arItem = new ArrayList<MyItem>();
    		
	        // The SOAP path is used only when isNew is exactly "Y"; any other value takes the XML
	        // POST below.
	        if (mGlobal.isNew.equals("Y")) {
		        String MY_URL = "";
		        String METHOD_NAME = "day_detail";
		        String SOAP_ACTION = "http://reports.example/" + METHOD_NAME;
		        
		        SoapObject request = new SoapObject("http://reports.example/", METHOD_NAME);
		  
		        // Request parameters are the certificate number as token, the date, the customer
		        // code, the kind and an empty etc1.
		        request.addProperty("token ", mGlobal.gCertNo);
		  
		        request.addProperty("tdate ", sCurrDate);
		        request.addProperty("cuscode", sCustomerCode);
		  
		        request.addProperty("kind", sKind);
		        request.addProperty("etc1 ", "");
		  
		        SoapSerializationEnvelope envelope = 
		                new SoapSerializationEnvelope(SoapEnvelope.VER11);
		        // 서비스 호출을 위해서 설정
		        envelope.setOutputSoapObject(request);
		        // dotNet mode makes ksoap2 serialize the request in the form a .NET web service
		        // expects.
		        envelope.dotNet = true;
		        
		        MY_URL = mGlobal.new_url;
		        HttpTransportSE ht = new HttpTransportSE(MY_URL);
		        try {
		            ht.call(SOAP_ACTION, envelope);
		            // The first property of the response body is the status object holding stats,
		            // rs_cnt and rs_data.
		            SoapObject returned_Envelope = (SoapObject) envelope.bodyIn;
		            SoapObject stats = (SoapObject) returned_Envelope.getProperty(0);
		
		            // Only stats equal to "1" yields success; any other value falls through to the
		            // shared false return at the end, just as a thrown exception does.
		            if (stats.getProperty("stats").toString().equals("1")) {
		            	// 자료가 있을 때..
		            	int arrayCnt = 0;
		            	SoapObject rs_data = null;
		            	// 자료가 있을때만 rs_data를 가져온다.
		            	arrayCnt = Integer.parseInt(stats.getProperty("rs_cnt").toString());
		            	if (arrayCnt > 0) {
			            	rs_data = (SoapObject) stats.getProperty("rs_data");
		            	}
		            	String t_date = "", alias_name = "", g_name = "", g_size = "";
		            	int cnt = 0;
		    	    	long amt = 0, amount = 0;
		            	arItem.clear();
		            	
		            	for (int i = 0; i < arrayCnt; i++) {
		            		SoapObject aData = (SoapObject) rs_data.getProperty(i);
		            		// ksoap2 renders an empty element as the text anyType{}; removing it
		            		// turns empty fields into empty strings.
		            		t_date = aData.getProperty("t_date").toString().replace("anyType{}", "");
		            		alias_name = aData.getProperty("alias_name").toString().replace("anyType{}", "");
		            		g_name = aData.getProperty("g_name").toString().replace("anyType{}", "");
		            		g_size = aData.getProperty("g_size").toString().replace("anyType{}", "");
		            		// Numeric fields are parsed strictly. A non-numeric value throws, is
		            		// caught below, and the whole fetch reports failure.
		            		cnt = Integer.parseInt(aData.getProperty("cnt").toString());
		            		amt = Long.parseLong(aData.getProperty("amt").toString());
		            		amount = Long.parseLong(aData.getProperty("amount").toString());
		            		
		            		MyItem items = new MyItem(t_date, alias_name, g_name, g_size, cnt, amt, amount);
		            		arItem.add(items);
		            	}
		            	return true;
		            }
		        } catch (Exception e) {
		        	e.printStackTrace();
		        }

	        } else {
				DefaultHttpClient client = new DefaultHttpClient();
				// On this path the request is an XML document posted to a fixed PHP endpoint, and
				// the reply is parsed with DOM.
				HttpPost post = new HttpPost("http://reports.example/m/xml_list.php");
				post.addHeader("Accept", "text/xml");
				post.addHeader("Content-Type", "application/xml");
		
				try { 
					// xml문서 만들기
					String xmlUserInput; //  전송할 xml 문서
					String xml = "";
					xml = "<?xml version='1.0' encoding='utf-8'?>\r\n";
					xml = xml + "<wbreq>\r\n";
					// The user, the certificate number and the selected database go on the wbuser
					// element; the list request itself is the wblist child element.
					xml = xml + "<wbuser tUserID = '" + mGlobal.gUserID + "' mcID = '" + mGlobal.gCertNo + "' server = '" + mGlobal.selectedDB + "'> \r\n";  
		
					// 입력한 info 를 xml화
					xmlUserInput = "<wblist req = '상세내역' tdate = '" + sCurrDate + "' cuscode = '" + sCustomerCode + "' kind = '" + sKind + "' />\r\n";
		
					xml = xml + xmlUserInput;
		
					xml = xml + "</wbuser>\r\n";
					xml = xml + "</wbreq>\r\n";
					
					// The body is encoded as UTF-8, matching the declaration on the document's
					// first line.
					post.setEntity(new StringEntity(xml,"UTF-8"));
		
					// 데이터 보내고 리턴값 String으로
					HttpResponse response = client.execute(post);
		
					// BasicResponseHandler returns the body as a string and throws for status
					// codes of 300 and above, which lands in the catch.
					BasicResponseHandler handler = new BasicResponseHandler();
		
			         if (response != null) {
			        	 // 리턴된 xml 데이터 처리부
					     String xml2 = handler.handleResponse(response);
					     
				         DocumentBuilderFactory factory = 
				        		DocumentBuilderFactory.newInstance();
				         DocumentBuilder builder = factory.newDocumentBuilder();
				         
				         // 바이트 유니코드 처리
						 byte[] b = ((xml2).getBytes("utf-8")); 
						 // The reply string is turned back into UTF-8 bytes so the DOM parser can
						 // read it from a stream.
						 InputStream is = new ByteArrayInputStream(b); 
				         
				         Document document = builder.parse(is);
				         
				         document.getDocumentElement().normalize();
				         
				         // listview에 뿌려질 배열 reset
				         arItem.clear();
				         
				         //자료는 z:row에 하나씩 
				         if (document.getDocumentElement().getNodeName().equals("xml")) {
				        	 
					         // A reply counts as valid only when its root element is named xml.
					         // Each z:row element is one list row, and the row's columns are its
					         // attributes.
					         NodeList rList = document.getElementsByTagName("z:row");
				        	 
				        	 
				        	 String t_date = "", alias_name = "", g_name = "", g_size = "";
				        	 int cnt = 0;
				        	 long amt = 0, amount = 0;
				        	 
					         for (int ri = 0; ri < rList.getLength(); ri++) {
					        	 NamedNodeMap aItem = rList.item(ri).getAttributes();
					        	 // Fields are reset for each row, so an attribute missing from one
					        	 // row gets a blank or zero default instead of the previous row's
					        	 // value.
					        	 t_date = alias_name = g_name = g_size = ""; cnt = 0; amt = amount = 0;
					        	 // Attributes are matched by name, so their order does not matter
					        	 // and unknown names are ignored.
					        	 for (int ai = 0; ai < aItem.getLength(); ai++) {
					        		String Atrname = aItem.item(ai).getNodeName();
					        		if (Atrname.equals("t_date")) { 
					        			t_date = aItem.item(ai).getNodeValue();
					        		} else if (Atrname.equals("alias_name")) {
					        			alias_name = aItem.item(ai).getNodeValue();
					        		} else if (Atrname.equals("g_name")) {
					        			g_name = aItem.item(ai).getNodeValue();
					        		} else if (Atrname.equals("g_size")) {
					        			g_size = aItem.item(ai).getNodeValue();
					        		} else if (Atrname.equals("cnt")) {
					        			cnt = Integer.parseInt(aItem.item(ai).getNodeValue());
					        		} else if (Atrname.equals("amt")) {
					        			amt = Long.parseLong(aItem.item(ai).getNodeValue());
					        		} else if (Atrname.equals("amount")) {
					        			amount = Long.parseLong(aItem.item(ai).getNodeValue());
					        		}
					        	 }
					        	 
				        		MyItem items = new MyItem(t_date, alias_name, g_name, g_size, cnt, amt, amount);
				        		arItem.add(items);
				        		
					         }
					         // Success is returned even when no z:row element is present, which
					         // gives an empty list.
					         return true;
				         }
					}
		
				} catch (Exception e) {
		            e.printStackTrace(); 
				} finally {
					// Releases the connection whether the request succeeded, failed or threw.
					client.getConnectionManager().shutdown();
				}
	        }
	         
    		// Reached by every failing branch of either path: a stats value other than "1", a root
    		// not named xml, a null response, or any exception.
    		sErrorDesc = "자료 수신 오류.";
    		return false;
    	}

    	@Override
    	protected void onPostExecute(final Boolean success) {
    		// Clears the task reference once the result has been handled.
    		mTask = null;
    		
    		if (success) {
    			// On success the fetched list is bound, using R.layout.report_detail for each row.
    			MyListAdapter MyAdapter = 
    					new MyListAdapter(ReportDetail.this, R.layout.report_detail, arItem);
    			MyList = (ListView) findViewById(R.id.list);

    			MyList.setAdapter(MyAdapter);
    		} else {
	        	// The alert's Close button only dismisses it, leaving the empty list screen in
	        	// place.
	        	AlertDialog.Builder builder = new AlertDialog.Builder(ReportDetail.this);
	            builder.setMessage(sErrorDesc)
	            		.setTitle("오류")
	                   .setPositiveButton("Close", new DialogInterface.OnClickListener() {

	                       @Override
	                       public void onClick(DialogInterface dialog, int id) {
	                       }
	                   });
	
		        AlertDialog dialog = builder.create();
		        dialog.show();
    		}
    	}
    	
    	@Override
    	protected void onCancelled() {
    		// Cancellation also clears the reference; AsyncTask calls this instead of
    		// onPostExecute in that case.
    		mTask = null;
    	}
    }
    
    // 어댑터 생성
    class MyListAdapter extends BaseAdapter {
    	Context maincon;
    	LayoutInflater Inflater;
    	/**
    	 * The adapter reads this list directly: its size is the row count, and each position maps
    	 * to one MyItem.
    	 */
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
	
		/**
		 * Returns the customer name text rather than the MyItem itself.
		 */
		public String getItem(int position) {
			return arSrc.get(position).CustomerName;
		}
	
		public long getItemId(int position) {
			// Row ids are simply positions.
			return position;
		}
	
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled row views are reused, and only a null convertView inflates a new one. Every
			// field below is overwritten, so no values from a recycled row remain.
			if (convertView == null) {
				convertView = Inflater.inflate(layout, parent, false);
			}
	    	// Groups digits in threes with no decimals, so 1234567 shows as 1,234,567; a new
	    	// formatter is built for each row.
	    	NumberFormat decFormat = new DecimalFormat("#,###,###");
	      
	    	((TextView) convertView.findViewById(R.id.rdtl_customer_name)).
    				setText(arSrc.get(position).CustomerName);

	    	TextView rdtl_date = (TextView) convertView.findViewById(R.id.rdtl_date);
	    	String tmpTDate = arSrc.get(position).tDate;
	    	// Needs at least eight characters and keeps characters 2 to 7 as three dashed pairs,
	    	// so ABCDEFGH becomes CD-EF-GH; a shorter string throws.
	    	tmpTDate = tmpTDate.substring(2, 4) + "-" + tmpTDate.substring(4, 6) + "-" + tmpTDate.substring(6, 8);
    		rdtl_date.setText(tmpTDate);
    		
	    	((TextView) convertView.findViewById(R.id.rdtl_goods_name)).
    				setText(arSrc.get(position).GoodsName);

	    	((TextView) convertView.findViewById(R.id.rdtl_goods_size)).
    				setText(arSrc.get(position).tSize);

	    	// rdtl_date is reused here as a plain holder for the count and amount views.
	    	rdtl_date = (TextView) convertView.findViewById(R.id.rdtl_cnt);
	    	rdtl_date.setText(decFormat.format(arSrc.get(position).Cnt));

	    	rdtl_date = (TextView) convertView.findViewById(R.id.rdtl_amt);
	    	rdtl_date.setText(decFormat.format(arSrc.get(position).Amt));

	    	rdtl_date = (TextView) convertView.findViewById(R.id.rdtl_amount);
	    	rdtl_date.setText(decFormat.format(arSrc.get(position).Amount));
	    		  
			return convertView;
		}
    }
	
    /**
     * One detail row. CustomerName holds the alias_name field from either reply format.
     */
    class MyItem {
    	String tDate;
    	String CustomerName;
    	String GoodsName;
    	String tSize;
    	int	Cnt;
    	long Amt;
    	long Amount;
    	
    	MyItem (String aTDate, String aName, String aGoodsName, String aSize, 
    			int aCnt, long aAmt, long aAmount) {
    		tDate = aTDate;
    		CustomerName = aName;
    		GoodsName = aGoodsName;
    		tSize = aSize;
    		Cnt = aCnt;
    		Amt = aAmt;
    		Amount = aAmount;
    	}
    }	
    
}
