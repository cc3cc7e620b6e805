/*
 * Saves the inverse of a warning checkbox under the given preference key, so checking the box
 * turns that warning off. CreateActivity reads the same key with a default of true.
 */
package com.lanvavik.rando.create;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

/*package*/ final class WarningCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final CreateActivity activity;
    private final String prefKey;

    WarningCheckListener(CreateActivity activity, String prefKey) {
        this.activity = activity;
        this.prefKey = prefKey;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.appContext);
        // commit writes the change synchronously before returning.
        prefs.edit().putBoolean(prefKey, !checked).commit();
    }
}
