/*
 * Runs a screen of the app on the JVM. It loads a SQL file into gathering 1's database, opens the
 * activity named by the screen property with long extras from the extras property, prints the
 * visible texts and saves a PNG of the drawn window under target. The public static helpers seed a
 * gathering's file, read rows through a provider and drain the main looper.
 */
package com.zenmebex.android;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenmebex.android.data.providers.EventProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The start, not a test: Robolectric is the host that opens a screen from an intent (see README). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** Runs SQL statements on a gathering's database, as the conference's sync would fill it. */
    public static void exec(long gatheringId, String sql) {
        // The throwaway query makes EventProvider create the file with every table before it is
        // opened directly here, and the cursor is closed at once.
        RuntimeEnvironment.getApplication().getContentResolver().query(EventProvider.getContentUri(gatheringId), null, null, null, null).close();
        // Flags 0 opens the file read-write and needs it to exist, which the query above ensures.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("gathering_" + gatheringId + ".db").getPath(), null, 0);
        // Splits only at a semicolon that ends a line or the text, so a semicolon inside a line
        // stays in its statement; blank pieces are skipped.
        for (String statement : sql.split(";\\s*(\\n|$)")) {
            if (!statement.trim().isEmpty()) db.execSQL(statement);
        }
        db.close();
    }

    /** The rows of a query, ordered by its first column: " "-separated rows of "="-joined values. */
    public static String rows(Uri uri, String... columns) {
        // columns[0] is also the sort order, so at least one column must be given.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, columns, null, null, columns[0]);
        StringBuilder rows = new StringBuilder();
        while (cursor.moveToNext()) {
            // Example: columns name and zoom over two rows give " a=1 b=2", and the leading space
            // is trimmed below; a null value prints as "null".
            for (int i = 0; i < columns.length; i++) rows.append(i == 0 ? " " : "=").append(cursor.getString(i));
        }
        cursor.close();
        return rows.toString().trim();
    }

    /** Lets background loads reach the main thread. */
    public static void waitForLoaders() throws InterruptedException {
        // Forty rounds of idling plus a 30 ms sleep, about 1.2 seconds, let results posted from
        // background threads run on the main thread.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(30);
        }
    }

    @Test
    public void start() throws Exception {
        // Mounted as on a device: osmdroid keeps the downloaded tiles there and draws them from it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The sql system property names the file that seeds gathering 1.
        exec(1, new String(Files.readAllBytes(new File(System.getProperty("sql")).toPath()), "UTF-8"));
        Intent intent = new Intent();
        // Example: extras "event_id=9,survey_id=3" adds two long extras. Entries without "=" are
        // skipped, including the single empty entry when the property is unset, and values must
        // parse as longs.
        for (String extra : System.getProperty("extras", "").split(",")) {
            if (extra.contains("=")) intent.putExtra(extra.split("=")[0], Long.parseLong(extra.split("=")[1]));
        }
        String screen = System.getProperty("screen");
        // The first file decoded sets up native graphics: here, not on several tile threads at once.
        BitmapFactory.decodeFile("src/main/res/drawable/map_pin.png");
        // Must name an Activity in the activities package, or asSubclass throws. setup creates,
        // starts, resumes and shows the activity, so its views exist before printing.
        Activity activity = Robolectric.buildActivity(
                Class.forName("com.zenmebex.android.activities." + screen).asSubclass(Activity.class), intent).setup().get();
        waitForLoaders();
        System.out.println("Title: " + activity.getTitle());
        View window = activity.getWindow().getDecorView();
        print(window);

        // Each drawing asks for the map's tiles: downloaded, then read back, then shown.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // Each round draws into the same bitmap and then waits, so the saved picture is the last
        // round's drawing.
        for (int i = 0; i < 4; i++) {
            window.draw(new Canvas(bitmap));
            waitForLoaders();
        }
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/" + screen + ".png"));
        System.out.println("Picture: target/" + screen + ".png");
    }

    private static void print(View view) {
        // Views that are not visible are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        // AdapterView is tested before ViewGroup, which it extends, so a list or spinner prints
        // its selected item instead of its children.
        if (view instanceof AdapterView) System.out.println("  [" + ((AdapterView<?>) view).getSelectedItem() + "]");
        else if (view instanceof RatingBar) System.out.println("  rating " + ((RatingBar) view).getRating());
        else if (view instanceof TextView) System.out.println("  " + ((TextView) view).getText());
        else if (view instanceof ViewGroup) {
            // Only containers that are not AdapterViews are walked, in child order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
