package com.zenmebex.android;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

/**
 * The start: Robolectric is the host that opens a screen, as a device would from an intent. Not a
 * test; run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** Runs SQL statements on a gathering's database, as the conference's sync would fill it. */
    public static void exec(long gatheringId, String sql) {
        RuntimeEnvironment.getApplication().getContentResolver()
                .query(EventProvider.getContentUri(gatheringId), null, null, null, null).close();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("gathering_" + gatheringId + ".db").getPath(), null, 0);
        for (String statement : sql.split(";\\s*(\\n|$)")) {
            if (!statement.trim().isEmpty()) db.execSQL(statement);
        }
        db.close();
    }

    /** Lets the loaders' background work reach the main thread. */
    public static void waitForLoaders() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(30);
        }
    }

    @Test
    public void start() throws Exception {
        // A device's storage is mounted; osmdroid keeps downloaded tiles there and draws them from it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        exec(1, new String(Files.readAllBytes(new File(System.getProperty("sql")).toPath()), "UTF-8"));
        Intent intent = new Intent();
        for (String extra : System.getProperty("extras", "").split(",")) {
            if (extra.contains("=")) intent.putExtra(extra.split("=")[0], Long.parseLong(extra.split("=")[1]));
        }
        String screen = System.getProperty("screen");
        Activity activity = Robolectric.buildActivity(
                Class.forName("com.zenmebex.android.activities." + screen).asSubclass(Activity.class), intent).setup().get();
        waitForLoaders();

        System.out.println("Title: " + activity.getTitle());
        print(activity.getWindow().getDecorView());

        View screenView = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screenView.getWidth(), screenView.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing asks for the map's tiles: downloaded, then read from storage, then shown.
        for (int i = 0; i < 3; i++) {
            screenView.draw(new Canvas(bitmap));
            waitForLoaders();
        }
        screenView.draw(new Canvas(bitmap));
        FileOutputStream png = new FileOutputStream("target/" + screen + ".png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        png.close();
        System.out.println("Picture: target/" + screen + ".png");
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof AdapterView) {
            System.out.println("  [" + ((AdapterView<?>) view).getSelectedItem() + "]");
        } else if (view instanceof RatingBar) {
            System.out.println("  rating " + ((RatingBar) view).getRating());
        } else if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
