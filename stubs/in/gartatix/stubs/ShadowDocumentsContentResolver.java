/*
 * Stand-in for the query path of Android 8 and later, which Robolectric's ContentResolver lacks: a
 * query with a string selection reaches a DocumentsProvider in its bundle form
 * (ContentResolver.createSqlQueryBundle), since DocumentsProvider refuses the older form.
 * Compiled for the tests and the start only; robolectric.properties registers it.
 */
package in.gartatix.stubs;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

@Implements(ContentResolver.class)
public class ShadowDocumentsContentResolver extends ShadowContentResolver {
    @Implementation
    @Override
    protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                           String sortOrder) {
        ContentProvider provider = getProvider(uri);
        // Only document providers get the bundle form here; Android 8 and later bundles every
        // query.
        if (provider instanceof DocumentsProvider)
            return provider.query(uri, projection,
                    ContentResolver.createSqlQueryBundle(selection, selectionArgs, sortOrder), null);
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }
}
