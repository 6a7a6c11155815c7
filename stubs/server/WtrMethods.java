package server;

/**
 * Backend stand-in: daily work reports (phone.do, phone4.do).
 */
public class WtrMethods {

	void register(final OAServer server) {
	}
}
