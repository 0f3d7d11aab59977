package com.mitazo.media.explorer;

import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app over a folder given as -Dstorage=PATH, standing in for the phone's external
 * storage, and prints the window title and each row of the list. Run it with
 * mvn -q test -Dtest=Launcher -Dstorage=/path/to/folder
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start() {
		// Without -Dstorage, the working directory stands in for storage.
		File storage = new File(System.getProperty("storage", ".")).getAbsoluteFile();
		// Both shadow settings come before buildActivity, since setup() already runs onCreate and
		// onResume.
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MediaBrowserActivity activity = Robolectric.buildActivity(MediaBrowserActivity.class).setup().get();
		System.out.println("Title: " + activity.getTitle());
		ListView list = (ListView) activity.findViewById(R.id.listView);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Every adapter position is asked for, not just the drawn children, so rows off screen
			// are printed too.
			TextView text = (TextView) adapter.getView(i, null, list).findViewById(R.id.toptext);
			System.out.println(text.getText());
		}
	}
}
