/*
 * Gives a Cursor for a given content Uri.
 */
package app.storage;

import android.database.Cursor;
import android.net.Uri;

interface CursorSource {
    Cursor query(Uri uri);
}
