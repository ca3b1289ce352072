/*
 * Loads a list of flow records for one day or a date range and shows them in a ListView, with one
 * icon per flow status and formatted quantities and amounts. onCreate works out the dates from the
 * intent or from the shared myGlobal object, then starts UserTask in the background. UserTask
 * fetches rows either over SOAP or by posting an XML request and parsing the XML reply, depending
 * on a global flag. It fills the shared arItem list, which onPostExecute hands to MyListAdapter.
 * The prev and next buttons restart the activity with the period offset shifted by one, and
 * tapping a row opens the detail screen using values stored as view tags.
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
import android.widget.AdapterView;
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
import org.apache.http.client.ResponseHandler;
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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Report_flow_list extends AppCompatActivity {
	Intent intent, intent_self;
	Intent intent_FlowDetail;
	/**
	 * Application-wide object that supplies iVal, isNew, the token gCertNo, gUserID, selectedDB,
	 * the SOAP endpoint new_url and the getInterval and getCurrDate helpers used below.
	 */
	myGlobal mGlobal = (myGlobal)this.getApplication();
	ListView MyList;
	/**
	 * Rebuilt by doInBackground and then passed to MyListAdapter in onPostExecute, so the adapter
	 * reads this same list.
	 */
	ArrayList<MyItem> arItem;
	/**
	 * Set only on the failure path of doInBackground and shown in the error dialog.
	 */
	String sErrorDesc;
	/**
	 * Both dates are sliced as yyyyMMdd (characters 0-4, 4-6 and 6-8), so they need at least eight
	 * characters; an empty sPrevDate selects the single-day request in doInBackground.
	 */
	String sCurrDate;
	String sPrevDate;
	String sByClass;
	String sCustomerCode;
	String sCustomerName;
	private View mProgressView;
	private View mFormView;
	/**
	 * Cleared in onPostExecute and onCancelled once the task has finished.
	 */
	private UserTask mTask = null;
	ListView list;
	int wb_count;
	/**
	 * Offset of the reporting period relative to the current one; it is passed to getCurrDate and
	 * moved by plus or minus one by the prev and next buttons.
	 */
	int iDelta;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		intent = getIntent();
		sByClass = intent.getStringExtra("ByClass");
		sCustomerCode = intent.getStringExtra("CustomerCode");
		intent_self = new Intent(this, Report_flow_list.class);


		sCustomerName = intent.getStringExtra("CustomerName");
		// The caller must supply CustomerName, because equals is called on it; an empty name keeps
		// the default activity title.
		if (!sCustomerName.equals("")) {
			setTitle("흐름목록 - " + sCustomerName);
		}

		setContentView(R.layout.report_lv_templete);
		TextView textLabel = findViewById(R.id.norlarix_title);

		// In "ONE" mode the caller supplies both dates, so there is no offset to page through and
		// the prev and next buttons are hidden.
		if (sByClass.equals("ONE")) {
			findViewById(R.id.prev_button).setVisibility(View.GONE);
			findViewById(R.id.next_button).setVisibility(View.GONE);
			sCurrDate = intent.getStringExtra("CurrDate");
			sPrevDate = intent.getStringExtra("PrevDate");
		}
		else {
			// An iVal of -1 makes getInterval run first, so iVal is set before it is read below.
			if (mGlobal.iVal == -1) {
				mGlobal.getInterval(getApplicationContext());
			}
			iDelta 	  = intent.getIntExtra("Delta", 0);
			sCurrDate = mGlobal.getCurrDate("report_suju", iDelta);
			sPrevDate = mGlobal.getCurrDate("calculate_day", iDelta);
		}
		String sStr = "";
		// When iVal is 1 only the current date is shown, as YYYY.MM.DD; otherwise the label is
		// YYYY.MM.DD of the previous date followed by " ~ MM.DD" of the current date.
		if (mGlobal.iVal == 1) {
			sStr = sCurrDate.substring(0, 4) + "." + sCurrDate.substring(4, 6) + "." + sCurrDate.substring(6, 8);
		} else {
			sStr = sPrevDate.substring(0, 4) + "." + sPrevDate.substring(4, 6) + "." + sPrevDate.substring(6, 8)
					+ " ~ " + sCurrDate.substring(4, 6) + "." + sCurrDate.substring(6, 8);
		}
		textLabel.setText(sStr + " " );
		intent_FlowDetail = new Intent(this, Report_flow_detail.class);

		mProgressView = findViewById(R.id.progress);
		mFormView = findViewById(R.id.list);
		// The list stays hidden behind the progress view until onPostExecute calls
		// showProgress(false).
		showProgress(true);
		mTask = new UserTask();
		mTask.execute((Void) null);
	}  // oncreate

	/**
	 * Both buttons restart this activity in "FROMTO" mode with Delta shifted by one, so the new
	 * instance derives its dates from the offset. finish() removes the current page, so Back does
	 * not step through every page viewed.
	 */
	public void mOnClick(View v) {
		switch (v.getId()) {
			case R.id.prev_button:
				intent_self.putExtra("Delta", iDelta-1);
				intent_self.putExtra("ByClass", "FROMTO");
				intent_self.putExtra("CustomerCode", sCustomerCode);
				intent_self.putExtra("CustomerName", sCustomerName);
				startActivity(intent_self);
				overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
				finish();
				break;

			case R.id.next_button:
				intent_self.putExtra("Delta", iDelta+1);
				intent_self.putExtra("ByClass", "FROMTO");
				intent_self.putExtra("CustomerCode", sCustomerCode);
				intent_self.putExtra("CustomerName", sCustomerName);
				startActivity(intent_self);
				overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
				finish();
				break;

		}
	}

	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView parent, View v, int position, long id) {
			String sFlowNo, sGoodsCode;

			// getChildAt counts only the visible child views, so the adapter position is shifted
			// by the first visible position. For example, position 12 with the first visible row
			// at 10 reads child 2. The tags were set in getView: FlowNo on the customer-name view
			// and GoodsCode on the goods-name view.
			sFlowNo = ((TextView) parent.getChildAt(position - MyList.getFirstVisiblePosition()).findViewById(R.id.rdtl_customer_name)).getTag().toString();
			sGoodsCode = ((TextView) parent.getChildAt(position - MyList.getFirstVisiblePosition()).findViewById(R.id.rdtl_goods_name)).getTag().toString();

			intent_FlowDetail.putExtra("FlowNo", sFlowNo);
			intent_FlowDetail.putExtra("GoodsCode", sGoodsCode);
			startActivityForResult(intent_FlowDetail, 0);
		}
	};

	/**
	 * Sets visibility at once and then fades alpha in or out. Each listener applies the same
	 * visibility again when its animation ends, so the list and the progress view always end in
	 * opposite states.
	 */
	private void showProgress(final boolean show) {
		int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
		mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
		mFormView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter(){
			@Override
			public void onAnimationEnd(Animator animation){
				mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
			}
		});
		mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
		mProgressView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter(){
			@Override
			public void onAnimationEnd(Animator animation){
				mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});
	}

	/**
	 * Runs off the UI thread and writes arItem and sErrorDesc, which onPostExecute then reads on
	 * the UI thread.
	 */
	public class UserTask extends AsyncTask<Void, Void, Boolean> {

		UserTask() {}

		@Override
		protected Boolean doInBackground(Void... args){
			arItem = new ArrayList<MyItem>();
			String sFlow_Stat, sT_Date, sAlias_Name, sGName, sGSize, sBusiness_No, sD_Code;
			int iCnt;
			long lAmt, lAmount;

			if (mGlobal.isNew.equals("Y")) {
				String method_name, soap_action;
				SoapObject request;
				// An empty sPrevDate sends the single-day method with tdate only; otherwise the
				// range method is sent with from_date, to_date and the customer code.
				if ("".equals(sPrevDate)) {
					method_name = "report_suju_detail";
					soap_action = "http://api.example/report_suju_detail";
					request = new SoapObject("http://api.example/", method_name);
					request.addProperty("token", mGlobal.gCertNo); //토큰
					request.addProperty("tdate", sCurrDate);
					request.addProperty("etc1", "");
				} else {
					method_name = "suju_detail_fromto";
					soap_action = "http://api.example/suju_detail_fromto";
					request = new SoapObject("http://api.example/", method_name);
					request.addProperty("token", mGlobal.gCertNo); //토큰
					request.addProperty("from_date", sPrevDate);  //조회시작일
					request.addProperty("to_date", sCurrDate);   //조회종료일
					request.addProperty("cuscode ", sCustomerCode);   	// 거래처지점 고유코드
					request.addProperty("etc1", "");
				}

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.setOutputSoapObject(request);
				// dotNet is set so ksoap2 encodes the request in the form .NET web services
				// expect.
				envelope.dotNet = true;
				final HttpTransportSE transport = new HttpTransportSE(mGlobal.new_url);
				try {
					transport.call(soap_action, envelope);
					SoapObject response = (SoapObject) envelope.bodyIn;

					// The first property of the reply holds stats, rs_cnt and rs_data. A stats
					// value of "1" means success, and rs_cnt gives how many rows to read from
					// rs_data by index; when it is 0 the list stays empty but true is still
					// returned.
					SoapObject root_sub2 = (SoapObject) response.getProperty(0);
					if (root_sub2.getProperty("stats").toString().equals("1")) {
						int iArrayCnt = Integer.parseInt(root_sub2.getProperty("rs_cnt").toString());
						if (iArrayCnt > 0) {
							SoapObject rs_data = (SoapObject) root_sub2.getProperty("rs_data");
							SoapObject rs_row;
							arItem.clear();
							for (int j = 0; j < iArrayCnt; j++) {
								rs_row = (SoapObject) rs_data.getProperty(j);

								sT_Date 		= rs_row.getProperty("t_date").toString();
								sFlow_Stat 		= rs_row.getProperty("flow_stat").toString();
								sAlias_Name 	= rs_row.getProperty("alias_name").toString();
								sGName 			= rs_row.getProperty("g_name").toString();
								sGSize 			= rs_row.getProperty("g_size").toString();
								// A numeric field that does not parse throws
								// NumberFormatException, which the catch below turns into a failed
								// request.
								iCnt 			= Integer.parseInt(rs_row.getProperty("cnt").toString());
								lAmt 			= Long.parseLong(rs_row.getProperty("amt").toString());
								lAmount 		= Long.parseLong(rs_row.getProperty("amount").toString());
								sBusiness_No 	= rs_row.getProperty("business_no").toString();
								sD_Code			= rs_row.getProperty("d_code").toString();

								// alias_name is stored as CustomerName, business_no as FlowNo and
								// d_code as GoodsCode; these last two are what a row tap sends to
								// the detail screen.
								MyItem item = new MyItem(sFlow_Stat, sT_Date, sAlias_Name, sGName, sGSize, iCnt, lAmt, lAmount, sBusiness_No, sD_Code);
								arItem.add(item);
							}
						}
						return true;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				String		attrName;

				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost("http://api.example/m/xml_list.php");
				httpPost.addHeader("Accept", "text/xml");
				httpPost.addHeader("Content-Type", "application/xml");
				try {
					// The request is a wbreq root holding one wbuser element, with user, token and
					// server attributes, which wraps a single wblist element. All values are
					// inserted into single-quoted attributes as they are.
					String strSendMsg = "<?xml version='1.0' encoding='utf-8'?>\r\n"
										+ "<wbreq>\r\n"
										+ "<wbuser tUserID = '" + mGlobal.gUserID + "' mcID = '" + mGlobal.gCertNo + "' server = '" + mGlobal.selectedDB + "'> \r\n";

					String strSendBody = "";
					// The same single-day versus range choice as the SOAP branch, but here the
					// customer code is sent in both cases.
					if ("".equals(sPrevDate)) {
						strSendBody = "<wblist req = 'report_suju_detail' tdate = '" + sCurrDate + "' cuscode = '" + sCustomerCode + "' />\r\n";
					} else {
						strSendBody = "<wblist req = 'suju_detail_fromto' from_date = '" + sPrevDate + "' to_date = '" + sCurrDate + "' cuscode = '" + sCustomerCode + "' />\r\n";
					}
					String strSendEndTag = "</wbuser>\r\n";
					String strSend = strSendMsg + strSendBody + strSendEndTag + "</wbreq>\r\n";

					StringEntity stringEntity = new StringEntity(strSend, "UTF-8");
					httpPost.setEntity(stringEntity);
					HttpResponse httpResponse = httpClient.execute(httpPost);
					ResponseHandler<String> responseHandler = new BasicResponseHandler();
					if( httpResponse != null ){
						// BasicResponseHandler throws HttpResponseException for a status of 300 or
						// above, so such replies end in the catch block.
						String response = responseHandler.handleResponse(httpResponse);
						DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
						ByteArrayInputStream input = new ByteArrayInputStream(response.getBytes("utf-8"));
						Document doc = builder.parse(input);
						// normalize merges adjacent text nodes, so the DOM is in a consistent form
						// before it is walked.
						doc.getDocumentElement().normalize();

						NodeList nodeList;
						Node 	 node;
						arItem.clear();

						// Only a root element named "xml" counts as success. Rows are "z:row"
						// elements that carry every value as an attribute.
						if (doc.getDocumentElement().getNodeName().equals("xml")) {
							nodeList = doc.getElementsByTagName("z:row");
							for (int i = 0; i < nodeList.getLength(); i++) {
								// Defaults are reset for each row, so a missing attribute gives an
								// empty string or zero instead of the previous row's value.
								sFlow_Stat = "";
								sT_Date = "";
								sAlias_Name = "";
								sGName = "";
								sGSize = "";
								iCnt = 0;
								lAmt = 0;
								lAmount = 0;
								sBusiness_No = "";
								sD_Code = "";

								node = nodeList.item(i);
								NamedNodeMap nnm = node.getAttributes();
								// Attributes are matched by name, so their order does not matter,
								// and unknown attributes are ignored.
								for (int j = 0; j < nnm.getLength(); j++) {
									attrName = nnm.item(j).getNodeName();
									if (attrName.equals("t_date")) {
										sT_Date = nnm.item(j).getNodeValue();
									} else if (attrName.equals("flow_stat")) {
										sFlow_Stat = nnm.item(j).getNodeValue();
									} else if (attrName.equals("alias_name")) {
										sAlias_Name = nnm.item(j).getNodeValue();
									} else if (attrName.equals("g_name")) {
										sGName = nnm.item(j).getNodeValue();
									} else if (attrName.equals("g_size")) {
										sGSize = nnm.item(j).getNodeValue();
									} else if (attrName.equals("cnt")) {
										iCnt = Integer.parseInt(nnm.item(j).getNodeValue());
									} else if (attrName.equals("amt")) {
										lAmt = Long.parseLong(nnm.item(j).getNodeValue());
									} else if (attrName.equals("amount")) {
										lAmount = Long.parseLong(nnm.item(j).getNodeValue());
									} else if (attrName.equals("business_no")) {
										sBusiness_No = nnm.item(j).getNodeValue();
									} else if (attrName.equals("d_code")) {
										sD_Code = nnm.item(j).getNodeValue();
									}
								} // for
								MyItem item = new MyItem(sFlow_Stat, sT_Date, sAlias_Name, sGName, sGSize, iCnt, lAmt, lAmount, sBusiness_No, sD_Code);
								arItem.add(item);
							}
							return true;
						}
					} // if( httpResponse != null ){
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs on every exit from the try, including the early return true, so the
					// client's connections are always released.
					httpClient.getConnectionManager().shutdown();
				}
			}

			// Reached after any exception, a status other than "1", a null response or an
			// unexpected XML root.
			sErrorDesc = "자료 수신 오류.";
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success){
			mTask = null;
			showProgress(false);
			if(success){
				MyListAdapter mAdapter = new MyListAdapter(Report_flow_list.this, R.layout.report_flow_list, arItem);
				MyList = (ListView) findViewById(R.id.list);
				MyList.setAdapter(mAdapter);
                MyList.setOnItemClickListener(mItemClickListener);
			}
			else {
				AlertDialog.Builder abld;
				abld = new AlertDialog.Builder(Report_flow_list.this);
				abld.setMessage(sErrorDesc).setTitle("오류").setPositiveButton("Close", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				AlertDialog dialog = abld.create();
				dialog.show();
			}
		}

		@Override
		protected void onCancelled(){
			mTask = null;
			showProgress(false);
		}
	}

	/**
	 * Adapter over the shared item list; it inflates the given row layout and fills every field on
	 * each getView call.
	 */
	class MyListAdapter extends BaseAdapter {
		LayoutInflater Inflater;
		ArrayList<MyItem> arSrc;
		int layout;
		Context maincon;

		public MyListAdapter(Context context, int alayout, ArrayList<MyItem> aarSrc) {
			maincon = context;
			Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			arSrc = aarSrc;
			layout = alayout;
		}

		public int getCount() {
			return arSrc.size();
		}

		/**
		 * Returns the customer name rather than the MyItem itself.
		 */
		public String getItem(int position) {
			return arSrc.get(position).CustomerName;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A recycled convertView is reused. Its text and tags are overwritten on every call, so a
		 * reused row does not carry over the previous row's values.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = Inflater.inflate(layout, parent, false);
			}

			// Groups digits in threes, so 1234567 becomes "1,234,567" in a locale that uses comma
			// grouping.
			NumberFormat 	format	= new DecimalFormat("#,###,###");
			ImageView img = (ImageView) convertView.findViewById(R.id.flow_img);
			String sVal = arSrc.get(position).FlowStat;

			// Each listed status string maps to the drawable of the same name with an "f" prefix,
			// such as "20001" to f20001. For any other status the ImageView is left as it was.
			if (sVal.equals("20000")) {
				img.setImageDrawable(getResources().getDrawable(R.drawable.f20000));
			} else if (sVal.equals("20001")) {
				img.setImageDrawable(getResources().getDrawable(R.drawable.f20001));
			} else if (sVal.equals("20002")) {
				img.setImageDrawable(getResources().getDrawable(R.drawable.f20002));

			} else if (sVal.equals("20010")) {
				img.setImageDrawable(getResources().getDrawable(R.drawable.f20010));
			} else if (sVal.equals("20011")) {
				img.setImageDrawable(getResources().getDrawable(R.drawable.f20011));

			} else if (sVal.equals("20020")) {
				img.setImageDrawable(getResources().getDrawable(R.drawable.f20020));
			} else if (sVal.equals("20021")) {
				img.setImageDrawable(getResources().getDrawable(R.drawable.f20021));
			} else if (sVal.equals("20022")) {
				img.setImageDrawable(getResources().getDrawable(R.drawable.f20022));

			} else if (sVal.equals("22000")) {
				img.setImageDrawable(getResources().getDrawable(R.drawable.f22000));

			} else if (sVal.equals("22100")) {
				img.setImageDrawable(getResources().getDrawable(R.drawable.f22100));
			} else if (sVal.equals("22101")) {
				img.setImageDrawable(getResources().getDrawable(R.drawable.f22101));
			} else if (sVal.equals("22110")) {
				img.setImageDrawable(getResources().getDrawable(R.drawable.f22110));
			} else if (sVal.equals("22111")) {
				img.setImageDrawable(getResources().getDrawable(R.drawable.f22111));

			} else if (sVal.equals("22200")) {
				img.setImageDrawable(getResources().getDrawable(R.drawable.f22200));
			} else if (sVal.equals("22201")) {
				img.setImageDrawable(getResources().getDrawable(R.drawable.f22201));
			} else if (sVal.equals("22202")) {
				img.setImageDrawable(getResources().getDrawable(R.drawable.f22202));

			} else if (sVal.equals("22210")) {
				img.setImageDrawable(getResources().getDrawable(R.drawable.f22210));
			} else if (sVal.equals("22211")) {
				img.setImageDrawable(getResources().getDrawable(R.drawable.f22211));

			} else if (sVal.equals("22220")) {
				img.setImageDrawable(getResources().getDrawable(R.drawable.f22220));
			} else if (sVal.equals("22221")) {
				img.setImageDrawable(getResources().getDrawable(R.drawable.f22221));
			} else if (sVal.equals("22222")) {
				img.setImageDrawable(getResources().getDrawable(R.drawable.f22222));
			}

			TextView txtView;

			txtView = ((TextView) convertView.findViewById(R.id.rdtl_customer_name));
			txtView.setText(arSrc.get(position).CustomerName);
			// The tag carries FlowNo for the click listener, which reads it back from this view.
			txtView.setTag(arSrc.get(position).FlowNo);

			sVal = arSrc.get(position).tDate;
			txtView = ((TextView) convertView.findViewById(R.id.rdtl_date));
			// Shows characters 2-8 of the date as yy-MM-dd, so tDate needs at least eight
			// characters.
			sVal = sVal.substring(2,4) + "-" + sVal.substring(4,6) + "-" + sVal.substring(6,8);
			txtView.setText(sVal);

			txtView = (TextView) convertView.findViewById(R.id.rdtl_goods_name);
			txtView.setText(arSrc.get(position).GoodsName);
			// GoodsCode travels as the tag of the goods-name view, for the same click handler.
			txtView.setTag(arSrc.get(position).GoodsCode);
			txtView = (TextView) convertView.findViewById(R.id.rdtl_goods_size);
			txtView.setText(arSrc.get(position).tSize);
			txtView = (TextView) convertView.findViewById(R.id.rdtl_cnt);
			txtView.setText(format.format(arSrc.get(position).Cnt));
			txtView = (TextView) convertView.findViewById(R.id.rdtl_amt);
			txtView.setText(format.format(arSrc.get(position).Amt));
			txtView = (TextView) convertView.findViewById(R.id.rdtl_amount);
			txtView.setText(format.format(arSrc.get(position).Amount));

			return convertView;
		}
	}


	/**
	 * Holds one parsed row. The constructor takes its arguments in the order both parsers pass
	 * them, so changing that order changes what every field holds.
	 */
	class MyItem {
		MyItem(String aFlowStat, String aTDate, String aCustomerName, String aGoodsName, String aTSize, 
			int aCnt, long aAmt, long aAmount, String aFlowNo, String aGoodsCode) {

			FlowStat	= aFlowStat;
			tDate		= aTDate; 
			CustomerName = aCustomerName;
			GoodsName	= aGoodsName;
			tSize		= aTSize;
			Cnt			= aCnt;
			Amt			= aAmt;
			Amount		= aAmount;
			FlowNo		= aFlowNo;
			GoodsCode	= aGoodsCode;
		}

		String FlowStat;
		String tDate;
		String CustomerName;
		String GoodsName;
		String tSize;
		int Cnt;
		long Amt;
		long Amount;
		String FlowNo;
		String GoodsCode;
	}
}
