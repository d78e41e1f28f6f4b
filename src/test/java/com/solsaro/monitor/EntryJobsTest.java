/*
 * Walks the entry flow screen by screen, with SPUtils storage as the state passed from one screen
 * to the next. The keys are isNotFirst, policy, user_type, selected_company and CONTEXT_TOKEN.
 * Each test seeds storage with put(), builds the screen under test directly, and checks what it
 * stores, which activity it starts next, and which dialog or toast appears. Rows of RecyclerViews
 * and banner pages are only reached after layout() has measured the whole window, so the helpers
 * lay out before looking up view holders.
 */
package com.solsaro.monitor;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solsaro.monitor.bean.Company;
import com.solsaro.monitor.utils.SPUtils;
import com.solsaro.monitor.weight.PolicyDialog;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The intro and its routing, the agreement, user type, company, login and the session end. */
public class EntryJobsTest extends ServerTest {
    /**
     * WATER and HEAT are the user_type values stored when the first and second entries of the type
     * grid are chosen.
     */
    private static final String WATER = "5fb388fe14588d5c5ce5f405";
    private static final String HEAT = "5fb3890314588d5c5ce5f406";

    /**
     * Measuring exactly 1080×1920 and laying out makes RecyclerViews create and bind visible rows.
     * Without it findViewHolderForAdapterPosition returns null.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    private static View row(RecyclerView list, int position) {
        layout(list.getRootView());
        // The position must be within the laid-out screen, or the view holder is null and this
        // throws NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Class<?> startedClass(Intent intent) throws Exception {
        // Only explicit intents carry a component; an implicit intent would throw
        // NullPointerException here.
        return Class.forName(intent.getComponent().getClassName());
    }

    private static void put(String key, String value) {
        SPUtils.putString(app(), key, value);
    }

    private static String get(String key) {
        return SPUtils.getString(app(), key);
    }

    /** The agreement dialog shown last (the loading dialog may show after it). */
    private static Dialog policyDialog() {
        // Keeps the last PolicyDialog in show order and returns null if none was shown.
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof PolicyDialog) {
                found = d;
            }
        }
        return found;
    }

    /** Clicks the banner page showing the given image (of five). */
    private static void clickBannerImage(Banner banner, int realPosition) {
        // The adapter position is the image index plus one, so image 0 sits at position 1.
        banner.setCurrentItem(realPosition + 1, false);
        layout(banner.getRootView());
        RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
        pages.findViewHolderForAdapterPosition(realPosition + 1).itemView.performClick();
    }

    @Test
    public void j1FirstRunShowsFiveImagesAndLastOneOpensTypeSelection() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Banner banner = splash.findViewById(R.id.banner);
        assertEquals(5, banner.getRealCount());

        // Clicking a middle image starts nothing and leaves isNotFirst unset. Only the last image,
        // index 4, sets the flag and opens type selection.
        clickBannerImage(banner, 2);
        assertNull(nextStarted(splash));
        assertFalse(SPUtils.getBoolean(app(), "isNotFirst"));

        clickBannerImage(banner, 4);
        assertTrue(SPUtils.getBoolean(app(), "isNotFirst"));
        assertEquals(SelcetUserTypeActivity.class, startedClass(nextStarted(splash)));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void j1ReturningUserIsRoutedByStoredState() throws Exception {
        SPUtils.putBoolean(app(), "isNotFirst", true);
        // Each round checks routing, then stores the next key so the following round sees it. No
        // type leads to type selection, a stored type leads to login, and a stored token leads to
        // main. The final {null, null} stores nothing.
        Class<?>[] expected = {SelcetUserTypeActivity.class, LoginActivity.class, MainActivity.class};
        String[][] stored = {{"user_type", WATER}, {"CONTEXT_TOKEN", "t"}, {null, null}};
        for (int i = 0; i < expected.length; i++) {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            assertEquals(expected[i], startedClass(nextStarted(splash)));
            assertTrue(splash.isFinishing());
            if (stored[i][0] != null) {
                put(stored[i][0], stored[i][1]);
            }
        }
    }

    @Test
    public void j2AgreementShowsUntilAcceptedAndLinksToThePolicyPage() throws Exception {
        SelcetUserTypeActivity first = Robolectric.buildActivity(SelcetUserTypeActivity.class).setup().get();
        Dialog dialog = policyDialog();
        assertTrue(dialog.isShowing());
        TextView content = dialog.findViewById(R.id.policyContent);
        Spanned text = (Spanned) content.getText();
        // The first clickable span must cover exactly the agreement title. Clicking it opens
        // WebviewActivity with the page URL in the "url" extra.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("《服务协议和隐私政策》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(content);
        Intent web = nextStarted(first);
        assertEquals(WebviewActivity.class, startedClass(web));
        assertEquals("http://www.policy.example/agreement.html", web.getStringExtra("url"));

        // Agreeing hides the dialog, stores "1" under "policy", and keeps the screen open.
        dialog.findViewById(R.id.policyAgree).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("1", get("policy"));
        assertFalse(first.isFinishing());

        // Once "policy" is stored, a second screen shows no new agreement dialog, so the last
        // shown one is still the first.
        Robolectric.buildActivity(SelcetUserTypeActivity.class).setup();
        assertSame(dialog, policyDialog());
    }

    @Test
    public void j2DeclineOrDismissEndsTheAppsTasks() throws Exception {
        ActivityManager manager = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        // Round 0 presses decline and round 1 dismisses the dialog. Each round has a fresh
        // AppTask; both rounds must finish and remove it and leave "policy" unset.
        for (int declined = 0; declined < 2; declined++) {
            ActivityManager.AppTask task = ShadowAppTask.newInstance();
            shadowOf(manager).setAppTasks(Arrays.asList(task));
            Robolectric.buildActivity(SelcetUserTypeActivity.class).setup();
            Dialog dialog = policyDialog();
            if (declined == 0) {
                dialog.findViewById(R.id.policyDecline).performClick();
            } else {
                dialog.dismiss();
            }
            assertTrue(shadowOf(task).isFinishedAndRemoved());
            assertNull(get("policy"));
        }
    }

    @Test
    public void j3ChosenTypeIsStoredAndLoginOpens() throws Exception {
        // A stored acceptance skips the agreement dialog so the grid can be used directly.
        put("policy", "1");
        SelcetUserTypeActivity activity = Robolectric.buildActivity(SelcetUserTypeActivity.class).setup().get();
        final RecyclerView grid = activity.findViewById(R.id.mRecycleView);
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        TextView next = activity.findViewById(R.id.nextButton);
        // Until a type is picked the next button shows the normal drawable, and clicking it starts
        // nothing and stores nothing.
        assertEquals(R.drawable.login_btn_normal, shadowOf(next.getBackground()).getCreatedFromResId());
        TextView water = row(grid, 0).findViewById(R.id.nameTextView);
        assertEquals("供水用户", water.getText().toString());
        assertEquals("供热用户", ((TextView) row(grid, 1).findViewById(R.id.nameTextView)).getText().toString());

        next.performClick();
        assertNull(nextStarted(activity));
        assertNull(get("user_type"));

        row(grid, 0).performClick();
        // The name view is looked up again after the click because the row may be rebound. The
        // selected name turns #f26a3c and the other stays #3c3c3c.
        water = row(grid, 0).findViewById(R.id.nameTextView);
        assertEquals(Color.parseColor("#f26a3c"), water.getCurrentTextColor());
        assertEquals(Color.parseColor("#3c3c3c"), ((TextView) row(grid, 1).findViewById(R.id.nameTextView)).getCurrentTextColor());
        assertEquals(R.drawable.login_btn_press, shadowOf(next.getBackground()).getCreatedFromResId());

        next.performClick();
        assertEquals(WATER, get("user_type"));
        assertEquals(LoginActivity.class, startedClass(nextStarted(activity)));
    }

    @Test
    public void j3OnlyAChangedTypeClearsTheSelectedCompany() throws Exception {
        put("policy", "1");
        put("user_type", WATER);
        put("selected_company", "{\"id\":\"c1\",\"name\":\"滨江水务集团\"}");
        SelcetUserTypeActivity activity = Robolectric.buildActivity(SelcetUserTypeActivity.class).setup().get();
        final RecyclerView grid = activity.findViewById(R.id.mRecycleView);
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        // The stored type is preselected when the screen opens.
        assertEquals(Color.parseColor("#f26a3c"), ((TextView) row(grid, 0).findViewById(R.id.nameTextView)).getCurrentTextColor());

        // Clicking the already stored type keeps the company; switching to the other type clears
        // it.
        row(grid, 0).performClick();
        assertNotNull(get("selected_company"));
        row(grid, 1).performClick();
        assertNull(get("selected_company"));
        activity.findViewById(R.id.nextButton).performClick();
        assertEquals(HEAT, get("user_type"));
    }

    private static String rowName(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.nameTextView)).getText().toString();
    }

    @Test
    public void j4CompaniesOfTheTypeFilterClearAndPick() throws Exception {
        put("user_type", WATER);
        SelectedCompanyActivity activity = Robolectric.buildActivity(SelectedCompanyActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recyclearView);
        // The water type has three companies. Typing filters the list at once, the clear button
        // shows while text is present, and clearing restores all three.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("滨江水务集团", rowName(list, 0));

        EditText search = activity.findViewById(R.id.searchEditText);
        View clear = activity.findViewById(R.id.clearContent);
        search.setText("临湖");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("临湖自来水公司", rowName(list, 0));
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", search.getText().toString());
        assertEquals(3, list.getAdapter().getItemCount());

        // Picking a row finishes the screen with result code 1001 and a Company extra, and also
        // stores the company as JSON.
        row(list, 2).findViewById(R.id.nameTextView).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(1001, shadowOf(activity).getResultCode());
        Company picked = (Company) shadowOf(activity).getResultIntent().getSerializableExtra("selected_company");
        assertEquals("c3", picked.getId());
        assertTrue(get("selected_company").contains("\"c3\""));
    }

    @Test
    public void j5LoginThroughCompanyPickStoresTokenAndOpensMain() throws Exception {
        put("user_type", WATER);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView companyView = login.findViewById(R.id.companyTextView);
        companyView.performClick();
        Intent pickIntent = nextStarted(login);
        SelectedCompanyActivity pick = Robolectric.buildActivity(SelectedCompanyActivity.class, pickIntent).setup().get();
        final RecyclerView list = pick.findViewById(R.id.recyclearView);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        row(list, 0).findViewById(R.id.nameTextView).performClick();
        // receiveResult hands the picker's result to the login screen by hand, since the two
        // activities are built separately.
        shadowOf(login).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals("滨江水务集团", companyView.getText().toString());

        ((EditText) login.findViewById(R.id.userNameEditText)).setText("admin");
        ((EditText) login.findViewById(R.id.passwordEditText)).setText("123456");
        login.findViewById(R.id.loginButton).performClick();
        // The token is stored only after a successful login, so its appearance marks the end of
        // the request.
        waitFor(() -> get("CONTEXT_TOKEN") != null);
        assertEquals(MainActivity.class, startedClass(nextStarted(login)));
        assertTrue(login.isFinishing());
    }

    /**
     * Checks run in order: company first, even with both fields filled, then user name, where
     * blanks-only counts as empty, then password, and finally the server's wrong-password message.
     */
    @Test
    public void j5EmptyFieldsAreCaughtAndWrongPasswordShowsServerMessage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText user = login.findViewById(R.id.userNameEditText);
        EditText password = login.findViewById(R.id.passwordEditText);
        View button = login.findViewById(R.id.loginButton);
        user.setText("admin");
        password.setText("123456");
        button.performClick();
        assertEquals("请选择公司", ShadowToast.getTextOfLatestToast());

        put("selected_company", "{\"id\":\"c1\",\"name\":\"滨江水务集团\"}");
        // A new login screen is built so that setup reads the company stored just before.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        user = login.findViewById(R.id.userNameEditText);
        password = login.findViewById(R.id.passwordEditText);
        button = login.findViewById(R.id.loginButton);
        user.setText("  ");
        password.setText("123456");
        button.performClick();
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        user.setText("admin");
        password.setText("");
        button.performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        password.setText("654321");
        button.performClick();
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(get("CONTEXT_TOKEN"));
        assertNull(nextStarted(login));
        assertFalse(login.isFinishing());
    }

    @Test
    public void j13StaleTokenEndsTheSessionOnTheMainScreen() throws Exception {
        login();
        put("CONTEXT_TOKEN", "stale");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A one-element array lets the lambda record the started intent while staying effectively
        // final.
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted(main)) != null);
        assertEquals(LoginActivity.class, startedClass(started[0]));
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking ignores any other flags but requires both NEW_TASK and CLEAR_TASK when the stale
        // token sends the user back to login.
        assertEquals(flags, started[0].getFlags() & flags);
        assertNull(get("CONTEXT_TOKEN"));
    }
}
