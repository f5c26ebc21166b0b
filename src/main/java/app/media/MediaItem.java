/*
 * Read-only contract for an item that offers a label, subtitle, URI, id and drawable.
 */
package app.media;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public interface MediaItem {

    String getLabel();

    String getSubtitle();

    Uri getUri();

    Object getId();

    Drawable getDrawable();
}
