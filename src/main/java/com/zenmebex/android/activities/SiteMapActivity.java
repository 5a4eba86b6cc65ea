/*
 * Shows one site map as a zoomable tiled map, optionally with a pin for one location. onCreate
 * builds a layout holding a MapView that starts on a blank tile source with an empty icon overlay,
 * reads the site_map_id and location_id extras, and starts loader 0 for the site map row. When
 * location_id is positive it also starts loader 1 for that location. When the site map row
 * arrives, the map gets its zoom and a tile source built from the row. Only when there is no
 * location does that row also set the title and center; otherwise LocationLoader sets both while
 * filling the shared overlay with pins.
 */
package com.zenmebex.android.activities;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenmebex.android.R;
import com.zenmebex.android.data.providers.LocationProvider;
import com.zenmebex.android.data.providers.SiteMapProvider;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.UI;

import java.util.ArrayList;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class SiteMapActivity extends FeatureActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private MapView mapView;
    private long siteMapId;
    private long locationId;
    /**
     * Created empty in onCreate; only LocationLoader adds or removes items, so it holds pins for
     * the requested location and nothing else.
     */
    private ItemizedIconOverlay<OverlayItem> itemizedIconOverlay;
    private RelativeLayout relativeLayout;

    public SiteMapActivity() {
        super("site_maps", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        relativeLayout = new RelativeLayout(this);

        itemizedIconOverlay = new ItemizedIconOverlay<OverlayItem>(this, new ArrayList<OverlayItem>(0), new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
            @Override
            public boolean onItemSingleTapUp(int index, OverlayItem overlayItem) {
                // A single tap returns true, so the tap counts as handled; a long press shows the
                // same toast but returns false, so the gesture is reported as not handled.
                Toast.makeText(SiteMapActivity.this, overlayItem.getTitle(), Toast.LENGTH_LONG).show();
                return true;
            }

            @Override
            public boolean onItemLongPress(int index, OverlayItem overlayItem) {
                Toast.makeText(SiteMapActivity.this, overlayItem.getTitle(), Toast.LENGTH_LONG).show();
                return false;
            }
        });

        // Tile size 256 matches both tile sources below. BlankTileSource covers only zoom 0 and
        // stays in place until onLoadFinished swaps in a TileSource, or for good if the site map
        // row is never found.
        mapView = new MapView(this, 256, new DefaultResourceProxyImpl(this), new MapTileProviderBasic(this, new BlankTileSource()));
        mapView.getOverlayManager().add(itemizedIconOverlay);
        mapView.setBuiltInZoomControls(true);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayout.addView(mapView, params);
        setContentView(relativeLayout);

        // A missing extra reads as 0; a location id of 0 means no location loader and centering
        // from the site map instead.
        siteMapId = getIntent().getLongExtra("site_map_id", 0L);
        locationId = getIntent().getLongExtra("location_id", 0L);

        // The args bundle goes unused by onCreateLoader, which reads the siteMapId field, so both
        // fields must be set before this call.
        getSupportLoaderManager().initLoader(0, getIntent().getExtras(), this);
        if (locationId > 0L) getSupportLoaderManager().initLoader(1, null, new LocationLoader(this, locationId));
    }

    @Override
    String getTrackingScreen() {
        return String.format("%s/show", featureId);
    }

    @Override
    String getTrackingTitle() {
        return String.format("%s - %s", getFeature().getLabel(), getTitle());
    }

    @Override
    String getTrackingPath() {
        return String.format("/apps/%d/gatherings/%d/site_maps/%d", 901, getActiveGathering().getId(), siteMapId);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = new String[]{
                "_id",
                "name",
                "center",
                "zoom_start",
                "zoom_levels",
                "tile_url_template",
                "map_image_hash"
        };
        // Queries the single-row URI, so the cursor holds at most the one site map with this id in
        // the active gathering.
        return new CursorLoader(this, SiteMapProvider.getContentUri(getActiveGathering().getId(), siteMapId), projection, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // An empty cursor does nothing: no tracking, no zoom, and the blank tiles stay.
        if (cursor.moveToFirst()) {
            CursorHelper c = new CursorHelper(cursor);
            trackView();

            // Site map zoom levels are offset by two from the map view's zoom levels.
            mapView.getController().setZoom(c.getInt("zoom_start") + 2);

            if (locationId == 0L) {
                setTitle(c.getString("name"));
                // Centers on the stored point, then scrolls by half the display size; on a
                // 1080x1920 display that is 540 px right and 960 px down.
                mapView.getController().setCenter(c.getGeoPoint("center"));
                Point point = UI.getDisplaySize(this);
                mapView.getController().scrollBy(point.x / 2, point.y / 2);
            }

            // Allows map-view zoom 2 through zoom_levels + 1; with zoom_levels = 4 that is 2..5,
            // which is site-map levels 0..3 after the offset of two. The image hash serves as the
            // source name, so each map image gets a distinct name.
            ITileSource tileSource = new TileSource(c.getString("map_image_hash"), 2, c.getInt("zoom_levels") - 1 + 2, c.getString("tile_url_template"));
            mapView.setTileSource(tileSource);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }

    /**
     * Callbacks for loader 1. They are kept apart from the activity's own callbacks, which handle
     * loader 0.
     */
    private class LocationLoader implements LoaderManager.LoaderCallbacks<Cursor> {
        Context context;
        long locationId;

        public LocationLoader(Context context, long locationId) {
            this.context = context;
            this.locationId = locationId;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String[] projection = new String[]{
                    "name",
                    "latitude",
                    "longitude"
            };
            return new CursorLoader(context, LocationProvider.getContentUri(getActiveGathering().getId(), locationId), projection, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
            // Builds one pin per row, and the overlay gets them all in a single addItems call
            // after the loop.
            ArrayList<OverlayItem> overlays = new ArrayList<OverlayItem>(cursor.getCount());
            CursorHelper c = new CursorHelper(cursor);
            // Clearing first stops a repeated delivery from stacking duplicate pins.
            itemizedIconOverlay.removeAllItems();
            // Rewinds the cursor so the loop starts at the first row even if the cursor was moved
            // before.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                GeoPoint geoPoint = new GeoPoint(c.getDouble("latitude"), c.getDouble("longitude"));
                OverlayItem overlayItem = new OverlayItem(c.getString("name"), null, geoPoint);
                overlayItem.setMarker(getResources().getDrawable(R.drawable.map_pin));
                overlayItem.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);
                overlays.add(overlayItem);
                // Each row recenters the map and retitles the activity, so with several rows the
                // last one wins. With no rows, neither the center nor the title is set here.
                mapView.getController().setCenter(geoPoint);
                setTitle(c.getString("name"));
            }
            itemizedIconOverlay.addItems(overlays);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {
            // Drops the pins when the cursor is reset, so none stay on screen from data that is
            // gone.
            itemizedIconOverlay.removeAllItems();
        }
    }

    /**
     * Builds tile URLs by filling the {{ zoom }}, {{ x }} and {{ y }} placeholders of the site
     * map's template. The match is exact, spaces included.
     */
    static class TileSource extends OnlineTileSourceBase {
        private String urlFormat;

        public TileSource(String name, int minZoomLevel, int maxZoomLevel, String urlFormat) {
            super(name, null, minZoomLevel, maxZoomLevel, 256, ".jpg");
            this.urlFormat = urlFormat;
        }

        @Override
        public String getTileURLString(MapTile mapTile) {
            // Subtracts the offset of two to get back to site-map zoom. Tile zoom 3, x 5, y 2 with
            // template ".../{{ zoom }}/{{ x }}/{{ y }}.jpg" gives ".../1/5/2.jpg".
            return urlFormat.replace("{{ zoom }}", String.valueOf(mapTile.getZoomLevel() - 2))
                            .replace("{{ x }}", String.valueOf(mapTile.getX()))
                            .replace("{{ y }}", String.valueOf(mapTile.getY()));
        }
    }

    static class BlankTileSource extends BitmapTileSourceBase {
        public BlankTileSource() {
            super("blank", null, 0, 0, 256, ".png");
        }
    }
}
