package com.lordatra.smi.dialog;

import android.content.Context;

import com.lordatra.smi.SdState;
import com.lordatra.smi.banalytics.AnalyticsCollector;
import com.lordatra.smi.banalytics.TrafficCounter;
import com.lordatra.smi.session.ConnectionType;
import com.lordatra.smi.session.SmiSession;

/**
 * This <code>StatusMessages</code> class provides methods to register the application {@link Context}
 * and raw status messages that the SMI uses to create pop-up dialogs.  The <code>StatusMessages</code>
 * class also provides access to the translated status messages.
 *
 */
public final class StatusMessages {
    private static Context appContext;

    private static boolean ready;

    private static String messageFour;

    private static String messageEight;

    private static String defaultMessage;

    private static String availableMessage;

    private static String messageNine;

    private static String messageFive;

    private static String messageSix;

    private static String messageSeven;

    private static String messageFormat;

    private static int lastStatus;

    /**
     * <p>
     * Setter for the application {@link Context}.
     * </p>
     *
     * @param context Context to set for use generating dialogs.
     */
    public static void setContext(Context context) {
        appContext = context;
    }

    /**
     * <p>
     * Getter for the application {@link Context}
     * </p>
     *
     * @return Context
     */
    public static Context getContext() {
        return appContext;
    }

    /**
     * <p>
     * Register status messages which will be indexed by the numeric status code.
     * </p>
     *
     * @param availableMessage Message to display when the status is available.
     * @param defaultMessage   Message to display for unmapped status codes.
     * @param messageFour      Message to display for status code 4.
     * @param messageFive      Message to display for status code 5.
     * @param messageSix       Message to display for status code 6.
     * @param messageSeven     Message to display for status code 7.
     * @param messageEight     Message to display for status code 8.
     * @param messageNine      Message to display for status code 9.
     * @param messageFormat    The message format.
     */
    public static void setMessages(String availableMessage, String defaultMessage, String messageFour,
                                   String messageFive, String messageSix, String messageSeven, String messageEight,
                                   String messageNine, String messageFormat) {
        StatusMessages.availableMessage = availableMessage;
        StatusMessages.defaultMessage = defaultMessage;
        StatusMessages.messageFour = messageFour;
        StatusMessages.messageFive = messageFive;
        StatusMessages.messageSix = messageSix;
        StatusMessages.messageSeven = messageSeven;
        StatusMessages.messageNine = messageNine;
        StatusMessages.messageEight = messageEight;
        StatusMessages.messageFormat = messageFormat;
    }

    /**
     * Used to get the message to display for the status and to record it as the latest status. Messages to be
     * translated will be set by the user of the
     * {@link StatusMessages#setMessages(String, String, String, String, String, String, String, String, String)} method.
     *
     * @param statusCode - the status code to use in retrieving a status message
     * @return the translated message...or for unmapped codes defaultMessage is returned
     */
    protected static String messageForStatus(int statusCode) {
        String statusMessage;
        lastStatus = statusCode;

        if (statusCode == SdState.SD_AVAILABLE.getStatusCode()) {
            statusMessage = StatusMessages.availableMessage;

            if (SmiSession.connectionType == ConnectionType.TIMINGS_ALWAYS) {
                statusMessage = appendTimings(statusMessage);
            } else {
                if (SmiSession.connectionType == ConnectionType.TIMINGS_ON_STATUS) {
                    statusMessage = appendTimings(statusMessage);
                }
            }


            ready = true;

        } else {

            if (statusCode == 4) {
                statusMessage = messageFour;

            } else if (statusCode == 5) {
                statusMessage = messageFive;

            } else if (statusCode == 6) {
                statusMessage = messageSix;

            } else if (statusCode == 7) {
                statusMessage = messageSeven;

            } else if (statusCode == 8) {
                statusMessage = messageEight;

            } else if (statusCode == 9) {
                statusMessage = messageNine;

            } else {
                statusMessage = defaultMessage;

            }
        }

        return statusMessage;

    }

