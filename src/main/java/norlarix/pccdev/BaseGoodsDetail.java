/*
 * An Android screen that loads and shows the details of one product for a customer. onCreate takes
 * the customer and goods codes from the launching intent and starts UserTask. When myGlobal.isNew
 * is "Y", UserTask fetches the details through a SOAP call and keeps the reply in root; otherwise
 * it posts an XML request and keeps the returned z:row elements in nodes. Its onPostExecute then
 * fills the TextViews from whichever of the two it has, or shows sErrorDesc in an alert. The
 * drawing button shows sPicBase64 as a zoomable full-screen image, and the order button opens
 * SujuInput with the loaded product values.
 */
package norlarix.pccdev;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import uk.co.senab.photoview.PhotoViewAttacher;

public class BaseGoodsDetail extends  AppCompatActivity
{
    Intent intent;
    /**
     * Supplies the certificate number and user ID sent with requests, and the base URL that
     * DonwloadImage puts in front of sPicPath.
     */
    myGlobal mGlobal = (myGlobal)this.getApplication();
    /**
     * Set to null again by onPostExecute and onCancelled, so a non-null value means a request is
     * still running.
     */
    private UserTask mTask = null;
    String sCusCode;
    /**
     * sGoodsName is set only by a successful onPostExecute, so it is null until the details have
     * loaded.
     */
    String sGoodsCode, sGoodsName;

    /**
     * Filled only by the XML branch, and only item 0 is ever read.
     */
    NodeList nodes;
    /**
     * Filled only by the SOAP branch: the first property of the response body, which carries
     * stats, desc and every product field.
     */
    SoapObject root;

    PhotoViewAttacher mAttacher;
    /**
     * Both are set only in the SOAP branch, so after an XML load they stay null and the drawing
     * button reports that no drawing is registered.
     */
    String sPicPath, sPicBase64;
    /**
     * Holds either the server's desc text or the generic receive-error message, and is shown in
     * the failure alert.
     */
    String sErrorDesc;

    /**
     * Each time the activity is created it starts a new fetch, so the text views keep their layout
     * contents until the task posts its result.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.basegoodsdetail);
        intent = getIntent();
        sCusCode = intent.getStringExtra("CusCode");
        sGoodsCode = intent.getStringExtra("GoodsCode");

        mTask = new UserTask();
        // The task takes no parameters, so it is started with a single null Void.
        mTask.execute((Void)null);
    }

    /**
     * Opens SujuInput for this product. The amount is read from the on-screen text, so it is
     * passed exactly as displayed.
     */
    public void mOnSujuInputClick(View v)
    {
        Intent oI = new Intent(this, SujuInput.class);

        String sGoodsAmt = ((TextView)findViewById(R.id.bgd_goods_amt)).getText().toString();
        // Marks GoodsDetail as the caller in the FromActivity extra.
        oI.putExtra("FromActivity", "GoodsDetail");
        oI.putExtra("CusCode", sCusCode);
        oI.putExtra("GoodsCode", sGoodsCode);
        oI.putExtra("GoodsName", sGoodsName);
        oI.putExtra("GoodsAmt", sGoodsAmt);
        startActivity(oI);
    }

