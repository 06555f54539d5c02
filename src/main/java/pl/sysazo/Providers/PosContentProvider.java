package pl.sysazo.Providers;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves search suggestions from a fixed in-memory list of city names as a MatrixCursor. Only
 * query is supported; update, delete, getType and insert throw UnsupportedOperationException.
 */
public class PosContentProvider extends ContentProvider {
    private static final String AUTHORITY = "pl.sysazo.pos";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    private static final int TYPE_ALL_SUGGESTIONS = 1;
    private static final int TYPE_SINGLE_SUGGESTION = 2;

    private UriMatcher mUriMatcher;

    private List<String> cities;

    @Override
    public boolean onCreate() {
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // "#" matches one numeric segment, which query later uses as an index into cities.
        mUriMatcher.addURI(AUTHORITY, "/#", TYPE_SINGLE_SUGGESTION);
        // Suggestion queries end with the typed text as the last path segment.
        mUriMatcher.addURI(AUTHORITY, "suggestions/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/*", TYPE_ALL_SUGGESTIONS);
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // The list is filled on the first query and refilled whenever it is empty.
        if(cities == null || cities.isEmpty()) {
            cities = new ArrayList<>();
            cities.add("Warszawa");
            cities.add("Poznań");
            cities.add("Lodz");
            cities.add("Opole");
            cities.add("Katowice");
        }

        // Column order must match the addRow arrays below: the row id and the intent data id are
        // both the list index, and the shown text is the city name.
        MatrixCursor cursor = new MatrixCursor(new String[]
                {BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID});

        // A URI matching neither type returns the empty cursor.
        switch (mUriMatcher.match(uri)) {
            case TYPE_ALL_SUGGESTIONS:
                if (cities != null) {
                    // Both sides are upper-cased, so matching is a case-insensitive substring
                    // test. Integer.parseInt throws NumberFormatException when the limit
                    // parameter is absent or not a number; a limit of 0 returns no rows.
                    String searchTerm = uri.getLastPathSegment().toUpperCase();
                    int limit = Integer.parseInt(uri.getQueryParameter(SearchManager.SUGGEST_PARAMETER_LIMIT));

                    for (int i = 0, n = cities.size(); i < n && cursor.getCount() < limit; i++) {
                        String city = cities.get(i);
                        if (city.toUpperCase().contains(searchTerm)) {
                            cursor.addRow(new Object[]{i, city, i});
                        }
                    }
                }
                break;
            case TYPE_SINGLE_SUGGESTION:
                // A position outside 0..size-1 throws IndexOutOfBoundsException.
                int position = Integer.parseInt(uri.getLastPathSegment());
                String city = cities.get(position);
                cursor.addRow(new Object[] { position, city, position });
                break;
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // TODO: Implement this to handle requests to update one or more rows.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public String getType(Uri uri) {
        // TODO: Implement this to handle requests for the MIME type of the data
        // at the given URI.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // TODO: Implement this to handle requests to insert a new row.
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
