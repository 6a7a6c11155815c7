package server;

/**
 * Backend stand-in: the college server (collegeurl/College_new/OACollege...!NAME.action), exams, training, sign-in, questionnaires.
 */
public class CollegeMethods {

	void register(final OAServer server) {
	}
}
