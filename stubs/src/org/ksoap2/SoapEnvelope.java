package org.ksoap2;

/**
 * Stand-in for the ksoap2 library (no registry here serves it): only what CallWebService calls.
 * A SOAP 1.1 envelope of the given version.
 */
public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public final int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
