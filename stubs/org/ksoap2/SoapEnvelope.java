/*
 * Stand-in for SoapEnvelope of ksoap2 (org.ksoap2): the SOAP version and the body going out
 * (bodyOut) and coming back (bodyIn) of one call; the subclass writes and reads the XML.
 */
package org.ksoap2;

public abstract class SoapEnvelope {

	/** SOAP 1.1 */
	public static final int VER11 = 110;

	/** SOAP 1.1 信封的命名空间 */
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public int version;
	public Object bodyOut;
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	/** 写出完整的请求 XML */
	public abstract String writeRequest();

	/** 读入应答 XML，填入 bodyIn；应答为 SOAP Fault 时抛出 IOException */
	public abstract void parseResponse(String xml) throws java.io.IOException, org.xmlpull.v1.XmlPullParserException;
}
