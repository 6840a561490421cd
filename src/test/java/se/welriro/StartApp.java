/*
 * Opens NewspaperActivity at a 360x640dp xhdpi size with native graphics and prints the action-bar
 * title, each tab's text and each laid-out newspaper row; it asserts nothing. It then draws the
 * window's decor view into an ARGB bitmap and writes it as a PNG.
 */
package se.welriro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start: opens NewspaperActivity as a launcher would, prints what its first
 * screen shows and writes a picture of it to target/first-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		// visible() attaches the window, which gives the decor view the measured size that the
		// bitmap below needs.
		NewspaperActivity activity = Robolectric.buildActivity(NewspaperActivity.class).setup().visible().get();
		// the floating menu shows itself 400 ms after the start
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));

		System.out.println("Title: " + activity.getSupportActionBar().getTitle()
				+ (activity.getSupportActionBar().getSubtitle() != null ? " (" + activity.getSupportActionBar().getSubtitle() + ")" : ""));
		TabLayout tabs = (TabLayout) activity.findViewById(R.id.sliding_tabs);
		for (int i = 0; i < tabs.getTabCount(); i++) {
			System.out.println("Tab: " + tabs.getTabAt(i).getText());
		}
		// Stays null if no NewspaperFragment is found, and then the row loop below throws a
		// NullPointerException.
		RecyclerView list = null;
		for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof NewspaperFragment) {
				// The loop does not break, so the last NewspaperFragment in the manager's list
				// wins.
				list = (RecyclerView) fragment.getView().findViewById(R.id.recyclerView);
			}
		}
		// Only rows the RecyclerView has laid out are its children, so rows below the visible
		// screen are not printed.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView one = (TextView) row.findViewById(R.id.title_one_row);
			TextView two = (TextView) row.findViewById(R.id.title_two_rows);
			TextView subtitle = (TextView) row.findViewById(R.id.subtitle);
			// The name is the two title views joined, the same way StartTest.rowName reads it.
			System.out.println("Newspaper: " + one.getText() + two.getText()
					+ (subtitle.length() > 0 ? " - " + subtitle.getText() : ""));
		}

		View screen = activity.getWindow().getDecorView();
		// createBitmap throws if the decor view has zero width or height, that is, if it was never
		// laid out.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory, and the target folder must
		// already exist or FileOutputStream throws FileNotFoundException.
		try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
			// The quality argument does not affect PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
