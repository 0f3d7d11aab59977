/*
 * Browses external storage as a list that shows folders and only those files whose extension marks
 * them as photo, video or audio, and lets the user open, share, rename, delete, cut, copy and
 * paste them. The activity owns a ContentAdapter whose setBase lists one folder into a FileNode
 * tree one level deep, sorted with folders first. Every navigation and every successful file
 * change goes back through setBase, which also updates mCurrentPath and the title. File operations
 * start from a long-press context menu, pass through a confirmation or name dialog, and end in the
 * adapter's rename, delete or paste. The current path and four filter flags travel through default
 * shared preferences: onPause saves the path and snapshots the flags, and onResume reads both and
 * relists only when a flag changed.
 */
package com.mitazo.media.explorer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaBrowserActivity extends Activity {

	/**
	 * Options menu id, matched in onMenuItemSelected; its negative value differs from each context
	 * menu id below.
	 */
	public static final int MENU_SETTINGS = -1000;
	
	/**
	 * Shared preference key under which onPause stores the folder on screen and readPreferences
	 * restores it.
	 */
	public static final String CURRENT_PATH = "mCurrentPath";
	/////////////////////////////////////////
	/////////////// VARIABLE ////////////////
	/////////////////////////////////////////
	
	private ListView mListView;
	/**
	 * Lists one folder at a time; its base node also supplies the path saved on pause.
	 */
	private ContentAdapter mContentAdapter;
	
	//////////////////////////////////////// sharedpreference
	//////////////////////////////////////// PHOTO, VIDEO, AUDIO, HIDDEN
	// list file filter
	private boolean photo=true;
	/**
	 * Filter flags, refreshed from shared preferences in onResume. setBase lists a file only if
	 * the flag for its media kind is true, and lists hidden entries only while hidden is true.
	 */
	private boolean video=true;
	private boolean audio=true;
	private boolean hidden = true;
	
	// previous filter
	private boolean prev_photo=photo;
	/**
	 * Filter values at the last pause. onResume compares them with the freshly read ones to decide
	 * whether the list must be rebuilt; they start equal to the defaults, so a first resume
	 * relists only when a saved flag is false.
	 */
	private boolean prev_video=video;
	private boolean prev_audio=audio;
	private boolean prev_hidden=hidden;
	////////////////////////////////
		
	// cut and copy file node
	private FileNode mCurrentCutOperationFileNode = null;
	/**
	 * Clipboard for paste. Copy and cut each set their own field and clear the other, so at most
	 * one is non-null; a successful move clears the cut node, while a copy node stays for repeated
	 * pastes.
	 */
	private FileNode mCurrentCopyOperationFileNode = null;
	// current tracking path
	private String mCurrentPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	///// CONTEXT MENU ID
	private static final int CMENU_NEW_VIDEO = 33;
	/**
	 * Context menu item ids; CMENU_SHARE_MEDIA also serves as the request code of the share
	 * chooser.
	 */
	private static final int CMENU_NEW_IMAGE = 22;
	private static final int CMENU_NEW_AUDIO = 11;
	private static final int CMENU_RENAME = 2;
	private static final int CMENU_CUT = 3;
	private static final int CMENU_COPY = 4;
	private static final int CMENU_PASTE = 5;
	private static final int CMENU_DELETE = 6;
	private static final int CMENU_SHARE_MEDIA = 111;
	///////////////////

	/////AD
	private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	/**
	 * Banner created in onCreate and paused, resumed and destroyed with the activity; each of
	 * those calls checks for null first.
	 */
	private AdView adView;
	
	/**
	 * Opens the settings screen, the same target as the options menu entry.
	 */
	public void settings(View view) {
		Intent goToSettings = new Intent(MediaBrowserActivity.this,SettingActivity.class);
		startActivity(goToSettings);
	}
	
	public void home (View view) {
		// Asks before jumping; on Yes the adapter relists the storage root, which also resets
		// mCurrentPath and the title.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		   builder.setMessage("Go to Home (SD Card) root?")
		   .setTitle("Home")
		   .setCancelable(true)
		   .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int id) {
					Toast.makeText(MediaBrowserActivity.this,"Home!", Toast.LENGTH_LONG).show();
		        	  
					mContentAdapter.setBase(Environment.getExternalStorageDirectory().getAbsolutePath());
		          }
		      })
		      .setNegativeButton("No", new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int id) {
		               dialog.cancel();
		          }
		      });
		   AlertDialog alert = builder.create();
		   alert.show();
		   
	}
	//android me
	public void android (View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		   builder.setMessage("More Example Studio Apps on Market!")
		   .setTitle("More apps!")
		   .setCancelable(true)
		   .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int id) {
					Toast.makeText(MediaBrowserActivity.this,"YAY", Toast.LENGTH_LONG).show();
	            	   Intent goToMarket = new Intent(Intent.ACTION_VIEW,Uri.parse("market://search?q=pub:Example Studio"));
	            	   startActivity(goToMarket);
		          }
		      })
		      .setNegativeButton("No", new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int id) {
		               dialog.cancel();
		          }
		      });
		   AlertDialog alert = builder.create();
		   alert.show();
	}
	//Rate me
	public void rate (View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		   builder.setMessage("Like Media Explorer, give us a review on Market!")
		   .setTitle("Reviews")
		   .setCancelable(true)
		   .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int id) {
					Toast.makeText(MediaBrowserActivity.this,"YAY!", Toast.LENGTH_LONG).show();
	            	   Intent goToMarket = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.mitazo.media.explorer"));
	            	   startActivity(goToMarket);
		          }
		      })
		      .setNegativeButton("No", new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int id) {
		               dialog.cancel();
		          }
		      });
		   AlertDialog alert = builder.create();
		   alert.show();
	}
	//mail
	public void mail (View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		   builder.setMessage("Media Explorer is a Example Studio production, send us an email to tell it work or not with your phone name, this can help improve Media Explorer!")
		   .setTitle("Emails")
		   .setCancelable(true)
		   .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int id) {
		              Toast.makeText(MediaBrowserActivity.this,"Mail is coming", Toast.LENGTH_LONG).show();
		              
		              // Send intent pre-filled with recipient, subject and a version line; the
		              // chooser lets the user pick the mail app each time.
		              Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		              emailIntent.setType("plain/text");
		              emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "feedback@example-studio.example" });
		              emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Feedback for Media Explorer");
		              
		              emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\n+Media Explorer v1.0\n");

		              startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		          }
		      })
		      .setNegativeButton("No", new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int id) {
		               dialog.cancel();
		          }
		      });
		   AlertDialog alert = builder.create();
		   alert.show();
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// create adapter
		mContentAdapter = new ContentAdapter(this);
		
		// The banner is appended to the end of the main layout and loads one request; the emulator
		// and the listed device receive test ads.
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(AD_UNIT_ID);
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.mainLayout);
		layout.addView(adView);
		
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		.addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE") //define your device
		.build();
		
		adView.loadAd(adRequest);

		
		mListView = (ListView)findViewById(R.id.listView);
		mListView.setFastScrollEnabled(true);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The adapter may return the synthetic '..' row at position 0; it has no uri, so a
				// click on it takes the folder branch and opens the parent.
				FileNode file = (FileNode)adapterView.getAdapter().getItem(position);
				if (file.uri == null) {
					// go sub folder
					mContentAdapter.setBase(file.path);
				} else {
					// play file
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// A type is added only for known media extensions; setDataAndType replaces the
					// data set above, and any other file keeps a type-less view intent.
					intent.setData(file.uri);
					if (isAudio(file.name)) {
						intent.setDataAndType(file.uri, "audio/*");
					} else if (isVideo(file.name)) {
						intent.setDataAndType(file.uri, "video/*");
					} else if (isPhoto(file.name)) {
						intent.setDataAndType(file.uri, "image/*");
					}
					// Checking for a handler first avoids the ActivityNotFoundException that
					// startActivity throws when no app can view the file.
					if (MediaBrowserActivity.isIntentAvailable(MediaBrowserActivity.this, intent)) {
						startActivity(intent);
					} else {
						Toast.makeText(MediaBrowserActivity.this, "Cannot open this file", Toast.LENGTH_SHORT).show();
					}
				}
			}
			
		});
		// Long presses on rows now open the menu built in onCreateContextMenu.
		registerForContextMenu(mListView);
		// Resets the path to the storage root before the first listing.
		mCurrentPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		show();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info;
		info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The position comes from the list, so below the root it is shifted by one against
		// mBase.children; getItem handles that offset.
		FileNode file = (FileNode)mListView.getAdapter().getItem(info.position);
		menu.setHeaderTitle(file.name);
		// Folder rows, including '..', offer only Paste, and only while the clipboard holds a
		// node.
		if (file.uri == null) {
			// folder
				if (this.mCurrentCutOperationFileNode != null) {
					menu.add(0, CMENU_PASTE, 0, "Paste " + this.mCurrentCutOperationFileNode.name);
				} else if (this.mCurrentCopyOperationFileNode != null) { 
					menu.add(0, CMENU_PASTE, 0, "Paste " + this.mCurrentCopyOperationFileNode.name);
				}
		} else {
			// file
			menu.add(0, CMENU_SHARE_MEDIA, 0, "Share");
			menu.add(0, CMENU_RENAME, 0, "Rename");
			menu.add(0, CMENU_CUT, 0, "Cut");
			menu.add(0, CMENU_COPY, 0, "Copy");
			// Pasting onto a file row puts the clipboard node into the folder on screen, because
			// paste falls back to the current base when the target row is a file.
			if (this.mCurrentCutOperationFileNode != null) {
				menu.add(0, CMENU_PASTE, 0, "Paste " + this.mCurrentCutOperationFileNode.name);
			} else if (this.mCurrentCopyOperationFileNode != null) { 
				menu.add(0, CMENU_PASTE, 0, "Paste " + this.mCurrentCopyOperationFileNode.name);
			}
			menu.add(0, CMENU_DELETE, 0, "Delete");
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	/**
	 * fileNode is null for a rename and holds the clipboard node for a paste. A paste suggests the
	 * clipboard node's name, whatever the target row, and a rename the row's own.
	 */
	public void askForNewFileName(int position, final FileNode fileNode, final boolean cut) {
		
		// For a paste the dialog uses the clipboard node, so its name and extension are offered,
		// not the target row's.
		FileNode file =(FileNode)mContentAdapter.getItem(position);
		if (fileNode != null) {
			file = fileNode;
		}

		final FileNode oldFile = file;
		
		String title = "New file name";
		
		 final EditText input = new EditText(this);
		 // Only the part before the last dot is editable; the old extension is appended again on
		 // Ok, so beach.jpg with sea typed in becomes sea.jpg.
		 input.setText(oldFile.getNameWOExtension());
		 new AlertDialog.Builder(this)
		     .setTitle(title)
		     .setView(input)
		     .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int whichButton) {
		             Editable value = input.getText();
		             // a null source node means the dialog was opened for a rename
		             boolean rename = (fileNode == null);
		             if (rename) {
		            	 mContentAdapter.rename(position, value.toString() + oldFile.getExtension());
		             } else {
		            	 // paste returns false only for failures found on this thread; a copy
		            	 // reports its own failure later from the worker thread.
		            	 if (!mContentAdapter.paste(position, fileNode, cut, value.toString() + oldFile.getExtension())) {
		            		 new AlertDialog.Builder(MediaBrowserActivity.this)
		            		   .setTitle("Error")
		            		   .setMessage("Cannot write to destination folder")
		            		   .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		            		     public void onClick(DialogInterface dialog, int whichButton) {
		            		    	 
		            		     }
		            	     }).show();
		            	 }
		             }
		     }
		     }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int whichButton) {
		              // Canceled.
		          }
		     }).show();
	}

	public void shareMedia(int position) {
		// The MIME type is built from the bare extension, e.g. clip.mp4 gives video/mp4; a file
		// matching no media kind returns without sharing.
		FileNode fileNode =(FileNode)mContentAdapter.getItem(position);
		if(fileNode.uri != null) {
			String type = fileNode.getExtensionWODot();
			if(isPhoto(fileNode.name)) {
				type = "image/"+type;
			} else if (isAudio(fileNode.name)) {
				type = "audio/"+type;
			} else if ( isVideo(fileNode.name)) {
				type = "video/"+type;
			} else { return; }
			
			try {
				Intent share = new Intent();
				share.setAction(Intent.ACTION_SEND);
		        share.setType(type);
		        share.putExtra(android.content.Intent.EXTRA_STREAM, fileNode.uri);
		        share.putExtra(Intent.EXTRA_SUBJECT, "Media Explorer Sharing");
		        share.putExtra(Intent.EXTRA_TEXT, "\nShare via MEDIA EXPLORER at http://market.android.com/details?id=com.mitazo.media.explorer");
		        try {
		          // The chooser lets the user pick the target app; the request code is the share
		          // menu id.
		          startActivityForResult(Intent.createChooser(share,"Share "+fileNode.name), CMENU_SHARE_MEDIA);
		        } catch (ActivityNotFoundException ex){
		          Toast.makeText(this, "Cannot share " + fileNode.name, Toast.LENGTH_LONG).show();
		        }
			} catch (Exception e) {
				// Any other failure while building or starting the share is only logged.
				Log.e("Media Explorer","Couldn't start sharing");
			}
		}
	}
	
	public void askForDelete(int position) {
		String title = "Delete";
		// The row is read now for the message; the delete itself runs later, by position, once the
		// user confirms.
		FileNode fileNode =(FileNode)mContentAdapter.getItem(position);
		String message = "Delete file "+fileNode.name;
		new AlertDialog.Builder(this)
	     .setTitle(title)
	     .setMessage(message)
	     .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int whichButton) {
	             mContentAdapter.delete(position);
	         }
	     }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int whichButton) {
	              // Canceled.
	          }
	     }).show();
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info;
		info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Same lookup as onCreateContextMenu; the row kind decides which ids are honoured, so a
		// folder row acts on Paste alone.
		FileNode file = (FileNode)mListView.getAdapter().getItem(info.position);
		if (file.uri == null) {
			// folder
			switch (item.getItemId()) {
			case CMENU_PASTE:
				if (this.mCurrentCutOperationFileNode != null) {
					// Cut takes precedence over copy; the last argument tells paste to move rather
					// than copy.
					askForNewFileName(info.position, this.mCurrentCutOperationFileNode, true);
				} else if (mCurrentCopyOperationFileNode != null) {
					askForNewFileName(info.position, this.mCurrentCopyOperationFileNode, false);
				}
				break;
			}
		} else {
			// file
			switch (item.getItemId()) {
			case CMENU_RENAME:
				// A null node tells askForNewFileName that this is a rename of the row itself.
				askForNewFileName(info.position, null, false);
				break;
			case CMENU_DELETE:
				askForDelete(info.position);
				break;
			case CMENU_COPY:
				// Copy and cut only record the node; nothing touches the disk until a paste.
				mCurrentCopyOperationFileNode = file;
				mCurrentCutOperationFileNode = null;
				break;
			case CMENU_CUT:
				mCurrentCopyOperationFileNode = null;
				mCurrentCutOperationFileNode = file;
				break;
			case CMENU_PASTE:
				if (this.mCurrentCutOperationFileNode != null) {
					askForNewFileName(info.position, this.mCurrentCutOperationFileNode, true);
				} else if (mCurrentCopyOperationFileNode != null) {
					askForNewFileName(info.position, this.mCurrentCopyOperationFileNode, false);
				}
				break;
			case CMENU_SHARE_MEDIA:
				shareMedia(info.position);
				break;
			}
		}

		return super.onContextItemSelected(item);
	}
	/*
	 * Write sharedpreferece
	 */
	private void writePreferences() {
		// commit writes synchronously, so the path is stored before onPause returns; only the path
		// is written here, while the filter keys are only read.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(CURRENT_PATH, mCurrentPath);
		editor.commit();
	}
	/*
	 * Read sharedpreference
	 */
	private void readPreferences() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing key falls back to /sdcard, and each filter falls back to true, matching the
		// field defaults.
		mCurrentPath = pref.getString(CURRENT_PATH, "/sdcard");
		photo			= pref.getBoolean("PHOTO", true);
		video			= pref.getBoolean("VIDEO", true);
		audio			= pref.getBoolean("AUDIO", true);
		hidden			= pref.getBoolean("HIDDEN", true);
	}
	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		if(mContentAdapter != null) {
			// Keeps the folder on screen, which setBase also mirrors into mCurrentPath.
			mCurrentPath = mContentAdapter.getBase().path;
		}
		// Snapshot of the filters for the comparison in the next onResume.
		prev_photo=photo;
		prev_video=video;
		prev_audio=audio;
		prev_hidden=hidden;
		writePreferences();
		super.onPause();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Settings entry in the options menu; onMenuItemSelected starts SettingActivity for it.
		menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, "Settings").setIcon(android.R.drawable.ic_menu_info_details);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (item.getItemId() == MENU_SETTINGS) {
			Intent intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
	@Override
	public void onStart(){
		super.onStart();
		// Analytics session opened in onStart and closed in onStop, so it spans the time the
		// activity is visible.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onResume() {
		// Reading first means mCurrentPath already holds the saved folder if show relists it
		// below.
		readPreferences();
		if (prev_photo!=photo || prev_video!=video || prev_audio!=audio || prev_hidden!=hidden)
		{
			// Relists only while storage is mounted; otherwise the old list stays.
			if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
				// show SD card
				show();
			}
		}
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		   super.onConfigurationChanged(newConfig);		
	}
	
	/**
	 * When click back button if current path is not root, it will get parent path
	 * to show
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// At the storage root, back falls through to the default action; elsewhere it opens
			// the parent and consumes the key. The root check ignores case, as getCount and
			// getItem do.
			if (!mContentAdapter.getBase().path.equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath())) {
				File parent = new File(mContentAdapter.getBase().path).getParentFile();
				mContentAdapter.setBase(parent.getAbsolutePath());
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Lists the current path
	 */
	private void show() {
		// Normally the adapter from onCreate is reused; setBase relists mCurrentPath and
		// setAdapter attaches the adapter to the list.
		if (mContentAdapter == null) {
			mContentAdapter = new ContentAdapter(this);
		}
		mContentAdapter.setBase(mCurrentPath);
		mListView.setAdapter(mContentAdapter);
	}
	
	/////////////////////////////////////////
	///////////////// FUNCTIONS /////////////
	/////////////////////////////////////////
	public static boolean isIntentAvailable(Context context,Intent intent){
		// MATCH_DEFAULT_ONLY limits the query to activities accepting CATEGORY_DEFAULT, the ones
		// startActivity can reach with an implicit intent; an empty result means no app can handle
		// it.
		PackageManager packageManager=context.getPackageManager();
	    List<ResolveInfo> list=packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	    return list.size()>0;
	}
	
	private boolean matchExtension(String filename, String[] extensions) {
		boolean match = false;
		// endsWith is case-sensitive, so photo.JPG matches none of the lowercase extensions; the
		// first match ends the loop.
		for (String extension : extensions) {
			if (filename.endsWith(extension)) {
				match = true;
				break;
			}
		}
		return match;
	}
	
	private boolean isPhoto(String filename) {
		// Works on bare names and full paths alike, since only the end of the string is compared.
		String[] extensions = {".bmp", ".png", ".jpg", ".jpeg", ".gif", ".psd", ".pspimage", ".thm", ".tif", ".yuv", ".ai", ".drw", ".eps", ".ps", ".svg"};
		return this.matchExtension(filename, extensions);
	}
	
	private boolean isVideo(String filename) {
		String[] extensions = {".3g2", ".3gp", ".asf", ".asx", ".avi", ".flv", ".mov", ".mp4", ".mpg", ".rm", ".swf", ".vob", ".wmv"};
		return this.matchExtension(filename, extensions);
	}
	
	private boolean isAudio(String filename) {
		String[] extensions = {".aif", ".iff", ".m3u", ".m4a", ".mid", ".mp3", ".mpa", ".ra", ".wav", ".wma"};
		return this.matchExtension(filename, extensions);
	}
	
	/////////////////////////////////////////
	/////////////////////////////////////////
	/////////////////////////////////////////
	/**
	 * Nested adapter subclass
	 */
	public class ContentAdapter extends BaseAdapter {
		/**
		 * mBase is the folder shown, with its filtered and sorted children; the inflater builds
		 * rows in getView.
		 */
		private Context mContext;
		private FileNode mBase;
		private FileNodeComparator mComparator;
		private LayoutInflater mInflater;
		
		public ContentAdapter(Context context) {
			this.mContext = context;
			// Starts with an empty child list; rows appear only after the first setBase.
			mBase = new FileNode(mCurrentPath, mCurrentPath, null);
			mComparator = new FileNodeComparator();
			mInflater = LayoutInflater.from(this.mContext);
		}
		
		public FileNode getBase() {
			return mBase;
		}
		
		public void setBase(String path) {
			mCurrentPath = path;
			// A fresh base node drops the previous children, so each call relists from disk.
			mBase = new FileNode(mCurrentPath, mCurrentPath, null);
			File base = new File(mCurrentPath);
			// listFiles returns null when the path is not a readable folder; the list then stays
			// empty, but sorting, title and redraw still run.
			File[] child = base.listFiles();
			if (child != null) {
				Uri uri = null;
				for (File file : child) {
					// file hidden
					if (!file.isHidden() || hidden) {
						uri = null;
						if (file.isFile()) {
							String filePath = file.getAbsolutePath();
							// A file is kept when it matches a media kind whose flag is on, e.g.
							// song.mp3 is skipped while audio is false, and notes.txt is always
							// skipped; folders skip this check and keep a null uri.
							if (!((isAudio(filePath) && audio) || (isVideo(filePath) && video) || (isPhoto(filePath) && photo))) {
								continue;
							}
							uri = Uri.fromFile(file);
						}
						FileNode node = new FileNode(file.getAbsolutePath(), file.getName(), uri);
						mBase.children.add(node);
					}
				}
			}
			// FileNodeComparator puts folders above files.
			Collections.sort(mBase.children, mComparator);
			((MediaBrowserActivity)mContext).setTitle(mBase.path.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), ""));
			// The title set above is the path with the storage root removed, e.g. the root plus
			// /DCIM/Camera shows /DCIM/Camera, and it is blank at the root.
			notifyDataSetChanged();
		}
		
		/**
		 * The argument is the full new name including extension. Only files are renamed, inside their
		 * own folder.
		 */
		public boolean rename(int position, String newFileName) {
			FileNode fileNode = (FileNode)getItem(position);
			if (fileNode.uri != null) {
				File source = new File(fileNode.path);
		        
				File parent = source.getParentFile();
				// The new name stays in the source's own folder: /x/a.mp3 renamed to b.mp3 targets
				// /x/b.mp3.
				File destinationFile = new File(parent.getAbsolutePath() + File.separator + newFileName);
				// An existing file of the new name is kept, and the rename fails. On success the
				// folder is relisted so the row order follows the new name.
				if (!destinationFile.exists() && source.renameTo(destinationFile)) {
		            // success
		        	setBase(mBase.path);
		    		return true;
		    	}
			}
			return false;
		}
		
	    public boolean delete(int position) {
			FileNode fileNode = (FileNode)getItem(position);
			if (fileNode.uri != null) {
				File source = new File(fileNode.path);
		        // Only files, those with a non-null uri, are deleted; on success the folder is
		        // relisted so positions match the list again.
		        if(source.delete()){
		            // success
					setBase(mBase.path);
		            return true;
		        }
			}
			return false;
		}
	    
	    public boolean paste(int position, final FileNode child, final boolean cut, final String newFileName) {
	    	
	    	// The target folder is the row itself when it is a folder, including '..', and
	    	// otherwise the folder on screen.
	    	FileNode parent = mBase;
	    	FileNode fileNode =(FileNode)getItem(position);
			if (fileNode.uri == null) {
				parent = fileNode;
			}
	    	
	    	// Only a file can be pasted, and only into a folder.
	    	if (parent.uri == null && child.uri != null) {
	    		File parentFile = new File(parent.path);
	    		final File childFile = new File(child.path);
	    		if (!cut) {
	    			
	    			// Copying onto the same name in the same folder, compared ignoring case,
	    			// counts as done and nothing is written.
	    			if (childFile.getParentFile().equals(parentFile)) {
		    			// same parent folder, ignore
		    			if (child.name.equalsIgnoreCase(newFileName)) {
		    				return true;
		    			}
		    		}
	    			
		    		final File newFile = new File(parentFile.getAbsolutePath() + File.separator + newFileName);
					// The progress dialog is shown here on the UI thread and dismissed from the
					// worker through runOnUiThread on every outcome.
					final ProgressDialog dialog = new ProgressDialog(MediaBrowserActivity.this);
					dialog.setMessage("Copying "+ newFile.getName());
					dialog.show();

					// The copy runs off the UI thread; setBase and the dialogs are posted back
					// with runOnUiThread because views may only be touched there.
					Thread thread = new Thread(new Runnable() {
				        public void run() {
				        	try {
	        		    		// createNewFile returns false when the target already exists, so
	        		    		// an existing file is not overwritten, and the error is shown.
	        		    			if (newFile.createNewFile() && FileUtils.copyFile(childFile,newFile))
	        		    			{
	        		    				runOnUiThread(new Runnable() {
	        								public void run() {
	        									// Relisting here makes the new file appear only once
	        									// the copy has finished.
	        									setBase(mBase.path);
	        		    						dialog.dismiss();
	        								}
	        							});
	        		    			}
	        		    			else
	        		    			{
	        		    				runOnUiThread(new Runnable() {
	        								public void run() {
	        		    						dialog.dismiss();
	        									new AlertDialog.Builder(MediaBrowserActivity.this)
	        					            		   .setTitle("Error")
	        					            		   .setMessage("Cannot write to destination folder")
	        					            		   .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	        					            		     public void onClick(DialogInterface dialog, int whichButton) {
	        					            		    	 
	        					            		     }
	        					            	     }).show();
	        								}
	        							});
	        		    			}
	        		    	} catch (IOException e) {
	        		    		e.printStackTrace();
	        		    		runOnUiThread(new Runnable() {
	  								public void run() {
	  		    						dialog.dismiss();
		        						new AlertDialog.Builder(MediaBrowserActivity.this)
					            		   .setTitle("Error")
					            		   .setMessage("Cannot write to destination folder")
					            		   .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					            		     public void onClick(DialogInterface dialog, int whichButton) {
					            		    	 
					            		     }
					            	     }).show();
	  								}
	  							});
	        		    	}
				        }
					});  
					// paste returns true as soon as the worker starts; the copy result reaches the
					// user only through the dialogs above.
					thread.start();
					return true;
	    		} else {
		    		// A cut into the file's own folder returns true without moving, whatever new
		    		// name was typed.
		    		if (childFile.getParentFile().equals(parentFile)) {
		    			// same parent folder, ignore
		    			return true;
		    		}
		    		final File destinationFile = new File(parentFile.getAbsolutePath() + File.separator + newFileName);
		    		// move, keeping an existing file of the same name
		    		if (!destinationFile.exists() && childFile.renameTo(destinationFile)) {
		    			// success
		    			setBase(mBase.path);
		    			// A successful move clears the cut clipboard, as the source path no longer
		    			// exists; the copy clipboard is left as it was.
		    			mCurrentCutOperationFileNode = null;
		    			return true;
		    		}
	    		}
	    	}
	    	return false;
	    }
		
		@Override
		public int getCount() {
			// At the storage root there is no '..' row; elsewhere one extra row sits at position
			// 0, e.g. 3 children give a count of 4.
			if (mBase.path.equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath())) {
				return mBase.children.size();
			} else {
				return mBase.children.size() + 1;
			}
		}

		@Override
		public Object getItem(int position) {
			if (mBase.path.equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath())) {
				return mBase.children.get(position);
			}
			// Below the root, position 0 is a new parent-folder node with a null uri, built on
			// each call; other positions map to children at position minus 1, e.g. position 2
			// gives children.get(1).
			if (position <= 0) {
				File parent = new File(mBase.path).getParentFile();
				return new FileNode(parent.getAbsolutePath(), parent.getName(), null);
			} else {
				return mBase.children.get(position - 1);
			}
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row;
		
			// Reuses a recycled row when the list passes one and inflates a new one otherwise;
			// every path below sets both text and icon, so no stale values remain.
			if (null != convertView) {
				row = convertView;
			} else {
				row = mInflater.inflate(R.layout.row, parent, false);
			}

			TextView text = (TextView) row.findViewById(R.id.toptext);   	      
			ImageView icon = (ImageView) row.findViewById(R.id.icon);
			FileNode file = null;
			if (mBase.path.equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath())) {
				file = mBase.children.get(position);
			} else {
				if (position <= 0) {
					text.setText(".. back");
					icon.setImageResource(R.drawable.up);
					return row;
				}
				file = mBase.children.get(position - 1);
			}
			text.setText(file .name);

			// The icon comes from the name's extension alone; listed files always match a media
			// kind, so they get the media icon and folders get the folder icon.
			if (isAudio(file.name)|| isVideo(file.name)|| isPhoto(file.name))
				{
				icon.setImageResource(R.drawable.media);
				}
			else
				{
				icon.setImageResource(R.drawable.folder);
				}

			return row;
		} 
	}
	
	/**
	 * Nested class
	 */
	public class FileNode {
		/**
		 * uri is null for folders and for the '..' row and set for listed files, and the rest of
		 * the class uses that null to tell them apart; children is filled only on the node setBase
		 * builds.
		 */
		public String path;
		public String name;
		public ArrayList<FileNode> children;
		public Uri uri;
		public FileNode(String path, String name, Uri uri) {
			this.path = path;
			this.name = name;
			this.uri = uri;
			this.children = new ArrayList<FileNode>();
		}
		public String getExtension() {
			// Extension including the dot, taken from the last dot: song.mp3 and a.b.mp3 both give
			// .mp3.
			int dot = name.lastIndexOf("."); 
			String extension = name.substring(dot);
			return extension;
		}
		public String getExtensionWODot() {
			int dot = name.lastIndexOf("."); 
			// The same cut without the dot: song.mp3 gives mp3, which shareMedia uses in the MIME
			// type.
			String extension = name.substring(dot+1);
			return extension;
		}
		public String getNameWOExtension() {
			// Name before the last dot: a.b.mp3 gives a.b, the text the rename dialog pre-fills.
			int dot = name.lastIndexOf("."); 
			String nameWOExt = name.substring(0,dot);
			return nameWOExt;
		}
	}
	
	/**
	 * Sort comparator class: sort folder name first
	 * then it sort fileName
	 */
	public class FileNodeComparator implements Comparator<FileNode> {
		public int compare(FileNode node1, FileNode node2) {
			// Folders come before files; within each group names compare with String.compareTo,
			// which is case-sensitive, so Zoo sorts before apple.
			if ((node1.uri == null && node2.uri == null) || (node1.uri != null && node2.uri != null)) {
				return node1.name.compareTo(node2.name);
			} else {
				return node1.uri == null? -1: 1;
			}
		}
	}
	
	/**
	 * DESTROY AD
	 */
	@Override
	public void onDestroy() {
		// Releases the banner before the activity is torn down.
		if (adView != null)
			adView.destroy();
		super.onDestroy();
	}

}
