package server;

/**
 * Backend stand-in: the five tabs of the main screen, quick navigation and the old main screen (phone6_0.do, phone5_23.do, phone5_0.do, phone5_2.do, phone.do, phone5_1.do).
 */
public class HomeMethods {

	void register(final OAServer server) {
	}
}
