/*
 * Stores and reads values in SharedPreferences. saveBean and getBean round-trip a Serializable
 * object by Java-serializing it and keeping the bytes as a Base64 string under a key. The typed
 * getters and setValue read and write primitives and strings in a named preferences file. Every
 * method except the two bean methods goes through the static context, so setContext must be called
 * first (MyFragment does this in onCreate); otherwise they throw a NullPointerException.
 */
package com.oa.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class Util_XML {
    /**
     * Shared by every getter and setter below. It holds whatever setContext last received, which
     * MyFragment passes as the application context.
     */
    private static Context context;

    /**
     * 将传入的对象序列化，以Base64字符串保存到SharedPreferences
     */
    @SuppressLint("NewApi")
    public static <T> void saveBean(SharedPreferences sp, String fieldName, T bean) {
        SharedPreferences.Editor editor = sp.edit();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream;
        try {
            // If bean is not Serializable, writeObject throws an IOException subclass. The catch
            // prints it and nothing is put or committed, so an earlier value under fieldName
            // stays.
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            // 对象写入ByteArrayOutputStream
            objectOutputStream.writeObject(bean);
            // 将ByteArrayOutputStream转为String
            String personBase64String = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
            // 将String保存到SharedPreferences
            editor.putString(fieldName, personBase64String);
            editor.commit();
            objectOutputStream.flush();
            objectOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从SharedPreferences取出Base64字符串，反序列化为对象
     */
    public static <T> T getBean(SharedPreferences sp, String fieldName, Class<T> clazz) {
        String personBase64String = sp.getString(fieldName, "");
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(Base64.decode(personBase64String, Base64.DEFAULT));
        ObjectInputStream objectInputStream;
        try {
            objectInputStream = new ObjectInputStream(new BufferedInputStream(byteArrayInputStream));
            // The cast to T is unchecked, so a stored object of another class surfaces as a
            // ClassCastException only where the caller uses the result.
            return (T) objectInputStream.readObject();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only after one of the caught exceptions, so callers must handle null.
        return null;
    }

    /**
     * 获取默认服务地址
     */
    public static String getDetaultServerURL() {
        // Reads the server base URL from the preferences file named aaa. It falls back to the
        // built-in default when the defaultserver key has never been set.
        SharedPreferences sharedPreferences = context.getSharedPreferences("aaa", context.MODE_PRIVATE);
        String defaultserver = sharedPreferences.getString("defaultserver", "http://server.example:8188/CarScheduling/");
        return defaultserver;
    }

    /**
     * 获取SharedPreferences的String文件的所存储的值
     */
    public static String getStringValue(String domain, String key, String defaultValue) {
        // domain names the preferences file and key the entry; defaultValue comes back when the
        // key is absent. Each typed getter below follows the same pattern.
        SharedPreferences sharedPreferences = context.getSharedPreferences(domain, context.MODE_PRIVATE);
        String uid = sharedPreferences.getString(key, defaultValue);
        return uid;

    }

    /**
     * 获取SharedPreferences的Int文件的所存储的值
     */
    public static int getIntValue(String domain, String key, int defaultValue) {
        // Reading a key that was stored with a different type, for example a String written
        // through setValue, makes SharedPreferences throw ClassCastException.
        SharedPreferences sharedPreferences = context.getSharedPreferences(domain, context.MODE_PRIVATE);
        int uid = sharedPreferences.getInt(key, defaultValue);
        return uid;
    }

    /**
     * 获取SharedPreferences的Boolean文件的所存储的值
     */
    public static boolean getBooleanValue(String domain, String key, boolean defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(domain, context.MODE_PRIVATE);
        boolean isLogin = sharedPreferences.getBoolean(key, defaultValue);
        return isLogin;
    }

    /**
     * 获取SharedPreferences的Float文件的所存储的值
     */
    public static float getFloatValue(String domain, String key, float defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(domain, context.MODE_PRIVATE);
        float loction = sharedPreferences.getFloat(key, defaultValue);
        return loction;
    }

    /**
     * 获取SharedPreferences的Long文件的所存储的值
     */
    public static long getLongValue(String domain, String key, long defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(domain, context.MODE_PRIVATE);
        long time = sharedPreferences.getLong(key, defaultValue);
        return time;
    }

    /**
     * key names the preferences file and key2 the entry, matching domain and key in the getters.
     * The value's runtime type picks the put method. A value of any other type, such as Double or
     * null, matches no branch, so commit runs with nothing changed.
     */
    public static void setValue(String key, String key2, Object value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(key, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // 判断字段类型，保存相应字段信息
        if (value instanceof String) {
            editor.putString(key2, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key2, (Integer) value);
        } else if (value instanceof Float) {
            editor.putFloat(key2, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key2, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key2, (Long) value);
        }
        // commit writes synchronously on the calling thread before returning.
        editor.commit();
    }

    /**
     * Writes into the preferences file named by the fixed domain passed to setValue, so reads must
     * use that same domain.
     */
    public static void setLoginValue(String key, Object value) {
        setValue("", key, value);
    }

    /**
     * Must run before any method that reads context. A later call replaces the shared context for
     * every caller.
     */
    public static void setContext(Context context_) {
        context = context_;
    }

}
