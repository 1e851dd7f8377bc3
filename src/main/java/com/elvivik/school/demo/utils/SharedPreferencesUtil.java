/*
 * Wraps the "user" preferences file so callers read and write a few string values under fixed
 * keys, with each getter paired to a setter on the same key.
 */
package com.elvivik.school.demo.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    private SharedPreferences sp;

    public SharedPreferencesUtil(Context context) {
        // Mode 0 is Context.MODE_PRIVATE, so the file can be read only by this app.
        this.sp = context.getSharedPreferences("user", 0);
    }

    public String getSnap() {
        // Returns an empty string, not null, when nothing has been stored under the key yet.
        return this.sp.getString("current", "");
    }

    public void putSnap(String snapPaht) {
        // commit() writes synchronously on the calling thread, and its success flag is discarded.
        this.sp.edit().putString("current", snapPaht).commit();
    }

    public void putNotice(String notice) {
        this.sp.edit().putString("notice", notice).commit();
    }

    public void putUsedFlow(String flow) {
        this.sp.edit().putString("flow", flow).commit();
    }

    public String getUsedFlow() {
        return this.sp.getString("flow", "");
    }

    public void putTotalFlow(String flow) {
        this.sp.edit().putString("total_flow", flow).commit();
    }

    public String getTotalFlow() {
        return this.sp.getString("total_flow", "");
    }

    public String getNotice() {
        return this.sp.getString("notice", "");
    }

    public void putMsgId(String msgId) {
        this.sp.edit().putString("msgid", msgId).commit();
    }

    public String getMsgId() {
        return this.sp.getString("msgid", "");
    }
}
