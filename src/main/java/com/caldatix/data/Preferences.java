package com.caldatix.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

/**
 * Key/value store of the app's settings over one SharedPreferences file. Strings are kept as they
 * are; other objects are kept as their JSON text (fastjson) and read back into the asked class.
 */
public class Preferences {

    private static final String NAME = "preferences";
    private static Preferences preferences;

    private final Context context;
    private final SharedPreferences sp;

    private Preferences(Context context) {
        this.context = context;
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * One store per application; a new application (as each Robolectric test has) gets its own.
     */
    public static Preferences getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (preferences == null || preferences.context != app) {
            preferences = new Preferences(app);
        }
        return preferences;
    }

    public void setValuesByKey(String key, Object object) {
        sp.edit().putString(key, JSON.toJSONString(object)).apply();
    }

    public void setValuesByKey(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    /**
     * @return the stored text, or null when the key was never set or was removed
     */
    public String getValuesByKey(String key) {
        return sp.getString(key, null);
    }

    /**
     * @return the stored JSON read into clz, or null when the key is unset
     */
    public Object getValuesByKey(String key, Class clz) {
        String value = sp.getString(key, null);
        if (value == null) {
            return null;
        }
        return JSON.parseObject(value, clz);
    }

    public void removeValuesByKey(String key) {
        sp.edit().remove(key).apply();
    }
}
