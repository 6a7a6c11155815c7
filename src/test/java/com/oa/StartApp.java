package com.oa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.oa.module.login.Activity_Launcher;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/**
 * The start: Robolectric is the app's host. It launches the app as the launcher icon does (the
 * backend stand-in runs and the server setting points at it, see TestApp), and prints each
 * screen the app shows: on the first run the launcher and the guide, on the next start the
 * launcher and the login screen.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() {
		System.out.println("backend stand-in: " + Steps.server().url());
		System.out.println("== first start");
		launch();
		System.out.println("== next start");
		launch();
	}

	/** Prints the screens the app shows by itself, until one waits for the user. */
	private void launch() {
		Intent icon = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(Steps.app(), Activity_Launcher.class);
		Activity screen = Robolectric.buildActivity(Activity_Launcher.class, icon).setup().get();
		while (screen != null) {
			print(screen);
			Intent next = null;
			for (int i = 0; i < 50 && next == null; i++) {
				Steps.idleFor(100);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
				next = shadowOf(screen).getNextStartedActivity();
			}
			screen = next == null ? null : Robolectric.buildActivity(Steps.classOf(next), next).setup().get();
		}
	}

	private static void print(Activity screen) {
		StringBuilder texts = new StringBuilder();
		collect(screen.getWindow().getDecorView(), texts);
		System.out.println("[" + screen.getClass().getSimpleName() + "]" + texts);
	}

	private static void collect(View v, StringBuilder texts) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			CharSequence s = t.getText().length() > 0 ? t.getText() : (v instanceof EditText ? t.getHint() : null);
			if (s != null && s.length() > 0) {
				texts.append(" | ").append(s.toString().replace('\n', ' '));
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), texts);
			}
		}
	}
}
