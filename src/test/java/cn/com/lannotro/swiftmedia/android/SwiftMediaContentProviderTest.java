/*
 * Checks the app's content provider through the application ContentResolver on both of its tables,
 * search history and watch history. Inserts on a list URI return the new row's item URI, and list
 * queries come back newest first. Item URIs limit a read, update or delete to their own row. An
 * unknown path under the provider's base URI makes insert throw SQLException and query throw
 * IllegalStateException, while update and delete return 0 and change nothing.
 */
package cn.com.lannotro.swiftmedia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import cn.com.lannotro.swiftmedia.android.SwiftMediaContentProvider.SearchHistoryColumn;
import cn.com.lannotro.swiftmedia.android.SwiftMediaContentProvider.WatchHistoryColumn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The history provider's rules: list and item URIs on both tables, and a URI it doesn't know. */
@RunWith(RobolectricTestRunner.class)
public class SwiftMediaContentProviderTest {
    final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void listUrisInsertAndListNewestFirst() {
        // This first insert is expected to get id 1, so its returned URI is the list URI with 1
        // appended.
        Uri first = insert(SearchHistoryColumn.CONTENT_URI, "search_name", "manila", "search_time", 100L);
        insert(SearchHistoryColumn.CONTENT_URI, "search_name", "ferry", "search_time", 200L);
        insert(WatchHistoryColumn.CONTENT_URI, "title", "Manila Skyline", "updated_time", 100L);
        insert(WatchHistoryColumn.CONTENT_URI, "title", "Island Hearts", "updated_time", 200L);

        assertEquals(ContentUris.withAppendedId(SearchHistoryColumn.CONTENT_URI, 1), first);
        // The row with time 200 lists before the row with time 100 in both tables.
        assertEquals(Arrays.asList("ferry", "manila"), column(SearchHistoryColumn.CONTENT_URI, "search_name"));
        assertEquals(Arrays.asList("Island Hearts", "Manila Skyline"), column(WatchHistoryColumn.CONTENT_URI, "title"));
    }

    @Test
    public void itemUrisReadUpdateAndDeleteTheirOwnRowOnly() {
        for (Uri table : new Uri[] {SearchHistoryColumn.CONTENT_URI, WatchHistoryColumn.CONTENT_URI}) {
            // The two tables name their text column differently, so the loop picks the column that
            // belongs to each.
            String name = table == SearchHistoryColumn.CONTENT_URI ? "search_name" : "title";
            // Both rows share category 1, so the update below, which also filters on category,
            // would match two rows on the list URI; a count of 1 shows the item id narrows it to
            // one.
            Uri one = insert(table, name, "one", "category", 1L);
            Uri two = insert(table, name, "two", "category", 1L);

            assertEquals(Arrays.asList("two"), column(two, name));
            ContentValues values = new ContentValues();
            values.put(name, "second");
            assertEquals(1, resolver.update(two, values, "category = ?", new String[] {"1"}));
            assertEquals(1, resolver.delete(one, null, null));
            // Only the renamed second row is left, so neither call touched the other row.
            assertEquals(Arrays.asList("second"), column(table, name));
        }
    }

    @Test
    public void insertGoesOnlyToListUrisAndAnUnknownUriChangesNothing() {
        Uri item = ContentUris.withAppendedId(SearchHistoryColumn.CONTENT_URI, 1);
        Uri unknown = Uri.withAppendedPath(SwiftMediaContentProvider.CONTENT_URI, "favorites");
        insert(SearchHistoryColumn.CONTENT_URI, "search_name", "manila", "search_time", 100L);

        // Inserting on an item URI is refused like an unknown path; the final check shows neither
        // failed insert nor the unknown update or delete changed the table.
        assertThrows(SQLException.class, () -> insert(item, "search_name", "ferry", "search_time", 200L));
        assertThrows(SQLException.class, () -> insert(unknown, "search_name", "ferry", "search_time", 200L));
        assertThrows(IllegalStateException.class, () -> resolver.query(unknown, null, null, null, null));
        assertEquals(0, resolver.update(unknown, new ContentValues(), null, null));
        assertEquals(0, resolver.delete(unknown, null, null));
        assertEquals(Arrays.asList("manila"), column(SearchHistoryColumn.CONTENT_URI, "search_name"));
    }

    private Uri insert(Uri uri, String textKey, String text, String numberKey, long number) {
        ContentValues values = new ContentValues();
        values.put(textKey, text);
        values.put(numberKey, number);
        return resolver.insert(uri, values);
    }

    /**
     * A null projection returns every column, and the order is the provider's default order, which
     * the first test shows is newest first.
     */
    private List<String> column(Uri uri, String name) {
        List<String> values = new ArrayList<>();
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            while (c.moveToNext()) {
                values.add(c.getString(c.getColumnIndex(name)));
            }
        }
        return values;
    }
}
