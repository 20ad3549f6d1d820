/*
 * Drives KDStore through KDNativeStore the way the engine does, under Robolectric. A
 * PlayStoreBillingService object is bound as the billing service, and kdengine.Engine collects
 * what the store reports. Work is flushed with drain: it idles the main looper, waits on an empty
 * task submitted behind everything already queued, then idles again for UI work those tasks
 * posted. Assertions then read Engine.requests, the unfinished-purchases preferences and what the
 * billing object still owns.
 */
package com.g5e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.vending.billing.PlayStoreBillingService;

import kdengine.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class KDStoreTest
{
    /**
     * A MainActivity reporting a different package name, for store behaviour that depends on the
     * build's package.
     */
    public static class FullBuild extends MainActivity
    {
        @Override
        public String getPackageName()
        {
            return "com.g5e.full";
        }
    }

    /**
     * The action the store binds with; without a service answering it, the store cannot be made.
     */
    static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";

    Application app;
    PlayStoreBillingService billing;

    @Before
    public void start()
    {
        app = RuntimeEnvironment.getApplication();
        // A fresh billing object per test offering sku, so GetProduct on sku can succeed once
        // details arrive.
        billing = new PlayStoreBillingService(app);
        billing.offer("sku");
    }

    /** Installs the billing stand-in as the Play Store's billing service. */
    void installPlayStore()
    {
        ComponentName name = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addServiceIfNotPresent(name);
        packageManager.addIntentFilterForService(name, new IntentFilter(BIND));
        // The component and an intent filter for BIND make the package manager resolve the
        // service. The shadow application then returns this billing object to a bindService for
        // that intent aimed at com.android.vending.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(BIND).setPackage("com.android.vending"), name, billing);
    }

    /** The store as the engine creates it, on a started game of the given class. */
    KDStore newStore(Class<? extends MainActivity> game) throws Exception
    {
        // Engine keeps its context and requests in static fields, so they are reset between
        // stores.
        Engine.reset();
        Robolectric.buildActivity(game).setup();
        installPlayStore();
        // The cast exposes KDStore members such as m_WorkQueue that the Provider interface does
        // not offer.
        return (KDStore) new KDNativeStore(Engine.context, null).m_Provider;
    }

    static void drain(KDStore store) throws Exception
    {
        // Delivers the service connection and anything else posted to the main thread before the
        // queue is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // get blocks until the empty task has run; with tasks run in order, everything queued
        // before it is then done.
        store.m_WorkQueue.submit(new Runnable() { public void run() { } }).get();
        // Runs what those tasks posted to the UI thread, such as a purchase's
        // startIntentSenderForResult.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static StoreRequest lastRequest()
    {
        // Assumes at least one request has been reported.
        return Engine.requests.get(Engine.requests.size() - 1);
    }

    /**
     * Turns GetProduct's KDNativeError into its code. fail throws an AssertionError that the catch
     * does not take, so a returned product can never pass as code 0.
     */
    static int errorOf(KDStore store, String id)
    {
        try {
            store.GetProduct(id);
            fail();
        } catch (KDNativeError e) {
            return e.m_Code;
        }
        // Never reached because fail throws, but Java still needs a return.
        return 0;
    }

    SharedPreferences unfinished()
    {
        // The store's record of unfinished purchases: private activity preferences, with receipts
        // as keys and booleans as values.
        return Engine.context.getActivity().getSharedPreferences("com.g5e.KDStore.unfinished", Context.MODE_PRIVATE);
    }

    @Test
    public void withoutPlayStoreTheStoreCannotBeMade() throws Exception
    {
        Engine.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        try {
            new KDNativeStore(Engine.context, "{}");
            fail();
        } catch (KDNativeError e) {
            // With no billing service installed, building the store throws KDNativeError 27.
            assertEquals(27, e.m_Code);
        }
    }

    @Test
    public void getProductWaitsForItsDetailsAndMapsErrors() throws Exception
    {
        KDStore store = newStore(MainActivity.class);
        // The first lookup queues the details request and gets 5, and it keeps getting 5 until
        // drain has run that request.
        assertEquals(5, errorOf(store, "sku"));
        drain(store);
        // the call that takes the details still asks the engine to wait
        assertEquals(5, errorOf(store, "sku"));
        // Only the third call sees the details and returns the product.
        assertEquals("sku", store.GetProduct("sku").GetID());

        // Pairs of billing response code and the KD error GetProduct then throws: 3 becomes 27, 2
        // becomes 36 and 6 becomes 28.
        int[][] answers = { { 3, 27 }, { 2, 36 }, { 6, 28 } };
        for (int[] answer : answers) {
            billing.setResponseCode(answer[0]);
            // A new id each round makes GetProduct send a new details request under the changed
            // response code.
            String id = "sku" + answer[0];
            assertEquals(5, errorOf(store, id));
            drain(store);
            assertEquals(answer[1], errorOf(store, id));
        }
    }

    @Test
    public void beginPurchaseStartsTheBuyIntentAndTakesItsResult() throws Exception
    {
        KDStore store = newStore(MainActivity.class);
        // Lets the init task finish, then fetches sku's details as the previous test does, so
        // GetProduct below returns a product.
        drain(store);
        errorOf(store, "sku");
        drain(store);
        errorOf(store, "sku");

        PurchaseTask cancelled = (PurchaseTask) store.BeginPurchase(store.GetProduct("sku"));
        drain(store);
        Activity activity = Engine.context.getActivity();
        // After drain, the shadow has recorded the intent sender request, and its request code
        // must be the task's requestId.
        assertEquals(cancelled.requestId, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        ((KDNativeActivity) activity).onActivityResult(cancelled.requestId, Activity.RESULT_CANCELED, null);
        // A cancelled result with no data is reported as state 3 with the message
        // purchase_canceled.
        assertEquals(3, lastRequest().m_State);
        assertEquals("purchase_canceled", lastRequest().m_Message);

        PurchaseTask unverified = (PurchaseTask) store.BeginPurchase(store.GetProduct("sku"));
        drain(store);
        // The test expects this signed purchase data to be reported on the same task as state 1
        // with no receipt, and to leave the unfinished record empty.
        Intent data = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"sku\",\"purchaseToken\":\"t\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2ln");
        ((KDNativeActivity) activity).onActivityResult(unverified.requestId, Activity.RESULT_OK, data);
        assertEquals(unverified, lastRequest());
        assertEquals(1, unverified.m_State);
        assertNull(unverified.GetReceipt());
        assertTrue(unfinished().getAll().isEmpty());
    }

    @Test
    public void finishPurchaseConsumesWithDeleteAndForgetsWithout() throws Exception
    {
        KDStore store = newStore(MainActivity.class);
        // addPurchase returns the receipt of an owned purchase whose token, as the check below
        // shows, is token.sku.0.
        String receipt = billing.addPurchase("sku");
        StoreRequest request = new StoreRequest("sku");
        request.setStateWithReceipt(0, receipt, "");

        // With delete, the receipt is marked true at once and the consume is queued.
        store.FinishPurchase(request, true);
        assertTrue(unfinished().getBoolean(receipt, false));
        // Only after drain is the purchase gone from the billing object and the entry removed.
        drain(store);
        assertFalse(billing.owns("token.sku.0"));
        assertFalse(unfinished().contains(receipt));

        // Without delete, the false entry for receipt {} is removed at once, with no drain needed.
        unfinished().edit().putBoolean("{}", false).commit();
        request.setStateWithReceipt(0, "{}", "");
        store.FinishPurchase(request, false);
        assertFalse(unfinished().contains("{}"));
    }

    @Test
    public void restorePurchasesReportsItselfAndChecksTheLicenceOfFullBuilds() throws Exception
    {
        KDStore store = newStore(MainActivity.class);
        StoreRequest restore = (StoreRequest) store.RestorePurchases();
        drain(store);
        assertEquals(restore, lastRequest());
        // MainActivity's build reports the restore request itself with state 2.
        assertEquals(2, restore.m_State);

        store = newStore(FullBuild.class);
        restore = (StoreRequest) store.RestorePurchases();
        drain(store);
        assertEquals(restore, lastRequest());
        // FullBuild's package gets state 1 and a message built on the store title.
        assertEquals(1, restore.m_State);
        assertEquals("purchase_from_Play Store", restore.m_Message);
    }

    @Test
    public void unfinishedPurchasesOfAnEarlierRunAreHandedOn() throws Exception
    {
        Engine.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Written before the store exists, so only InitTask can act on these entries.
        String reported = "{\"productId\":\"sku\",\"purchaseToken\":\"t1\"}";
        String finished = billing.addPurchase("sku");
        unfinished().edit().putBoolean(reported, false).putBoolean(finished, true).commit();

        // The service is installed only after the preferences were written.
        installPlayStore();
        KDStore store = (KDStore) new KDNativeStore(Engine.context, null).m_Provider;
        // The first drain lets InitTask report and queue the consume; the second runs that
        // consume.
        drain(store);
        drain(store);

        // The false entry returns as a state-0 request carrying its receipt and productId, and the
        // true one is consumed and its entry dropped.
        assertEquals("sku", lastRequest().m_ProductId);
        assertEquals(0, lastRequest().m_State);
        assertEquals(reported, lastRequest().GetReceipt());
        assertFalse(billing.owns("token.sku.0"));
        assertFalse(unfinished().contains(finished));
    }

    @Test
    public void appLinkTitleAndClose() throws Exception
    {
        KDStore store = newStore(MainActivity.class);
        // The link is built from the activity's package name, and the title is the store's fixed
        // name.
        assertEquals("http://play.google.com/store/apps/details?id=com.g5e", store.GetAppLink());
        assertEquals("Play Store", store.GetTitle());

        // Close unbinds the store itself as the service connection, and a later activity result
        // produces no report.
        store.Close();
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(store));
        ((KDNativeActivity) Engine.context.getActivity()).onActivityResult(2222, Activity.RESULT_CANCELED, null);
        assertTrue(Engine.requests.isEmpty());
    }
}
