/*
 * Wraps one private SharedPreferences file named "app_data" behind a lazily created singleton,
 * offering typed save, read and remove calls. The nested Factory holder builds the instance on the
 * first getInstance call, and its constructor fetches the preferences from GlobalHolder's
 * application, so that application must be available by then. Every write uses apply, so changes
 * are written to disk in the background. Every key passes through getStorageKey, which returns it
 * unchanged.
 */
package com.milavan.android.dynamic.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.milavan.android.dynamic.GlobalHolder;

import java.util.Set;

/**
 * SharedPreference辅助类
 * 
 */
public class SharedPreUtil {
    private SharedPreferences storage;
    private static final String SP_NAME = "app_data";

    private SharedPreUtil() {
        initStorage();
    }

    /**
     * 用于获取SharedPreferenceUtil实例
     * @return SharedPreferenceUtil
     */
    public static synchronized SharedPreUtil getInstance() {
        return Factory.instance;
    }

    /**
     * Holder class: the JVM initialises it, and with it the instance, once, on first access.
     */
    private static final class Factory {
        private static final SharedPreUtil instance = new SharedPreUtil();
    }

    /**
     * The only preferences object this class uses; if it stayed null, every save would do nothing
     * and reads would return fixed defaults.
     */
    private void initStorage() {
        if (null == storage) {
            storage = GlobalHolder.getApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * 保存String键值对
     * @param key key
     * @param value value
     */
    public void saveStorage(String key, String value) {
        if (null != storage) {
            // A null String removes the entry instead of storing null. The key passed to
            // removeStorage has already been mapped and is mapped again there, which gives the
            // same key only while getStorageKey returns its input.
            if (value == null) {
                removeStorage(getStorageKey(key));
            } else {
                SharedPreferences.Editor editor = storage.edit();
                editor.putString(getStorageKey(key), value);
                editor.apply();
            }
        }
    }

    public void saveStorage(String key, Set<String> value) {
        if (null != storage) {
            // A null set removes the entry, as for Strings.
            if (value == null) {
                removeStorage(getStorageKey(key));
            } else {
                SharedPreferences.Editor editor = storage.edit();
                editor.putStringSet(getStorageKey(key), value);
                editor.apply();
            }
        }
    }

    /**
     * 保存int键值对
     * @param key key
     * @param value value
     */
    public void saveStorage(String key, int value) {
        if (null != storage) {
            SharedPreferences.Editor editor = storage.edit();
            editor.putInt(getStorageKey(key), value);
            editor.apply();
        }
    }

    /**
     * 保存long键值对
     * @param key key
     * @param value value
     */
    public void saveStorage(String key, long value) {
        if (null != storage) {
            SharedPreferences.Editor editor = storage.edit();
            editor.putLong(getStorageKey(key), value);
            editor.apply();
        }
    }

    /**
     * 保存boolean键值对
     * @param key key
     * @param value value
     */
    public void saveStorage(String key, boolean value) {
        if (null != storage) {
            SharedPreferences.Editor editor = storage.edit();
            editor.putBoolean(getStorageKey(key), value);
            editor.apply();
        }
    }

    public void saveStorage(String key, float value) {
        if (null != storage) {
            SharedPreferences.Editor editor = storage.edit();
            editor.putFloat(getStorageKey(key), value);
            editor.apply();
        }
    }

    /**
     * 删除key
     * @param key key
     */
    public void removeStorage(String key) {
        if (null != storage) {
            SharedPreferences.Editor editor = storage.edit();
            editor.remove(getStorageKey(key));
            editor.apply();
        }
    }

    /**
     * 获取String值
     * @param key Key
     */
    public String getStringStorage(String key) {
        if (null != storage) {
            // A missing key reads as an empty string, so a stored "" cannot be told apart from an
            // absent entry.
            return storage.getString(getStorageKey(key),
                    "");
        }
        return "";
    }

    public Set<String> getStringSetStorage(String key) {
        if (null != storage) {
            // A missing key reads as null.
            return storage.getStringSet(getStorageKey(key), null);
        }
        return null;
    }

    /**
     * 获取long值
     * @param key key
     * @return value
     */
    public long getLongStorage(String key) {
        if (null != storage) {
            // A missing long reads as 0, and so does a missing int below.
            return storage.getLong(getStorageKey(key), 0);
        }
        return 0L;
    }

    /**
     * 获取int值
     * @param key key
     * @return value
     */
    public int getIntStorage(String key) {
        if (null != storage) {
            return storage.getInt(getStorageKey(key), 0);
        }
        return 0;
    }

    /**
     * 获取boolean值
     * @param key key
     * @param defValue defValue
     * @return value
     */
    public boolean getBooleanStorage(String key, boolean defValue) {
        if (null != storage) {
            // defValue only applies when storage exists; without storage false is returned
            // whatever defValue is.
            return storage.getBoolean(getStorageKey(key), defValue);
        }
        return false;
    }

    /**
     * 获取float值
     * @param key key
     * @param defValue defValue
     * @return value
     */
    public float getFloatStorage(String key, float defValue) {
        if (null != storage) {
            // As with booleans, defValue is ignored when storage is null and 0 is returned.
            return storage.getFloat(getStorageKey(key), defValue);
        }
        return 0;
    }

    /**
     * key值转换
     * @param key key
     * @return 转换后的值
     */
    private String getStorageKey(String key) {
        // Identity mapping that every read, write and removal depends on, so changing it moves
        // every stored key.
        return key;
    }
}
