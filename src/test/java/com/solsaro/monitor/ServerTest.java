/*
 * Base for the Robolectric tests: each test gets its own MonitorServer, started with port 0 before
 * the test and stopped after it, whose base URL is published as the monitor.baseUrl and
 * qweather.baseUrl system properties. Helpers log a user in and store the session in SPUtils, pump
 * the main looper until a condition holds, and read launched intents.
 */
package com.solsaro.monitor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.solsaro.monitor.server.MonitorServer;
import com.solsaro.monitor.utils.SPUtils;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test against a fresh server stand-in on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected MonitorServer server;

    @Before
    public void startServer() throws Exception {
        server = MonitorServer.start(0);
        // Set before any activity is built, so code reading these properties reaches this test's
        // server.
        System.setProperty("monitor.baseUrl", server.baseUrl());
        System.setProperty("qweather.baseUrl", server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs admin (or the named user) of company c1 in through the server, storing what the login screens store. */
    protected String login() throws Exception {
        return login("admin");
    }

    protected String login(String username) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "hsn/auth/login.json").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        // The username goes into the JSON unescaped, so it must hold no quote or backslash; the
        // password and company c1 are fixed.
        connection.getOutputStream().write(("{\"username\":\"" + username + "\",\"password\":\"123456\",\"baseid\":\"c1\"}").getBytes("UTF-8"));
        // The \A delimiter makes next() return the whole body; getJSONObject and getString throw
        // JSONException when data or token is missing.
        String token = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next())
                .getJSONObject("data").getString("token");
        SPUtils.putString(app(), "user_type", "5fb388fe14588d5c5ce5f405");
        SPUtils.putString(app(), "selected_company", "{\"id\":\"c1\",\"name\":\"滨江水务集团\"}");
        SPUtils.putString(app(), "CONTEXT_TOKEN", token);
        return token;
    }

    /** Runs the main looper until the condition holds (a throw counts as not yet), for at most 10 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (Exception | AssertionError e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
            // A false result past 10000 ms fails the test; the 20 ms sleep gives other threads
            // time between checks.
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 10 s");
            }
            Thread.sleep(20);
        }
    }

    /** The next activity the given one started, or null. */
    protected static Intent nextStarted(Activity activity) {
        // Robolectric removes the intent it returns, so the next call gives the following one or
        // null.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
