package server;

/**
 * Backend stand-in: leave and the other applications (phone.do, phone5_0.do, phone5_4.do, phone5_6.do, phone5_23.do, phone5_31.do, phone5_42.do, phone6_0.do).
 */
public class ApplyMethods {

	void register(final OAServer server) {
	}
}
