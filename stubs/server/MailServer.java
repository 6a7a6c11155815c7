/*
 * Listens on a free local port, runs each SMTP session on its own thread and adds every finished
 * DATA message to mails.
 */
package server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the outside mail server the app sends its reports to (smtp.163.com in the code):
 * a small SMTP server on 127.0.0.1 at a free port that takes every mail (login accepted as
 * given) and keeps it, so the sent reports can be read.
 */
public class MailServer {

	/** One mail taken: its sender, recipients, and the message as sent (headers and body). */
	public static class Mail {
		public String from;
		public final List<String> to = new ArrayList<String>();
		public String message;
	}

	public final List<Mail> mails = Collections.synchronizedList(new ArrayList<Mail>());
	private final ServerSocket socket;

	public MailServer() throws IOException {
		socket = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread("mail stand-in") {
			@Override
			public void run() {
				while (!socket.isClosed()) {
					try {
						final Socket s = socket.accept();
						new Thread("mail stand-in session") {
							@Override
							public void run() {
								session(s);
							}
						}.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/** 127.0.0.1:PORT */
	public String address() {
		return "127.0.0.1:" + socket.getLocalPort();
	}

	public void stop() {
		try {
			socket.close();
		} catch (IOException e) {
			// closed already
		}
	}

	private void session(Socket s) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			OutputStream out = s.getOutputStream();
			reply(out, "220 stand-in ESMTP");
			Mail mail = new Mail();
			String line;
			while ((line = in.readLine()) != null) {
				String cmd = line.toUpperCase();
				if (cmd.startsWith("EHLO")) {
					reply(out, "250-stand-in\r\n250 AUTH LOGIN PLAIN");
				} else if (cmd.startsWith("HELO")) {
					reply(out, "250 stand-in");
				} else if (cmd.startsWith("AUTH LOGIN")) {
					// Both credential lines are read and ignored, so any login succeeds, unlike a
					// real SMTP server, which answers 535 to wrong credentials.
					reply(out, "334 VXNlcm5hbWU6");
					in.readLine();
					reply(out, "334 UGFzc3dvcmQ6");
					in.readLine();
					reply(out, "235 accepted");
				} else if (cmd.startsWith("AUTH PLAIN")) {
					if (line.trim().length() <= "AUTH PLAIN".length()) {
						reply(out, "334 ");
						in.readLine();
					}
					reply(out, "235 accepted");
				} else if (cmd.startsWith("MAIL FROM:")) {
					mail.from = address(line.substring(10));
					reply(out, "250 ok");
				} else if (cmd.startsWith("RCPT TO:")) {
					mail.to.add(address(line.substring(8)));
					reply(out, "250 ok");
				} else if (cmd.startsWith("DATA")) {
					reply(out, "354 end with .");
					StringBuilder message = new StringBuilder();
					while ((line = in.readLine()) != null && !line.equals(".")) {
						message.append(line.startsWith("..") ? line.substring(1) : line).append("\r\n");
					}
					mail.message = message.toString();
					mails.add(mail);
					mail = new Mail();
					reply(out, "250 kept");
				} else if (cmd.startsWith("QUIT")) {
					reply(out, "221 bye");
					break;
				} else {
					// Unknown commands get 250 here, where a real SMTP server answers 500 or 502.
					reply(out, "250 ok");
				}
			}
			s.close();
		} catch (IOException e) {
			// the client went away
		}
	}

	private static String address(String s) {
		return s.trim().replace("<", "").replace(">", "").trim();
	}

	private static void reply(OutputStream out, String text) throws IOException {
		out.write((text + "\r\n").getBytes("UTF-8"));
		out.flush();
	}
}
