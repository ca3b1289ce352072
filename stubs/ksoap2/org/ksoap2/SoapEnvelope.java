// Stand-in for ksoap2's SoapEnvelope (ksoap2 is not served here): only what the app calls.
package org.ksoap2;

public class SoapEnvelope {
    /** SOAP 1.1 */
    public static final int VER11 = 110;

    public final int version;
    /** The answer's Body: its first element, set by the transport's call(). */
    public Object bodyIn;
    /** The request element to send. */
    public Object bodyOut;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