    /**
     * Picks one of three outcomes. If sPicBase64 decodes to a bitmap, it is shown in a dialog. If
     * it does not decode but sPicPath is non-empty, a toast reports a broken drawing. Otherwise a
     * toast reports that no drawing is registered.
     */
    public void mOnDrawClick(View v)
    {
        Bitmap bitmap = StringToBitmap(sPicBase64);
        if(bitmap != null) {
            try {
                // Because the dialog is not cancelable, the back key does not close it and only
                // the Close button dismisses it.
                final Dialog dialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog_draw);
                ImageView imgDraw = (ImageView) dialog.findViewById(R.id.imgDraw);
                imgDraw.setImageBitmap(bitmap);
                // Adds pinch zoom and pan to the image. Each opening replaces the attacher held in
                // mAttacher.
                mAttacher = new PhotoViewAttacher(imgDraw);
                dialog.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), "인쇄도면을 표시하는중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
                return;
            }
        } else if( sPicPath != null && !sPicPath.equals("")) {
            Toast.makeText(getApplicationContext(), "등록된 인쇄도면에 오류가 있습니다..", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), "인쇄도면이 등록되어 있지 않습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns null when decoding throws, for example on invalid Base64. BitmapFactory also returns
     * null when the bytes are not an image, so callers test only for null.
     */
    public static Bitmap StringToBitmap(String data)
    {
        Bitmap bm = null;
        try
        {
            // Base64.DEFAULT expects the standard alphabet and ignores line breaks inside the
            // text.
            byte[] b = Base64.decode(data, Base64.DEFAULT);
            bm = BitmapFactory.decodeByteArray(b, 0, b.length);
        } catch (Exception e)
        {
            e.getMessage();
            return null;
        }
        return bm;
    }

    // Escapes a value for use inside a single-quoted XML attribute
    private static String xmlAttr(String value)
    {
        // & is replaced first so the entities added by later replacements are not escaped twice:
        // a<b&'c becomes a&lt;b&amp;&apos;c. A null value becomes the text "null".
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("'", "&apos;").replace("\"", "&quot;");
    }

    /**
     * Fetches the product details on a background thread and stores them in root or nodes. The UI
     * is updated only in onPostExecute, on the main thread.
     */
    public class UserTask extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(Void... params)
        {
            // myGlobal.isNew selects the protocol. It is read again in onPostExecute, which
            // expects the same value so that it reads the field this branch filled.
            if (myGlobal.isNew.equals("Y"))
            {
                // Builds the goods_detail request from the certificate token and the goods code.
                // inc_img is "1", and onPostExecute later reads the image from sch_img.
                SoapObject request = new SoapObject("http://wbserver.example/","goods_detail");
                request.addProperty("token ", mGlobal.gCertNo);
                request.addProperty("goodscode  ", sGoodsCode);
                request.addProperty("inc_img ", "1");
                request.addProperty("etc1 ", "");

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.setOutputSoapObject(request);
                // dotNet makes ksoap2 write the request in the element style that .NET web
                // services expect.
                envelope.dotNet = true;
                HttpTransportSE httpTransport = new HttpTransportSE(myGlobal.new_url);

                try {
                    // The SOAPAction is the service namespace followed by the method name.
                    httpTransport.call("http://wbserver.example/goods_detail", envelope);
                    SoapObject result = (SoapObject) envelope.bodyIn;
                    root = (SoapObject) result.getProperty(0);

                    // A stats value of "1" means success. Any other value makes the server's desc
                    // text the error message.
                    if (root.getProperty("stats").toString().equals("1")) {
                        return true;
                    } else {
                        sErrorDesc = root.getProperty("desc").toString();
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else
            {
                // The client is shut down in the finally block on every path out of this branch.
                DefaultHttpClient client = new DefaultHttpClient();
                try
                {
                    HttpPost httppost = new HttpPost("http://wbserver.example/m/xml_list.php");

                    httppost.addHeader("Accept", "text/xml");
                    httppost.addHeader("Content-Type", "application/xml");

                    // The request body is built as text. Every attribute value passes through
                    // xmlAttr so that quotes or ampersands in IDs cannot break the XML.
                    String data = "";
                    data += "<?xml version='1.0' encoding='utf-8'?>\r\n";
                    data += "<wbreq>\r\n";
                    data += "<wbuser tUserID = '" + xmlAttr(mGlobal.gUserID) + "' mcID = '" + xmlAttr(mGlobal.gCertNo) + "' server = '" + xmlAttr(myGlobal.selectedDB) + "'> \r\n";
                    data += "<wblist req = '제품상세' goodscode = '" + xmlAttr(sGoodsCode) + "' />\r\n";
                    data += "</wbuser>\r\n";
                    data += "</wbreq>\r\n";
                    httppost.setEntity(new StringEntity(data, "UTF-8"));
                    HttpResponse response = client.execute(httppost);

                    BasicResponseHandler handler = new BasicResponseHandler();
                    if (response != null)
                    {
                        // BasicResponseHandler throws for HTTP status codes of 300 and above,
                        // which lands in the catch block and produces the generic error.
                        String xmlString = handler.handleResponse(response);
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        // Turns off expansion of entity references while the response is parsed.
                        dbf.setExpandEntityReferences(false);
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputStream is = new ByteArrayInputStream(xmlString.getBytes("utf-8"));
                        Document doc = db.parse(is);
                        doc.getDocumentElement().normalize();

                        String name = doc.getDocumentElement().getNodeName();
                        // A reply is accepted only when its root element is named xml. Any other
                        // root falls through to the generic error message.
                        if (name.equals("xml"))
                        {
                            // The factory is not namespace-aware, so the prefixed name z:row is
                            // matched literally as the element's tag name.
                            nodes = doc.getElementsByTagName("z:row");
                            return true;
                        }
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    client.getConnectionManager().shutdown();
                }
            }
            // Reached after a SOAP exception, a null response, a root other than xml, or any
            // exception in the XML branch.
            sErrorDesc = "제품정보 수신중 오류.";
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success)
        {
            // Cleared first so that mTask is null whatever the outcome.
            mTask = null;
            if (success)
            {
                if (myGlobal.isNew.equals("Y"))
                {
                    // Empty SOAP values come back as "anyType{}"
                    sGoodsName = root.getProperty("goods_name").toString().replace("anyType{}", "");
                    ((TextView) findViewById(R.id.bgd_goods_name)).setText(root.getProperty("goods_name").toString().replace("anyType{}", ""));
                    ((TextView) findViewById(R.id.bgd_box_type)).setText(root.getProperty("box_type").toString().replace("anyType{}", ""));
                    ((TextView) findViewById(R.id.bgd_box_size)).setText((root.getProperty("box_length").toString() + " * " + root.getProperty("box_width").toString() + " * " + root.getProperty("box_height").toString()).replace("anyType{}", ""));
                    ((TextView) findViewById(R.id.bgd_m2)).setText(root.getProperty("m2").toString().replace("anyType{}", ""));
                    ((TextView) findViewById(R.id.bgd_goods_amt)).setText(root.getProperty("goods_amt").toString().replace("anyType{}", ""));

                    ((TextView) findViewById(R.id.bgd_goods_in)).setText(root.getProperty("goods_in").toString().replace("anyType{}", ""));
                    ((TextView) findViewById(R.id.bgd_goods_su)).setText(root.getProperty("goods_su").toString().replace("anyType{}", ""));
                    ((TextView) findViewById(R.id.bgd_goods_mok)).setText(root.getProperty("goods_mok").toString().replace("anyType{}", ""));
                    ((TextView) findViewById(R.id.bgd_part_no)).setText(root.getProperty("part_no").toString().replace("anyType{}", ""));

                    ((TextView) findViewById(R.id.bgd_part_vi)).setText(root.getProperty("part_vi").toString().replace("anyType{}", ""));
                    ((TextView) findViewById(R.id.bgd_goods_memo)).setText(root.getProperty("goods_memo").toString().replace("anyType{}", ""));
                    ((TextView) findViewById(R.id.bgd_sheet_type)).setText(root.getProperty("sheet_type").toString().replace("anyType{}", ""));

                    ((TextView) findViewById(R.id.bgd_gol_type)).setText(root.getProperty("gol_type").toString().replace("anyType{}", ""));
                    ((TextView) findViewById(R.id.bgd_sheet_size)).setText((root.getProperty("sheet_length").toString() + " * " + root.getProperty("sheet_width").toString()).replace("anyType{}", ""));
                    ((TextView) findViewById(R.id.bgd_cut_count)).setText(root.getProperty("cut_count").toString().replace("anyType{}", ""));
                    ((TextView) findViewById(R.id.bgd_cut_size)).setText(root.getProperty("cut_size").toString().replace("anyType{}", ""));

                    ((TextView) findViewById(R.id.bgd_panel_memo)).setText(root.getProperty("panel_memo").toString().replace("anyType{}", ""));
                    ((TextView) findViewById(R.id.bgd_output_memo)).setText(root.getProperty("output_memo").toString().replace("anyType{}", ""));
                    ((TextView) findViewById(R.id.bgd_storage_limit)).setText(root.getProperty("storage_limit").toString().replace("anyType{}", ""));
                    // An empty SOAP value gives an empty path rather than anyType{}, which
                    // mOnDrawClick treats the same as no drawing.
                    sPicPath = root.getProperty("pic_path").toString().replace("anyType{}", "");

                    // If reading sch_img throws, the exception is ignored and sPicBase64 keeps its
                    // earlier value, null after a first load.
                    try
                    {
                        sPicBase64 = root.getProperty("sch_img").toString().replace("anyType{}", "");
                    }
                    catch (Exception e)
                    {

                    }
                }
                else
                {
                    // Only the first row is used, and its attributes are read by position.
                    // Positions 0, 8, 22 and 23 are skipped, and size fields are joined with " *
                    // ". For example, items 3, 4 and 5 holding 300, 200 and 150 show as "300 * 200
                    // * 150".
                    NamedNodeMap row = nodes.item(0).getAttributes();

                    sGoodsName = row.item(1).getNodeValue();
                    ((TextView) findViewById(R.id.bgd_goods_name)).setText(row.item(1).getNodeValue());
                    ((TextView) findViewById(R.id.bgd_box_type)).setText(row.item(2).getNodeValue());
                    ((TextView) findViewById(R.id.bgd_box_size)).setText(row.item(3).getNodeValue() + " * " + row.item(4).getNodeValue() + " * " + row.item(5).getNodeValue());
                    ((TextView) findViewById(R.id.bgd_m2)).setText(row.item(6).getNodeValue());
                    ((TextView) findViewById(R.id.bgd_goods_amt)).setText(row.item(7).getNodeValue());
                    ((TextView) findViewById(R.id.bgd_goods_in)).setText(row.item(9).getNodeValue());
                    ((TextView) findViewById(R.id.bgd_goods_su)).setText(row.item(10).getNodeValue());
                    ((TextView) findViewById(R.id.bgd_goods_mok)).setText(row.item(11).getNodeValue());
                    ((TextView) findViewById(R.id.bgd_part_no)).setText(row.item(12).getNodeValue());
                    ((TextView) findViewById(R.id.bgd_part_vi)).setText(row.item(13).getNodeValue());
                    ((TextView) findViewById(R.id.bgd_goods_memo)).setText(row.item(14).getNodeValue());
                    ((TextView) findViewById(R.id.bgd_sheet_type)).setText(row.item(15).getNodeValue());
                    ((TextView) findViewById(R.id.bgd_gol_type)).setText(row.item(16).getNodeValue());
                    ((TextView) findViewById(R.id.bgd_sheet_size)).setText(row.item(17).getNodeValue() + " * " + row.item(18).getNodeValue());
                    ((TextView) findViewById(R.id.bgd_cut_count)).setText(row.item(19).getNodeValue());
                    ((TextView) findViewById(R.id.bgd_cut_size)).setText(row.item(20).getNodeValue());
                    ((TextView) findViewById(R.id.bgd_panel_memo)).setText(row.item(21).getNodeValue());
                    ((TextView) findViewById(R.id.bgd_output_memo)).setText(row.item(24).getNodeValue());
                    ((TextView) findViewById(R.id.bgd_storage_limit)).setText(row.item(25).getNodeValue());

                }
            }
            else
            {
                // On failure an alert shows sErrorDesc, and the fields keep their layout contents.
                AlertDialog.Builder builder = new AlertDialog.Builder(BaseGoodsDetail.this);
                builder.setMessage(sErrorDesc).setTitle("오류").setPositiveButton("Close", new DialogInterface.OnClickListener()
                {
                    // The listener does nothing, so the button only closes the alert.
                    public void onClick(DialogInterface dialog, int id)
                    {
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }

        @Override
        protected void onCancelled()
        {
            // Clears the reference so a cancelled task is not treated as still running.
            mTask = null;
        }
    }

    /**
     * Downloads the image at m_ucloudurl plus sPicPath and shows it in the same full-screen
     * zoomable dialog that mOnDrawClick uses. The fname given to the constructor is stored, but
     * downloads use sPicPath only.
     */
    private class DonwloadImage extends AsyncTask<String, Void, Bitmap>
    {
        String fname;

        public DonwloadImage(String fname)
        {
            this.fname = fname;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params)
        {
            try
            {
                // Below Android M it uses the Apache client with 2-second timeouts and escapes the
                // path by hand. On M and later it uses HttpURLConnection with 30-second timeouts
                // and leaves the path as it is.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                {
                    HttpGet httpRequest = null;
                    // Only spaces and square brackets are escaped: the path a b[1].jpg becomes
                    // a%20b%5B1%5D.jpg.
                    String url = mGlobal.m_ucloudurl + sPicPath.replace(" ", "%20").replace("[", "%5B").replace("]", "%5D");

                    httpRequest = new HttpGet(url);

                    HttpClient httpclient = new DefaultHttpClient();
                    // Turns off Expect: 100-continue, so the request is sent without waiting for
                    // an interim reply.
                    httpclient.getParams().setParameter("http.protocol.expect-continue", false);
                    httpclient.getParams().setParameter("http.connection.timeout", 2000);
                    httpclient.getParams().setParameter("http.socket.timeout", 2000);

                    HttpResponse response = httpclient.execute(httpRequest);
                    // Reads the whole response body into memory before decoding it. A body that is
                    // not an image decodes to null.
                    byte[] bytes = EntityUtils.toByteArray(response.getEntity());
                    return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
                else
                {
                    String url = mGlobal.m_ucloudurl + sPicPath;

                    URL urlObject = new URL(url);      // URL 객체 생성
                    HttpURLConnection conn = (HttpURLConnection) urlObject.openConnection();
                    conn.setConnectTimeout(30000);             // 서버에 연결되는 Timeout 시간 설정
                    conn.setReadTimeout(30000);                    // InputStream 읽어오는 Timeout 시간 설정
                    // The connection content is cast to InputStream and decoded straight from the
                    // stream.
                    InputStream is = (InputStream) conn.getContent();     // InputStream 값 가져오기

                    return BitmapFactory.decodeStream(is, null, null);
                }
            }
            catch (Exception e)
            {
                // Any network or decoding failure returns null, which onPostExecute reports with a
                // toast.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bmpImg)
        {
            super.onPostExecute(bmpImg);
            // A null bitmap covers both failed downloads and undecodable data, and both show the
            // same toast.
            if (bmpImg != null)
            {
                final Dialog dialog = new Dialog(BaseGoodsDetail.this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog_draw);
                ImageView image = (ImageView) dialog.findViewById(R.id.imgDraw);
                image.setImageBitmap(bmpImg);

                // Replaces any attacher left in mAttacher from an earlier dialog.
                mAttacher = new PhotoViewAttacher(image);

                dialog.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
            else
            {
                Toast.makeText(getApplicationContext(), "이미지를 불러올 수 없습니다.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
