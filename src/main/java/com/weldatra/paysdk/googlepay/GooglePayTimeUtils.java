/*
 * Completes one Google Play Billing purchase pass for a single order, starting from the
 * constructor, which checks three strings and then builds and connects a BillingClient. Once setup
 * succeeds, owned purchases are queried as SUBS or INAPP depending on whether
 * ApiCallback.order().getIsSubscription() equals "1". If any purchase is unacknowledged,
 * subscriptions are acknowledged and other items consumed, one async call per purchase. Each OK
 * result posts the purchase JSON, with developerPayload set to the order number, and its signature
 * through GooglePayCallProcess; the reply arrives on handler. Each reported success or failure
 * goes through ChoosePayModel.sendPayResult and then onDestroy, which nulls billingClient, so
 * later callbacks take their null branches.
 */
package com.weldatra.paysdk.googlepay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.weldatra.open.ApiCallback;
import com.weldatra.open.MCApiFactory;
import com.weldatra.open.ToastUtil;
import com.weldatra.paysdk.bean.ChoosePayModel;
import com.weldatra.paysdk.http.process.GooglePayCallProcess;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.TextUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayTimeUtils {

    private String TAG = "GooglePayTimeUtils";

    /**
     * Null before startGooglePay and again after onDestroy; every step checks it because async
     * callbacks can arrive after a result has already torn the client down.
     */
    private BillingClient billingClient;
    /**
     * Read once when the instance is built, before the constructor body runs; used for toasts and
     * as the context of the BillingClient builder.
     */
    private Activity activity = MCApiFactory.getInstance().getContext();
    private String base64EncodedPublicKey;
    /**
     * Written into the purchase JSON as developerPayload in payServerVerify, which links the
     * verified purchase to this order.
     */
    private String orderNo;
    private String purchaseId;

    /**
     * Precondition: all three strings must be non-empty, and they are checked in order key, order
     * number, purchase id. For example, key "abc" with an empty orderno shows the orderno toast,
     * sends "-1", and never checks purchaseId.
     */
    public GooglePayTimeUtils(String base64EncodedPublicKey, String orderno, String purchaseId) {
        this.base64EncodedPublicKey = base64EncodedPublicKey;
        this.orderNo = orderno;
        this.purchaseId = purchaseId;
        // A failed check reports failure once and stops: no billing connection is made.
        if (TextUtils.isEmpty(this.base64EncodedPublicKey)) {
            ToastUtil.show(activity, "GooglePay base64Key is null !");
            payFailBack("GooglePay base64Key is null !");
            return;
        }
        if (TextUtils.isEmpty(this.orderNo)) {
            ToastUtil.show(activity, "GooglePay orderno is null !");
            payFailBack("GooglePay orderno is null !");
            return;
        }
        if (TextUtils.isEmpty(this.purchaseId)) {
            ToastUtil.show(activity, "GooglePay purchaseId is null !");
            payFailBack("GooglePay purchaseId is null !");
            return;
        }
        startGooglePay();
    }

    /**
     * The listener must be attached before build(), since it receives every later purchase update.
     * enablePendingPurchases is a builder call the Billing library requires. A freshly built
     * client is not ready, so the connection starts here and the flow continues in
     * mBillingClientStateListener.
     */
    private void startGooglePay() {
        billingClient = BillingClient.newBuilder(activity)
                .setListener(mPurchasesUpdatedListener)
                .enablePendingPurchases().build();
        if (!billingClient.isReady()) {
            billingClient.startConnection(mBillingClientStateListener);
        }
    }

    /**
     * This and the other listener fields are field initializers, which run before the constructor
     * body, so they already exist when startGooglePay hands them to the builder.
     */
    PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            if (billingResult == null) {
                MCLog.e(TAG, "onPurchasesUpdated: null BillingResult");
                payFailBack("onPurchasesUpdated: null BillingResult");
                return;
            }

            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            MCLog.i(TAG, "onPurchasesUpdated: $responseCode:" + responseCode + "$debugMessage:" + debugMessage);
            // Response codes without a case here are only logged: no result is sent and the
            // connection stays open.
            switch (responseCode) {
                // A purchase list is expected with OK; the purchases are only logged, then one
                // query of all owned items consumes them, however many came.
                case BillingClient.BillingResponseCode.OK:
                    for (Purchase purchase : purchases) {
                        MCLog.i(TAG, "购买的是" + purchase.getSku());
                    }
                    startGetPayResultDataConsume();
                    break;
                case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                    MCLog.e(TAG, "googlepay onPurchasesUpdated: Developer error means that Google Play " +
                            "does not recognize the configuration. If you are just getting started, " +
                            "make sure you have configured the application correctly in the " +
                            "Google Play Console. The SKU product ID must match and the APK you " +
                            "are using must be signed with release keys."
                    );
                    payFailBack("googlepay onPurchasesUpdated: Developer error means that Google Play " +
                            "does not recognize the configuration. If you are just getting started, " +
                            "make sure you have configured the application correctly in the " +
                            "Google Play Console. The SKU product ID must match and the APK you " +
                            "are using must be signed with release keys.");
                    break;
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    MCLog.e(TAG, "googlepay onPurchasesUpdated: User canceled the purchase");
                    payFailBack("googlepay onPurchasesUpdated: User canceled the purchase");
                    break;
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    MCLog.e(TAG, "googlepay onPurchasesUpdated: The user already owns this item");
                    payFailBack("googlepay onPurchasesUpdated: The user already owns this item");
                    break;
            }
        }

    };

    /**
     * Drives the main path after startConnection; every branch ends in either a failure report or
     * startGetPayResultDataPay.
     */
    BillingClientStateListener mBillingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            MCLog.i(TAG, "谷歌支付开始初始化");
            if (billingClient != null) {
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                MCLog.i(TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    if (ApiCallback.order() != null) {
                        // A subscription order also needs the device's Play service to support
                        // subscriptions. When isFeatureSupported returns false, the flow stops
                        // before any query.
                        if (ApiCallback.order().getIsSubscription().equals("1") && !isFeatureSupported()) {
                            MCLog.e(TAG, "Google Play初始化失败,当前无法进行支付" + responseCode);
                            payFailBack("Google Play初始化失败,当前无法进行支付" + responseCode);
                            return;
                        }
                        MCLog.i(TAG,"Google支付初始化成功.onBillingSetupFinished");
                        // Readiness is checked again because queryPurchases below needs a
                        // connected client.
                        if (billingClient != null && !billingClient.isReady()) {
                            MCLog.e(TAG, "googlepay onBillingSetupFinished queryPurchases: BillingClient is not ready");
                            payFailBack("googlepay onBillingSetupFinished queryPurchases: BillingClient is not ready");
                            return;
                        }
                        startGetPayResultDataPay();
                    } else {
                        ToastUtil.show(activity, "GooglePay order is null !");
                        payFailBack("GooglePay order is null !");
                    }
                } else {
                    MCLog.e(TAG, "Google Play初始化失败,当前无法进行支付" + responseCode + " " + debugMessage);
                    payFailBack("Google Play初始化失败,当前无法进行支付" + responseCode + " " + debugMessage);
                }
            } else {
                MCLog.e(TAG, "googlepay billingClient onBillingSetupFinished is null !");
                payFailBack("googlepay billingClient onBillingSetupFinished is null !");
            }

        }


        @Override
        public void onBillingServiceDisconnected() {
            MCLog.e(TAG, "google pay onBillingServiceDisconnected");
            payFailBack("google pay onBillingServiceDisconnected");
        }
    };

    /**
     * Runs right after a successful setup. It queries, synchronously, purchases the account
     * already owns for the order's type, so purchases left unfinished earlier are processed now.
     */
    private void startGetPayResultDataPay() {
        Purchase.PurchasesResult queryPurchase = null;
        if (billingClient != null) {
            if (ApiCallback.order() != null) {
                if (ApiCallback.order().getIsSubscription().equals("1")) {
                    MCLog.i(TAG, "googlepay startGetPayResultDataPay queryPurchases: SUBS");
                    queryPurchase = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                } else {
                    MCLog.i(TAG, "googlepay startGetPayResultDataPay queryPurchases: INAPP");
                    queryPurchase = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                }
                // A null list is treated as a failed query.
                if (queryPurchase.getPurchasesList() == null) {
                    MCLog.e(TAG, "googel pay startGetPayResultDataPay queryPurchases: null purchase list");
                    payFailBack("googel pay startGetPayResultDataPay queryPurchases: null purchase list");
                } else {
                    // b is true when every purchase is acknowledged, and also when the list is
                    // empty. In that case nothing is processed, no result is sent, and the
                    // connection stays open.
                    boolean b = isAcknowledgementStatus(queryPurchase.getPurchasesList());
                    MCLog.i(TAG, "startGetPayResultDataPay 查询库存成功." + b);
                    // With one acknowledged and one unacknowledged purchase, b is false and the
                    // whole list is passed on, including the purchase that was already
                    // acknowledged.
                    if (!b) {
                        //进行消耗处理
                        if (ApiCallback.order().getIsSubscription().equals("1")) {
                            acknowledgePurchase(queryPurchase);
                        } else {
                            startConsumePay(queryPurchase);
                        }
                    }
                }
            } else {
                ToastUtil.show(activity, "GooglePay order is null !");
                payFailBack("GooglePay order is null !");
            }
        } else {
            MCLog.e(TAG, "googlepay billingClient startGetPayResultDataPay is null !");
            payFailBack("googlepay billingClient startGetPayResultDataPay is null !");
        }
    }

    /**
     * Same query-and-process steps as startGetPayResultDataPay, reached instead from
     * onPurchasesUpdated with an OK code after the user buys.
     */
    private void startGetPayResultDataConsume() {
        Purchase.PurchasesResult queryPurchase = null;
        if (billingClient != null) {
            if (ApiCallback.order() != null) {
                if (ApiCallback.order().getIsSubscription().equals("1")) {
                    MCLog.i(TAG, "googlepay startGetPayResultDataConsume queryPurchases: SUBS");
                    queryPurchase = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                } else {
                    MCLog.i(TAG, "googlepay startGetPayResultDataConsume queryPurchases: INAPP");
                    queryPurchase = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                }
                if (queryPurchase.getPurchasesList() == null) {
                    MCLog.e(TAG, "googlepay startGetPayResultDataConsume queryPurchases: null purchase list");
                    payFailBack("googlepay startGetPayResultDataConsume queryPurchases: null purchase list");
                } else {
                    boolean b = isAcknowledgementStatus(queryPurchase.getPurchasesList());
                    MCLog.i(TAG, "googlepay startGetPayResultDataConsume 查询库存成功." + b);
                    if (!b) {
                        //进行消耗处理
                        if (ApiCallback.order().getIsSubscription().equals("1")) {
                            acknowledgePurchase(queryPurchase);
                        } else {
                            startConsumePay(queryPurchase);
                        }
                    }
                }
            } else {
                ToastUtil.show(activity, "GooglePay order is null !");
                payFailBack("GooglePay order is null !");
            }
        } else {
            MCLog.e(TAG, "googlepay billingClient startGetPayResultDataConsume is null !");
            payFailBack("googlepay billingClient startGetPayResultDataConsume is null !");
        }
    }

    /**
     * Stops at the first unacknowledged purchase and returns false; returns true for an empty
     * list.
     */
    private boolean isAcknowledgementStatus(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (!purchase.isAcknowledged()) {
                return false;
            }
        }
        return true;
    }


    /**
     * Sends one async acknowledgement per purchase, in list order. The acknowledge listener
     * returns no token, so "" is passed on, and the captured purchaseTemp identifies which
     * purchase the callback belongs to.
     */
    private void acknowledgePurchase(Purchase.PurchasesResult purchasesResult) {
        if (billingClient != null) {
            MCLog.i(TAG, "googlepay acknowledgePurchase");
            for (Purchase purchaseTemp : purchasesResult.getPurchasesList()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchaseTemp.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        disposeSubsOrPayResult(billingResult, "", purchaseTemp);
                    }
                });
            }
        } else {
            MCLog.e(TAG, "googlepay billingClient acknowledgePurchase is null !");
            payFailBack("googlepay billingClient acknowledgePurchase is null !");
        }
    }


    /**
     * Sends one async consume request per purchase. Each callback carries its own token and the
     * captured purchase; with n purchases, n callbacks each report a result separately.
     */
    private void startConsumePay(Purchase.PurchasesResult purchasesResult) {
        if (billingClient != null) {
            MCLog.i(TAG, "startConsumePay processPurchases: " + purchasesResult.getPurchasesList().size() + " purchase(s)");
            for (Purchase purchaseTemp : purchasesResult.getPurchasesList()) {
                billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseTemp.getPurchaseToken()).build(), new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        disposeSubsOrPayResult(billingResult, purchaseToken, purchaseTemp);
                    }
                });
            }
        } else {
            MCLog.e(TAG, "googlepay billingClient startConsumePay is null !");
            payFailBack("googlepay billingClient startConsumePay is null !");
        }
    }

    /**
     * Shared by both the acknowledgement and consume callbacks. On OK, that single purchase goes
     * to server verification; otherwise the flow fails with the response code. After an earlier
     * failure has run onDestroy, billingClient is null here, so later callbacks report through the
     * null branch instead.
     */
    private void disposeSubsOrPayResult(BillingResult billingResult, String purchaseToken, Purchase purchaseTemp) {
        if (billingClient != null) {
            MCLog.i(TAG, "disposeSubsOrPayResult code = " + billingResult.getResponseCode() + " " + "msg =" + billingResult.getDebugMessage() + " purchaseToken =" + purchaseToken);
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                MCLog.i(TAG, "消耗成功。Provisioning.");
                payServerVerify(purchaseTemp);
            } else {
                payFailBack("googlepay billingClient result code:" + billingResult.getResponseCode());
            }
        } else {
            MCLog.e(TAG, "googlepay billingClient disposeSubsOrPayResult is null !");
            payFailBack("googlepay billingClient disposeSubsOrPayResult is null !");
        }
    }

    /**
     * Reports failure with status "-1" and then releases the client, so each failure also ends the
     * flow.
     */
    private void payFailBack( String msg) {
        ChoosePayModel.sendPayResult("-1", msg);
        onDestroy();
    }

    /**
     * Reports success with status "0"; it is reached only from handler on message 135.
     */
    private void paySuccessBack(String successMsg) {
        ChoosePayModel.sendPayResult("0", successMsg);
        onDestroy();
    }

    /**
     * endConnection is called on any client, ready or not, and the reference is always cleared so
     * later callbacks see null.
     */
    private void onDestroy() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
        billingClient = null;
    }


    /**
     * Builds the verification request from the library's original purchase JSON, with
     * developerPayload added or overwritten using orderNo, together with the purchase signature. A
     * JSON that cannot be parsed, or one with no productId, raises JSONException and becomes a
     * failure. post() returns at once, and the outcome arrives later on handler.
     */
    private void payServerVerify(Purchase paramPurchase) {
        String json = paramPurchase.getOriginalJson();
        try {
            JSONObject jsonObject = new JSONObject(json);
            jsonObject.put("developerPayload", orderNo);
            String purchaseData = jsonObject.toString();
            // This is the purchase state, not a billing response code; it is only logged.
            int responseCode = paramPurchase.getPurchaseState();
            String dataSignature = paramPurchase.getSignature();
            MCLog.i(TAG, "谷歌支付信息 esponseCode：： " + responseCode);
            MCLog.i(TAG, "谷歌支付信息 purchaseData：： " + purchaseData);
            MCLog.i(TAG, "谷歌支付信息 dataSignature：： " + dataSignature);

            String googleGoodsId = jsonObject.getString("productId");
            MCLog.i(TAG, "谷歌支付成功! 你成功购买了：" + googleGoodsId + ", 开始把支付结果通知后台");

            GooglePayCallProcess googlePayCallProcess = new GooglePayCallProcess();
            googlePayCallProcess.setPurchaseSign(dataSignature);
            googlePayCallProcess.setPurchaseData(purchaseData);
            googlePayCallProcess.post(handler);

        } catch (JSONException e) {
            MCLog.e(TAG, "谷歌支付成功，但是解析购买数据信息时异常：" + e.toString());
            payFailBack("谷歌支付成功，但是解析购买数据信息时异常：" + e.toString());
        }
    }

    // Result of the server-side purchase verification: 135 = success, 136 = failure
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any other what value is ignored, and the flow then stays open with no result sent.
            switch (msg.what) {
                case 135:
                    paySuccessBack("googlepay-call-success");
                    break;
                case 136:
                    payFailBack("googlepay-call-fail");
                    break;
            }
        }
    };


    /**
     * Asks the connected client whether subscriptions are supported, and returns false both on a
     * non-OK answer and when no client exists. It is called only from setup, on the subscription
     * path.
     */
    private boolean isFeatureSupported() {
        if (billingClient != null) {
            BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                return true;
            } else {
                MCLog.e(TAG, "isFeatureSupported: isFeatureSupported = false , errorMsg : " + billingResult.getDebugMessage());
                return false;
            }
        } else {
            MCLog.e(TAG, "googlepay billingClient isFeatureSupported is null !");
            return false;
        }
    }
}
