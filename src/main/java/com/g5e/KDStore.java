/*
 * Links the native store interface to Play in-app billing: it binds the billing service, runs
 * billing and license work one task at a time on a single background thread, and handles purchase
 * activity results. Purchases and restores are StoreRequest objects kept by activity request code,
 * so onActivityResult can find the one a result belongs to and tell the native context its new
 * state. Product details are fetched on demand: GetProduct queues a fetch and throws until a
 * result bundle is stored, and the native side must poll. Verified receipts are kept in
 * SharedPreferences until FinishPurchase either removes them or marks them and queues their
 * consumption.
 */
package com.g5e;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.android.vending.billing.IInAppBillingService;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.StrictPolicy;
import com.google.android.vending.licensing.util.Base64;
import com.google.android.vending.licensing.util.Base64DecoderException;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class KDStore implements 
    ServiceConnection, 
    KDNativeContext.OnResultListener, KDNativeStore.Provider
{
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
    
    /**
     * Request codes run from FIRST up to, but not including, LAST. Starting the serial at LAST
     * makes the first id issued 2222.
     */
    private static final int ACTIVITY_REQUEST_CODE_FIRST = 2222;
    private static final int ACTIVITY_REQUEST_CODE_LAST  = 3333;
    private static int m_RequestSerialNo = ACTIVITY_REQUEST_CODE_LAST;
    
    public static final int
        
        // purchase was successfully completed
        BILLING_RESPONSE_RESULT_OK = 0,
        
        // purchase canceled
        BILLING_RESPONSE_RESULT_USER_CANCELED = 1,
        
        // the billing service is unavailable
        BILLING_RESPONSE_RESULT_SERVICE_OFFLINE = 2,
        
        // the active billing account doesn't support in-app billing
        BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3,
        
        // the item id is invalid
        BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4,
        
        // invalid arguments provided to the api
        BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5,
        
        // fatal error during the api action
        BILLING_RESPONSE_RESULT_ERROR = 6,
        
        // failure to purchase because item is already owned
        BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7,

        // failure to consume because user doesn't own the item
        BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    IInAppBillingService m_Service;
    
    final KDNativeStore.Context context;
    /**
     * Zero core threads and at most one thread: tasks run one at a time in submission order, and
     * the thread ends after one idle second.
     */
    final ExecutorService m_WorkQueue =
        new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    
    /**
     * Product id to details bundle. A null value means a fetch is queued but has no result yet.
     */
    final Map<String, Bundle> m_ProductRequests = new HashMap<String, Bundle>();
    /**
     * Parsed products by id. A null value means details could not be parsed, and GetProduct then
     * reports the product as not found.
     */
    final Map<String, KDNativeStore.Product> m_Products = new HashMap<String, KDNativeStore.Product>();
    /**
     * Live requests by activity request code; entries are added here and in onActivityResult and
     * never removed in this class.
     */
    final Map<Integer, StoreRequest> m_Requests = new HashMap<Integer, StoreRequest>();

    /**
     * Receipt strings as keys. false means verified but not finished; true means consumption was
     * requested.
     */
    final SharedPreferences m_UnfinishedPurchases;

    /**
     * Default license and signature key; a RSA_KEY value in the store config replaces it in the
     * constructor.
     */
    String m_PublicKey =
            "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    void ConsumePurchaseAsync(final String receipt) throws JSONException
    {
        final JSONObject json = new JSONObject(receipt);
        // Prefers the "token" field, falls back to "purchaseToken", and yields an empty string if
        // neither exists. A receipt that is not valid JSON throws JSONException here, before
        // anything is queued.
        final String purchaseToken = json.optString("token", json.optString("purchaseToken"));
        
        m_WorkQueue.execute(new ConsumePurchaseTask(this, purchaseToken, receipt));
    }
    
    private static PublicKey generatePublicKey(String encodedPublicKey) throws Base64DecoderException, NoSuchAlgorithmException, InvalidKeySpecException {
        
        // The key is Base64 text of an X.509 SubjectPublicKeyInfo structure; bad Base64 throws
        // Base64DecoderException.
        byte[] decodedKey = Base64.decode(encodedPublicKey);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
        return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
    }
    
    private static int generateRequestId()
    {
        // Wraps inside [2222, 3332]. From a serial of 3332 the next id would be 3333, which is not
        // below LAST, so it becomes 2222 again. After 1111 ids, codes repeat.
        int id = m_RequestSerialNo + 1;
        
        if (id >= ACTIVITY_REQUEST_CODE_LAST) {
            id = ACTIVITY_REQUEST_CODE_FIRST;
        }
        
        m_RequestSerialNo = id;
        return id;
    }

    final void CheckAppLicense(StoreRequest request) throws InterruptedException
    {
        LicenseResultCallback resultCallback = new LicenseResultCallback(this, request);
        LicenseChecker licenseChecker =
            new LicenseChecker(context.getNative().getActivity(), new StrictPolicy(), m_PublicKey);
        
        // checkAccess runs while holding the callback's monitor. A notification on that monitor
        // cannot happen until wait() releases it, so a quick result cannot be lost. The calling
        // thread blocks until the callback object is notified.
        synchronized (resultCallback) {
            licenseChecker.checkAccess(resultCallback);
            resultCallback.wait();
        }
        
        // The checker is released only after the wait returns; an InterruptedException skips this.
        licenseChecker.onDestroy();
    }

    public KDStore(final KDNativeStore.Context context)
    {
        this.context = context;
        // Unfinished receipts are kept in a private preferences file named after this class, so
        // they survive restarts.
        m_UnfinishedPurchases =
                context.getNative().getActivity().getSharedPreferences(getClass().getName() + ".unfinished", Context.MODE_PRIVATE);
        
        JSONObject config = context.getConfig();
        
        if (config != null) {
            m_PublicKey = config.optString("RSA_KEY", m_PublicKey);
        }
        
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        
        // If no installed service answers the billing bind action, the store cannot work, and
        // construction fails before anything is bound or registered.
        if (context.getNative().getActivity().getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty())
        {
            // no play store
            throw new KDNativeError(27);
        }

        context.getNative().getActivity().bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
        // Registering here routes activity results to onActivityResult; Close removes the
        // registration.
        context.getNative().onResultListeners.add(this);
        
        // Queued after the bind call; m_Service is set only when onServiceConnected runs on the
        // main thread.
        m_WorkQueue.execute(new InitTask(this, context));
    }

    final int getResponseCodeFromBundle(Bundle b)
    {
        int res;
        Object o = b.get("RESPONSE_CODE");

        // A missing code counts as 0, the OK response. Integer and Long values are both narrowed
        // to int; any other type throws.
        if (o == null)
            res = 0;
        else if (o instanceof Integer)
            res = (int) (Integer) o;
        else if (o instanceof Long)
            res = (int) (long) (Long) o;
        else
            throw new RuntimeException("Unexpected type for bundle response code: "
                    + o.getClass().getName());

        return res;
    }

    final String getResponseDesc(int code) {
        switch (code) {
        case BILLING_RESPONSE_RESULT_OK:
            // Success has no description, so callers get null.
            return null;
        case BILLING_RESPONSE_RESULT_USER_CANCELED:
            // The first four codes use localized strings from the store context; the rest return
            // fixed English text.
            return context.getString("purchase_canceled");
        case BILLING_RESPONSE_RESULT_SERVICE_OFFLINE:
            return context.getString("service_offline");
        case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
            return context.getString("purchase_denied");
        case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE:
            return context.getString("service_unavailable");
        case BILLING_RESPONSE_RESULT_DEVELOPER_ERROR:
            return "Invalid arguments provided to the API";
        case BILLING_RESPONSE_RESULT_ERROR:
            return "Fatal error during the API action";
        case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
            return "Failure to purchase since item is already owned";
        case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED:
            return "Failure to consume since item is not owned";
        default:
            return "Unknown error " + code;
        }
    }

    private static void verify(PublicKey publicKey, String signedData, String signature) throws Base64DecoderException, InvalidKeyException, NoSuchAlgorithmException, SignatureException
    {
        Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
        
        sig.initVerify(publicKey);
        // getBytes() uses the platform default charset, so signedData is checked as those bytes.
        // The signature is Base64 text and is decoded before verifying.
        sig.update(signedData.getBytes());
        
        if (!sig.verify(Base64.decode(signature))) {
            throw new SignatureException("Signature verification failed.");
        }
    }

    static void verifyPurchase(String publicKey, String signedData, String signature) throws Base64DecoderException, InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException
    {
        
        // Null or empty data, key or signature fails at once, before any key parsing or crypto
        // work.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(signature))
        {
            throw new SignatureException("Purchase verification failed: missing data.");
        }
        
        PublicKey key = generatePublicKey(publicKey);
        verify(key, signedData, signature);
    }

    @Override
    public KDNativeStore.Request BeginPurchase(KDNativeStore.Product product)
    {
        // The purchase is stored under its request code before being queued, so a later activity
        // result with that code finds this task and not the fallback request.
        int requestId = generateRequestId();
        PurchaseTask requestInfo = new PurchaseTask(this, product.GetID(), product, requestId);
        
        m_Requests.put(requestId, requestInfo);
        m_WorkQueue.execute(requestInfo);
        
        return requestInfo;
    }

    @Override
    public void Close()
    {
        // shutdown() still runs tasks already queued but rejects new ones, so a later
        // BeginPurchase or GetProduct fetch would throw RejectedExecutionException.
        m_WorkQueue.shutdown();
        context.getNative().onResultListeners.remove(this);
        context.getNative().getActivity().unbindService(this);
    }

    @Override
    public void FinishPurchase(KDNativeStore.Request request, boolean delete)
    {
        String receipt = request.GetReceipt();
        
        // A request with no receipt, such as a failed or canceled one, needs nothing done.
        if (receipt != null)
        {
            if (!delete) {
                // Not deleting only drops the local record; no consume call is made.
                m_UnfinishedPurchases.edit().remove(receipt).commit();
            } else {
                try
                {
                    // The receipt is marked true before consumption is queued, so the record shows
                    // consumption was requested even if that task has not run yet.
                    m_UnfinishedPurchases.edit().putBoolean(receipt, true).commit();
                    ConsumePurchaseAsync(receipt);
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                    // Any failure, including a receipt that is not JSON, is printed and then
                    // raised as a native error.
                    throw new KDNativeError(18);
                }
            }
        }
    }

    @Override
    public String GetAppLink()
    {
        return "http://play.google.com/store/apps/details?id=" + context.getNative().getActivity().getPackageName();
    }

    @Override
    public KDNativeStore.Product GetProduct(String id)
    {
        // First call for an id: no entry exists, so a fetch is queued and error 5 is thrown. While
        // pending, the entry is null and error 5 is thrown again. Once a bundle is stored, it is
        // parsed into m_Products, and later calls return from the cache.
        if (!m_Products.containsKey(id))
        {
            Bundle details = m_ProductRequests.get(id);
            
            if (details != null)
            {
                // Three billing codes become distinct native errors; other codes go on to parsing.
                int response = getResponseCodeFromBundle(details);
                
                if (response == BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE)
                {
                    throw new KDNativeError(27);
                }
                else if (response == BILLING_RESPONSE_RESULT_SERVICE_OFFLINE)
                {
                    throw new KDNativeError(36);
                }
                else if (response == BILLING_RESPONSE_RESULT_ERROR)
                {
                    throw new KDNativeError(28);
                }
                
                try
                {
                    // A missing DETAILS_LIST throws NullPointerException here. That lands in the
                    // catch block and caches null for the id.
                    for (String json : details.getStringArrayList("DETAILS_LIST"))
                    {
                        m_Products.put(id, new ProductInfo(new JSONObject(json)));
                        m_ProductRequests.remove(id);
                    }
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                    // Caching null stops the fetch from being retried, so later calls report the
                    // product as not found.
                    m_Products.put(id, null);
                }
            }
            else if (!m_ProductRequests.containsKey(id))
            {
                ArrayList<String> ids = new ArrayList<String>();
                ids.add(id);
                
                Bundle request = new Bundle();
                request.putStringArrayList("ITEM_ID_LIST", ids);
                
                // The null placeholder marks the id as pending, so repeated polls do not queue
                // duplicate fetches.
                m_ProductRequests.put(id, null);
                m_WorkQueue.execute(new ProductDetailsTask(this, request, id));
            }
            
            // request has been submitted, simulate wait
            throw new KDNativeError(5);
        }
        
        KDNativeStore.Product product = m_Products.get(id);
        
        if (product == null)
        {
            // product not found
            throw new KDNativeError(24);
        }
        
        return product;
    }

    @Override
    public String GetTitle()
    {
        return "Play Store";
    }

    @Override
    public KDNativeStore.Request RestorePurchases()
    {
        int requestId = generateRequestId();
        // The request is stored under a fresh code, but no code is handed to the task.
        PurchaseRestoreTask requestInfo = new PurchaseRestoreTask(this, null);
        
        m_Requests.put(requestId, requestInfo);
        m_WorkQueue.execute(requestInfo);
        
        return requestInfo;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Codes outside [2222, 3332] belong to other listeners and are ignored.
        if (requestCode >= ACTIVITY_REQUEST_CODE_FIRST && requestCode < ACTIVITY_REQUEST_CODE_LAST)
        {
            // A result with no stored request is still reported. The product id is read from the
            // purchase data when possible and stays null otherwise.
            if (!m_Requests.containsKey(requestCode))
            {
                String purchasedProdID = null;
                
                try {
                    // just guess we're purchasing, will be used to report errors
                    JSONObject json = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA"));
                    purchasedProdID = json.getString("productId");
                } catch (Throwable tr) {
                }
                
                m_Requests.put(requestCode, new StoreRequest(purchasedProdID));
            }
            
            StoreRequest request = m_Requests.get(requestCode);
            
            try
            {
                int response = BILLING_RESPONSE_RESULT_USER_CANCELED;
                
                // A cancel result is treated as a user cancel without reading the extras, so data
                // may be null there. For any other result, null data throws below and the request
                // fails.
                if (resultCode != Activity.RESULT_CANCELED)
                {
                    response = getResponseCodeFromBundle(data.getExtras());
                }
                
                // Success needs both the activity result and the billing code. For example,
                // RESULT_OK with code 7 (already owned) takes the general error branch.
                if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK)
                {
                    String token = data.getStringExtra("INAPP_PURCHASE_DATA");
                    String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                    
                    // A bad or missing signature throws SignatureException. The catch block then
                    // fails the request, and nothing is saved.
                    verifyPurchase(m_PublicKey, token, signature);
                    
                    // save unfinished purchase
                    m_UnfinishedPurchases.edit()
                                         .putBoolean(token, false)
                                         .commit();
                    
                    // success
                    request.setStateWithReceipt(0, token, signature);
                }
                else if (response == BILLING_RESPONSE_RESULT_USER_CANCELED)
                {
                    request.setState(3, getResponseDesc(response));
                }
                else
                {
                    // other error
                    request.setState(1, getResponseDesc(response));
                }
            }
            catch (Throwable e)
            {
                e.printStackTrace();
                request.setState(1, e.getLocalizedMessage());
            }
            
            // Native code is notified exactly once per handled result, after the state is final,
            // whether it succeeded or failed.
            context.onRequestStateChanged(request);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        m_Service = IInAppBillingService.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        // Cleared on disconnect; it stays null until the service binds again.
        m_Service = null;
    }
}
