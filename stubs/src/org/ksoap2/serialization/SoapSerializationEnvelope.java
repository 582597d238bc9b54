package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for ksoap2's SoapSerializationEnvelope: writes the call as a SOAP 1.1 envelope and
 * reads the answer's result text, or throws on a SOAP fault.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
	/** .NET style: the properties are written in the method's namespace. */
	public boolean dotNet;
	private SoapObject bodyOut;
	private Object response;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(SoapObject soapObject) {
		bodyOut = soapObject;
	}

	public Object getResponse() {
		return response;
	}

	public String toXml() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
		String tag = dotNet ? bodyOut.name : "n0:" + bodyOut.name;
		sb.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
				.append(escape(bodyOut.namespace)).append("\">");
		for (Object[] p : bodyOut.properties) {
			sb.append('<').append(p[0]).append('>');
			if (p[1] != null) sb.append(escape(p[1].toString()));
			sb.append("</").append(p[0]).append('>');
		}
		sb.append("</").append(tag).append("></soap:Body></soap:Envelope>");
		return sb.toString();
	}

	/** Reads an answer: the text of the result element in the body's first element. */
	public void parse(InputStream in) throws IOException {
		Element body;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			body = (Element) f.newDocumentBuilder().parse(in).getElementsByTagNameNS(ENV, "Body").item(0);
		} catch (Exception e) {
			throw new IOException("not a SOAP answer", e);
		}
		Element answer = firstElement(body);
		if (answer == null) throw new IOException("empty SOAP body");
		if ("Fault".equals(answer.getLocalName())) {
			Element s = (Element) answer.getElementsByTagName("faultstring").item(0);
			throw new IOException("SOAP fault: " + (s == null ? "" : s.getTextContent()));
		}
		Element result = firstElement(answer);
		response = result == null ? null : result.getTextContent();
	}

	private static Element firstElement(Node parent) {
		if (parent == null) return null;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE) return (Element) n;
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
