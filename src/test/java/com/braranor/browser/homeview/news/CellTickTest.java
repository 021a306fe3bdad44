/*
 * Runs CellTickNewsView against a loopback CellTickServer that serves a per-test copy of the
 * sample JSON, and checks categories, paging, article links, the cache and the error view. serve
 * copies the sample tree into a temp directory, starts the server with port 0 and puts its base
 * URL in the celltick.server.url system property; tearDown stops the server and clears the
 * property. Tests change the server's replies by deleting, renaming or overwriting files under
 * data. Each view is built fresh by show, and HomeTestSupport.waitFor polls until it reaches the
 * expected state.
 */
package com.braranor.browser.homeview.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.browser.celltickserver.CellTickServer;
import com.braranor.browser.homeview.HomeTestSupport;
import com.braranor.browser.homeview.R;
import com.braranor.browser.homeview.news.celltick.CellTickNewsView;
import com.braranor.commontools.utils.OkFileUtils;
import com.braranor.commontools.utils.PhoneInfo;
import com.braranor.commontools.utils.SdCardUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** CellTick news against the replacement server: categories, article pages, caches, offline. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CellTickTest {

    private HomeTestSupport support;
    private CellTickServer server;
    /**
     * Fresh temp directory per test; removing or breaking files here changes what the server
     * answers.
     */
    private File data;
    /**
     * Host activity for every view built by show.
     */
    private AppCompatActivity activity;

    /** A copy of the sample data (test resources "celltick") on a loopback CellTick server. */
    static CellTickServer serve(File data) throws Exception {
        // Finds the sample tree as the parent of category.json on the test classpath; Paths.get on
        // the resource URI only works when resources are plain files, not entries inside a jar.
        Path source = Paths.get(CellTickTest.class.getResource("/celltick/category.json").toURI()).getParent();
        // Files.walk visits a directory before its entries, so each directory is created before
        // the files inside it are copied.
        for (Path file : Files.walk(source).toArray(Path[]::new)) {
            Path target = data.toPath().resolve(source.relativize(file).toString());
            if (Files.isDirectory(file)) {
                Files.createDirectories(target);
            } else {
                // REPLACE_EXISTING lets a copy overwrite a file already at the target.
                Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        CellTickServer server = new CellTickServer(data, 0);
        server.start();
        // Set before any view is created in the tests, and cleared in tearDown so other test
        // classes do not see this server.
        System.setProperty("celltick.server.url", server.getBaseUrl());
        return server;
    }

    @Before
    public void setUp() throws Exception {
        support = HomeTestSupport.start();
        data = Files.createTempDirectory("celltick").toFile();
        server = serve(data);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("celltick.server.url");
        support.stop();
    }

    /**
     * Each call builds a new view and replaces the activity's content with it, which attaches it
     * and lets it start loading.
     */
    private CellTickNewsView show() {
        CellTickNewsView news = new CellTickNewsView(activity);
        activity.setContentView(news);
        return news;
    }

    /**
     * Reads the first child of the tab layout, which holds one TextView per tab; any other child
     * type would throw ClassCastException.
     */
    private static List<String> tabTitles(CellTickNewsView news) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) news.findViewById(R.id.celltick_tab_layout)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    @Test
    public void categoriesAndArticlesLoadPageByPageAndStayCached() throws Exception {
        CellTickNewsView news = show();
        HomeTestSupport.waitFor(() -> tabTitles(news).size() == 4);
        assertEquals("[News, Sports, Finance, Travel]", tabTitles(news).toString());   // preferred categories first
        ViewPager pager = news.findViewById(R.id.celltick_view_pager);
        RecyclerView list = pager.getChildAt(0).findViewById(R.id.celltick_recycler_view);
        // The first page of the first category holds 10 articles.
        HomeTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 10);

        // load-more at the end of the list
        list.scrollToPosition(9);
        HomeTestSupport.idle();
        View refresh = pager.getChildAt(0).findViewById(R.id.refreshLayout);
        // Drags upward from y 400 to 100 on the refresh layout while the last item is shown, the
        // gesture that asks for the next page.
        HomeTestSupport.drag(refresh, 160, 400, 160, 100, 0);
        HomeTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 12);   // offset 10 gives the last two

        list.scrollToPosition(0);
        HomeTestSupport.idle();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping the first article opens its link with src and theme parameters appended.
        assertEquals("http://news.example/news/0?src=ct&theme=template3", HomeTestSupport.nextStarted().getDataString());

        // a second feed within the hour takes categories and first page from the cache
        new File(data, "category.json").delete();
        new File(data, "content/13.json").delete();
        CellTickNewsView again = show();
        HomeTestSupport.waitFor(() -> tabTitles(again).size() == 4);
        RecyclerView cached = ((ViewPager) again.findViewById(R.id.celltick_view_pager)).getChildAt(0).findViewById(R.id.celltick_recycler_view);
        HomeTestSupport.waitFor(() -> cached.getAdapter().getItemCount() == 10);
    }

    @Test
    public void unreadableCacheFallsBackToOneFetchAndShowsTheError() throws Exception {
        // Without category.json the server cannot answer for categories until the file is renamed
        // back.
        new File(data, "category.json").renameTo(new File(data, "category.off"));
        String language = Locale.getDefault().getLanguage();
        String country = PhoneInfo.getInstance(activity).getCountry(activity);
        // Marks the category cache for this language and country as fresh, so the view reads the
        // cache instead of fetching.
        NewsSettings.getInstance(activity).updateCategoryTime("category_" + language + "_" + country);
        // Unparsable JSON in that cache entry makes the fresh cache unreadable; the view must then
        // fetch once, and that fetch fails too.
        OkFileUtils.writeFile(SdCardUtils.getNewsCachePath(activity) + "_category_" + language + "_" + country, "{broken");

        CellTickNewsView news = show();
        View error = news.findViewById(R.id.loading_error_layout);
        HomeTestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);   // no endless refetch

        // back online: a tap on the error retries
        new File(data, "category.off").renameTo(new File(data, "category.json"));
        // The error layout's own click retries; with the file restored, four tabs load and the
        // news container becomes visible.
        error.performClick();
        HomeTestSupport.waitFor(() -> tabTitles(news).size() == 4);
        assertTrue(news.findViewById(R.id.celltick_news_container).getVisibility() == View.VISIBLE);
    }

    @Test
    public void unreadableCategoryReplyShowsTheError() throws Exception {
        // Here the server's reply itself is unparsable, with no cache entry involved.
        OkFileUtils.writeFile(new File(data, "category.json").getPath(), "{broken");
        View error = show().findViewById(R.id.loading_error_layout);
        HomeTestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);
    }
}
