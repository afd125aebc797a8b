/*
 * Drives the SDK end to end under Robolectric: each test starts a local IAP server, points the API
 * host at its port and sends events through the Unity plugin, reading the plugin's reply and the
 * server's log lines from captured standard output. Requests run on worker threads while callbacks
 * are posted to the main looper, so await idles that looper and polls until a value appears. The
 * market's and the server's paid states are set per test to reach the cancel, unverified and
 * verified purchase paths.
 */
package com.milevo.mobill.unity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.milevo.mobill.api.R;
import com.milevo.mobill.api.core.AbstractInAppRequester;
import com.milevo.mobill.api.core.InAppConfiguration;
import com.milevo.mobill.api.core.InAppRequester;
import com.milevo.mobill.util.Logger;
import com.pridalio.android.iap.InAppPurchases;
import com.pridalio.android.iap.exception.InAppPurchaseException;
import com.unity3d.player.UnityPlayer;

import iapserver.IapServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Properties;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class IAPUnityPluginTest {

    private static final String UNITY_REPLY = "IAPManager OnNativeMessage ";

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private PrintStream stdout;

    private IapServer server;

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The port the server actually listens on is read back with getPort.
        server = new IapServer(0);
        // Replaces only a trailing colon and digits, so a host ending in :8080 ends in the
        // server's port instead; a host without a trailing port is left unchanged.
        InAppConfiguration.apiHost = InAppConfiguration.apiHost.replaceFirst(":\\d+$", ":" + server.getPort());
        // Reset before each test, since it is set on the class rather than on one client.
        BillingClient.setPaid(false);
        stdout = System.out;
        // Auto-flush makes each printed line visible to line() at once.
        System.setOut(new PrintStream(out, true));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before any event is sent, since the plugin runs inside the current activity.
        UnityPlayer.currentActivity = activity;
        // The verify params then carry this id, which the paid purchase test checks under the user
        // and billing keys.
        InAppPurchasePlugin.getInstance().registerUserId("user-1");
    }

    @After
    public void tearDown() {
        // Stdout is restored first so later output goes to the console again.
        System.setOut(stdout);
        server.stop();
    }

    // ---- Unity events, as Unity sends them

    @Test
    public void queryItemsRepliesTheActiveItems() throws Exception {
        // The reply echoes the event id so it can be matched to its event.
        final JSONObject reply = send("{\"eventId\":7,\"event\":\"QUERY_ITEMS\"}");
        assertEquals(7, reply.getInt("eventId"));
        assertTrue(reply.getBoolean("isSuccess"));
        final JSONArray items = reply.getJSONArray("result");
        // Only the two active items are listed, while the console query below sees three.
        assertEquals(2, items.length());
        for (int i = 0; i < items.length(); i++) {
            assertTrue(items.getJSONObject(i).getBoolean("active"));
        }
    }

    @Test
    public void purchaseIsCanceledWhenTheMarketIsNotPaidAndFailsForAnUnlistedItem() throws Exception {
        // With the market unpaid, the billing flow ends as a user cancel and the reply carries
        // that code's string resource.
        final JSONObject canceled = send("{\"eventId\":1,\"event\":\"REQUEST_PURCHASE\",\"itemId\":1}");
        assertFalse(canceled.getBoolean("isSuccess"));
        assertEquals(InAppPurchaseException.USER_CANCEL, canceled.getInt("code"));
        assertEquals(activity.getString(R.string.com_pridalio_iap_error_user_cancel), canceled.getString("message"));
        // PurchaseFlow's onFinish has dismissed the progress dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Item 99 is not among the server's items, so the flow fails before billing and nothing is
        // bought.
        final JSONObject unlisted = send("{\"eventId\":2,\"event\":\"REQUEST_PURCHASE\",\"itemId\":99}");
        assertFalse(unlisted.getBoolean("isSuccess"));
        assertEquals(InAppPurchaseException.INAPP_FAILED, unlisted.getInt("code"));
        assertEquals(0, ownedInMarket());
    }

    @Test
    public void paidPurchaseOfTheReservedUserIsVerifiedConsumedAndListed() throws Exception {
        // Market and server both paid: the purchase is reserved, bought, verified and consumed.
        BillingClient.setPaid(true);
        server.setPaid(true);

        final JSONObject reply = send("{\"eventId\":1,\"event\":\"REQUEST_PURCHASE\",\"itemId\":2}");
        assertTrue(reply.getBoolean("isSuccess"));
        final JSONObject purchase = reply.getJSONObject("result");
        assertEquals("gem_1200", purchase.getString("marketItemId"));
        assertEquals("user-1", purchase.getString(AbstractInAppRequester.USER_KEY));
        assertEquals("user-1", purchase.getString(AbstractInAppRequester.BILLING_ID_KEY));
        // Consumption after verification leaves nothing owned in the market.
        assertEquals(0, ownedInMarket());

        final JSONObject purchases = send("{\"eventId\":2,\"event\":\"QUERY_PURCHASES\"}");
        assertTrue(purchases.getBoolean("isSuccess"));
        // The consumed purchase is still listed by the server with the same token.
        assertEquals(purchase.getString("purchaseToken"), purchases.getJSONArray("result").getJSONObject(0).getString("purchaseToken"));
    }

    @Test
    public void purchaseUnverifiedByTheServerStaysOwnedUntilIncompletePurchasesAreProcessed() throws Exception {
        // The market pays but the server won't verify, so the token is never queued for
        // consumption.
        BillingClient.setPaid(true);

        final JSONObject reply = send("{\"eventId\":1,\"event\":\"REQUEST_PURCHASE\",\"itemId\":1}");
        assertFalse(reply.getBoolean("isSuccess"));
        assertEquals(InAppPurchaseException.SERVER_FAILED, reply.getInt("code"));
        // The unverified purchase is still owned by the market.
        assertEquals(1, ownedInMarket());

        server.setPaid(true);
        // With the server now paid, the owned purchase is verified and consumed in one pass.
        final JSONObject processed = send("{\"eventId\":2,\"event\":\"PROCESSES_INCOMPLETE_PURCHASES\"}");
        assertTrue(processed.getBoolean("isSuccess"));
        assertEquals("gem_100", processed.getJSONObject("result").getJSONArray("verified").getJSONObject(0).getString("marketItemId"));
        assertEquals(0, ownedInMarket());
    }

    @Test
    public void queriesWithNothingPaidSucceedWithNoResult() throws Exception {
        // No purchases and nothing owned: both succeed with the result key absent.
        final JSONObject purchases = send("{\"eventId\":1,\"event\":\"QUERY_PURCHASES\"}");
        assertTrue(purchases.getBoolean("isSuccess"));
        assertFalse(purchases.has("result"));

        final JSONObject processed = send("{\"eventId\":2,\"event\":\"PROCESSES_INCOMPLETE_PURCHASES\"}");
        assertTrue(processed.getBoolean("isSuccess"));
        assertFalse(processed.has("result"));
    }

    @Test
    public void debugModeSwitchesDebugLogs() {
        InAppPurchasePlugin.getInstance().setDebugMode(false);
        Logger.d("off %d", 1);
        InAppPurchasePlugin.getInstance().setDebugMode(true);
        Logger.d("on %d", 2);

        // The line logged while debug mode was off left no entry; only the second one did.
        assertEquals("on 2", ShadowLog.getLogsForTag("InAppPurchase").get(0).msg);
        assertEquals(1, ShadowLog.getLogsForTag("InAppPurchase").size());
    }

    // ---- server API

    @Test
    public void consoleItemsListAllItems() throws Exception {
        final JsonElement[] data = new JsonElement[1];
        // The lambda stores the items and await polls until they are set.
        new InAppRequester().queryTCConsoleItems((result, items) -> data[0] = items);

        final JsonArray items = await(() -> data[0]).getAsJsonArray();
        assertEquals(3, items.size());
        // The third console item is the inactive one that QUERY_ITEMS leaves out.
        assertFalse(items.get(2).getAsJsonObject().get("active").getAsBoolean());
    }

    @Test
    public void logReachesTheServer() throws Exception {
        new InAppRequester().logInfo("a", "b");

        // The server prints each log it receives on a line starting with LOG.
        assertEquals("INFO [AOS][1.3.5.2] a b", await(() -> line("LOG ")));
    }

    @Test
    public void sdkGivesTheSettings() throws Exception {
        // Reads the same resource as InAppConfiguration, so the SDK getters must match its values.
        final Properties settings = new Properties();
        try (InputStream in = getClass().getResourceAsStream("/inapp.properties")) {
            settings.load(in);
        }

        assertEquals(Long.parseLong(settings.getProperty("appId")), InAppPurchases.getAppId());
        assertEquals(Boolean.parseBoolean(settings.getProperty("release")), InAppPurchases.isRelease());
        assertEquals("1.3.5.2", InAppPurchases.getSdkVersion());
    }

    @Test
    public void requestWithNoServerFails() throws Exception {
        // With no server listening, the request fails with an I/O error, which comes back as the
        // failed default code and so as SERVER_UNKNOWN.
        server.stop();

        final JSONObject reply = send("{\"eventId\":1,\"event\":\"QUERY_ITEMS\"}");
        assertFalse(reply.getBoolean("isSuccess"));
        assertEquals(InAppPurchaseException.SERVER_UNKNOWN, reply.getInt("code"));
    }

    // ---- helpers

    /** Sends an event as Unity does and returns Unity's reply. */
    private JSONObject send(String params) throws Exception {
        // Clears earlier output so an older reply can't be matched.
        out.reset();
        IAPUnityPlugin.getInstance().onUnityEvent(params);
        return new JSONObject(await(() -> line(UNITY_REPLY)));
    }

    private int ownedInMarket() {
        // A new client per call whose update listener ignores updates; it counts the INAPP
        // purchases the market still owns.
        return BillingClient.newBuilder(activity).setListener((code, purchases) -> { }).build()
                .queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().size();
    }

    private String line(String prefix) {
        // The first line with the prefix wins; null makes await try again.
        for (String line : out.toString().split("\n")) {
            if (line.startsWith(prefix)) {
                return line.substring(prefix.length());
            }
        }
        return null;
    }

    private static <T> T await(Callable<T> value) throws Exception {
        // 1000 rounds of 10 ms give about 10 s; each round first idles the main looper so posted
        // replies are delivered before the check.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            final T found = value.call();
            if (found != null) {
                return found;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no answer in 10 s");
    }
}
