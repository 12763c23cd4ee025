/*
 * Robolectric tests that drive the signed-in app against a local StubServer, looking only at what
 * a user sees and at the Intents the screens start. A fresh server is started before each test and
 * stopped after it. Most tests begin with openTab, which signs in through AppTests, launches
 * MainActivity and switches tabs. The static helpers then scroll lists and grids, read and tap
 * popups, and find home rows so their texts can be compared. Lists fill through background work,
 * so the tests wait with AppTests.waitFor, which runs the main looper until a condition holds or
 * the time runs out.
 */
package cn.com.lannotro.swiftmedia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static cn.com.lannotro.swiftmedia.android.AppTests.homeList;
import static cn.com.lannotro.swiftmedia.android.AppTests.next;
import static cn.com.lannotro.swiftmedia.android.AppTests.text;
import static cn.com.lannotro.swiftmedia.android.AppTests.view;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.webkit.WebView;

import cn.com.lannotro.swiftmedia.android.category.CategoryFragment;
import cn.com.lannotro.swiftmedia.android.category.CategoryFragmentParentFactory;
import cn.com.lannotro.swiftmedia.android.category.DMCategoryFragment;
import cn.com.lannotro.swiftmedia.android.channel.ChannelMediaActivity;
import cn.com.lannotro.swiftmedia.android.detail.MediaDetailFragmentActivity;
import cn.com.lannotro.swiftmedia.android.detail.WebViewFragmentActivity;
import cn.com.lannotro.swiftmedia.android.home.HomeFragmentFactory;
import cn.com.lannotro.swiftmedia.android.main.PopupItem;
import cn.com.lannotro.swiftmedia.android.main.WatchListActivity;
import cn.com.lannotro.swiftmedia.android.search.SearchFragmentActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ph.com.smart.viewstream.R;
import stubs.server.StubServer;

