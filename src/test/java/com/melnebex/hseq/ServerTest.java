/*
 * A base for Robolectric tests that talk to a local stub check server. Before each test it starts
 * CheckServer and stores its url as SERVER_URL, so NetworkService requests reach the stub; after
 * each test it stops the server and resets CHECK_CONNECTED_DROPDOWN. waitFor polls a condition
 * while draining the main looper, which is where NetworkService delivers its answers. savedCheck
 * seeds the server through direct uploads.
 */
package com.melnebex.hseq;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melnebex.hseq.models.CheckList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import no.melnebex.utils.AppConfiguration;
import no.melnebex.utils.SharedPreferencesHelper;
import stubserver.CheckServer;

/** Runs the stubs/ server on loopback and points the app's SERVER_URL setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest
{
    /** A stored check editor: two sites, with one and two builders. */
    public static final String CHECK_EDITOR = "{\"column\":\"site\",\"type\":\"dropdown2\",\"options\":["
            + "{\"id\":\"s1\",\"text\":[{\"language\":\"no\",\"value\":\"Havna\"},{\"language\":\"en\",\"value\":\"Harbour\"}],"
            + "\"children\":[{\"id\":\"b1\",\"text\":[{\"language\":\"en\",\"value\":\"Acme\"}]}]},"
            + "{\"id\":\"s2\",\"text\":[{\"language\":\"en\",\"value\":\"Bridge\"}],"
            + "\"children\":[{\"id\":\"b2\",\"text\":[{\"language\":\"en\",\"value\":\"Bygg AS\"}]},"
            + "{\"id\":\"b3\",\"text\":[{\"language\":\"en\",\"value\":\"Vei AS\"}]}]}]}";

    protected CheckServer server;
    protected SharedPreferencesHelper sph;

    @Before
    public void startServer() throws Exception
    {
        server = new CheckServer();
        // This is the same preferences file the app reads, opened through the test application
        // context.
        sph = new SharedPreferencesHelper(RuntimeEnvironment.getApplication());
        sph.putValue(SharedPreferencesHelper.SERVER_URL, server.url());
        sph.apply();
    }

    @After
    public void stopServer()
    {
        server.stop();
        // The static switch outlives a test, so it is reset here for the next one.
        AppConfiguration.CHECK_CONNECTED_DROPDOWN = false;
    }

    protected static void waitFor(BooleanSupplier done) throws InterruptedException
    {
        // Checks every 20 ms for up to 10 seconds and idles the main looper each round so posted
        // callbacks run; the final assert fails the test on a timeout.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** A check stored on the server with rows checked in and out; the last stays in if open. */
    protected CheckList savedCheck(String site, String builder, int rows, boolean open)
    {
        JsonObject check = new JsonObject();
        check.addProperty("employer", "Bygg AS");
        check.addProperty("organization_number", "987654321");
        check.addProperty("construction_site", site);
        check.addProperty("builder", builder);
        for (int i = 0; i < rows; i++) {
            // Each row is first a check-in upload with an empty inout.
            JsonObject in = server.upload(body(check, new JsonObject()));
            // Reusing the first answer's id makes every later row join the same check.
            check.addProperty("id", in.get("id").getAsString());
            // Each row is then checked out with the returned inout_id, except the last row when
            // open is true; for example, rows 2 with open true leaves row 1 checked in.
            if (!open || i < rows - 1) {
                JsonObject row = new JsonObject();
                row.add("id", in.get("inout_id"));
                server.upload(body(check, row));
            }
        }
        // Finds the seeded check in the server's list by id, and throws AssertionError if it is
        // absent.
        for (CheckList c : new Gson().fromJson(server.list(), CheckList[].class))
            if (c.getCheck().getId().equals(check.get("id").getAsString()))
                return c;
        throw new AssertionError();
    }

    private static JsonObject body(JsonObject check, JsonObject inout)
    {
        JsonObject body = new JsonObject();
        // deepCopy stops a later change to check's id from altering bodies already sent.
        body.add("check", check.deepCopy());
        body.add("inout", inout);
        return body;
    }
}
