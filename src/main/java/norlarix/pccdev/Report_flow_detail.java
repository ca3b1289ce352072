/*
 * Loads the processing steps of one flow, identified by the FlowNo and GoodsCode extras, and lists
 * them with a step icon, date, customer, name, count, size and memo. onCreate shows the progress
 * view and starts UserTask. Its background method fills the shared arItem list either by a SOAP
 * call, when mGlobal.isNew is "Y", or by posting an XML request. onPostExecute then hides the
 * progress view and binds MyListAdapter over that same list, or shows sErrorDesc in a dialog. The
 * adapter is only created after the task ends, so the list is not read while it is being filled.
 */
package norlarix.pccdev;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayInputStream;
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
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class Report_flow_detail extends AppCompatActivity {
	myGlobal mGlobal = (myGlobal) getApplication();
	ListView list;
	Intent intent, intent_balju, intent_baljusend;

	ArrayList<MyItem> arItem;

	MyItem mi;
	ListView MyList;
	String sFlowNo, sGoodsCode;
	boolean isSujuStep = true, isBaljuStep = true;

	String bStepSub = "", sStatus = "", sCustomerName = "", sSheetType = "", sSheetSize = "", sGol = "", sSheetCnt = "", sBaljuAmt = "", sCutCount = "", sCutSize = "", sReturnDate = "";
	String sErrorDesc, sPanelMemo ="";

	private UserTask mTask = null;
	private View mProgressView;
	private View mFormView;
	
	/**
	 * Cross-fades between the list form and the progress spinner. Visibility is set both before
	 * the fade and again in onAnimationEnd, so each view ends in the right state whether or not
	 * the animation runs.
	 */
	private void showProgress(final boolean show) {
		int mShortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

		mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
		mFormView.animate().setDuration(mShortAnimTime).alpha(
				show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
					}
				});

		mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
		mProgressView.animate().setDuration(mShortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});
	}

	// 요청 XML 속성값에 들어갈 특수문자 이스케이프
	private static String escapeXml(String value) {
		// The ampersand is replaced first so entities made by the later replacements are not
		// escaped again: "a<b" becomes "a&lt;b", whereas escaping "&" last would turn it into
		// "a&amp;lt;b". A null value becomes the text "null" through String.valueOf.
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_flow_detail);

		// getStringExtra returns null when an extra is absent, and both values are sent to the
		// server as they are.
		intent = getIntent();
		sFlowNo = intent.getStringExtra("FlowNo");
		sGoodsCode = intent.getStringExtra("GoodsCode");

		arItem = new ArrayList<MyItem> ();

		mProgressView = findViewById(R.id.progress);
		mFormView = findViewById(R.id.form_list);

		// The progress view stays up until onPostExecute or onCancelled hides it.
		showProgress(true);
		mTask = new UserTask();
		mTask.execute((Void) null);

	}

	/**
	 * Runs the server request off the UI thread. It reports success as a Boolean and leaves any
	 * error text in sErrorDesc for onPostExecute.
	 */
	public class UserTask extends AsyncTask<Void, Void, Boolean> {
		UserTask() {	}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Clearing first keeps a rerun of the task from appending duplicate rows.
			arItem.clear();

			boolean bResult = false;
			// The "Y" flag selects the SOAP service at mGlobal.new_url; any other value selects
			// the XML POST endpoint.
			if(mGlobal.isNew.equals("Y")){
				final String NAMESPACE = "http://service.example/";
				final String METHOD_NAME = "report_flow_detail";
				final String SOAP_ACTION = "http://service.example/report_flow_detail";
				final String URL = mGlobal.new_url;

				//SOAP 프로토콜을 이용할 클라이언트 객체 생성
				SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
				request.addProperty("token ", mGlobal.gCertNo);
				request.addProperty("flow_no ", sFlowNo);
				request.addProperty("etc1 ", "");

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
				envelope.setOutputSoapObject(request);
				// With dotNet set, ksoap2 serializes the envelope in the form .NET web services
				// expect.
				envelope.dotNet = true;

				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
				try {
					//SOAP Action 러퍼런스 변수와 함께 웹 서비스 호출
					androidHttpTransport.call(SOAP_ACTION, envelope);

					// The first property of the response body holds the result, with the fields
					// stats, rs_cnt and rs_data.
					SoapObject result = (SoapObject) ((SoapObject) envelope.bodyIn).getProperty(0);

					// Only a stats value of "1" counts as success; any other value reports a
					// receive error.
					if(result.getProperty("stats").toString().equals("1")) {
						// 보고서 리스트 읽어오기
						Integer iRow = Integer.parseInt(result.getProperty("rs_cnt").toString());
						SoapObject child = (SoapObject) result.getProperty("rs_data");
						arItem.clear();
						for (int i = 0; i < iRow; i++) {
							SoapObject item = (SoapObject) child.getProperty(i);
							// ksoap2 renders empty elements as "anyType{}", so that text is
							// stripped to leave an empty string.
							String sn = item.getProperty("sn").toString().replace("anyType{}","");
							String go_date = item.getProperty("go_date").toString().replace("anyType{}","");
							String cus_name = item.getProperty("cus_name").toString().replace("anyType{}","");
							String go_name = item.getProperty("go_name").toString().replace("anyType{}","");
							String go_size = item.getProperty("go_size").toString().replace("anyType{}","");
							// go_cnt is parsed without stripping, so an empty or non-numeric count
							// fails the whole load.
							int go_cnt = Integer.parseInt(item.getProperty("go_cnt").toString());
							String go_memo = item.getProperty("go_memo").toString().replace("anyType{}","");
							String go_print= item.getProperty("sheet_print").toString().replace("anyType{}","");
							item.getProperty("sheet_amt").toString();
							item.getProperty("cut_count").toString();
							item.getProperty("cut_size").toString();
							item.getProperty("sheet_gol").toString();
							item.getProperty("return_date").toString();

							// This branch only builds list rows; the step flags and sheet fields
							// are set only by the XML branch.
							mi = new MyItem(sn, go_date, cus_name, go_name, go_size, go_cnt, go_memo, go_print);
							arItem.add(mi);
						}
						bResult = true;
					}
					else{
						bResult = false;
						sErrorDesc = "자료 수신 오류.";
					}
				} catch(Exception e) {
					e.printStackTrace();
					bResult = false;
					sErrorDesc = "자료 수신 오류.";
				}
			}
			else{
				//비지니스 로직 시작
			 	DefaultHttpClient httpClient = new DefaultHttpClient();
			 	HttpPost httpPost = new HttpPost("http://service.example/m/xml_list.php");
			 	httpPost.addHeader("Accept", "text/xml");
			 	httpPost.addHeader("Content-Type", "application/xml");

				try {
					HttpResponse httpResponse;
					String s = "";

					// Attribute values are single-quoted, which is why escapeXml also escapes the
					// apostrophe.
					String postParameters = "<?xml version='1.0' encoding='utf-8'?>\r\n" +
							"<wbreq>\r\n" +
							"<wbuser tUserID = '" + escapeXml(mGlobal.gUserID) + "' mcID = '" + escapeXml(mGlobal.gCertNo) + "' server = '" + escapeXml(mGlobal.selectedDB) + "'> \r\n";
					postParameters += "<wblist req = 'report_flow_detail' flow_no = '" + escapeXml(sFlowNo) + "' goodscode = '" + escapeXml(sGoodsCode) + "' />\r\n";
					postParameters += "</wbuser>\r\n";
					postParameters += "</wbreq>\r\n";

					httpPost.setEntity(new StringEntity(postParameters, "UTF-8"));

					httpResponse = httpClient.execute(httpPost);

					BasicResponseHandler basicResponseHandler = new BasicResponseHandler();
					// handleResponse throws for status codes of 300 and above, which lands in the
					// catch below.
					if (httpResponse != null) {
						s = basicResponseHandler.handleResponse(httpResponse);

						DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
						DocumentBuilder db = dbf.newDocumentBuilder();
						Document doc = db.parse(new ByteArrayInputStream(s.getBytes("utf-8")));
						doc.getDocumentElement().normalize();

						String text = doc.getDocumentElement().getNodeName();
						// The root element must be named "xml", and rows are read from its "z:row"
						// elements. The parser is not namespace-aware, so the tag is matched by
						// its literal name.
						if (text.equals("xml")) {
							NodeList nodeList = doc.getElementsByTagName("z:row");
							for (int i = 0; i < nodeList.getLength(); i++) {
								NamedNodeMap nodeMap = nodeList.item(i).getAttributes();
								// getNamedItem returns null for a missing attribute, so a row
								// without any of these attributes throws and fails the load.
								String sn = nodeMap.getNamedItem("sn").getNodeValue();
								String go_date = nodeMap.getNamedItem("go_date").getNodeValue();
								// go_date is expected as eight digits, e.g. "12345678" becomes
								// "1234.56.78"; a shorter value throws
								// StringIndexOutOfBoundsException.
								go_date = go_date.substring(0, 4) + "." + go_date.substring(4, 6) + "." + go_date.substring(6, 8);
								String cus_name = nodeMap.getNamedItem("cus_name").getNodeValue();
								String go_name = nodeMap.getNamedItem("go_name").getNodeValue();
								String go_size = nodeMap.getNamedItem("go_size").getNodeValue();
								String go_str_cnt = nodeMap.getNamedItem("go_cnt").getNodeValue();
								int go_cnt = Integer.parseInt(go_str_cnt);
								String go_memo = nodeMap.getNamedItem("go_memo").getNodeValue();
								String go_print = nodeMap.getNamedItem("sheet_print").getNodeValue();
								String sheetAmt = nodeMap.getNamedItem("sheet_amt").getNodeValue();
								String cutCount = nodeMap.getNamedItem("cut_count").getNodeValue();
								String cutSize = nodeMap.getNamedItem("cut_size").getNodeValue();
								String sheetGol = nodeMap.getNamedItem("sheet_gol").getNodeValue();
								String returnDate = nodeMap.getNamedItem("return_date").getNodeValue();


								mi = new MyItem(sn, go_date, cus_name, go_name, go_size, go_cnt, go_memo, go_print);
								arItem.add(mi);

								// sn is the step code. A "02" row copies its sheet details into
								// the activity fields, and if several "02" rows arrive the last
								// one wins. Codes "03" to "05" clear both step flags, while "01"
								// and other codes leave them unchanged.
								if(sn.equals("02") ){
									// 발주
									isSujuStep = false;
									bStepSub = go_print;
									sCustomerName = cus_name;
									sSheetType = go_name;
									sSheetSize = go_size;
									sGol = sheetGol;
									sSheetCnt = go_str_cnt;
									sBaljuAmt = sheetAmt;
									sCutCount = cutCount;
									sCutSize = cutSize;
									sReturnDate = returnDate;
									sPanelMemo = go_memo;
								}
								else if(sn.equals("03") ){
									// 입고
									isSujuStep = false;
									isBaljuStep = false;

								}
								else if(sn.equals("04") ){
									// 생산
									isSujuStep = false;
									isBaljuStep = false;
								}
								else if(sn.equals("05") ){
									// 출하
									isSujuStep = false;
									isBaljuStep = false;
								}
							}
							bResult = true;
						} else {
							sErrorDesc = "자료 수신 오류.";
							bResult = false;
						}
					} else {
						sErrorDesc = "자료 수신 오류.";
						bResult = false;

					}
				} catch (Exception e) {
					sErrorDesc = "자료 수신 오류.";
					bResult = false;

					e.printStackTrace();
				} finally {
					// Shutting down in finally releases the client's connections on success and on
					// every failure path.
					httpClient.getConnectionManager().shutdown();
				}
			}

			return bResult;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// The task reference is cleared so the finished task is no longer held.
			mTask = null;
			showProgress(false);

			if (success) {
				// The adapter keeps a reference to arItem itself rather than a copy made here.
				MyListAdapter MyAdapter = new MyListAdapter (Report_flow_detail.this, R.layout.report_flow_detail_custom, arItem);
				MyList = (ListView)findViewById(R.id.list);
				MyList.setAdapter(MyAdapter);
			} else {
				AlertDialog.Builder abuilder = new AlertDialog.Builder(Report_flow_detail.this);
				// The Close button has an empty handler, so clicking it only dismisses the dialog.
				abuilder.setMessage(sErrorDesc).setTitle("오류").setPositiveButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				abuilder.create().show();
			}
		}

		@Override
		protected void onCancelled() {
			mTask = null;
			showProgress(false);
		}
	}

	/**
	 * Supplies one row per MyItem from the list it is given, inflating the given layout.
	 */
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

			 /**
			  * Returns the step code of the row rather than the MyItem.
			  */
			 public String getItem(int position) {
					return arSrc.get(position).tStep;
			 }

			 public long getItemId(int position) {
					return position;
			 }
			
			 // 각 아이템 항목의 뷰를 생성해서 반환
			 public View getView(final int position, View convertView, ViewGroup parent) {
					// A recycled row view is reused, so every field below must be set again on
					// each call.
					if (convertView == null) {
						 convertView = Inflater.inflate(layout, parent, false);
					}
				 // Groups digits by thousands, e.g. 1234567 is shown as "1,234,567" with the
				 // locale's separator.
				 NumberFormat nf = new DecimalFormat("#,###,###");

				 ImageView fdtl_step_img = (ImageView) convertView.findViewById(R.id.fdtl_step_img);
				 TextView fdtl_stepname = (TextView)convertView.findViewById(R.id.fdtl_step_name);
				 String s = arSrc.get(position).tStep;
				 // Maps step codes "01" to "05" to an icon and label. Any other code leaves
				 // whatever icon and label the reused view already had.
				 if(s.equals("01")){
					 fdtl_step_img.setImageDrawable(getResources().getDrawable(R.drawable.flow01));
					 fdtl_stepname.setText("수주");
				 }
				 else if(s.equals("02")){
					 fdtl_step_img.setImageDrawable(getResources().getDrawable(R.drawable.flow02));
					 fdtl_stepname.setText("발주");
				 }
				 else if(s.equals("03")){
					 fdtl_step_img.setImageDrawable(getResources().getDrawable(R.drawable.flow03));
					 fdtl_stepname.setText("입고");
				 }
				 else if(s.equals("04")){
					 fdtl_step_img.setImageDrawable(getResources().getDrawable(R.drawable.flow04));
					 fdtl_stepname.setText("생산");
				 }
				 else if(s.equals("05")){
					 fdtl_step_img.setImageDrawable(getResources().getDrawable(R.drawable.flow05));
					 fdtl_stepname.setText("출하");
				 }

				 TextView fdtl_date = (TextView) convertView.findViewById(R.id.fdtl_date);
				 fdtl_date.setText(arSrc.get(position).tDate);

				 TextView fdtl_cusname = (TextView) convertView.findViewById(R.id.fdtl_cusname);
				 fdtl_cusname.setText(arSrc.get(position).tCustomerName);
				 TextView fdtl_name= (TextView) convertView.findViewById(R.id.fdtl_name);
				 fdtl_name.setText(arSrc.get(position).tName);

				 TextView fdtl_cnt = (TextView) convertView.findViewById(R.id.fdtl_cnt);
				 fdtl_cnt.setText(nf.format(arSrc.get(position).tCnt));
				 TextView fdtl_size = (TextView) convertView.findViewById(R.id.fdtl_size);
				 fdtl_size.setText(arSrc.get(position).tSize);
				 TextView fdtl_memo = (TextView) convertView.findViewById(R.id.fdtl_memo);
				 // For a "02" row, print code "1", "2" or "3" selects a send-method line, and any
				 // other value, including empty, shows not sent. That line is put above the memo.
				 if(s.equals("02")){
					 String sPrint = arSrc.get(position).tPrint;
					 if(sPrint.equals("1")) sPrint = "발주전송: 종이발주서";
				 	 else if(sPrint.equals("2")) sPrint = "발주전송: 전자발주(PC)";
				 	 else if(sPrint.equals("3")) sPrint = "발주전송: 전자발주(Mobile)";
				 	 else sPrint = "발주서전송: 미전송";
					 fdtl_memo.setText(sPrint + "\r\n" + arSrc.get(position).tMemo);
				 }
				 else{
					 fdtl_memo.setText(arSrc.get(position).tMemo);
				 }
					return convertView;
			 }
	}

/**
 * Holds one step row: tStep is the sn code, tCnt the parsed count and tPrint the sheet_print code.
 */
class MyItem {
		String tStep, tDate, tCustomerName, tName, tSize, tMemo, tPrint;
		
		int tCnt;
		
		MyItem(String step, String date, String cusName, String name, String size, int cnt, String memo, String print){
			tStep = step;
			tDate = date;
			tCustomerName = cusName;
			tName = name;
			tSize = size;
			tCnt = cnt;
			tMemo = memo;
			tPrint = print;
		}
	}

}
