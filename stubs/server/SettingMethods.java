package server;

/**
 * Backend stand-in: the person page and settings (phone5_0.do, ...).
 */
public class SettingMethods {

	void register(final OAServer server) {
	}
}
