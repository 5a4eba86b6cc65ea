/*
 * Returns the pixel size of the activity's default display, written into a new Point.
 */
package com.zenmebex.android.util;

import android.app.Activity;
import android.graphics.Point;

public class UI {
    public static Point getDisplaySize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }
}
