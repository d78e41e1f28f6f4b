/*
 * Robolectric tests of WebviewActivity and of the photo viewer reached from PatrolInfoActivity.
 * The web tests work on the shadow WebView: they check the loaded URL, feed a page title through
 * the chrome client and push history entries so the back control steps back once before it
 * finishes. The photo tests log in, load patrol 11, lay the RecyclerViews out by hand so view
 * holders exist, tap a photo and check the newest dialog's pager item and its n/total indicator.
 */
package com.solsaro.monitor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web page and the photo viewer. */
public class ViewerJobsTest extends ServerTest {

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static RecyclerView laid(RecyclerView rv) {
        // A fixed 1080 x 4000 px measure and layout makes the list bind view holders;
        // findViewHolderForAdapterPosition gives null for a position that was not laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    /** Taps photo pos of the grid and returns the viewer's pager and indicator. */
    static ViewGroup tapPhoto(RecyclerView grid, int pos) {
        laid(grid).findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.imgView).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        // Child 0 of the viewer's root is the ViewPager and child 1 the indicator TextView, the
        // order assertOn reads.
        return (ViewGroup) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
    }

    static void assertOn(ViewGroup viewer, int item, String indicator) {
        assertEquals(item, ((ViewPager) viewer.getChildAt(0)).getCurrentItem());
        assertEquals(indicator, ((TextView) viewer.getChildAt(1)).getText().toString());
    }

    @Test
    public void webPageLoadsShowsTitleAndBackWalksHistoryThenCloses() {
        String url = server.baseUrl() + "privacy.html";
        Activity a = Robolectric.buildActivity(WebviewActivity.class, new Intent(app(), WebviewActivity.class).putExtra("url", url)).setup().get();
        WebView web = (WebView) ((ViewGroup) a.findViewById(R.id.webLayoutView)).getChildAt(0);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(url, shadow.getLastLoadedUrl());
        assertEquals(url, text(a, R.id.titleTextView));
        // Calls the chrome client the activity set, as a loaded page would, so the title follows
        // the page title instead of the URL.
        shadow.getWebChromeClient().onReceivedTitle(web, "隐私政策");
        assertEquals("隐私政策", text(a, R.id.titleTextView));
        // With two entries the first back click can go back and calls goBack, which leaves one
        // entry, so the second click finishes the activity.
        shadow.pushEntryToHistory(url);
        shadow.pushEntryToHistory(url + "#more");
        a.findViewById(R.id.backLayout).performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(a.isFinishing());
        a.findViewById(R.id.backLayout).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void webPageWithoutUrlShowsNothingAndBackCloses() {
        Activity a = Robolectric.buildActivity(WebviewActivity.class).setup().get();
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.webLayoutView)).getChildCount());
        assertEquals("", text(a, R.id.titleTextView));
        a.findViewById(R.id.backLayout).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void problemPhotoOpensViewerOnTappedPhoto() throws Exception {
        login();
        PatrolInfoActivity a = Robolectric.buildActivity(PatrolInfoActivity.class, new Intent(app(), PatrolInfoActivity.class).putExtra("id", "11")).setup().get();
        RecyclerView problems = a.findViewById(R.id.recyclerLayoutView);
        // The patrol loads from the server asynchronously, so the test polls until its single
        // problem row is bound.
        waitFor(() -> problems.getAdapter().getItemCount() == 1);
        RecyclerView photos = laid(problems).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recyclerLayoutView);
        assertEquals(2, photos.getAdapter().getItemCount());
        assertOn(tapPhoto(photos, 1), 1, "2/2");
    }

    @Test
    public void reportPhotoOpensViewerOnTappedPhoto() throws Exception {
        login();
        PatrolInfoActivity a = Robolectric.buildActivity(PatrolInfoActivity.class, new Intent(app(), PatrolInfoActivity.class).putExtra("id", "11")).setup().get();
        waitFor(() -> a.findViewById(R.id.iddImgView).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.iddImgView).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.photoRecyclerView) != null);
        RecyclerView grid = ShadowDialog.getLatestDialog().findViewById(R.id.photoRecyclerView);
        // Each pass taps cell i, which starts an activity, and answers it with a content URI;
        // waitFor(() -> true) idles the looper once so the photo is added.
        for (int i = 0; i < 3; i++) {
            laid(grid).findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.imgView).performClick();
            shadowOf(a).receiveResult(nextStarted(a), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/photo" + i)));
            waitFor(() -> true);
        }
        // Four cells hold three photos, and the viewer counts only photos: tapping position 1
        // shows item 1 as 2/3 and starts no activity.
        assertEquals(4, grid.getAdapter().getItemCount());
        assertOn(tapPhoto(grid, 1), 1, "2/3");
        assertNull(nextStarted(a));
    }
}
