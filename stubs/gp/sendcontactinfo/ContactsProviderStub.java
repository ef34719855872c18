/*
 * Stand-in for the phone's contacts provider (authority ContactsContract.AUTHORITY), which
 * Robolectric does not have. It keeps the rows inserted into it, a table for each URI path, and
 * answers a query with a "column=?" selection by the rows whose column holds the argument, with
 * all the columns of the table.
 */
package gp.sendcontactinfo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactsProviderStub extends ContentProvider {

    private final Map<String, List<ContentValues>> tables = new HashMap<String, List<ContentValues>>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows(uri).add(values);
        return uri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<ContentValues> rows = rows(uri);
        Set<String> columns = new LinkedHashSet<String>();
        for (ContentValues row : rows) {
            columns.addAll(row.keySet());
        }
        String column = selection.substring(0, selection.indexOf('='));
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (ContentValues row : rows) {
            if (selectionArgs[0].equals(row.getAsString(column))) {
                MatrixCursor.RowBuilder builder = cursor.newRow();
                for (String name : columns) {
                    builder.add(row.get(name));
                }
            }
        }
        return cursor;
    }

    private List<ContentValues> rows(Uri uri) {
        if (!tables.containsKey(uri.getPath())) {
            tables.put(uri.getPath(), new ArrayList<ContentValues>());
        }
        return tables.get(uri.getPath());
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
