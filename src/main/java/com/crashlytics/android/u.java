/*
 * Answers a request with Crashlytics.access$4000 for the activity and the request's c field when
 * the context is an Activity and m() is true. Otherwise it returns true.
 */
package com.crashlytics.android;

import android.app.Activity;
import android.content.Context;

final class u implements E {
  private Crashlytics b;
  private Context a;

  u(Crashlytics crashlytics, Context context) {
    this.b = crashlytics;
    this.a = context;
  }

  @Override
  public final Object a(aT request) {
    return (this.a instanceof Activity) && this.b.m()
        ? Crashlytics.access$4000(this.b, (Activity) this.a, request.c)
        : true;
  }
}
