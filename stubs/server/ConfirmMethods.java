package server;

/**
 * Backend stand-in: pending items, care plan and agreements (phone5_61.do getMyRemind, ...).
 */
public class ConfirmMethods {

	void register(final OAServer server) {
	}
}
