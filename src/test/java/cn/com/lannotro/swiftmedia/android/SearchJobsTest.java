/*
 * Drives the search screen end to end under Robolectric: each test starts its own StubServer,
 * signs in, opens the Home tab and taps its search button. It then builds the
 * SearchFragmentActivity from the intent that tap started. The activity's R.id.container holds
 * either the local history fragment, while the word is empty, or the result fragment, and the
 * helpers check which one is there before reading its views. Because of that check, total() gives
 * null and pageNames() gives an empty list while history shows, instead of failing. History is
 * checked both through the rows the list lays out and through direct queries on the provider's
 * search-history table.
 */
package cn.com.lannotro.swiftmedia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.lannotro.swiftmedia.android.detail.MediaDetailFragmentActivity;
import cn.com.lannotro.swiftmedia.android.search.LocalSearchHistoryFragment;
import cn.com.lannotro.swiftmedia.android.search.SearchFragmentActivity;
import cn.com.lannotro.swiftmedia.android.search.SearchResultFragment;
import cn.com.lannotro.swiftmedia.sdk.model.Product;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ph.com.smart.viewstream.R;
import stubs.server.StubServer;

/** Search from Home's search button, its local history and its result pages. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    /**
     * Started by openSearchFromHome before every test and stopped by stopServer after it, so no
     * test sees server changes made by another, such as the copies added with addCopies.
     */
    StubServer server;
    SearchFragmentActivity search;

    @Before
    public void openSearchFromHome() throws Exception {
        server = StubServer.start();
        AppTests.signIn(server, AppTests.ANA);
        MainActivity main = AppTests.launch();
        main.findViewById(R.id.main_tab_home).performClick();
        // The search button is only looked up once the home tab has laid it out; clicking earlier
        // would call performClick on a null result.
        AppTests.waitFor(() -> main.findViewById(R.id.search_btn) != null, 5000);
        main.findViewById(R.id.search_btn).performClick();
        // The click can start other activities before the search screen, so the loop discards
        // started intents until one names SearchFragmentActivity; if none does,
        // getNextStartedActivity returns null and the loop fails with a NullPointerException.
        Intent next = shadowOf(main).getNextStartedActivity();
        while (!SearchFragmentActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        // Built from the captured intent so any extras set by the home screen reach the activity;
        // setup() moves it through create, start and resume.
        search = Robolectric.buildActivity(SearchFragmentActivity.class, next).setup().get();
        // Every test therefore begins on an empty word with the history list loaded.
        showHistory();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void historyListsNewestFirstSearchesAgainDeletesOneAndClears() {
        // The two searches get increasing search times, so the list shows the later word, ferry,
        // above manila.
        search("manila");
        search("ferry");
        // The history list only returns once the text is emptied, so the rows can't be read until
        // this call.
        showHistory();
        assertEquals(Arrays.asList("ferry", "manila"), historyRows());

        // Tapping the name view, not the whole row, keeps the click away from the row's delete
        // button; the search runs again and manila moves to the top.
        row("manila").findViewById(R.id.name).performClick();
        assertTrue(AppTests.waitFor(() -> total() != null, 5000));
        assertEquals("manila", text(R.id.search_edit));
        showHistory();
        assertEquals(Arrays.asList("manila", "ferry"), historyRows());

        row("ferry").findViewById(R.id.delete).performClick();
        assertTrue(AppTests.waitFor(() -> historyRows().equals(Arrays.asList("manila")), 3000));
        // The footer is captured before the click because after clearing, the list's last child
        // may be a different view; the wait then checks this same view.
        View clearAll = footer();
        clearAll.performClick();
        assertTrue(AppTests.waitFor(() -> historyRows().isEmpty()
                && clearAll.getVisibility() == View.INVISIBLE, 3000));
    }

    @Test
    public void aWordShowsTheTotalAndAllMovieAndTvPagesThenATapOpensTheDetail() {
        EditText edit = (EditText) search.findViewById(R.id.search_edit);
        InputMethodManager imm = (InputMethodManager) search.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit, 0);
        edit.setText("Philippines");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(AppTests.waitFor(() -> total() != null, 5000));

        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertEquals("5 results", total());
        // Compared as sets because the order of the first page is not checked; the second and
        // third pages below are compared in order.
        assertEquals(new HashSet<>(Arrays.asList("Summer Concert 2024", "Championship Final",
                "Island Hearts", "The Last Ferry", "Manila Skyline")), new HashSet<>(pageNames(0)));
        assertEquals(Arrays.asList("Philippines"), historyOf("Philippines"));
        tab(1);
        assertEquals(Arrays.asList("The Last Ferry", "Manila Skyline"), pageNames(1));
        tab(2);
        assertEquals(Arrays.asList("Island Hearts"), pageNames(2));

        ListView all = page(0);
        // Passing the child at the same index as the adapter position assumes all five rows are
        // laid out from the top with no scrolling.
        int skyline = pageNames(0).indexOf("Manila Skyline");
        all.performItemClick(all.getChildAt(skyline), skyline, skyline);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(MediaDetailFragmentActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(101L, detail.getLongExtra("media_id", -1));
        // The detail activity is actually built so that opening it writes product 101 to the
        // watch-history table, which watched() then reads.
        Robolectric.buildActivity(MediaDetailFragmentActivity.class, detail).setup();
        assertTrue(AppTests.waitFor(() -> watched(101), 5000));
    }

    @Test
    public void theNextPageLoadsWhenTheLastRowShows() {
        // The test expects the original product plus 30 copies to match "skyline", giving 31
        // results, of which the first page holds 21.
        server.addCopies(101, 30);
        search("skyline");
        assertEquals("31 results", total());
        assertEquals(21, pageNames(0).size());

        // Selecting index 20, the last loaded row, brings that row into view, which triggers the
        // load of the next page; afterwards indexes 0 to 30 are filled.
        page(0).setSelection(20);
        assertTrue(AppTests.waitFor(() -> pageNames(0).size() == 31, 5000));
        assertEquals("Manila Skyline 30", pageNames(0).get(30));
    }

    @Test
    public void anEmptyWordOnlyTellsTheUser() {
        // Both ways of starting a search are checked, and the toast record is reset between them
        // so the second check can't pass on the first toast.
        search.findViewById(R.id.search_start).performClick();
        assertEquals(search.getString(R.string.search_key_empty), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        ((EditText) search.findViewById(R.id.search_edit)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(search.getString(R.string.search_key_empty), ShadowToast.getTextOfLatestToast());
        // The empty word neither swaps in the result fragment nor adds a history row.
        assertTrue(container() instanceof LocalSearchHistoryFragment);
        assertTrue(historyRows().isEmpty());
    }

    @Test
    public void aWordWithoutResultsShowsNoneAndIsStillStored() {
        search("zzzz");
        assertEquals("0 results", total());
        // shown() returns the first visible text that ends with the hint, so equality here means
        // the whole text is the hint.
        assertEquals(search.getString(R.string.empty_list_hint),
                shown(container().getView(), search.getString(R.string.empty_list_hint)));
        assertEquals(Arrays.asList("zzzz"), historyOf("zzzz"));
    }

    @Test
    public void aRepeatedWordIsIgnoredUntilTheTextIsClearedThenKeepsOneRow() {
        search("manila");
        Fragment results = container();
        // searchTime also asserts there is exactly one stored row for the word.
        long firstTime = searchTime("manila");
        search.findViewById(R.id.search_start).performClick();
        // Idling the main looper runs anything the second click posted before checking that the
        // fragment and the stored time stayed the same.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(results, container());
        assertEquals(firstTime, searchTime("manila"));

        // Clearing the text resets the screen, so the same word now searches again and updates the
        // existing row's time instead of adding a second row.
        showHistory();
        search("manila");
        assertTrue(searchTime("manila") > firstTime);
        showHistory();
        assertEquals(Arrays.asList("manila"), historyRows());
    }

    // --- helpers

    private void type(String text) {
        ((EditText) search.findViewById(R.id.search_edit)).setText(text);
    }

    /** Clears the word, which brings the history list back, and waits for it to load. */
    private void showHistory() {
        // Setting empty text is what swaps the history fragment back in; the wait also needs the
        // loading bar gone so the rows are filled.
        type("");
        assertTrue(AppTests.waitFor(() -> container() instanceof LocalSearchHistoryFragment
                && container().getView().findViewById(R.id.loading_bar).getVisibility() == View.GONE, 3000));
    }

    /** Types a word and presses the search button, then waits for the total of the first page. */
    private void search(String word) {
        type(word);
        search.findViewById(R.id.search_start).performClick();
        // The wait result is not asserted here; callers assert the total they expect.
        AppTests.waitFor(() -> total() != null, 5000);
    }

    /** The total line of the result screen, or null while none shows. */
    private String total() {
        // Searches the result fragment's whole view for a visible text ending in " results", such
        // as "5 results".
        return container() instanceof SearchResultFragment ? shown(container().getView(), " results") : null;
    }

    private Fragment container() {
        return search.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private String text(int id) {
        return ((TextView) search.findViewById(id)).getText().toString();
    }

    private ListView historyList() {
        return (ListView) container().getView().findViewById(R.id.data_list);
    }

    /**
     * Reads only the rows currently laid out as children; children without a name view, such as
     * the clear-all footer, are skipped.
     */
    private List<String> historyRows() {
        List<String> names = new ArrayList<>();
        ListView list = historyList();
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(R.id.name);
            if (name != null) {
                names.add(((TextView) name).getText().toString());
            }
        }
        return names;
    }

    /**
     * Returns the whole row so callers can reach either its name or its delete button; a word that
     * is not laid out fails the test.
     */
    private View row(String name) {
        ListView list = historyList();
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(R.id.name);
            if (view != null && ((TextView) view).getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no history row " + name);
    }

    /**
     * Relies on the clear-all view being the list's last child.
     */
    private View footer() {
        ListView list = historyList();
        return list.getChildAt(list.getChildCount() - 1);
    }

    /** The stored searches for a word, read from the provider as the history list reads them. */
    private List<String> historyOf(String word) {
        List<String> names = new ArrayList<>();
        try (Cursor c = search.getContentResolver().query(
                SwiftMediaContentProvider.SearchHistoryColumn.CONTENT_URI, null,
                "search_name = ?", new String[] {word}, null)) {
            while (c.moveToNext()) {
                names.add(c.getString(c.getColumnIndex("search_name")));
            }
        }
        return names;
    }

    private boolean watched(long productId) {
        try (Cursor c = search.getContentResolver().query(
                SwiftMediaContentProvider.WatchHistoryColumn.CONTENT_URI, null,
                "product_id = ?", new String[] {String.valueOf(productId)}, null)) {
            // True when at least one watch-history row has this product id.
            return c.getCount() > 0;
        }
    }

    private long searchTime(String word) {
        try (Cursor c = search.getContentResolver().query(
                SwiftMediaContentProvider.SearchHistoryColumn.CONTENT_URI, null,
                "search_name = ?", new String[] {word}, null)) {
            // A second row for the same word fails here, which is what makes the single-row check
            // in the repeated-word test hold.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            return c.getLong(c.getColumnIndex("search_time"));
        }
    }

    private void tab(int index) {
        ViewGroup tabs = (ViewGroup) search.findViewById(R.id.tab_container);
        tabs.getChildAt(index).performClick();
        // Idling lets the pager create the selected page's fragment and list before page() looks
        // them up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView page(int index) {
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its page
        // fragments; a page that hasn't been created yet is not found, and getView then throws.
        Fragment page = container().getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vPager + ":" + index);
        return (ListView) page.getView().findViewById(R.id.data_list);
    }

    private List<String> pageNames(int index) {
        List<String> names = new ArrayList<>();
        if (!(container() instanceof SearchResultFragment)) {
            return names;
        }
        // Reads the adapter, not the children, so items that are loaded but scrolled out of view
        // are counted too.
        ListAdapter adapter = page(index).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((Product) adapter.getItem(i)).getName());
        }
        return names;
    }

    /**
     * Depth-first search in child order that returns the first match; only the TextView's own
     * visibility is checked, not that of its parents.
     */
    private static String shown(View view, String ending) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().toString().endsWith(ending)) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = shown(group.getChildAt(i), ending);
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
