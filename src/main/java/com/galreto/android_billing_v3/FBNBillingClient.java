/*
 * Bridges Google Play Billing to native code through a single shared instance. Static entry points
 * forward to instance methods, which use one BillingClient and report results back through native
 * callbacks. Each operation first calls ConnectToBillingService. That call succeeds only after
 * setup has finished; otherwise it schedules a delayed reconnect and the operation is dropped, so
 * callers must retry later. Product details fetched by QueryProductsDetails are cached by id, and
 * LaunchBillingFlow needs them before it can open the purchase UI. Purchases from a purchase flow
 * or from QueryPurchases replace the cached list that ConsumePurchase searches, so a query or
 * purchase must come before a consume by product id.
 */
package com.galreto.android_billing_v3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.galreto.android_billing_v3.util.Product;
import com.galreto.android_billing_v3.util.PurchaseItem;
import com.galreto.logging.FbnLogger;
import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FBNBillingClient implements PurchasesUpdatedListener, BillingClientStateListener, ProductDetailsResponseListener {

    private static final String TAG = "five-bn:Billing";

    /**
     * Created lazily by getInstance. It stays null if construction throws, so later calls try
     * again.
     */
    private static FBNBillingClient _instance = null;

    /**
     * Static so setMainActivity can run before the singleton exists. It supplies the Application
     * used to build the client and the Activity that LaunchBillingFlow shows the purchase UI on.
     */
    private static Activity mActivity = null;

    // To keep track of the reconnection attempts.
    private static final long RECONNECT_TIMER_START_MILLISECONDS = 1000L;
    private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 900000L; // 15 minutes
    /**
     * Delay before the next reconnect attempt. It doubles after each scheduled attempt and resets
     * to the start value once setup reports OK.
     */
    private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;

    //Flag for track billing client setup
    private boolean billingSetupComplete = false;

    /**
     * Last list given to processPurchases, with purchases in any state; ConsumePurchase looks up
     * tokens here.
     */
    private List<Purchase> _purchasesList = new ArrayList<>();
    /**
     * Product details keyed by product id, refilled by each OK details response; LaunchBillingFlow
     * reads from it.
     */
    private Map<String, ProductDetails> _productsDetailList = new HashMap<>();
    /**
     * Ids last passed to SetProductsList. They are used to judge whether a details response is
     * short, and to query again when the details cache is empty.
     */
    private List<String> _productsList = new ArrayList<>();

    private BillingClient billingClient = null;

    /**
     * Bound to the main looper, so reconnect attempts run on the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Must be called before the first getInstance for the constructor to build a client.
     * ConnectToBillingService can also build the client later, once this is set.
     */
    public static void setMainActivity(Activity pActivity) {
        mActivity = pActivity;
    }

    /**
     * Locks on the class so concurrent first calls create only one instance. It may return null if
     * the constructor threw.
     */
    public static FBNBillingClient getInstance() {
        synchronized (FBNBillingClient.class) {
            if (_instance == null) {

                try {
                    _instance = new FBNBillingClient();
                } catch (Exception e) {
                    e.printStackTrace();
                    FbnLogger.e(TAG, "getInstance: " + e.getMessage());
                }
            }
        }

        return _instance;
    }

    /**
     * Only builds the client and starts no connection; the first ConnectToBillingService call
     * schedules that.
     */
    private FBNBillingClient() {
        // Check if activity is initialized before use
        if (mActivity != null) {
            billingClient = BillingClient.newBuilder(mActivity.getApplication()).setListener(this).enablePendingPurchases().build();
        } else {
            FbnLogger.e(TAG, "FBNBillingClient: mActivity is null! billingClient didn't create");
        }
    }

    /**
     * Returns true only when a setup result of OK has been seen and the client reports ready.
     * Otherwise it posts a delayed startConnection and returns false at once. So the very first
     * call on a fresh client always returns false, and this class does not retry the caller's
     * request.
     */
    public boolean ConnectToBillingService() {
        // Check if activity is initialized before use
        if (billingClient == null) {
            if (mActivity != null) {
                billingClient = BillingClient.newBuilder(mActivity.getApplication()).setListener(this).enablePendingPurchases().build();
            } else {
                FbnLogger.e(TAG, "FBNBillingClient: mActivity is null! billingClient didn't create");
                return false;
            }
        }

        if (billingSetupComplete && billingClient.isReady()) {
            return true;
        } else {
            retryBillingServiceConnectionWithExponentialBackoff(this);
            return false;
        }
    }

    @SuppressLint("LogNotTimber")
    public void Destroy() {
        if (null != billingClient && billingClient.isReady() && billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
            FbnLogger.i(TAG, "BillingClient can only be used once -- closing connection");
            billingClient.endConnection();
        }

        billingClient = null;
        _productsList.clear();
        _purchasesList.clear();
        _productsDetailList.clear();
    }

    @SuppressLint("LogNotTimber")
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        Log.i(TAG, "Billing setup finished: " + billingResult.getDebugMessage());
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            retryBillingServiceConnectionWithExponentialBackoff(this);
        } else {
            reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
            billingSetupComplete = true;
        }
    }

    /**
     * Posts one startConnection after reconnectMilliseconds, then doubles the delay up to 15
     * minutes. Delays go 1000, 2000, 4000 and so on up to 512000 ms, then min(1024000, 900000) =
     * 900000 for every later attempt. The runnable checks for null because Destroy may clear the
     * client before it fires.
     */
    private void retryBillingServiceConnectionWithExponentialBackoff(BillingClientStateListener listener) {

        Runnable reconnectionTimer = new Runnable() {
            @Override
            public void run() {
                if (billingClient != null) {
                    billingClient.startConnection(listener);
                }
            }
        };

        if (handler != null) {
            handler.postDelayed(reconnectionTimer, reconnectMilliseconds);
            reconnectMilliseconds =
                    Math.min(reconnectMilliseconds * 2L, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
        }
    }


    @SuppressLint("LogNotTimber")
    @Override
    public void onBillingServiceDisconnected() {
        Log.i(TAG, "Billing Service Disconnected...");
        billingSetupComplete = false;
        retryBillingServiceConnectionWithExponentialBackoff(this);
    }

    public static native void cppInitializedCallback(Boolean isReady);

    /**
     * Stores the ids, then asks for their details; results arrive later in
     * onProductDetailsResponse. Exceptions, such as a null instance, are logged and swallowed.
     */
    public static void requestPurchasesInfo(String[] skuIds) {
        FbnLogger.i(TAG, "Starting requesting products info.");
        try {
            List<String> skuList = getInstance().SetProductsList(skuIds);
            getInstance().QueryProductsDetails(skuList);
        } catch (Exception e) {
            e.printStackTrace();
            FbnLogger.e(TAG, "requestPurchasesInfo: " + e.getMessage());
        }
    }

    /**
     * Copies the ids into the shared list, replacing any earlier set, and returns that same list
     * rather than a copy.
     */
    public List<String> SetProductsList(String[] skuIds) {
        _productsList.clear();
        for (String sku : skuIds) {
            _productsList.add(sku);
        }
        return _productsList;
    }

    /**
     * Requests every id as a one-time in-app product, and the answer goes to this object's
     * onProductDetailsResponse. If the service is not ready, nothing is sent.
     */
    public void QueryProductsDetails(List<String> skuList) {
        if (!ConnectToBillingService()) {
            return;
        }

        List<QueryProductDetailsParams.Product> productList = new ArrayList<QueryProductDetailsParams.Product>();

        for (String productId : skuList) {
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build();
            productList.add(product);
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productList).build();

        billingClient.queryProductDetailsAsync(params, this);
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        if (billingResult == null) {
            FbnLogger.e(TAG, "onProductDetailsResponse: BillingResult is null. Exit!");
            return;
        }

        // if productDetailsList is null or less then the requested products count throw warning
        if (productDetailsList == null || productDetailsList.size() < _productsList.size()) {
            int foundProducts = productDetailsList == null ? 0 : productDetailsList.size();
            FbnLogger.e(TAG, "onProductDetailsResponse: Expected " + _productsList.size() + ", Found " + foundProducts + " Products. Check to see if the products you requested are correctly published in the Google Play Console.");
        }

        // On OK the cache is cleared first, so ids missing from this response can no longer be
        // launched.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            List<Product> products = new ArrayList<>();
            _productsDetailList.clear();
            // Process the result
            for (ProductDetails productDetails : productDetailsList) {
                _productsDetailList.put(productDetails.getProductId(), productDetails);

                Product prod = new Product();
                // The price comes from the one-time offer, which matches the in-app type used in
                // the query.
                prod.SetPrice(productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                prod.SetSku(productDetails.getProductId());
                prod.SetDescription(productDetails.getDescription());
                prod.SetTitle(productDetails.getTitle());
                products.add(prod);
            }
            Product[] prodArr = products.toArray(new Product[products.size()]);
            // The native side gets one entry per returned product, in response order.
            cppRequestDetailsCallback(prodArr);
        } else {
            FbnLogger.e(TAG, "onProductDetailsResponse: BillingResult is " + billingResult.getResponseCode() + " message: " + billingResult.getDebugMessage());
        }
    }

    public static native void cppRequestDetailsCallback(Product[] skuDetailsList);

    /**
     * Asks Play for owned in-app purchases. On OK they go through processPurchases, which
     * refreshes the cache and notifies native code; non-OK answers are dropped without a log.
     */
    public void QueryPurchases() {

        if (!ConnectToBillingService()) {
            return;
        }

        FbnLogger.i(TAG, "QueryPurchases start");
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    processPurchases(list);
                }
            }
        });
    }

    /**
     * Forwards to QueryPurchases, so owned items reach native code through cppPurchaseCallback.
     */
    public static void restoreRequest() {
        getInstance().QueryPurchases();
    }


    @SuppressLint("LogNotTimber")
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if (billingResult == null) {
            FbnLogger.e(TAG, "onPurchasesUpdated: null BillingResult");
            return;
        }

        int responseCode = billingResult.getResponseCode();

        switch (responseCode) {
            case BillingResponseCode.DEVELOPER_ERROR:
                FbnLogger.e(TAG, "onPurchasesUpdated: Developer error means that Google Play " + "does not recognize the configuration. If you are just getting started, " + "make sure you have configured the application correctly in the " + "Google Play Console. The SKU product ID must match and the APK you " + "are using must be signed with release keys."
                );
                break;
            case BillingResponseCode.USER_CANCELED:
                FbnLogger.i(TAG, "onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingResponseCode.OK:
                FbnLogger.i(TAG, "onPurchasesUpdated: ResponseCode is OK");
                processPurchases(list);
                break;
            case BillingResponseCode.ITEM_ALREADY_OWNED://7
                FbnLogger.i(TAG, "onPurchasesUpdated: The user already owns this item");
                QueryPurchases();
                break;
            default:
                FbnLogger.i(TAG, "onPurchasesUpdated: Unhandled responseCode: " + responseCode);
        }
    }

    /**
     * Native methods have no Java body; they are implemented in native code and bound through JNI.
     */
    public static native void cppPurchaseCallback(int billingResultCode, PurchaseItem[] purchaseItems);

    public static native void cppPurchaseFailedCallback(int errorCode);

    public static native void cppConsumeCallback(int billingResultCode, PurchaseItem purchaseItem);

    /**
     * Searches the cached purchases rather than running a fresh query, so it finds nothing until
     * processPurchases has run. Each purchase whose first product id matches, ignoring case, is
     * consumed. The native side hears only of successes, once per matching purchase.
     */
    public void ConsumePurchase(String productId) {
        if (!ConnectToBillingService()) {
            return;
        }

        if (_purchasesList == null) {
            FbnLogger.e(TAG, "ConsumePurchase: _purchaseList is null");
            return;
        }

        for (Purchase purchase : _purchasesList) {
            // Only the first product of a purchase is compared, so a multi-product purchase
            // matches on that one id.
            if (purchase.getProducts().get(0).equalsIgnoreCase(productId)) {
                final PurchaseItem item = new PurchaseItem();
                item.setSku(purchase.getProducts().get(0));
                item.setOrderId(purchase.getOrderId());
                item.setOriginalJson(purchase.getOriginalJson());
                item.setToken(purchase.getPurchaseToken());

                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                ConsumeResponseListener listener = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        // Only successful consumes reach native code. The cache is not updated
                        // either way, so it still lists the purchase until the next
                        // processPurchases.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            cppConsumeCallback(billingResult.getResponseCode(), item);
                        }
                    }
                };

                billingClient.consumeAsync(consumeParams, listener);
            }
        }
    }

    public static void consumePurchase(String productId) {
        FbnLogger.i(TAG, "consumePurchase productId: " + productId);
        getInstance().ConsumePurchase(productId);
    }

    public static void consumeAll() {
        FbnLogger.i(TAG, "consumeAll");
        getInstance().ConsumeAll();
    }

    /**
     * Unlike ConsumePurchase, it queries Play afresh and consumes every in-app purchase returned,
     * whatever its state, without touching the cached list.
     */
    public void ConsumeAll() {

        if (!ConnectToBillingService()) {
            return;
        }

        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {

            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (Purchase purchase : purchaseList) {
                        final PurchaseItem item = new PurchaseItem();
                        item.setSku(purchase.getProducts().get(0));
                        item.setOrderId(purchase.getOrderId());
                        item.setOriginalJson(purchase.getOriginalJson());
                        item.setToken(purchase.getPurchaseToken());

                        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                        ConsumeResponseListener listener = new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    cppConsumeCallback(billingResult.getResponseCode(), item);
                                }
                            }
                        };
                        billingClient.consumeAsync(consumeParams, listener);
                    }
                } else {
                    FbnLogger.e(TAG, "consumeAll: BillingResponseCode is " + billingResult.getResponseCode() + " message:" + billingResult.getDebugMessage());
                }
            }
        });
    }

    @SuppressLint("LogNotTimber")
    private void processPurchases(List<Purchase> purchaseList) {
        _purchasesList.clear();
        if (null != purchaseList) {
            FbnLogger.i(TAG, "processPurchases: " + purchaseList.size() + " purchase(s)");
            _purchasesList = purchaseList;

            List<PurchaseItem> purchaseItems = new ArrayList<>();

            for (Purchase purchase : purchaseList) {
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    FbnLogger.i(TAG, "processPurchases: skipping purchase in state " + purchase.getPurchaseState());
                    continue;
                }
                final PurchaseItem item = new PurchaseItem();
                item.setOrderId(purchase.getOrderId());
                item.setOriginalJson(purchase.getOriginalJson());
                item.setSku(purchase.getProducts().get(0));
                item.setToken(purchase.getPurchaseToken());
                purchaseItems.add(item);
            }

            // The counts cover the whole list, including entries skipped above.
            LogAcknowledgementStatus(purchaseList);

            PurchaseItem[] purchaseItemsArr = purchaseItems.toArray(new PurchaseItem[purchaseItems.size()]);
            cppPurchaseCallback(BillingClient.BillingResponseCode.OK, purchaseItemsArr);

        } else {
            FbnLogger.i(TAG, "processPurchases: purchaseList is null");
        }
    }

    @SuppressLint("LogNotTimber")
    private void restorePurchases(List<Purchase> purchaseList) {

        if (null != purchaseList) {
            FbnLogger.i(TAG, "Restore " + purchaseList.size() + " purchase(s)");
            List<PurchaseItem> purchaseItems = new ArrayList<>();
            for (Purchase purchase : purchaseList) {
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    FbnLogger.i(TAG, "Restore: skipping purchase in state " + purchase.getPurchaseState());
                    continue;
                }
                final PurchaseItem item = new PurchaseItem();
                item.setOrderId(purchase.getOrderId());
                item.setOriginalJson(purchase.getOriginalJson());
                item.setSku(purchase.getProducts().get(0));
                item.setToken(purchase.getPurchaseToken());
                purchaseItems.add(item);
            }

            PurchaseItem[] purchaseItemsArr = purchaseItems.toArray(new PurchaseItem[purchaseItems.size()]);
            cppRequestRestoreCallback(purchaseItemsArr);
        } else {
            FbnLogger.i(TAG, "Restore with no purchases");
            cppRequestRestoreCallback(new PurchaseItem[0]);
        }
    }

    public static native void cppRequestRestoreCallback(PurchaseItem[] purchaseItems);

    private void LogAcknowledgementStatus(List<Purchase> purchasesList) {
        int ack_yes = 0;
        int ack_no = 0;
        for (Purchase purchase : purchasesList) {
            if (purchase.isAcknowledged()) {
                ack_yes++;
            } else {
                ack_no++;
            }
        }
        FbnLogger.i(TAG, "LogAcknowledgementStatus: acknowledged=" + ack_yes + " unacknowledged=" + ack_no);
    }

    /**
     * Forwards to LaunchBillingFlow and returns nothing, so failures show only in the log.
     */
    public static void startPurchase(String productId) {
        getInstance().LaunchBillingFlow(productId);
    }

    @SuppressLint("LogNotTimber")
    public void LaunchBillingFlow(String productId) {
        if (!ConnectToBillingService()) {
            return;
        }
        FbnLogger.i(TAG, "LaunchBillingFlow: Start launching UI");

        if (!_productsDetailList.isEmpty()) {
            if (_productsDetailList.containsKey(productId)) {

                ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(_productsDetailList.get(productId)).build());
                BillingFlowParams params = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();

                // Uses the static activity, so setMainActivity must have set a current Activity.
                BillingResult billingResult = billingClient.launchBillingFlow(mActivity, params);

                if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                    FbnLogger.e(TAG, "LaunchBillingFlow: BillingResponseCode is" + billingResult.getResponseCode());
                }
            } else {
                FbnLogger.e(TAG, "LaunchBillingFlow: productId " + productId + " doesn't exist in productsDetailsList");
            }
        } else {
            FbnLogger.i(TAG, "LaunchBillingFlow: productsDetailsList is empty.Start queryProductDetailsAsync");
            QueryProductsDetails(_productsList);
        }
    }

    /**
     * Forwards a purchase token, such as the one carried in a PurchaseItem, to
     * AcknowledgePurchase.
     */
    public static void Acknowledge(String token) {

        getInstance().AcknowledgePurchase(token);
    }

    /**
     * Acknowledges one purchase by token; the result is only logged and native code is not told.
     * Nothing happens if the service is not ready.
     */
    public void AcknowledgePurchase(String purchaseToken) {

        if (!ConnectToBillingService()) {
            return;
        }

        AcknowledgePurchaseParams ackPurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
        billingClient.acknowledgePurchase(ackPurchaseParams, new AcknowledgePurchaseResponseListener() {
            @SuppressLint("LogNotTimber")
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                FbnLogger.i(TAG, "AcknowledgePurchase was finished: responseCode=" + billingResult.getResponseCode());
            }
        });
    }
}
