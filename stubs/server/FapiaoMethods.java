package server;

/**
 * Backend stand-in: invoices (phone6_0.do, phone4.do, phone5_26.do, phone5_43.do).
 */
public class FapiaoMethods {

	void register(final OAServer server) {
	}
}
