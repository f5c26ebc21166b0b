/*
 * Declares an empty interface with no methods, usable only as a type tag.
 */
package app.zoom;

public interface Marker {

}
