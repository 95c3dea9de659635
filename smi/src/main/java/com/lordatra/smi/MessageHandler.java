package com.lordatra.smi;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class MessageHandler extends Handler {
    private SmiWorker owner;
    private static int index = 0;

    private static int mark = 1;

    MessageHandler(SmiWorker worker, Looper looper) {
        super(looper);
        this.owner = worker;
    }

    public final void handleMessage(Message msg) {
        if (msg == null) {
            int i1 = index + 119;
            mark = i1 % 128;
            return;
        }
        try {
            switch (msg.what) {
                case 0:
                    SmiWorker.stopWorker();
                    return;
                case 1:
                    SmiWorker.sendAnalytics();
                    break;
                case 2:
                    Bundle bundle = msg.getData();
                    SmiWorker.syncStored(bundle);
                    break;
                case 3:
                    SmiWorker.registerSession(owner);
                    return;
                case 4:
                    SmiWorker.resetSession();
                    break;
                case 5:
                    SmiWorker.notifyResult(owner);
                    return;
                case 6:
                    SmiWorker.startDetection(owner);
                    return;
                case 7:
                    SmiWorker.applyBackground(msg);
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            return;
        }

        // Codes 1, 2 and 4 finish here, outside the exception handler.
        switch (msg.what) {
            case 1:
                int i2 = mark + 31;
                index = i2 % 128;
                switch (i2 % 2 != 0 ? ',' : 'Y') {
                    case 'Y':
                        break;
                    default:
                }
                break;
            case 2:
                int i5 = mark + 69;
                index = i5 % 128;
                break;
            default:
                int i4 = mark + 45;
                index = i4 % 128;
        }
    }
}
