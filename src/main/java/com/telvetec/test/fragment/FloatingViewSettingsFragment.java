/*
 * Shows the preference screen defined in the settings_floatingview XML resource, and newInstance
 * returns an instance with no arguments.
 */
package com.telvetec.test.fragment;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.telvetec.test.R;

public class FloatingViewSettingsFragment extends PreferenceFragmentCompat {

    public FloatingViewSettingsFragment() {
    }

    public static FloatingViewSettingsFragment newInstance() {
        return new FloatingViewSettingsFragment();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Passing null instead of rootKey always inflates the resource's root screen and ignores
        // any nested screen key supplied here.
        setPreferencesFromResource(R.xml.settings_floatingview, null);
    }

}
