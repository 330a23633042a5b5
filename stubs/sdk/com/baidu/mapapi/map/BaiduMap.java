// Stand-in for the Baidu map SDK: the map shown by a MapView. It keeps what the app puts on it
// (overlays, the info window, map type, traffic layer, centre and zoom, my-location layer) and the
// listeners the app sets, which a touch on a real map would call.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private InfoWindow infoWindow;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private boolean myLocationEnabled;
    private LatLng target;
    private float zoom = 12;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Puts a new overlay made from the options on the map and returns it (a Marker for
     * MarkerOptions, a Circle for CircleOptions, a Polyline for PolylineOptions).
     */
    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
    }

    /**
     * The overlays on the map, oldest first (a copy).
     */
    public List<Overlay> getOverlays() {
        return new ArrayList<Overlay>(overlays);
    }

    /**
     * Takes every overlay and the info window off the map.
     */
    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
        if (infoWindow != null) {
            mapView.removeView(infoWindow.getView());
            infoWindow = null;
        }
    }

    /**
     * Shows the info window's view over the map in place of the one shown before.
     */
    public void showInfoWindow(InfoWindow infoWindow) {
        if (this.infoWindow != null) {
            mapView.removeView(this.infoWindow.getView());
        }
        this.infoWindow = infoWindow;
        mapView.addView(infoWindow.getView());
    }

    /**
     * The info window shown, or null.
     */
    public InfoWindow getInfoWindow() {
        return infoWindow;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public int getMapType() {
        return mapType;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * Moves the map to the update's centre and/or zoom level (zoom kept within 3..21).
     */
    public void animateMapStatus(MapStatusUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = Math.max(3, Math.min(21, update.zoom));
        }
    }

    /**
     * The centre (null until the app sets one) and zoom level the map shows.
     */
    public MapStatus getMapStatus() {
        return new MapStatus(target, zoom);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public OnMapClickListener getOnMapClickListener() {
        return onMapClickListener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public OnMarkerClickListener getOnMarkerClickListener() {
        return onMarkerClickListener;
    }
}
