/*
 * Hands the received context to EventTypeNotifier.rescheduleAll on every broadcast, ignoring the
 * intent.
 */
package com.raltalix.timeline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompleteReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(final Context context, Intent intent) {
    EventTypeNotifier.rescheduleAll(context);
  }
}
