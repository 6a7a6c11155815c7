/*
 * Stand-in for SoapSerializationEnvelope of ksoap2 (org.ksoap2.serialization): writes a SoapObject
 * as a SOAP 1.1 request body and reads the reply's body element back into SoapObjects. With
 * dotNet set, the parameters are written in the method's namespace without type attributes, as
 * .NET web services expect; otherwise unqualified with xsi:type.
 */
package org.ksoap2.serialization;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

public class SoapSerializationEnvelope extends SoapEnvelope {

	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	private static final String XSD = "http://www.w3.org/2001/XMLSchema";

	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	@Override
	public String writeRequest() {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
				.append("\" xmlns:v=\"").append(ENV).append("\">");
		sb.append("<v:Header />");
		sb.append("<v:Body>");
		if (bodyOut instanceof SoapObject) {
			SoapObject method = (SoapObject) bodyOut;
			sb.append("<").append(method.getName());
			if (method.getNamespace() != null) {
				sb.append(" xmlns=\"").append(escape(method.getNamespace())).append("\"");
			}
			sb.append(">");
			writeProperties(sb, method);
			sb.append("</").append(method.getName()).append(">");
		}
		sb.append("</v:Body>");
		sb.append("</v:Envelope>");
		return sb.toString();
	}

	private void writeProperties(StringBuilder sb, SoapObject object) {
		for (int i = 0; i < object.getPropertyCount(); i++) {
			String name = object.getPropertyName(i);
			Object value = object.getProperty(i);
			sb.append("<").append(name);
			if (!dotNet) {
				sb.append(" xmlns=\"\"");
			}
			if (value == null) {
				sb.append(" i:nil=\"true\" />");
				continue;
			}
			if (value instanceof SoapObject) {
				SoapObject child = (SoapObject) value;
				if (child.getNamespace() != null && !child.getNamespace().equals(object.getNamespace())) {
					sb.append(" xmlns=\"").append(escape(child.getNamespace())).append("\"");
				}
				sb.append(">");
				writeProperties(sb, child);
			} else {
				if (!dotNet) {
					sb.append(" i:type=\"d:").append(xsdType(value)).append("\"");
				}
				sb.append(">").append(escape(value.toString()));
			}
			sb.append("</").append(name).append(">");
		}
	}

	/**
	 * Anything that is not an Integer, Long or Boolean is typed string and written with its
	 * toString() in this stub, whereas ksoap2 itself throws a RuntimeException for a value type it
	 * has no mapping for.
	 */
	private static String xsdType(Object value) {
		if (value instanceof Integer) {
			return "int";
		}
		if (value instanceof Long) {
			return "long";
		}
		if (value instanceof Boolean) {
			return "boolean";
		}
		return "string";
	}

	private static String escape(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public void parseResponse(String xml) throws IOException, XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader(xml));
		// 找到 Body
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG && "Body".equals(parser.getName())) {
				break;
			}
			event = parser.next();
		}
		if (event == XmlPullParser.END_DOCUMENT) {
			throw new IOException("SOAP reply without Body");
		}
		// Body 的第一个子元素
		event = parser.nextTag();
		if (event != XmlPullParser.START_TAG) {
			bodyIn = null;
			return;
		}
		String namespace = parser.getNamespace();
		String name = parser.getName();
		Object body = readElement(parser);
		// A Fault reply throws a plain IOException carrying only its faultstring here, whereas
		// ksoap2 reads the fault into a SoapFault object, itself an IOException subclass.
		if ("Fault".equals(name)) {
			String fault = body instanceof SoapObject ? body.toString() : String.valueOf(body);
			if (body instanceof SoapObject) {
				SoapObject f = (SoapObject) body;
				for (int i = 0; i < f.getPropertyCount(); i++) {
					if ("faultstring".equals(f.getPropertyName(i))) {
						fault = String.valueOf(f.getProperty(i));
					}
				}
			}
			throw new IOException("SOAP fault: " + fault);
		}
		if (!(body instanceof SoapObject)) {
			body = new SoapObject(namespace, name);
		}
		bodyIn = body;
	}

	/** 读一个元素（解析器位于其 START_TAG），返回 SoapObject 或其文本 */
	private Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
		String namespace = parser.getNamespace();
		String name = parser.getName();
		if ("true".equals(parser.getAttributeValue(XSI, "nil"))) {
			skipToEnd(parser);
			return null;
		}
		SoapObject object = null;
		StringBuilder text = new StringBuilder();
		int event = parser.next();
		while (event != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				if (object == null) {
					object = new SoapObject(namespace, name);
				}
				String childName = parser.getName();
				object.addProperty(childName, readElement(parser));
			} else if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of SOAP reply");
			}
			event = parser.next();
		}
		if (object != null) {
			return object;
		}
		// A text-only element comes back as a plain String in this stub, whereas ksoap2 wraps such
		// text in a SoapPrimitive.
		return text.toString();
	}

	private static void skipToEnd(XmlPullParser parser) throws IOException, XmlPullParserException {
		int depth = 1;
		while (depth > 0) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				depth++;
			} else if (event == XmlPullParser.END_TAG) {
				depth--;
			} else if (event == XmlPullParser.END_DOCUMENT) {
				return;
			}
		}
	}
}
