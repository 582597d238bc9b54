package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Stand-in for ksoap2's HttpTransportSE: POSTs the envelope to the service as text/xml with the
 * SOAPAction header and reads the answer into it. A SOAP fault or an HTTP error throws.
 */
public class HttpTransportSE {
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
		byte[] request = envelope.toXml().getBytes("UTF-8");
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try {
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setFixedLengthStreamingMode(request.length);
			c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			c.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			try (OutputStream out = c.getOutputStream()) {
				out.write(request);
			}
			int code = c.getResponseCode();
			InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
			if (in == null) throw new IOException("HTTP " + code);
			try {
				envelope.parse(in);
			} finally {
				in.close();
			}
			if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code);
		} finally {
			c.disconnect();
		}
	}
}
