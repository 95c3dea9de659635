package com.lordatra.smi.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.lordatra.smi.SmiResult;
import com.lordatra.smi.session.SmiSession;

/**
 * Hands a result to the registered listeners and shows a status code to the user as a dialog,
 * a notification or both, with the messages that {@link StatusMessages} holds.
 */
public final class ResultDispatcher {

    /**
     * How a status is shown: NOTIFICATION as a notification, BOTH as a notification and a dialog,
     * every other mode as a dialog.
     */
    public enum DisplayMode {
        ONE,
        PRIMARY,
        SECONDARY,
        POPUP,
        NOTIFICATION,
        BOTH,
        ERROR,
        WARNING
    }

    private static final int NOTIFICATION_ID = 1;

    private static Dialog statusDialog;

    private ResultDispatcher() {
    }

    static Dialog getStatusDialog() {
        return statusDialog;
    }

    static void setStatusDialog(Dialog dialog) {
        statusDialog = dialog;
    }

    static Dialog buildMessage(String message) {
        return new AlertDialog.Builder(StatusMessages.getContext()).setMessage(message).create();
    }

    /**
     * Makes the context the one that dialogs are shown on.
     */
    public static void prepare(Context context) {
        StatusMessages.setContext(context);
    }

    /**
     * Passes the result to the registered listeners.
     */
    public static void dispatch(SmiResult result) {
        SmiSession.notifyListeners(null, result);
    }

    public static void dispatchResult(SmiResult result) {
        dispatch(result);
    }

    public static void notifyListeners(SmiResult result) {
        dispatch(result);
    }

    /**
     * Shows the last status on the given context.
     */
    public static void dispatch(Context context) {
        startTask(context);
    }

    public static void startTask(Context context) {
        show(context, DisplayMode.POPUP, StatusMessages.getLastStatus());
    }

    public static void showStatus(Context context) {
        startTask(context);
    }

    /**
     * Shows the status on the context last prepared.
     */
    public static void dispatch(int statusCode) {
        show(StatusMessages.getContext(), DisplayMode.POPUP, statusCode);
    }

    public static void dispatch(Context context, DisplayMode mode, int statusCode) {
        show(context, mode, statusCode);
    }

    public static void showDialog(Context context, DisplayMode mode, int statusCode) {
        show(context, mode, statusCode);
    }

    public static void showStatus(Context context, DisplayMode mode, int statusCode) {
        show(context, mode, statusCode);
    }

    /**
     * Shows the message of the status code: a dialog needs an Activity, a notification any context.
     */
    public static void show(Context context, DisplayMode mode, int statusCode) {
        if (context == null) {
            return;
        }
        String message = StatusMessages.messageForStatus(statusCode);
        if (mode == DisplayMode.NOTIFICATION || mode == DisplayMode.BOTH) {
            notify(context, message);
        }
        if (mode != DisplayMode.NOTIFICATION && context instanceof Activity) {
            StatusMessages.setContext(context);
            new Handler(Looper.getMainLooper()).post(new DialogStatusTask(statusCode, message));
        }
    }

    private static void notify(Context context, String message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        String channel = context.getPackageName();
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channel, channel, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, channel);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.stat_sys_warning).setContentText(message);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
