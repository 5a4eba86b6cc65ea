/*
 * Builds and shows a modal alert dialog on an activity. The message sits in a scrolling,
 * non-focusable text view, ak supplies the title and button labels, and ay decides which extra
 * buttons appear. Each button's listener is constructed with this runnable, and b and a are the
 * only fields the listeners can reach.
 */
package com.crashlytics.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.util.Linkify;
import android.widget.ScrollView;
import android.widget.TextView;

final class x implements Runnable {
     final Crashlytics b;
     private Activity c;
     final D a;
     private ak d;
     private ay e;

     x(Crashlytics crashlytics, Activity activity, D decision, ak dialogStrings, ay dialogOptions) {
          this.b = crashlytics;
          this.c = activity;
          this.a = decision;
          this.d = dialogStrings;
          this.e = dialogOptions;
     }

     @Override
     public final void run() {
          AlertDialog.Builder builder = new AlertDialog.Builder(this.c);
          float screenDensityScale = this.c.getResources().getDisplayMetrics().density;
          // Each padding amount is passed with the screen density to Crashlytics.access$3700. The
          // base value for the message text is 5, and the scroll view uses 14, 2, 10 and 12 for
          // its four sides.
          int dialogPadding = Crashlytics.access$3700(this.b, screenDensityScale, 5);
          TextView msgTextView = new TextView(this.c);
          msgTextView.setAutoLinkMask(Linkify.ALL);
          msgTextView.setText(this.d.b());
          msgTextView.setTextAppearance(this.c, android.R.style.TextAppearance_Medium);
          msgTextView.setPadding(dialogPadding, dialogPadding, dialogPadding, dialogPadding);
          msgTextView.setFocusable(false);
          ScrollView scrollView = new ScrollView(this.c);
          scrollView.setPadding(Crashlytics.access$3700(this.b, screenDensityScale, 14), Crashlytics.access$3700(this.b, screenDensityScale, 2), Crashlytics.access$3700(this.b, screenDensityScale, 10), Crashlytics.access$3700(this.b, screenDensityScale, 12));
          scrollView.addView(msgTextView);
          // The neutral button is always added, and setCancelable(false) keeps the back key and
          // outside touches from dismissing the dialog.
          builder.setView(scrollView).setTitle(this.d.a()).setCancelable(false).setNeutralButton(this.d.c(), new y(this));
          // The negative and positive buttons are optional, controlled by the d and f flags of the
          // options object.
          if (this.e.d) {
               builder.setNegativeButton(this.d.e(), new z(this));
          }
          if (this.e.f) {
               builder.setPositiveButton(this.d.d(), new A(this));
          }
          builder.show();
     }
}
