package overlay;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

/** Marker of the user's own location; when it follows the location the map centres on each new position. */
public class MyLocationOverlay extends Marker {
    private final MapView mapView;
    private boolean follow;

    public MyLocationOverlay(MapView mapView) {
        super(mapView);
        this.mapView = mapView;
    }

    public void setFollowLocation(boolean follow) {
        this.follow = follow;
    }

    public void setHotspot(float x, float y) {
        setAnchor(x, y);
    }

    @Override
    public void setPosition(GeoPoint position) {
        super.setPosition(position);
        if (follow) mapView.getController().setCenter(position);
    }
}
