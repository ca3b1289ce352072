// Stand-in for ksoap2's HttpTransportSE (ksoap2 is not served here): posts a SOAP 1.1 envelope over
// HttpURLConnection and parses the answer's Body into SoapObjects.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HttpTransportSE {
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws Exception {
        SoapObject req = (SoapObject) envelope.bodyOut;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>")
                .append("<n0:").append(req.getName()).append(" xmlns:n0=\"").append(escape(req.getNamespace())).append("\">");
        for (int i = 0; i < req.getPropertyCount(); i++) {
            String name = req.getPropertyName(i).trim();
            Object value = req.getProperty(i);
            if (value == null) sb.append('<').append(name).append("/>");
            else sb.append('<').append(name).append('>').append(escape(value.toString())).append("</").append(name).append('>');
        }
        sb.append("</n0:").append(req.getName()).append("></soap:Body></soap:Envelope>");
        byte[] body = sb.toString().getBytes(StandardCharsets.UTF_8);

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            conn.setRequestProperty("SOAPAction", soapAction);
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            byte[] answer = in == null ? new byte[0] : readAll(in);
            Element first = null;
            if (answer.length > 0) {
                DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                f.setNamespaceAware(true);
                Document doc = f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(answer));
                NodeList bodies = doc.getElementsByTagNameNS(ENV, "Body");
                if (bodies.getLength() > 0) first = firstElement(bodies.item(0));
            }
            if (first != null && "Fault".equals(first.getLocalName())) {
                NodeList s = first.getElementsByTagName("faultstring");
                // A SOAP fault comes out as a plain IOException with the faultstring in its
                // message, whereas ksoap2 throws a SoapFault, an IOException subclass.
                throw new IOException("SOAP Fault: " + (s.getLength() > 0 ? s.item(0).getTextContent() : ""));
            }
            // Other HTTP errors give a bare IOException in this stub, where ksoap2 throws
            // HttpResponseException carrying the status code.
            if (code >= 400) throw new IOException("HTTP " + code);
            if (first == null) throw new IOException("no SOAP Body");
            envelope.bodyIn = read(first);
        } finally {
            conn.disconnect();
        }
    }

    /** An element with child elements is a SoapObject, one with text its text, an empty one an empty SoapObject. */
    static Object read(Element e) {
        if (firstElement(e) == null) {
            String text = e.getTextContent();
            // A leaf with text becomes a String in this stub, where ksoap2's serialization
            // envelope gives a SoapPrimitive; both show the same text through toString().
            return text.isEmpty() ? new SoapObject(e.getNamespaceURI(), "anyType") : text;
        }
        SoapObject o = new SoapObject(e.getNamespaceURI(), e.getLocalName());
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) o.addProperty(n.getLocalName(), read((Element) n));
        }
        return o;
    }

    static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) return (Element) n;
        }
        return null;
    }

    static byte[] readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
