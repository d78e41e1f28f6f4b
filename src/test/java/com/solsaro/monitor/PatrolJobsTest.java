/*
 * Exercises the patrol screens after a login: the paged list with its state pages, the detail page
 * that moves a patrol between states, and the problem report dialog. Some steps call the app's
 * Retrofit API directly, through move or a list request, to change server state behind a page or
 * to read back what the app sent. List rows are read after the list helper lays them out, and
 * pages are the list activity's fragments in fragment manager order. lastService drains the
 * location service start commands, so each check sees only those sent since the previous call.
 */
package com.solsaro.monitor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.solsaro.monitor.dialog.AddInspectionDialog;
import com.solsaro.monitor.net.RetrofitHelper;
import com.solsaro.monitor.services.LocationService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The patrol list, patrol detail with its state moves, problem report, against the server stand-in. */
public class PatrolJobsTest extends ServerTest {

    static RecyclerView list(View root, int id) {
        RecyclerView rv = root.findViewById(id);
        // The same fixed 1080 by 40000 layout binds a holder for every row before the list is
        // returned.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 40000);
        return rv;
    }

    static int count(View root, int id) {
        return ((RecyclerView) root.findViewById(id)).getAdapter().getItemCount();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static View page(PatrolListActivity a, int i) {
        // Index i follows the fragment manager's order. The tests treat 0 as the full list, 1 as
        // the page new patrols join, 3 as the page holding the paused patrol and 4 as a page the
        // search leaves empty.
        return a.getSupportFragmentManager().getFragments().get(i).getView();
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Moves a patrol on the server through the app's API, returning the reply. */
    static JSONObject move(String token, String id, int state) throws Exception {
        // The body is built by hand as JSON with the state as a number. blockingFirst waits for
        // the reply, and its raw body is parsed so the caller can read returnCode.
        return new JSONObject(RetrofitHelper.getApiService().updateTouInspection(token, RequestBody.create(
                MediaType.parse("application/json"), "{\"id\":\"" + id + "\",\"state\":" + state + "}")).blockingFirst().string());
    }

    /** Runs the clock on until a load-more has been answered and its footer has closed. */
    static void loaded(SmartRefreshLayout refresh) throws Exception {
        // After one second the state must have left None, proving a load-more started. Each poll
        // then idles another second until the state is None again.
        idle(1);
        assertTrue(refresh.getState() != RefreshState.None);
        waitFor(() -> {
            idle(1);
            return refresh.getState() == RefreshState.None;
        });
    }

    @Test
    public void patrolListPagesByStateSearchesCreatesAndOpens() throws Exception {
        login();
        ActivityController<PatrolListActivity> c = Robolectric.buildActivity(PatrolListActivity.class).setup();
        final PatrolListActivity a = c.get();
        idle(1);
        // First pages hold 10 patrols on the full list and 1 each on pages 1 and 3.
        waitFor(() -> count(page(a, 0), R.id.recyclearView) == 10 && count(page(a, 1), R.id.recyclearView) == 1
                && count(page(a, 3), R.id.recyclearView) == 1);
        View first = list(page(a, 0), R.id.recyclearView).findViewHolderForAdapterPosition(0).itemView;
        // The first three characters are a prefix; the rest is the patrol code, whose tail 012
        // matches the id 12 opened below.
        String code = text(first, R.id.numberTxtView).substring(3);
        assertTrue(code.matches("XJ\\d{8}012"));
        assertEquals("区域：东城一号巡检线", text(first, R.id.areaTxtView));
        // State images are xj0 for the first row and xj2 for the paused one.
        assertEquals(R.drawable.xj0, shadowOf(((ImageView) first.findViewById(R.id.stateImgView)).getDrawable()).getCreatedFromResId());
        View paused = list(page(a, 3), R.id.recyclearView).findViewHolderForAdapterPosition(0).itemView;
        assertEquals(R.drawable.xj2, shadowOf(((ImageView) paused.findViewById(R.id.stateImgView)).getDrawable()).getCreatedFromResId());

        // a failed load-more, then load more: page 2 holds the last 2; a further page adds nothing
        SmartRefreshLayout refresh = page(a, 0).findViewById(R.id.mSmartRefreshLayout);
        System.setProperty("monitor.baseUrl", server.baseUrl() + "none/");
        refresh.autoLoadMore();
        loaded(refresh);
        assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
        System.setProperty("monitor.baseUrl", server.baseUrl());
        refresh.autoLoadMore();
        loaded(refresh);
        // 10 plus 2 from page 2 gives 12, so the failed request did not use up page 2. A further
        // load-more adds nothing.
        assertEquals(12, count(page(a, 0), R.id.recyclearView));
        refresh.autoLoadMore();
        loaded(refresh);
        assertEquals(12, count(page(a, 0), R.id.recyclearView));

        // new patrol: state 0, on the all and the not-started pages
        a.findViewById(R.id.addButton).performClick();
        waitFor(() -> count(page(a, 1), R.id.recyclearView) == 2);
        // Creation also raises the success toast.
        assertEquals("创建巡检成功", ShadowToast.getTextOfLatestToast());
        waitFor(() -> !text(list(page(a, 0), R.id.recyclearView).findViewHolderForAdapterPosition(0).itemView, R.id.numberTxtView).endsWith(code));

        // keyword narrows every page
        EditText search = a.findViewById(R.id.searchEditText);
        search.setText(code);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The keyword is the code of patrol 12, so the full list keeps one row and page 4 is left
        // empty with its empty layout shown.
        waitFor(() -> count(page(a, 0), R.id.recyclearView) == 1 && count(page(a, 4), R.id.recyclearView) == 0);
        assertEquals(View.VISIBLE, page(a, 4).findViewById(R.id.empty_layout).getVisibility());

        list(page(a, 0), R.id.recyclearView).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_root).performClick();
        Intent i = nextStarted(a);
        assertEquals(PatrolInfoActivity.class.getName(), i.getComponent().getClassName());
        // The row passes the patrol id as a string extra.
        assertEquals("12", i.getStringExtra("id"));

        // recreated by the system, each page keeps its state
        final PatrolListActivity b = c.recreate().get();
        idle(1);
        // After recreate, the pages show 10, 2 and 1 rows, counting the patrol created above.
        waitFor(() -> count(page(b, 0), R.id.recyclearView) == 10 && count(page(b, 1), R.id.recyclearView) == 2
                && count(page(b, 3), R.id.recyclearView) == 1);
    }

    static PatrolInfoActivity info(String id) {
        // Opens the detail page for a patrol id given as a string extra, fully set up.
        return Robolectric.buildActivity(PatrolInfoActivity.class, new Intent(app(), PatrolInfoActivity.class).putExtra("id", id)).setup().get();
    }

    /** The visible move buttons, e.g. "pause stop"; "" when the bar is hidden. */
    static String buttons(Activity a) {
        StringBuilder b = new StringBuilder();
        int[] ids = {R.id.start_layout, R.id.pause_layout, R.id.continue_layout, R.id.stop_layout};
        String[] names = {"start", "pause", "continue", "stop"};
        for (int n = 0; n < ids.length; n++) {
            // The bar's visibility is checked for every button, so a hidden bar yields an empty
            // string even when buttons inside it are VISIBLE.
            if (a.findViewById(R.id.bottomLayout).getVisibility() == View.VISIBLE && a.findViewById(ids[n]).getVisibility() == View.VISIBLE) {
                b.append(b.length() > 0 ? " " : "").append(names[n]);
            }
        }
        return b.toString();
    }

    /** The last service start command since the previous call, or null. */
    static Intent lastService() {
        Intent last = null;
        // Each getNextStartedService call removes one queued intent, so the loop empties the queue
        // and keeps the last one.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            last = i;
        }
        return last;
    }

