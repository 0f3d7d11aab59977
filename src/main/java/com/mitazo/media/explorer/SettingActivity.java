/*
 * Shows a settings screen of four check boxes and copies each box's state into a second boolean
 * entry in the default shared preferences. onResume loads the boxes from those copied entries and
 * then starts listening for changes, and onPause stops listening. Each change to a box's key
 * writes that box's checked state to its matching entry and commits.
 */
package com.mitazo.media.explorer;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class SettingActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{
	private CheckBoxPreference mCheckBoxPreferencePhoto;
	private CheckBoxPreference mCheckBoxPreferenceVideo;
	private CheckBoxPreference mCheckBoxPreferenceAudio;
	private CheckBoxPreference mCheckBoxPreferenceHidden;
	/**
	 * These keys must match the preference keys in R.xml.settings, or findPreference returns null
	 * and onResume fails on setChecked.
	 */
	static final String KEY_PHOTO = "photo" ;
	static final String KEY_VIDEO = "video" ;
	static final String KEY_AUDIO = "audio" ;
	static final String KEY_HIDDEN = "hidden" ;
	/**
	 * These entries are separate from the KEY_ keys, so each option is stored twice: once by the
	 * check box and once by onSharedPreferenceChanged.
	 */
	public static final String PHOTO_TAG =	"PHOTO";
	public static final String VIDEO_TAG = "VIDEO";
	public static final String AUDIO_TAG = "AUDIO";
	public static final String HIDDEN_TAG = "HIDDEN";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		
		
		mCheckBoxPreferencePhoto = (CheckBoxPreference)getPreferenceScreen()
				.findPreference(KEY_PHOTO);	
		
		mCheckBoxPreferenceVideo = (CheckBoxPreference)getPreferenceScreen()
				.findPreference(KEY_VIDEO);
		
		mCheckBoxPreferenceAudio = (CheckBoxPreference)getPreferenceScreen()
				.findPreference(KEY_AUDIO);
		
		mCheckBoxPreferenceHidden= (CheckBoxPreference)getPreferenceScreen()
				.findPreference(KEY_HIDDEN);
		
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		
		// A missing entry defaults to true, so an option that was never set shows as checked.
		mCheckBoxPreferencePhoto.setChecked(pref.getBoolean(PHOTO_TAG,true));
		mCheckBoxPreferenceVideo.setChecked(pref.getBoolean(VIDEO_TAG,true));
		mCheckBoxPreferenceAudio.setChecked(pref.getBoolean(AUDIO_TAG,true));
		mCheckBoxPreferenceHidden.setChecked(pref.getBoolean(HIDDEN_TAG,true));
		
		// Registering after the setChecked calls means the values they store do not call back into
		// onSharedPreferenceChanged.
		getPreferenceScreen().getSharedPreferences()
			.registerOnSharedPreferenceChangeListener(this);
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
			.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharePreference, String key) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = pref.edit();
		
		// A key that is not one of the four leaves the editor empty, and commit then writes
		// nothing new.
		if (key.equalsIgnoreCase(KEY_PHOTO)){
			editor.putBoolean(PHOTO_TAG, mCheckBoxPreferencePhoto.isChecked());
		} else if (key.equalsIgnoreCase(KEY_VIDEO)){
			editor.putBoolean(VIDEO_TAG, mCheckBoxPreferenceVideo.isChecked());
		} else if (key.equalsIgnoreCase(KEY_AUDIO)){
			editor.putBoolean(AUDIO_TAG, mCheckBoxPreferenceAudio.isChecked());
		} else if (key.equalsIgnoreCase(KEY_HIDDEN)){
			editor.putBoolean(HIDDEN_TAG, mCheckBoxPreferenceHidden.isChecked());
		}
		
		editor.commit();
	}

}
