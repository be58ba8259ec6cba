// Stand-in for the GDT action SDK (ad reporting): writes each action to the log, tag GDTAction.
package com.qq.gdt.action;

import android.util.Log;

import org.json.JSONObject;

public class GDTAction {
    public static void logAction(String name) {
        Log.i("GDTAction", name);
    }

    public static void logAction(String name, JSONObject params) {
        Log.i("GDTAction", name + " " + params);
    }
}
