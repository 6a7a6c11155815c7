package server;

/**
 * Backend stand-in: the monthly expense claim (phone4.do, phone5_26.do, phone5_43.do).
 */
public class ClaimMethods {

	void register(final OAServer server) {
	}
}
