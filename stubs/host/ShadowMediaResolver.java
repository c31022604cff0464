// Stands in for two things Android's media provider does and Robolectric's FakeMediaProvider does not:
// a row inserted into MediaStore carries the inserting app's package as OWNER_PACKAGE_NAME, and a query
// of the image or video collection sees only rows of that media type. All else is left to the fake.
package host;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContentResolver;

@Implements(ContentResolver.class)
public class ShadowMediaResolver extends ShadowContentResolver {
    @RealObject
    private ContentResolver resolver;

    @Implementation
    @Override
    protected Uri insert(Uri url, ContentValues values) {
        if (MediaStore.AUTHORITY.equals(url.getAuthority())) {
            values = new ContentValues(values);
            values.put(MediaStore.MediaColumns.OWNER_PACKAGE_NAME, resolver.getPackageName());
        }
        return super.insert(url, values);
    }

    @Implementation
    @Override
    protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String mimeTypes = collectionMimeTypes(uri);
        if (mimeTypes != null) {
            selection = TextUtils.isEmpty(selection) ? "" : "(" + selection + ") AND ";
            selection += MediaStore.MediaColumns.MIME_TYPE + " LIKE ?";
            String[] args = selectionArgs == null ? new String[0] : selectionArgs;
            selectionArgs = Arrays.copyOf(args, args.length + 1);
            selectionArgs[args.length] = mimeTypes;
        }
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    // Android deletes every matching row of a collection; the fake takes the last path segment as the row id
    @Implementation
    @Override
    protected int delete(Uri url, String where, String[] selectionArgs) {
        if (collectionMimeTypes(url) == null || where == null) {
            return super.delete(url, where, selectionArgs);
        }
        int count = 0;
        try (Cursor cursor = query(url, new String[]{MediaStore.MediaColumns._ID}, where, selectionArgs, null)) {
            while (cursor != null && cursor.moveToNext()) {
                count += super.delete(ContentUris.withAppendedId(url, cursor.getLong(0)), null, null);
            }
        }
        return count;
    }

    // the fake keeps no media type, but it takes into a collection only rows of the collection's MIME type
    private static String collectionMimeTypes(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (!MediaStore.AUTHORITY.equals(uri.getAuthority()) || path.size() != 3 || !"media".equals(path.get(2))) {
            return null;
        }
        switch (path.get(1)) {
            case "images":
                return "image/%";
            case "video":
                return "video/%";
            default:
                return null;
        }
    }
}
