/*
 * Contract for zoom handling: scale clamping, zoom checks at a point, bound points and state
 * queries.
 */
package app.zoom;

public interface ZoomController {

    double clampScale(double scale);

    boolean canZoomAt(int zoomX, int zoomY);

    void setMaxPoint(PointD point);

    void setMinPoint(PointD point);

    boolean isAnimating();

    boolean isZoomEnabled();
}
