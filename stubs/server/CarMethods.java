package server;

/**
 * Backend stand-in: car use records (phone5_3.do, phone5_24.do).
 */
public class CarMethods {

	void register(final OAServer server) {
	}
}
