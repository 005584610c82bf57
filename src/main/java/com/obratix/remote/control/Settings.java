/*
 * Shows the remote's preference screen and passes chosen values to the native library. The
 * listeners for the IP, model and connection mode entries are attached only when that preference
 * is clicked, which happens before its dialog can change the value, so the first change is already
 * forwarded. The vibration checkbox is mirrored into PrefsUtil, where the pad screens read it.
 */
package com.obratix.remote.control;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.dorritia.lib.PrefsUtil;
import com.ironsource.mobilcore.MobileCore;
import com.umeng.a.c;

public class Settings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialised before the layout is set and before shouldShowAd is called.
		PrefsUtil.init(this);
		setContentView(R.layout.settings_layout);
		addPreferencesFromResource(R.xml.remote_settings);
		if(PrefsUtil.shouldShowAd(this)){
			MobileCore.showInterstitial(this, null);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		c.a(this);
		super.onPause();
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,	final Preference preference) {
		// Each click looks the keys up again, and clicking the same entry twice replaces its
		// listener rather than adding a second one.
		if(preference == findPreference("key_gamecenter")){
			MobileCore.showInterstitial(this, MobileCore.AD_UNIT_SHOW_TRIGGER.BUTTON_CLICK,null);					
		} else if(preference == findPreference("key_vibration")){
			// Copies the checkbox state to key_vibration so that CenterPadView and MainActivity
			// see it, both of them defaulting to true.
			if (((CheckBoxPreference) preference).isChecked()) {
				PrefsUtil.putBoolean(this, "key_vibration", true);  
			} else {
				PrefsUtil.putBoolean(this, "key_vibration", false); 
			}			
		}else if(preference == findPreference("key_tvip")){
			preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// Reads the dialog's edit field rather than newValue, and sends that text as
					// type 1.
					String strValue = ((EditTextPreference) preference).getEditText().getText().toString();
					Nativer.sendKeyByName(1, strValue);
					return true;
				}
			});
		}else if(preference == findPreference("key_tvmodel")){
			preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// The entry of the new value: getEntry() still holds the previous choice here.
					// Sending it marks the model as set, so the power-key prompt stops.
					int index = ((ListPreference) preference).findIndexOfValue((String) newValue);
					// findIndexOfValue returns −1 for an unknown value, which would otherwise
					// index outside the entries.
					if(index >= 0){
						Nativer.sendKeyByName(2, ((ListPreference) preference).getEntries()[index].toString());
						PrefsUtil.putBoolean(Settings.this, "hassetmodel", true);
					}
					// Returning true lets the preference store the new value.
					return true;
				}
			});
		}else if(preference == findPreference("key_connecmode")){
			preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					int index = ((ListPreference) preference).findIndexOfValue((String) newValue);
					if (index >= 0) {
						// Type 3 carries the chosen mode's display entry, not its stored value.
						Nativer.sendKeyByName(3, ((ListPreference) preference).getEntries()[index].toString());
					}
					return true;
				}
			});
		}
		// The default handling still runs afterwards, so dialogs and checkbox toggles work as
		// usual.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	protected void onResume() {
		super.onResume();
		c.b(this);
	}
}