    /**
     * Used to get the message to display for the status. Messages to be translated will be set by the user of the
     * {@link StatusMessages#setMessages(String, String, String, String, String, String, String, String, String)} method.
     *
     * @param statusCode - the status code to use in retrieving a status message
     * @return the translated message...or for unmapped codes defaultMessage is returned
     */
    protected static String resolveMessage(int statusCode) {
        String statusMessage;
        if (statusCode == SdState.SD_AVAILABLE.getStatusCode()) {
            statusMessage = availableMessage;

            if (SmiSession.connectionType == ConnectionType.TIMINGS_ON_RESOLVE) {

                statusMessage = appendTimings(statusMessage);
            } else if (SmiSession.connectionType == ConnectionType.TIMINGS_ALWAYS) {

                statusMessage = appendTimings(statusMessage);
            }

        } else {
            statusMessage = messageForStatus(statusCode);
        }

        return statusMessage;
    }

    /**
     * Builds an available message string which contains the network traffic and session time.
     *
     * @param statusMessage
     * @return returns a freshly built available message with timings appended
     */
    private static String appendTimings(String statusMessage) {
        String toReturn = statusMessage;
        long ttlSeconds = AnalyticsCollector.getInstance()
                .getSessionTimes().getTotalMinutes();
        AnalyticsCollector.getInstance();
        long ttlTraffic = TrafficCounter.getUsageMb();

        if (null != messageFormat) {
            if (!messageFormat.isEmpty() && ttlSeconds > 0
                    && ttlTraffic > 0) {
                if (messageFormat
                        .contains(decodeChars('\ud41d', 2, 35).intern())
                        && messageFormat.contains(decodeChars('\0', 2, 37).intern())) {
                    String formatted = String
                            .format(
                                    messageFormat
                                            .replace(
                                                    decodeChars('\ud41d', 2, 35).intern(),
                                                    decodeChars('\u3a86', 2, 39).intern())
                                            .replace(
                                                    decodeChars('\0', 2, 37).intern(),
                                                    decodeChars('\u3a86', 2, 39).intern()),
                                    ttlSeconds, ttlTraffic);
                    toReturn = String.format(decodeChars('\0', 5, 41).intern(), statusMessage, formatted);
                }
            }
        }

        return toReturn;
    }

    /**
     * <p>
     * Returns true when the available status was recorded and a different, valid status has been recorded since,
     * without an intervening {@link #getLastStatus()} call.
     * </p>
     *
     * @return Boolean of true or false
     */
    public static boolean isActive() {
        if (ready) {
            if (lastStatus == SdState.SD_AVAILABLE.getStatusCode()) {
                return false;
            }
            return lastStatus != -1;
        }
        return false;
    }

    /**
     * <p>
     * Return the most recent status set as a result of a {@link #messageForStatus(int)} method call. The ready flag
     * is cleared by this method call.
     * </p>
     *
     * @return code
     */
    public static int getLastStatus() {
        ready = false;
        return lastStatus;
    }

    private static long xorSeed = -9117779740539854928L;

    private static char[] xorData = new char[]{};

    // Defaults used until setMessages is called; placed after xorData so the decoder can run.
    static {
        String defaultText = decodeChars('\uea71', 25, 133).intern();
        availableMessage = decodeChars('\0', 28, 105).intern();
        defaultMessage = defaultText;
        messageFour = defaultText;
        messageFive = defaultText;
        messageSix = defaultText;
        messageSeven = defaultText;
        messageEight = defaultText;
        messageNine = defaultText;
        messageFormat = decodeChars('\0', 9, 158).intern();
        lastStatus = -1;
        ready = false;
    }

    private static String decodeChars(char key, int len, int position) {
        char[] output = new char[len];

        for (int i = 0; i < len; i++) {
            output[i] = (char) (xorData[position + i] ^ (i * xorSeed) ^ key);
        }
        return new String(output);
    }
}
