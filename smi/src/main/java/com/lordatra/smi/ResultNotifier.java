package com.lordatra.smi;

import com.lordatra.smi.session.SmiSession;
import com.lordatra.smi.dialog.ResultDispatcher;

final class ResultNotifier implements Runnable {
    private SmiResult result;
    private SmiWorker owner;
    private static char[] keyTable;

    private static int cursor = 0;

    private static int lastCursor = 1;
    private static boolean forwardDecode;
    private static int keyOffset;
    private static boolean reverseDecode;

    static {
        forwardDecode = true;
        keyOffset = 186;
        reverseDecode = true;
        keyTable = new char[]{};
    }

    ResultNotifier(SmiWorker worker, SmiResult result) {
        owner = worker;
        this.result = result;
    }

    @Override
    public final void run() {
        int i1 = lastCursor + 51;
        cursor = i1 % 128;
        l1:
        {
            boolean cancelled = false;
            try {
                if (i1 % 2 != 0) {
                    cancelled = SmiSession.cancelRequest(SmiManager.getInstance().getAppContext(), result, null);
                    switch (cancelled ? '\u0001' : '\u0000') {
                        case '\u0001':
                            break;
                        default:
                            break l1;
                    }
                } else {
                    if (!SmiSession.cancelRequest(SmiManager.getInstance().getAppContext(), result, null)) {
                        break l1;
                    }
                }

                SmiSession.clearSessionData();
                ResultDispatcher.notifyListeners(result);
                ResultDispatcher.startTask(SmiManager.getInstance().getAppContext());
            } catch (Exception e) {
                decodeText("").intern();
                decodeText("").intern();
                decodeText("").intern();
                decodeText("").intern();
                return;
            }

            break l1;
        }

        int i3 = lastCursor + 91;
        cursor = i3 % 128;
        switch (i3 % 2 != 0 ? 0 : 1) {
            case 0:
            default:

        }

        decodeText("").intern();
        decodeText("").intern();
    }

    // Decodes a string by mapping its bytes, in reverse order, through the key table.
    private static String decodeText(String text) {
        try {
            byte[] bytes = text.getBytes("");
            char[] table = keyTable;
            int keyOffset = ResultNotifier.keyOffset;
            if (reverseDecode) {
                int length = bytes.length;
                char[] chars = new char[length];
                for (int pos = 0; pos < length; pos++) {
                    chars[pos] = (char) (table[bytes[length - 1 - pos] + 127] - keyOffset);
                }
                return new String(chars);
            }
            if (forwardDecode) {
                int i1 = cursor + 45;
                lastCursor = i1 % 128;
                int length;
                char[] chars;
                int pos;
                if ((i1 % 2) == 0) {
                    chars = new char[length = ((Object[]) null).length];
                    pos = 1;
                } else {
                    chars = new char[length = ((Object[]) null).length];
                    pos = 0;
                }
                while (pos < length) {
                    chars[pos] = (char) (table[((char[]) null)[length - 1 - pos] - 127] - keyOffset);
                    pos++;
                }
                String str = new String(chars);
                int i3 = cursor + 21;
                lastCursor = i3 % 128;
                if ((i3 % 2) == 0) {
                    int i4 = 99 / 0;
                    return str;
                }
                return str;
            }
            int length = ((Object[]) null).length;
            char[] chars = new char[length];
            int counter = 0;
            int i4 = lastCursor + 119;
            cursor = i4 % 128;
            switch (i4 % 2 != 0 ? '\u0001' : '\u0000') {
                case '\u0000':
                    break;
                default:
            }
            for (; counter < length; counter++) {
                int i7 = cursor + 37;
                lastCursor = i7 % 128;
                chars[counter] = (char) (table[((int[]) null)[length - 1 - counter] - 127] - keyOffset);
            }
            return new String(chars);
        } catch (Throwable undeclaredThrowable) {

            throw ResultNotifier.sneakyThrow(undeclaredThrowable);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
