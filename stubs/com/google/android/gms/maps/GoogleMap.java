// Stand-in for the Google Maps SDK (a renderer that needs Google Play services): see README.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores only the last camera position and added markers, drawing nothing, unlike the real map.
 */
public class GoogleMap {
    private CameraPosition cameraPosition;
    final List<Marker> markers = new ArrayList<>();

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition(), markers);
        markers.add(marker);
        return marker;
    }
}
