/*
 * Robolectric tests that point external storage at a temporary folder and drive
 * MediaBrowserActivity through its list, buttons, dialogs and context menu. setUp builds the same
 * small tree for each test and starts the activity, so every list check starts from the root
 * listing. The helpers read rows from the adapter, tap rows, click views by their text and pick
 * context items. They answer the latest alert dialog and then idle the main looper so queued work
 * runs before the assertions. The tests check what is listed, navigation, settings filters,
 * confirmation dialogs, and rename, delete, cut, copy and paste on real files.
 */
package com.mitazo.media.explorer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MediaBrowserActivityTest {
	// the activity's context menu ids
	private static final int RENAME = 2, CUT = 3, COPY = 4, PASTE = 5, DELETE = 6, SHARE = 111;

	/**
	 * JUnit gives each test a new empty folder and deletes it afterwards, so file changes never
	 * carry over between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File root;
	private ActivityController<MediaBrowserActivity> controller;
	private MediaBrowserActivity activity;

	/**
	 * Storage is pointed at root and marked mounted before buildActivity, because the activity
	 * lists the folder during setup. The sizes (10, 20, 5000, 1) let later length checks tell
	 * files apart.
	 */
	@Before
	public void setUp() throws IOException {
		root = tmp.getRoot();
		new File(root, "Music").mkdir();
		write(new File(root, "Music/c.mp3"), 10);
		write(new File(root, "b.mp3"), 20);
		write(new File(root, "a.jpg"), 5000);
		write(new File(root, "notes.txt"), 1);
		ShadowEnvironment.setExternalStorageDirectory(root.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		controller = Robolectric.buildActivity(MediaBrowserActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * Each byte depends on its position and on the size, so copies can be compared byte for byte.
	 * For size 10 the first bytes are 10, 17 and 24; the cast wraps values above 127.
	 */
	private static void write(File file, int size) throws IOException {
		byte[] bytes = new byte[size];
		for (int i = 0; i < size; i++) {
			bytes[i] = (byte) (i * 7 + size);
		}
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.listView);
	}

	/**
	 * Each row view is built fresh from the adapter with a null convertView, so the names come
	 * back even for rows that are not drawn.
	 */
	private List<String> rows() {
		ListAdapter adapter = list().getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(((TextView) adapter.getView(i, null, list()).findViewById(R.id.toptext)).getText().toString());
		}
		return rows;
	}

	/**
	 * The position is passed as both position and id. The row has to be in the current listing.
	 */
	private void tap(String row) {
		int position = rows().indexOf(row);
		list().performItemClick(null, position, position);
	}

	/**
	 * findViewsWithText matches a case-insensitive substring, and the first match is clicked.
	 * get(0) throws if no view carries the text.
	 */
	private void click(String button) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/** Picks a context menu item on a row, as a long press and a choice do. */
	private void menu(String row, int id) {
		int position = rows().indexOf(row);
		// The info has no target view and carries only the position. The overridden getMenuInfo
		// hands it to the activity, which uses it to find the row.
		final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
		activity.onContextItemSelected(new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
	}

	/**
	 * This returns the most recently shown dialog even after it has closed, so the same instance
	 * coming back means no new dialog appeared.
	 */
	private AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Idling runs whatever the button's handler posted, such as relisting or showing an error
	 * dialog.
	 */
	private void answer(int button) {
		dialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The rename and paste dialogs use an EditText as their whole view. It starts with the base
	 * name, for example "a" for a.jpg.
	 */
	private EditText nameField() {
		return (EditText) shadowOf(dialog()).getView();
	}

	/**
	 * Each call takes one intent off the queue and gives null when none is left. The tests use
	 * that null to prove nothing was started.
	 */
	private Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * A full Back press is one ACTION_DOWN dispatch followed by one ACTION_UP dispatch.
	 */
	private void key(int action) {
		activity.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void launchListsFoldersThenMediaFilesAtTheRoot() {
		// Folders come before media files and media files are sorted by name. notes.txt is not
		// shown, and neither is c.mp3, which sits inside Music.
		assertEquals(asList("Music", "a.jpg", "b.mp3"), rows());
		assertEquals("", activity.getTitle().toString());
		// drawn, the rows fit above the banner
		assertEquals(3, list().getChildCount());
	}

	@Test
	public void navigatesIntoFoldersAndBack() {
		// Inside a folder ".. back" heads the list, and the title is the path below root.
		tap("Music");
		assertEquals(asList(".. back", "c.mp3"), rows());
		assertEquals("/Music", activity.getTitle().toString());
		tap(".. back");
		assertEquals(asList("Music", "a.jpg", "b.mp3"), rows());

		// The first Back press from Music goes up to root. The second, at root, finishes the
		// activity.
		tap("Music");
		key(KeyEvent.ACTION_DOWN);
		key(KeyEvent.ACTION_UP);
		assertEquals(asList("Music", "a.jpg", "b.mp3"), rows());
		assertFalse(activity.isFinishing());
		key(KeyEvent.ACTION_DOWN);
		key(KeyEvent.ACTION_UP);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void homeAsksThenListsTheRoot() {
		tap("Music");
		click("Home");
		assertEquals("Go to Home (SD Card) root?", shadowOf(dialog()).getMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(asList("Music", "a.jpg", "b.mp3"), rows());
	}

	@Test
	public void settingsFilterTheList() throws IOException {
		// The button and the menu item each start one settings intent, and started() takes them in
		// that order.
		click("Settings");
		Intent settings = started();
		assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
		shadowOf(activity).clickMenuItem(MediaBrowserActivity.MENU_SETTINGS);
		assertEquals(SettingActivity.class.getName(), started().getComponent().getClassName());

		write(new File(root, ".x.mp3"), 3);
		// The activity is paused before the settings screen opens and resumed after it pauses. The
		// relisted rows show the list is read again on resume.
		controller.pause();
		ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class, settings).setup();
		// Item 0 sets PHOTO_TAG to false, so a.jpg drops out of the list and the new .x.mp3 shows
		// before b.mp3.
		screen.get().getListView().performItemClick(null, 0, 0);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
		assertFalse(pref.getBoolean(SettingActivity.PHOTO_TAG, true));
		screen.pause();
		controller.resume();
		assertEquals(asList("Music", ".x.mp3", "b.mp3"), rows());

		controller.pause();
		screen.resume();
		// After item 3, .x.mp3 leaves the list while b.mp3 stays.
		screen.get().getListView().performItemClick(null, 3, 3);
		screen.pause();
		controller.resume();
		assertEquals(asList("Music", "b.mp3"), rows());
	}

	@Test
	public void pauseStoresTheFolderInView() {
		tap("Music");
		controller.pause();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
		// Pausing stores the absolute path of the folder in view under CURRENT_PATH.
		assertEquals(new File(root, "Music").getAbsolutePath(), pref.getString(MediaBrowserActivity.CURRENT_PATH, null));
		controller.stop().destroy();
	}

	@Test
	public void moreAppsRateAndMailAskFirst() {
		click("Apps");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://search?q=pub:Example Studio", started().getDataString());
		click("Rate");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.mitazo.media.explorer", started().getDataString());
		click("Mail");
		answer(DialogInterface.BUTTON_POSITIVE);
		// Mail starts a chooser, and the ACTION_SEND intent it wraps sits in EXTRA_INTENT.
		Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"feedback@example-studio.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Feedback for Media Explorer", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		click("Rate");
		// Answering No starts nothing, and started() gives null.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertNull(started());
	}

	@Test
	public void tappingAMediaFileOpensItWhenAnAppCan() {
		tap("b.mp3");
		// With no app able to view the file, a toast appears and no intent is started.
		assertEquals("Cannot open this file", ShadowToast.getTextOfLatestToast());
		assertNull(started());

		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(root, "b.mp3")), "audio/*");
		ResolveInfo player = new ResolveInfo();
		player.activityInfo = new ActivityInfo();
		player.activityInfo.packageName = "player";
		player.activityInfo.name = "Player";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, player);
		tap("b.mp3");
		Intent opened = started();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(view.getData(), opened.getData());
		assertEquals("audio/*", opened.getType());
	}

	@Test
	public void shareSendsTheFile() {
		// Share also goes through a chooser, wrapping SEND with the file uri as EXTRA_STREAM.
		menu("a.jpg", SHARE);
		Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpg", send.getType());
		assertEquals(Uri.fromFile(new File(root, "a.jpg")), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void renameKeepsTheExtension() throws IOException {
		// The field offers only the base name. ".jpg" is added back, so "trip" renames the file to
		// trip.jpg.
		menu("a.jpg", RENAME);
		assertEquals("a", nameField().getText().toString());
		nameField().setText("trip");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(new File(root, "trip.jpg").exists());
		assertFalse(new File(root, "a.jpg").exists());
		assertEquals(asList("Music", "b.mp3", "trip.jpg"), rows());

		// onto the name of another file, which stays
		write(new File(root, "a.jpg"), 7);
		menu("trip.jpg", RENAME);
		nameField().setText("a");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(7, new File(root, "a.jpg").length());
		assertTrue(new File(root, "trip.jpg").exists());
	}

	@Test
	public void deleteAsksFirst() {
		// Answering No leaves both the file and the listing unchanged.
		menu("b.mp3", DELETE);
		assertEquals("Delete file b.mp3", shadowOf(dialog()).getMessage());
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(new File(root, "b.mp3").exists());
		assertEquals(asList("Music", "a.jpg", "b.mp3"), rows());

		menu("b.mp3", DELETE);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(root, "b.mp3").exists());
		assertEquals(asList("Music", "a.jpg"), rows());
	}

	@Test
	public void cutAndPasteMovesTheFileUnderItsOwnName() throws IOException {
		menu("a.jpg", CUT);
		// Pasting on a folder row targets that folder.
		menu("Music", PASTE);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(new File(root, "Music/a.jpg").exists());
		assertEquals(asList("Music", "b.mp3"), rows());
		AlertDialog last = dialog();
		// A second paste shows no dialog, because the clipboard was emptied after the move.
		menu("b.mp3", PASTE);
		assertSame(last, dialog()); // the clipboard was cleared

		// Paste on a file row of another folder
		byte[] target = Files.readAllBytes(new File(root, "Music/c.mp3").toPath());
		File gone = new File(root, "Music/Gone");
		gone.mkdir();
		menu("b.mp3", CUT);
		tap("Music");
		// Pasting on a file row targets that file's folder and offers the cut file's base name.
		// The file under the row, c.mp3, keeps its bytes.
		menu("c.mp3", PASTE);
		assertEquals("b", nameField().getText().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(new File(root, "Music/b.mp3").exists());
		assertFalse(new File(root, "b.mp3").exists());
		assertArrayEquals(target, Files.readAllBytes(new File(root, "Music/c.mp3").toPath()));
		assertEquals(asList(".. back", "Gone", "a.jpg", "b.mp3", "c.mp3"), rows());

		// into a folder deleted while the dialog is open
		menu("a.jpg", CUT);
		menu("Gone", PASTE);
		gone.delete();
		answer(DialogInterface.BUTTON_POSITIVE);
		// The failed move keeps a.jpg in Music, and the clipboard stays filled, so the next paste
		// works without cutting again.
		assertEquals("Cannot write to destination folder", shadowOf(dialog()).getMessage());
		assertTrue(new File(root, "Music/a.jpg").exists());

		// onto a file of the same name, which stays
		write(new File(root, "a.jpg"), 7);
		tap(".. back");
		menu("a.jpg", PASTE);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(7, new File(root, "a.jpg").length());
		assertTrue(new File(root, "Music/a.jpg").exists());
	}

	@Test
	public void copyAndPasteCopiesTheBytesInTheBackground() throws Exception {
		File source = new File(root, "a.jpg");
		File copy = new File(root, "Music/a.jpg");
		// The bytes are copied off the main thread. The loop sleeps and idles up to 200 times,
		// about two seconds, until the "Copying" dialog closes.
		menu("a.jpg", COPY);
		menu("Music", PASTE);
		assertEquals("a", nameField().getText().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		for (int i = 0; i < 200 && dialog().isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(dialog().isShowing()); // "Copying" is done, and no error shows
		assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(copy.toPath()));
		assertTrue(source.exists());

		// onto a file of the same name, which stays
		menu("Music", PASTE);
		answer(DialogInterface.BUTTON_POSITIVE);
		waitForError();
		assertEquals(5000, copy.length());

		// into a folder deleted while the dialog is open
		File gone = new File(root, "Gone");
		gone.mkdir();
		// Going into Music and back relists root, so the new Gone row becomes visible to menu().
		tap("Music");
		tap(".. back");
		menu("Gone", PASTE);
		gone.delete();
		answer(DialogInterface.BUTTON_POSITIVE);
		waitForError();
	}

	/**
	 * This polls the same way as the copy loop until the latest dialog shows the error. The final
	 * assertion makes a timeout fail the test.
	 */
	private void waitForError() throws InterruptedException {
		for (int i = 0; i < 200 && !"Cannot write to destination folder".equals(shadowOf(dialog()).getMessage()); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Cannot write to destination folder", shadowOf(dialog()).getMessage());
	}
}
