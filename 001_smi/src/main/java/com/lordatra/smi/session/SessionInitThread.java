package com.lordatra.smi.session;

import android.content.Context;

import com.lordatra.smi.SmiManager;

import java.util.List;

/**
 * Stores the registration that SmiSession.init was given,
 */
final class SessionInitThread extends Thread {
    private final String key;
    private final Context context;
    private final String value;
    private final int mode;
    private final boolean flag;
    private final List<String> list;
    private final List<String> extraList;

    SessionInitThread(String key, Context context, String value, int mode, boolean flag, List<String> list, List<String> extraList) {
        this.key = key;
        this.context = context;
        this.value = value;
        this.mode = mode;
        this.flag = flag;
        this.list = list;
        this.extraList = extraList;
    }

    @Override
    public void run() {
        try {
            SmiManager.storeConfig(key, value, mode, flag, list, extraList);
        } catch (Exception e) {
            // the registration is tried again on the next init
        }
    }
}