/** The home tab, the channel tab, web video and the free / popular / recommended lists. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {
    /**
     * A new stub server for each test. Its port differs from run to run, so expected URLs are
     * built from base and never written out in full.
     */
    StubServer server;
    String base;

    @Before
    public void startServer() throws Exception {
        // Runs before every test. withoutAnswersTheListsShowTheirEmptyText stops the server again
        // before launching, so that the app's requests get no answer.
        server = StubServer.start();
        base = "http://127.0.0.1:" + server.getPort();
    }

    @After
    public void stopServer() {
        // JUnit runs this after every test, whether the test passed or failed.
        server.stop();
    }

    /** Starts the app signed in and opens a tab. */
    MainActivity openTab(int tab) {
        // Signing in must come before launch, so that the clients the screens use already carry
        // the account's token when they first ask for data.
        AppTests.signIn(server, AppTests.ANA);
        MainActivity main = AppTests.launch();
        // Lets the launch's background work post its results for about two seconds.
        AppTests.idle();
        // Takes off the screen the launch started, if there is one. The next() calls that follow
        // then see only the screens the test's own taps start.
        shadowOf(main).getNextStartedActivity();
        main.findViewById(tab).performClick();
        // Runs the fragment work the tab click queued, so the tab's views exist when the caller
        // looks for them.
        runUi();
        return main;
    }

    /** Runs what is due on the main looper. */
    static void runUi() {
        // idle() runs only what is due now. Delayed posts, such as the carousel's 10 s step, need
        // idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment tab(MainActivity main, Class<?> factory) {
        // The main activity's fragments are tagged with their factory's class name. The result is
        // null when no fragment has that tag.
        return main.getSupportFragmentManager().findFragmentByTag(factory.getName());
    }

    /** The fragment the channel tab shows. */
    static Fragment channelChild(MainActivity main, Class<?> cls) {
        Fragment parent = tab(main, CategoryFragmentParentFactory.class);
        // The channel tab swaps its DailyMotion and channel fragments inside its own child
        // manager, so they are looked up there rather than in the activity's manager.
        Fragment child = parent.getChildFragmentManager().findFragmentByTag(cls.getName());
        // A fragment that is found by tag but hidden fails here. A missing fragment fails with a
        // NullPointerException instead.
        assertTrue(child.isVisible());
        return child;
    }

    /** Scrolls a list to a position and returns its view. */
    static View item(AbsListView list, int position) {
        // The list only holds child views for the rows it shows. Selecting the position and
        // running the looper lays that row out first.
        list.setSelection(position);
        runUi();
        // Children are indexed from the first visible row. For example, position 24 with row 20 at
        // the top gives child 4.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The names of a grid's cells, scrolling through it as a user does (which loads further pages). */
    static List<String> cellNames(GridView grid) {
        List<String> names = new ArrayList<>();
        // getCount is read again on each turn, so rows added by a page that loads while scrolling
        // are named too.
        for (int i = 0; i < grid.getCount(); i++) {
            names.add(text(item(grid, i), R.id.textView));
        }
        return names;
    }

    /** Scrolls a grid to its end and waits until no page is loading any more. */
    static int scrollToEnd(GridView grid, View progress) {
        int count;
        // Each turn shows the last cell, which asks for the next page, and then waits for the
        // loading bar to go. The loop ends when a turn adds nothing. For example, 21 grows to 41
        // and then stays at 41, so the result is 41.
        do {
            count = grid.getCount();
            item(grid, count - 1);
            // The result of the wait is ignored. A bar that is still showing after 5 s just moves
            // on to the count check.
            AppTests.waitFor(() -> progress.getVisibility() != View.VISIBLE, 5000);
        } while (grid.getCount() > count);
        return count;
    }

    /** The items of the popup shown last, each with its height: their texts, and taps the one named pick (if any). */
    static List<String> popup(String pick) {
        // Runs the click's queued work first, so the popup it opens is the latest one.
        runUi();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        List<String> names = new ArrayList<>();
        List<View> items = new ArrayList<>();
        collect(window.getContentView(), items);
        View picked = null;
        for (View item : items) {
            String name = text(item, R.id.path_name);
            // A height above zero shows the item was laid out. The item's name is the failure
            // message.
            assertTrue(name, item.getHeight() > 0);
            // A selected name gets a "*" suffix, as in "All*". This is how the tests check which
            // entry the popup marks as current.
            names.add(name + (item.findViewById(R.id.path_name).isSelected() ? "*" : ""));
            if (name.equals(pick)) {
                picked = item;
            }
        }
        // A pick that matches no item leaves picked null, so the tap fails the test.
        if (pick != null) {
            AppTests.tap(picked);
        }
        return names;
    }

    private static void collect(View view, List<View> items) {
        // Items are recognised by their PopupItem tag. Searching stops at a tagged view, so
        // nothing inside an item is collected a second time.
        if (view.getTag() instanceof PopupItem) {
            items.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), items);
            }
        }
    }

    /** The cells of one home row. */
    static ViewGroup homeRow(ListView list, String name) {
        // Starts after the list's header views, so only the rows that carry a name are read.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            View row = item(list, i);
            if (text(row, R.id.name).equals(name)) {
                return (ViewGroup) row.findViewById(R.id.cluster_container);
            }
        }
        // Fails with the row's name when no row has that title.
        throw new AssertionError("no row " + name);
    }

    @Test
    public void homeShowsPostersDailymotionRowAndChannelRows() {
        // Covers the whole Home tab: the rows and their cells, the VIP marks, image loading, the
        // carousel and its dots, and pull-to-refresh.
        MainActivity main = openTab(R.id.main_tab_home);
        assertTrue(main.findViewById(R.id.main_tab_home).isSelected());
        Fragment home = tab(main, HomeFragmentFactory.class);
        ListView list = homeList(main);

        List<String> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            View row = item(list, i);
            // Each row is recorded as its title and cell count, such as "TV Series:2".
            rows.add(text(row, R.id.name) + ":" + ((ViewGroup) row.findViewById(R.id.cluster_container)).getChildCount());
        }
        assertEquals(Arrays.asList("DailyMotion:5", "Movies:5", "TV Series:2", "Events:2"), rows);
        ViewGroup movies = homeRow(list, "Movies");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < movies.getChildCount(); i++) {
            View cell = movies.getChildAt(i);
            // " VIP" is added only when the cell's VIP badge is visible.
            names.add(text(cell, R.id.textView) + (cell.findViewById(R.id.vip).getVisibility() == View.VISIBLE ? " VIP" : ""));
        }
        assertEquals(Arrays.asList("Seoul Night Run VIP", "Laugh Track VIP", "The Last Ferry VIP", "Manila Skyline",
                "Harbor Lights"), names);
        assertEquals("Acoustic Session", text(homeRow(list, "DailyMotion").getChildAt(0), R.id.textView));
        assertTrue(showsImage((ImageView) homeRow(list, "Movies").getChildAt(0).findViewById(R.id.imageView)));
        // Once rows have loaded, the empty text stays hidden.
        assertEquals(View.INVISIBLE, view(home, R.id.empty_text).getVisibility());

        // Four posters between the carousel's two edge pages, one dot each; it moves on every 10 s.
        ViewPager pager = (ViewPager) view(home, R.id.pager);
        ViewGroup dots = (ViewGroup) view(home, R.id.seekbar);
        // 6 pages means the 4 posters plus one extra page at each end. Page 1 is the first poster,
        // so the selected dot is the page index minus one.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(4, dots.getChildCount());
        assertEquals(0, selectedDot(dots));
        // After ten seconds of looper time the carousel moves on by one page, to page 2 and dot 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(2, pager.getCurrentItem());
        assertEquals(1, selectedDot(dots));

        // Pulling the list down at its top reloads the posters and rows.
        long t = SystemClock.uptimeMillis();
        // A drag that starts near the top of the list and ends at y = 900, with moves every 20 px
        // from 30 on, reads as a pull-down at the top.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 900; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
        // Right after release the 4 rows are cleared and only the 2 header entries are left.
        // homeList then waits until all 6 are back.
        assertEquals(2, list.getCount());
        homeList(main);
        // After the reload the carousel starts again on the first poster, and the dots are rebuilt
        // as 4 rather than added to.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(4, dots.getChildCount());
    }

    @Test
    public void aRecreatedHomeKeepsItsPosters() {
        AppTests.signIn(server, AppTests.ANA);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The controller is kept so that the same activity can be recreated, as happens on a
        // configuration change.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        AppTests.idle();
        controller.get().findViewById(R.id.main_tab_home).performClick();
        homeList(controller.get());
        // the system brings the posters back through the fragments' no-argument constructor
        MainActivity main = controller.recreate().get();
        AppTests.idle();
        // Drops whatever the recreated launch started, so the checks below count only screens
        // started by the poster taps.
        shadowOf(main).clearNextStartedActivities();
        ViewPager pager = (ViewPager) view(tab(main, HomeFragmentFactory.class), R.id.pager);
        // Each poster page that is laid out must still open a screen when tapped. This shows the
        // restored fragments still hold their poster data.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).findViewById(R.id.imageView).performClick();
            assertNotNull(shadowOf(main).getNextStartedActivity());
        }
    }

    /** Whether the view comes to show its downloaded image in place of the loading image. */
    static boolean showsImage(ImageView view) {
        // waitFor treats a null drawable's NullPointerException as not yet. The exact class check
        // means a subclass of BitmapDrawable does not count.
        return AppTests.waitFor(() -> view.getDrawable() instanceof TransitionDrawable
                || view.getDrawable().getClass() == BitmapDrawable.class, 5000);
    }

    private static int selectedDot(ViewGroup dots) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            // A dot counts as selected by the resource its drawable was created from. The result
            // is -1 when no dot uses it.
            if (shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId()
                    == R.drawable.seek_point_selected) {
                return i;
            }
        }
        // -1 means no dot is marked.
        return -1;
    }

    @Test
    public void homeTapsOpenDetailWebVideoSearchHistoryAndChannelTab() {
        MainActivity main = openTab(R.id.main_tab_home);
        Fragment home = tab(main, HomeFragmentFactory.class);
        ListView list = homeList(main);
        ViewPager pager = (ViewPager) view(home, R.id.pager);

        ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView().findViewById(R.id.imageView).performClick();
        assertEquals(105L, next(main, MediaDetailFragmentActivity.class).getLongExtra("media_id", -1));
        // Page 4 must be shown before its fragment is looked up. Its poster opens the web video
        // screen with a content_id.
        pager.setCurrentItem(4, false);
        runUi();
        ((Fragment) pager.getAdapter().instantiateItem(pager, 4)).getView().findViewById(R.id.imageView).performClick();
        assertEquals("x8m2k4q", next(main, WebViewFragmentActivity.class).getStringExtra("content_id"));

        homeRow(list, "DailyMotion").getChildAt(0).performClick();
        // A DailyMotion cell opens the web screen on an embed URL built on the stub server's base.
        assertEquals(base + "/embed/video/xm001", next(main, WebViewFragmentActivity.class).getStringExtra("content_url"));
        homeRow(list, "TV Series").getChildAt(1).performClick();
        assertEquals(201L, next(main, MediaDetailFragmentActivity.class).getLongExtra("media_id", -1));

        view(home, R.id.search_btn).performClick();
        next(main, SearchFragmentActivity.class);
        view(home, R.id.history_btn).performClick();
        next(main, WatchListActivity.class);
        // With the token removed, the history button no longer opens the watch list. It starts a
        // screen for a result with request code 1.
        PreferenceManager.getDefaultSharedPreferences(main).edit().remove("account_token").commit();
        view(home, R.id.history_btn).performClick();
        assertEquals(1, shadowOf(main).getNextStartedActivityForResult().requestCode);

        // A row's "more" opens the channel tab on that channel.
        ((View) homeRow(list, "Movies").getParent().getParent()).findViewById(R.id.cluster_more).performClick();
        runUi();
        // The tab bar must mark the channel tab as selected after the switch.
        assertTrue(main.findViewById(R.id.smart_tab_channel).isSelected());
        Fragment channel = channelChild(main, CategoryFragment.class);
        GridView grid = (GridView) view(channel, R.id.grid_list);
        assertTrue(AppTests.waitFor(() -> grid.getCount() > 0, 5000));
        assertEquals("Movies", text(channel.getView(), R.id.main_category));
        // cellNames scrolls the whole grid, so this is every item the Movies channel lists.
        assertEquals(Arrays.asList("Seoul Night Run", "Manila Skyline"), cellNames(grid));

        // back on Home, the DailyMotion row's "more" opens the channel tab on its videos
        main.findViewById(R.id.main_tab_home).performClick();
        ((View) homeRow(list, "DailyMotion").getParent().getParent()).findViewById(R.id.cluster_more).performClick();
        runUi();
        // The DailyMotion "more" shows the DailyMotion child fragment rather than the channel one.
        Fragment dm = channelChild(main, DMCategoryFragment.class);
        // 21 is the size of the first page the grid loads.
        assertTrue(AppTests.waitFor(() -> ((GridView) view(dm, R.id.grid_list)).getCount() == 21, 5000));
        assertEquals("DailyMotion", text(dm.getView(), R.id.main_category));
    }

    @Test
    public void webVideoLoadsTheEmbedPageOrTheVideoIdAndBackClosesIt() {
        MainActivity main = openTab(R.id.main_tab_home);
        ListView list = homeList(main);
        ViewPager pager = (ViewPager) view(tab(main, HomeFragmentFactory.class), R.id.pager);
        pager.setCurrentItem(4, false);
        runUi();
        ((Fragment) pager.getAdapter().instantiateItem(pager, 4)).getView().findViewById(R.id.imageView).performClick();
        // The web screen is built from the Intent that Home started, so it reads the same extras a
        // real start would pass.
        WebViewFragmentActivity web = Robolectric.buildActivity(WebViewFragmentActivity.class,
                next(main, WebViewFragmentActivity.class)).setup().get();
        // A content_id alone is turned into an embed URL on the stub server.
        assertEquals(base + "/embed/video/x8m2k4q", loaded(web));

        homeRow(list, "DailyMotion").getChildAt(1).performClick();
        web = Robolectric.buildActivity(WebViewFragmentActivity.class, next(main, WebViewFragmentActivity.class)).setup().get();
        assertEquals(base + "/embed/video/xm002", loaded(web));
        // Back on the web screen must finish it.
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    static String loaded(WebViewFragmentActivity web) {
        // The shadow records the URL the WebView was last told to load.
        return shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void channelTabShowsDailymotionVideosByChannelPagedByHasMore() {
        // The channel tab opens on the DailyMotion fragment.
        MainActivity main = openTab(R.id.smart_tab_channel);
        Fragment dm = channelChild(main, DMCategoryFragment.class);
        GridView grid = (GridView) view(dm, R.id.grid_list);
        View progress = view(dm, R.id.loading_bar);
        assertTrue(AppTests.waitFor(() -> grid.getCount() == 21, 5000));
        assertEquals("DailyMotion", text(dm.getView(), R.id.main_category));
        // All 41 videos: 21, then 20 with has_more false, then no further page.
        assertEquals(41, scrollToEnd(grid, progress));
        assertEquals(View.INVISIBLE, view(dm, R.id.empty_text).getVisibility());

        view(dm, R.id.sub_category).performClick();
        // "All" is marked as current. Picking "Music" reloads the grid from its first page of 21.
        assertEquals(Arrays.asList("All*", "Music", "News", "Sport"), popup("Music"));
        assertTrue(AppTests.waitFor(() -> grid.getCount() == 21, 5000));
        assertEquals(25, scrollToEnd(grid, progress));

        // Position 3 opens xm004. Further down, position 24, reached by scrolling, opens xm025.
        item(grid, 3).performClick();
        assertEquals(base + "/embed/video/xm004", next(main, WebViewFragmentActivity.class).getStringExtra("content_url"));
        // performItemClick goes through the grid's item click listener with position and id 24.
        grid.performItemClick(item(grid, 24), 24, 24);
        assertEquals(base + "/embed/video/xm025", next(main, WebViewFragmentActivity.class).getStringExtra("content_url"));

        // from Home, the Events row's "more" opens the channel tab on Events
        main.findViewById(R.id.main_tab_home).performClick();
        ((View) homeRow(homeList(main), "Events").getParent().getParent()).findViewById(R.id.cluster_more).performClick();
        runUi();
        Fragment events = channelChild(main, CategoryFragment.class);
        GridView eventGrid = (GridView) view(events, R.id.grid_list);
        assertTrue(AppTests.waitFor(() -> eventGrid.getCount() > 0, 5000));
        assertEquals("Events", text(events.getView(), R.id.main_category));
        assertEquals(Arrays.asList("Summer Concert 2024"), cellNames(eventGrid));
    }

    @Test
    public void channelTabPopupsSwitchChannelsAndCategories() {
        MainActivity main = openTab(R.id.smart_tab_channel);
        Fragment dm = channelChild(main, DMCategoryFragment.class);
        GridView dmGrid = (GridView) view(dm, R.id.grid_list);
        assertTrue(AppTests.waitFor(() -> dmGrid.getCount() == 21, 5000));

        view(dm, R.id.main_category_parent).performClick();
        // The popup lists DailyMotion and the three channels, with the one showing marked.
        assertEquals(Arrays.asList("DailyMotion*", "Movies", "TV Series", "Events"), popup("Movies"));
        Fragment channel = channelChild(main, CategoryFragment.class);
        GridView grid = (GridView) view(channel, R.id.grid_list);
        assertTrue(AppTests.waitFor(() -> grid.getCount() > 0, 5000));
        assertEquals("Movies", text(channel.getView(), R.id.main_category));
        assertEquals(Arrays.asList("Seoul Night Run", "Manila Skyline"), cellNames(grid));

        view(channel, R.id.sub_category).performClick();
        // A channel's sub-categories start on the first one, "Action".
        assertEquals(Arrays.asList("Action*", "Drama", "Comedy"), popup("Drama"));
        assertTrue(AppTests.waitFor(() -> grid.getCount() > 0, 5000));
        assertEquals(Arrays.asList("The Last Ferry", "Harbor Lights"), cellNames(grid));
        item(grid, 1).performClick();
        assertEquals(103L, next(main, MediaDetailFragmentActivity.class).getLongExtra("media_id", -1));
        view(channel, R.id.history_btn).performClick();
        next(main, WatchListActivity.class);

        view(channel, R.id.main_category_parent).performClick();
        // After switching, Movies is the entry marked as current.
        assertEquals(Arrays.asList("DailyMotion", "Movies*", "TV Series", "Events"), popup("TV Series"));
        assertTrue(AppTests.waitFor(() -> grid.getCount() == 1, 5000));
        assertEquals(Arrays.asList("Island Hearts"), cellNames(grid));

        view(channel, R.id.main_category_parent).performClick();
        popup("DailyMotion");
        // Going back to DailyMotion shows the same fragment instance, so its grid is not built
        // again.
        assertTrue(channelChild(main, DMCategoryFragment.class) == dm);
    }

    @Test
    public void channelGridLoadsTheNext21WhenItsEndIsShown() {
        // Called before launch, so the app's first requests already see the added copies.
        server.addCopies(101, 30);
        MainActivity main = openTab(R.id.smart_tab_channel);
        Fragment dm = channelChild(main, DMCategoryFragment.class);
        assertTrue(AppTests.waitFor(() -> ((GridView) view(dm, R.id.grid_list)).getCount() == 21, 5000));
        view(dm, R.id.main_category_parent).performClick();
        popup("Movies");
        Fragment channel = channelChild(main, CategoryFragment.class);
        GridView grid = (GridView) view(channel, R.id.grid_list);
        assertTrue(AppTests.waitFor(() -> grid.getCount() == 21, 5000));
        // 32 = the first page of 21 plus 11 more, after which no further page comes.
        assertEquals(32, scrollToEnd(grid, view(channel, R.id.loading_bar)));
    }

    @Test
    public void channelMediaListsShowFreePopularAndRecommendedInTheirPages() {
        // Nothing in the app starts this screen: it opens here over the running app.
        openTab(R.id.smart_tab_live);
        // Sort type 3, page 0. Every list is read by scrolling it to its end.
        assertEquals(Arrays.asList("Harbor Lights", "Manila Skyline", "Island Hearts", "Summer Concert 2024"),
                cellNames(mediaGrid(3, 0)));
        GridView popular = mediaGrid(1, 0);
        assertEquals(Arrays.asList("Championship Final", "Island Hearts", "Seoul Night Run", "Office Hours",
                "The Last Ferry", "Laugh Track", "Manila Skyline", "Harbor Lights", "Summer Concert 2024"),
                cellNames(popular));
        popular.performItemClick(item(popular, 0), 0, 0);
        // The grid's context is the ChannelMediaActivity that mediaGrid built, and that activity
        // starts the detail screen.
        assertEquals(302L, next((Activity) popular.getContext(), MediaDetailFragmentActivity.class).getLongExtra("media_id", -1));
        assertEquals(Arrays.asList("Island Hearts", "Office Hours"), cellNames(mediaGrid(1, 2)));
        assertEquals(Arrays.asList("Seoul Night Run", "The Last Ferry", "Laugh Track", "Manila Skyline", "Harbor Lights"),
                cellNames(mediaGrid(4, 1)));
    }

    @Test
    public void channelMediaListLoadsTheNext21WhenItsEndIsShown() {
        server.addCopies(101, 30);
        openTab(R.id.smart_tab_live);
        GridView free = mediaGrid(3, 0);
        assertEquals(21, free.getCount());
        // The loading bar belongs to the activity, not to the grid's page fragment.
        View progress = ((Activity) free.getContext()).findViewById(R.id.loading_bar);
        // 34 = the first page of 21 plus a second page of 13.
        assertEquals(34, scrollToEnd(free, progress));
    }

    /** Opens ChannelMediaActivity for a sort type and returns the grid of one page (0 all, 1 movies, 2 TV). */
    static GridView mediaGrid(int sortType, int page) {
        // Each call builds a new activity. The list it shows is chosen by the sort_type extra.
        ChannelMediaActivity activity = Robolectric.buildActivity(ChannelMediaActivity.class,
                new Intent().putExtra("sort_type", sortType)).setup().get();
        View root = activity.findViewById(android.R.id.content);
        View progress = root.findViewById(R.id.loading_bar);
        runUi();
        // Waits for the first load before switching pages, so the tap does not race it.
        assertTrue(AppTests.waitFor(() -> progress.getVisibility() != View.VISIBLE, 5000));
        ((ViewGroup) root.findViewById(R.id.tab_container)).getChildAt(page).performClick();
        runUi();
        ViewPager pager = (ViewPager) root.findViewById(R.id.vPager);
        // Tapping a tab must move the pager to that page.
        assertEquals(page, pager.getCurrentItem());
        // Returns the fragment the adapter already holds for that page, not a new one.
        Fragment shown = (Fragment) pager.getAdapter().instantiateItem(pager, page);
        return (GridView) shown.getView().findViewById(R.id.grid_list);
    }

    @Test
    public void withoutAnswersTheListsShowTheirEmptyText() {
        // Stopped before launch, so every request the app makes fails.
        server.stop();
        MainActivity main = openTab(R.id.main_tab_home);
        Fragment home = tab(main, HomeFragmentFactory.class);
        assertTrue(AppTests.waitFor(() -> view(home, R.id.empty_text).getVisibility() == View.VISIBLE, 5000));
        // Only the two header entries remain. No rows are added when there is no answer.
        assertEquals(2, ((ListView) view(home, R.id.data_list)).getCount());

        main.findViewById(R.id.smart_tab_channel).performClick();
        runUi();
        Fragment dm = channelChild(main, DMCategoryFragment.class);
        assertTrue(AppTests.waitFor(() -> view(dm, R.id.empty_text).getVisibility() == View.VISIBLE, 5000));
        // The DailyMotion grid stays empty while its empty text shows.
        assertEquals(0, ((GridView) view(dm, R.id.grid_list)).getCount());

        // ChannelMediaActivity, here with sort type 4, also shows its empty text when there is no
        // answer.
        ChannelMediaActivity list = Robolectric.buildActivity(ChannelMediaActivity.class,
                new Intent().putExtra("sort_type", 4)).setup().get();
        assertTrue(AppTests.waitFor(() -> list.findViewById(R.id.empty_text).getVisibility() == View.VISIBLE, 5000));
    }
}
