/*
 * Stores the referrer extra of a received broadcast in the app's private preferences under
 * INSTALL_REFERRER, replacing any earlier value.
 */
package com.EvnoLix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class QuavelorReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String referrerString = intent.getExtras().getString("referrer");

        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("INSTALL_REFERRER", referrerString);
        // apply writes to disk asynchronously, so onReceive returns without waiting for the write.
        editor.apply();
    }
}
