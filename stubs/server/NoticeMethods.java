package server;

/**
 * Backend stand-in: notices, rules and dispatches.
 */
public class NoticeMethods {

	void register(final OAServer server) {
	}
}
