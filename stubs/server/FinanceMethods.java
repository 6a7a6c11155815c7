package server;

/**
 * Backend stand-in: finance (phone5_0.do, phone.do, phone5_31.do, phone5_41.do).
 */
public class FinanceMethods {

	void register(final OAServer server) {
	}
}
