package server;

/**
 * Backend stand-in: contacts, personnel record, magazine, office and order search, approval.
 */
public class MiscMethods {

	void register(final OAServer server) {
	}
}
