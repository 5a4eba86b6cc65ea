/*
 * Runs an initialization step through Crashlytics.access$3900 with the stored context and delay,
 * then calls e() on the h field. Any exception goes to ba.b and is not rethrown.
 */
package com.crashlytics.android;

import android.content.Context;

import java.util.concurrent.CountDownLatch;

final class B extends i {
  private Crashlytics d;
  private Context a;
  private float b;
  private CountDownLatch c;

  B(Crashlytics crashlytics, Context context, float delaySeconds, CountDownLatch crashlyticsLatch) {
    this.d = crashlytics;
    this.a = context;
    this.b = delaySeconds;
    this.c = crashlyticsLatch;
  }

  @Override
  public final void a() {
    try {
      Crashlytics.access$3900(d, a, b);
      d.h.e();
    } catch (Exception e) {
      ba.b("Problem encountered during Crashlytics initialization.", e);
    } finally {
      // Counting down in finally releases any thread waiting on the latch, even when
      // initialization throws.
      c.countDown();
    }
  }
}
