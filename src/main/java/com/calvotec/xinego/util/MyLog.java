/*
 * Writes info-level logs under the tag "MyLog" while enabled is true, splitting long messages into
 * 4000-character pieces.
 */
package com.calvotec.xinego.util;

import android.util.Log;

public class MyLog {
    static boolean enabled = true;

    public static void setLog(String msg) {
        if (enabled) {
            int maxLogSize = 4000;
            // For 9000 characters count is 2, giving pieces 0–4000, 4000–8000 and 8000–9000; at
            // exactly 8000 the last piece is empty.
            int count = msg.length() / maxLogSize;
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    Log.i("MyLog", msg.substring(i * maxLogSize, (i + 1)
                            * maxLogSize));
                }
                Log.i("MyLog", msg.substring(count * maxLogSize, msg.length()));
            } else
                Log.i("MyLog", msg);
        }
    }

}
