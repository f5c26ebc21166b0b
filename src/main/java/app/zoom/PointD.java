package app.zoom;

/**
 * A point as a double
 *
 */
public interface PointD {
    double getX();

    double getY();
}
