/*
 * Robolectric tests, with native graphics so the map can lay out and draw into real bitmaps, of
 * SiteMapActivity showing site map 5. open() seeds that map and location 7, then starts the
 * activity with the site_map_id extra added to the test's intent. It waits for the loaders and
 * keeps the controller, the activity and the MapView in fields for the test. draw() renders the
 * map once so it requests its tiles. One test checks zoom levels and tile URLs against a local
 * HTTP server; the other checks the location pin, its toast and recreation.
 */
package com.zenmebex.android.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;
import com.zenmebex.android.Start;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import server.StubServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SiteMapActivityTest {
    /**
     * The root folder of the local server; a file saved here under a path is served at that path.
     */
    @Rule
    public TemporaryFolder tileHost = new TemporaryFolder();

    private ActivityController<SiteMapActivity> controller;
    private SiteMapActivity activity;
    private MapView map;

    private void open(Intent intent, String tileUrlTemplate) throws InterruptedException {
        // The template is spliced into the SQL text. The center '85.05,-180' is the top-left
        // corner of the web-mercator world, so tile x 0, y 0 is in view at every zoom.
        Start.exec(1, "INSERT INTO site_maps (_id, name, center, zoom_start, zoom_levels, tile_url_template, map_image_hash)"
                + " VALUES (5, 'Exhibit hall', '85.05,-180', 1, 3, '" + tileUrlTemplate + "', 'hall');\n"
                + "INSERT INTO locations (_id, name, latitude, longitude) VALUES (7, 'Booth 12', 10.0, 20.0)");
        controller = Robolectric.buildActivity(SiteMapActivity.class, intent.putExtra("site_map_id", 5L)).setup();
        activity = controller.get();
        Start.waitForLoaders();
        // Relies on the layout: the MapView must be the first child of the first child of
        // android.R.id.content.
        map = (MapView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    private void draw() throws InterruptedException {
        // The bitmap of the map's size only serves as a drawing target. The wait afterwards lets
        // the tile loading started by the draw proceed.
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        Start.waitForLoaders();
    }

    @Test
    public void opensTheSiteMapAndFetchesItsTilesFromTheTemplatesUrl() throws Exception {
        HttpServer server = StubServer.start(0, tileHost.getRoot());
        String host = "http://localhost:" + server.getAddress().getPort();
        // Only 1/0/0.png exists, and the server answers 404 for any other path.
        new File(tileHost.getRoot(), "1/0").mkdirs();
        Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
                new FileOutputStream(new File(tileHost.getRoot(), "1/0/0.png")));
        // Reports external storage as mounted so downloaded tiles can be kept and read back, as
        // the loop below expects.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open(new Intent(), host + "/{{ zoom }}/{{ x }}/{{ y }}.png");

        assertEquals("Exhibit hall", activity.getTitle());
        // Map zoom is the stored zoom plus 2. zoom_start 1 opens at 3, and zoom_levels 3 covers
        // stored zooms 0–2, which become map zooms 2–4.
        assertEquals(3, map.getZoomLevel());
        assertEquals(2, map.getMinZoomLevel());
        assertEquals(4, map.getMaxZoomLevel());
        MapTileProviderBase tiles = (MapTileProviderBase) map.getTileProvider();
        // The same shift holds in URLs: map tile (4, 5, 6) becomes zoom 2 in the URL, while x and
        // y pass through unchanged.
        assertEquals(host + "/2/5/6.png", ((OnlineTileSourceBase) tiles.getTileSource()).getTileURLString(new MapTile(4, 5, 6)));
        // Drawing asks for the tiles: downloaded, then read back from storage.
        for (int i = 0; i < 10 && tiles.getMapTile(new MapTile(3, 0, 0)) == null; i++) draw();
        server.stop(0);
        // Map tile (3, 0, 0) is URL zoom 1, so it is the file 1/0/0.png written above; up to ten
        // draws are allowed for it to arrive.
        assertNotNull(tiles.getMapTile(new MapTile(3, 0, 0)));
    }

    @Test
    public void showsTheLocationsPinCentredAndItsNameOnTap() throws Exception {
        // The empty template is enough here because no tiles are checked. The location_id extra
        // centers the map on location 7 and makes its name the title.
        open(new Intent().putExtra("location_id", 7L), "");

        assertEquals("Booth 12", activity.getTitle());
        // The center is compared within 1.5 degrees of the location's coordinates.
        assertEquals(10.0, map.getMapCenter().getLatitudeE6() / 1e6, 1.5);
        assertEquals(20.0, map.getMapCenter().getLongitudeE6() / 1e6, 1.5);
        // The pin overlay is expected first among the overlays, holding one item for location 7.
        ItemizedIconOverlay<?> pins = (ItemizedIconOverlay<?>) map.getOverlays().get(0);
        assertEquals(1, pins.size());

        draw();
        // Taps just above the view center, inside the pin drawn over the centered point. draw()
        // runs first so the overlay has laid out its pins.
        pins.onSingleTapUp(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f - 5, 0), map);
        assertEquals("Booth 12", ShadowToast.getTextOfLatestToast());
        // Recreated, it gets the kept loader's cursor again, already read to its end.
        assertEquals("Booth 12", controller.recreate().get().getTitle());
    }
}
