package com.lordatra.smi.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;

import com.lordatra.dex.BlockCipher;
import com.lordatra.smi.SdState;
import com.lordatra.smi.session.SmiSession;

/**
 * A <code>DialogStatusTask</code> is responsible for managing the status
 * {@link Dialog} for display and dismissal.
 */
final class DialogStatusTask implements Runnable {

    private static int[] cipherKey = new int[]{};

    /**
     * The text to include in the dialog.
     */
    private String message;
    /**
     * The result code to process
     */
    private int statusCode;

    /**
     * Constructor for the <code>DialogStatusTask</code>.
     *
     * @param code    the status code of the requested operation which will decide what to show in the status dialog
     * @param message the status message to display
     */
    DialogStatusTask(int code, String message) {
        this.statusCode = code;
        this.message = message;
    }

    /**
     * Dismisses a showing status dialog, then builds and shows a new one unless the session is active and the
     * result is {@link SdState#SD_AVAILABLE}.
     */
    @Override
    public final void run() {
        final Activity context = (Activity) StatusMessages.getContext();

        if (null != StatusMessages.getContext()) {
            if (!context.isFinishing()) {
                Dialog statusDialog = ResultDispatcher.getStatusDialog();
                try {
                    if ((null != statusDialog) && statusDialog.isShowing()) {
                        statusDialog.dismiss();
                    }
                } catch (Exception e) {
                    Log.i(
                            decode(new int[]{}, 3).intern(),
                            decode(new int[]{}, 20).intern()
                                    + e);
                } finally {
                    ResultDispatcher.setStatusDialog(null);
                }

                if (SmiSession.isActive()) {
                    if (statusCode == SdState.SD_AVAILABLE.getStatusCode()) {
                        return;
                    }
                }

                ResultDispatcher.setStatusDialog(ResultDispatcher.buildMessage(message));
                ResultDispatcher.getStatusDialog().show();
            }
        }
    }

    /**
     * Decrypts pairs of ints as blocks of four chars and returns the first <code>length</code> chars.
     */
    private static String decode(int[] data, int length) {
        char[] block = new char[4];
        char[] output = new char[data.length << 1];
        int[] key = cipherKey.clone();
        for (int i = 0; i < data.length; i += 2) {
            block[0] = (char) (data[i] >> 16);
            block[1] = (char) data[i];
            block[2] = (char) (data[i + 1] >> 16);
            block[3] = (char) data[i + 1];
            BlockCipher.transform(block, key, false);
            output[i << 1] = block[0];
            output[(i << 1) + 1] = block[1];
            output[(i << 1) + 2] = block[2];
            output[(i << 1) + 3] = block[3];
        }
        return new String(output, 0, length);
    }
}