    @Test
    public void patrolInfoStartsPausesContinuesAndStopsWithTracking() throws Exception {
        login();
        final PatrolInfoActivity a = info("12");
        // The page has loaded once value1 shows the same area text as the list. Before any start,
        // value4 is empty and only the start button shows.
        waitFor(() -> text(a.getWindow().getDecorView(), R.id.value1).equals("东城一号巡检线"));
        View d = a.getWindow().getDecorView();
        assertEquals("管理员", text(d, R.id.value2));
        assertEquals("", text(d, R.id.value4));
        assertEquals("start", buttons(a));
        assertEquals(View.GONE, a.findViewById(R.id.iddImgView).getVisibility());

        // Starting fills value4, shows the icon that opens the problem dialog, and sends the
        // location service a PLAY command whose upload id is the patrol code.
        a.findViewById(R.id.start_layout).performClick();
        waitFor(() -> buttons(a).equals("pause stop"));
        String begin = text(d, R.id.value4);
        assertFalse(begin.isEmpty());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iddImgView).getVisibility());
        Intent s = lastService();
        assertEquals(LocationService.LOCAL_STATE_PLAY, s.getStringExtra(LocationService.LOCAL_STATE_KEY));
        assertTrue(s.getStringExtra(LocationService.UPLOAD_ID_KEY).matches("XJ\\d{8}012"));

        // Pause sends STOP and continue sends PLAY, while value4 keeps the time of the first
        // start.
        a.findViewById(R.id.pause_layout).performClick();
        waitFor(() -> buttons(a).equals("continue stop"));
        assertEquals(LocationService.LOCAL_STATE_STOP, lastService().getStringExtra(LocationService.LOCAL_STATE_KEY));
        a.findViewById(R.id.continue_layout).performClick();
        waitFor(() -> buttons(a).equals("pause stop"));
        assertEquals(LocationService.LOCAL_STATE_PLAY, lastService().getStringExtra(LocationService.LOCAL_STATE_KEY));
        assertEquals(begin, text(d, R.id.value4));

        // Stop hides the whole bar, fills value5 and sends a final STOP.
        a.findViewById(R.id.stop_layout).performClick();
        waitFor(() -> buttons(a).isEmpty());
        assertFalse(text(d, R.id.value5).isEmpty());
        assertEquals(LocationService.LOCAL_STATE_STOP, lastService().getStringExtra(LocationService.LOCAL_STATE_KEY));
    }

    @Test
    public void refusedMovesShowServerMessageAndChangeNothing() throws Exception {
        String token = login();
        final PatrolInfoActivity a = info("12");
        waitFor(() -> buttons(a).equals("start"));
        // Patrol 12 is started through the API behind the page's back, so the page still offers
        // start. Its click is refused, the reply's message is toasted, the buttons stay, and no
        // service command follows.
        assertEquals("0000", move(token, "12", 1).getString("returnCode"));
        // Drains the service commands queued so far, so the later assertNull sees only what the
        // refused click sent.
        lastService();
        a.findViewById(R.id.start_layout).performClick();
        waitFor(() -> "当前状态不能进行此操作".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("start", buttons(a));
        assertNull(lastService());

        // Each pair is a patrol id and a target state, and none of these moves may return 0000.
        String[][] refused = {{"1", "1"}, {"1", "2"}, {"10", "2"}, {"10", "0"}, {"12", "0"}, {"12", "1"}};
        for (String[] m : refused) {
            assertFalse(m[0] + ">" + m[1], "0000".equals(move(token, m[0], Integer.parseInt(m[1])).getString("returnCode")));
        }
        // A move of patrol 14 to state 1 must return the code 1002.
        assertEquals("1002", move(token, "14", 1).getString("returnCode"));
    }

    @Test
    public void problemReportUploadsTwoPhotosAndDetailShowsIt() throws Exception {
        String token = login();
        final PatrolInfoActivity a = info("11");
        final View d = a.getWindow().getDecorView();
        // Patrol 11 starts with one reported problem.
        waitFor(() -> count(d, R.id.recyclerLayoutView) == 1);
        a.findViewById(R.id.iddImgView).performClick();
        // Idling lets the dialog's fragment transaction run, so its view exists when looked up by
        // the tag inspection.
        idle(1);
        View v = ((AddInspectionDialog) a.getSupportFragmentManager().findFragmentByTag("inspection")).getView();
        v.findViewById(R.id.submitButton).performClick();
        // Submitting without a description only raises a toast; the dialog stays open for the next
        // steps.
        assertEquals("请输入问题描述", ShadowToast.getTextOfLatestToast());
        ((EditText) v.findViewById(R.id.remarkEditText)).setText("阀门井渗水");
        // Two small files of 3 and 4 bytes are written to the cache dir, so the upload can be
        // compared byte for byte.
        byte[][] bytes = {{1, 2, 3}, {4, 5, 6, 7}};
        for (int n = 0; n < 2; n++) {
            File f = new File(app().getCacheDir(), "photo" + n + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(bytes[n]);
            }
            // Tapping slot n starts an ACTION_GET_CONTENT request, and the file's URI is handed
            // back as its OK result.
            list(v, R.id.photoRecyclerView).findViewHolderForAdapterPosition(n).itemView.findViewById(R.id.imgView).performClick();
            Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        }
        // After two picks, the photo list holds 3 entries.
        assertEquals(3, count(v, R.id.photoRecyclerView));
        v.findViewById(R.id.submitButton).performClick();
        // Submitting adds the report as row 1 with its two photos and removes the dialog fragment.
        waitFor(() -> count(d, R.id.recyclerLayoutView) == 2);
        View row = list(d, R.id.recyclerLayoutView).findViewHolderForAdapterPosition(1).itemView;
        assertEquals("阀门井渗水", text(row, R.id.descView));
        assertEquals(2, count(row, R.id.recyclerLayoutView));
        assertNull(a.getSupportFragmentManager().findFragmentByTag("inspection"));

        // The patrol is read back with limit 1 and Id 11, and its problem at index 1 lists the
        // photo URLs in upload order.
        JSONObject p = new JSONObject(RetrofitHelper.getApiService().listTouInspection(token, RequestBody.create(
                MediaType.parse("application/json"), "{\"page\":1,\"limit\":1,\"Id\":\"11\"}")).blockingFirst().string());
        JSONArray pics = p.getJSONArray("data").getJSONObject(0).getJSONArray("problem").getJSONObject(1).getJSONArray("problempicx");
        for (int n = 0; n < 2; n++) {
            // A single read into a 16 byte buffer, large enough for either file, must return
            // exactly the bytes written for that photo.
            InputStream in = new URL(pics.getJSONObject(n).getString("url")).openStream();
            byte[] got = new byte[16];
            assertEquals(bytes[n].length, in.read(got));
            assertTrue(Arrays.equals(bytes[n], Arrays.copyOf(got, bytes[n].length)));
        }
    }
}
