/*
 * Stores settings as strings in the default SharedPreferences of the Context given when the single
 * shared instance is first created through singleton. getSetting, saveSetting and deleteSetting
 * read, write and remove keys. The selected persona helpers use these with the key
 * selected_persona_id. The under-age flag lives only in a field and is never written to
 * preferences, so each new instance starts with false.
 */
package com.beltenex.allergy.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * This class is used to store/manage User's settings.
 *
 */

public class UserSettings
{
    private Context mContext;

    public boolean isUserUnderAge() {
        return mIsUserUnderAge;
    }

    public void setUserUnderAge(boolean mIsUserUnderAge) {
        this.mIsUserUnderAge = mIsUserUnderAge;
    }

    private boolean mIsUserUnderAge = false;

    private UserSettings(Context ctx)
    {
        mContext = ctx;
        _self = this;
    }

    private static UserSettings _self;

    public String getSelectedPersonaId() {
        return getSetting("selected_persona_id", null);
    }

    public void setSelectedPersonaId(String pId) {
        saveSetting("selected_persona_id", pId);
    }

    public void deleteSelectedPersonaId() {
        deleteSetting("selected_persona_id");
    }


    /**
     * Later calls return the first instance and ignore their ctx, so every read and write uses the
     * first Context.
     */
    public static UserSettings singleton(Context ctx)
    {
        if (_self == null)
        {
            _self = new UserSettings(ctx);
        }

        return _self;
    }

    public String getSetting(String param, String defaultValue)
    {
        // With no Context, or when the key is absent, defaultValue is returned.
        if (mContext != null)
        {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);

            if (settings.contains(param))
            {
                // A stored value that is not a String makes getString throw ClassCastException.
                return settings.getString(param, defaultValue);
            }
        }

        return defaultValue;
    }

    /**
     * Returns null when no Context is held.
     */
    public SharedPreferences getPreferences()
    {
        SharedPreferences settings = null;
        if (mContext != null)
        {
            settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        }

        return settings;
    }

    public boolean saveSetting(String param, String value)
    {
        if (mContext != null && mContext != null)
        {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(param, value);

            // commit writes synchronously and returns true only if the change was saved. With no
            // Context the method returns false.
            return editor.commit();
        }

        return false;
    }

    public void deleteSetting(String key) {
        if (mContext != null && mContext != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor editor = settings.edit();
            editor.remove(key);
            // The commit result is not passed back, and with no Context nothing is removed.
            editor.commit();
        }
    }
}
