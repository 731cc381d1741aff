// Stand-in for the wearable support library's RemoteIntent: the phone is this device here, so the
// activity is started locally (in a new task) and the receiver gets RESULT_OK, or RESULT_FAILED
// when no activity handles the intent.
package com.google.android.wearable.intent;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

public final class RemoteIntent {
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = 1;

    private RemoteIntent() {
    }

    public static void startRemoteActivity(Context context, Intent intent, ResultReceiver resultReceiver) {
        Intent local = new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int result = RESULT_FAILED;
        if (local.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(local);
            result = RESULT_OK;
        }
        if (resultReceiver != null) {
            resultReceiver.send(result, null);
        }
    }
}
