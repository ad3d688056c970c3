/*
 * Takes the intent that Main starts and loads its target class by name. It then builds that
 * activity with the very same intent, so the data and extras reach it, and prints the decor view
 * tree depth first.
 */
package com.mi488.sip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command, kept out of the test run: Robolectric as the host launches Main as
 * the launcher does, opens the screen it hands on to, and prints that screen and its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

	@Test
	public void launch() throws Exception {
		// Robolectric gives null when Main starts nothing, and the next line then throws.
		Intent next = shadowOf(Robolectric.setupActivity(Main.class)).getNextStartedActivity();
		// asSubclass throws ClassCastException if the named class is not an Activity.
		Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		System.out.println("Main opened " + screen.getSimpleName());
		print(Robolectric.buildActivity(screen, next).setup().get().getWindow().getDecorView());
	}

	private static void print(View view) {
		// EditText and Button extend TextView, so they print here and are not descended into;
		// other leaf views print nothing.
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// A hint follows in brackets, e.g. empty text with hint User prints as two spaces then
			// [User].
			System.out.println("  " + text.getText() + (text.getHint() != null ? "[" + text.getHint() + "]" : ""));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
