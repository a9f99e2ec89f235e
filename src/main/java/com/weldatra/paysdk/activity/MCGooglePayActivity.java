/*
 * Runs one Google Play purchase for the order held by ApiCallback.order() and reports one result
 * through ChoosePayModel.sendPayResult: "0" after server verification succeeds, "-1" on failures
 * or a back press, and "-3" when consuming or acknowledging a purchase returns non-OK. onCreate
 * checks the intent extras and the order, then connects a BillingClient. Once setup succeeds,
 * cached purchases are checked: unsettled ones are consumed (in-app) or acknowledged
 * (subscription, flag "1"), and otherwise a new purchase is launched for the product ID. A new
 * purchase comes back through the purchases listener into the same settlement path, which posts
 * the purchase JSON and signature to the server through GooglePayCallProcess; the answer returns
 * on the handler. Every result path clears the order's old purchase ID and finishes the activity.
 */
package com.weldatra.paysdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.weldatra.open.ApiCallback;
import com.weldatra.open.ToastUtil;
import com.weldatra.paysdk.bean.ChoosePayModel;
import com.weldatra.paysdk.http.process.GooglePayCallProcess;
import com.weldatra.paysdk.utils.MCLog;
import com.weldatra.paysdk.utils.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MCGooglePayActivity extends MCBaseActivity {
    private String TAG = "MCGooglePayActivity sdk";
    /**
     * Read from the google_public_key extra; the only use after the empty check is as a field in
     * the JSON that payConsumeBack reports.
     */
    private String base64EncodedPublicKey;
    private String orderNo;
    private BillingClient billingClient;
    /**
     * iap_is_ok becomes true only after setup succeeds and the subscription check passes.
     * is_consume becomes true once consumption has started.
     */
    private boolean iap_is_ok = false,is_consume = false;
    /**
     * The single product ID that querySkuDetails asks about, taken from the order in onCreate.
     */
    private String purchaseId;
    private List<SkuDetails> mSkuDetailsList = new ArrayList<>();
    /**
     * Holds at most one entry, the order's old purchase ID; only the first entry is used, and only
     * as the old SKU when a subscription purchase is launched.
     */
    private ArrayList<String> oldPurchaseIds;
    private Activity activity;

    //购买更新
    PurchasesUpdatedListener mPurchasesUpdatedListener =
            new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult,
                                               List<Purchase> purchases) {
                    if(billingResult == null){
                        MCLog.e(TAG,"googlepay onPurchasesUpdated: null BillingResult");
                        payFailBack("googlepay onPurchasesUpdated: null BillingResult");
                        return;
                    }
                    int responseCode = billingResult.getResponseCode();
                    String debugMessage = billingResult.getDebugMessage();
                    MCLog.i(TAG,"onPurchasesUpdated: $responseCode:" + responseCode
                            + "$debugMessage:" + debugMessage);
                    // OK goes on to settlement; every other code, listed or not, reports "-1"
                    // through payFailBack and finishes, with no retry.
                    switch (responseCode) {
                        case BillingClient.BillingResponseCode.OK:
                            // The Purchase objects are only logged here. One inventory query
                            // then consumes every unfinished purchase, however many came.
                            for (Purchase purchase : purchases) {
                                MCLog.i(TAG,"购买的是" + purchase.getSku());
                            }
                            //用户购买成功，开始上传凭证信息
                            startGetPayResultDataConsume();
                            break;
                        case BillingClient.BillingResponseCode.USER_CANCELED:
                            MCLog.e(TAG,"googlepay onPurchasesUpdated: User canceled the purchase");
                            payFailBack("googlepay onPurchasesUpdated: User canceled the purchase");
                            break;
                        case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                            MCLog.e(TAG,"googlepay onPurchasesUpdated: The user already owns this item");
                            payFailBack("googlepay onPurchasesUpdated: The user already owns this item");
                            break;
                        case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                            MCLog.e(TAG,"googlepay onPurchasesUpdated: Developer error means that Google Play " +
                                    "does not recognize the configuration. If you are just getting started, " +
                                    "make sure you have configured the application correctly in the " +
                                    "Google Play Console. The SKU product ID must match and the APK you " +
                                    "are using must be signed with release keys." );
                            payFailBack("googlepay onPurchasesUpdated: Developer error means " +
                                    "that Google Play does not recognize the configuration. If you are just " +
                                    "getting started, make sure you have configured the application " +
                                    "correctly in the Google Play Console. The SKU product ID " +
                                    "must match and the APK you are using must be signed with release keys." );
                            break;
                        default:
                            payFailBack("googlepay fail");
                    }
                }
            };
    //初始化监听
    BillingClientStateListener mBillingClientStateListener =
            new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult){
                    MCLog.i(TAG,"谷歌支付开始初始化");
                    if(billingClient!=null) {
                        int responseCode = billingResult.getResponseCode();
                        String debugMessage = billingResult.getDebugMessage();
                        MCLog.i(TAG,"onBillingSetupFinished: " + responseCode + " " + debugMessage);
                        // A failed setup ends the attempt with "-1"; the response code and debug
                        // message become part of the reported text.
                        if (responseCode != BillingClient.BillingResponseCode.OK){
                            MCLog.e(TAG,"Google Play初始化失败,当前无法进行支付" + responseCode + " "
                                    + debugMessage );
                            payFailBack("Google Play初始化失败,当前无法进行支付" + responseCode + " "
                                    + debugMessage );
                            return;
                        }
                        //检查订阅类型的商品是否支持
                        if(ApiCallback.order()!=null) {
                            // Only orders flagged "1" are subscriptions; if the Play Store says
                            // subscriptions are unsupported, the order fails before any purchase
                            // is queried.
                            if (ApiCallback.order().getIsSubscription().equals("1") && !isFeatureSupported()) {
                                MCLog.e(TAG,"Google Play初始化失败,当前无法进行支付" + responseCode);
                                payFailBack("Google Play初始化失败,当前无法进行支付" + responseCode);
                                return;
                            }
                            iap_is_ok = true;
                            MCLog.i(TAG,"Google支付初始化成功.onBillingSetupFinished");
                            //initSuccess
                            if (billingClient != null && !billingClient.isReady()) {
                                MCLog.e(TAG,"googlepay onBillingSetupFinished queryPurchases: BillingClient is not ready");
                                payFailBack("googlepay onBillingSetupFinished queryPurchases: BillingClient is not ready");
                                return;
                            }
                            // 1、查询消耗型商品
                            startGetPayResultDataPay();
                        }else{
                            payOrderIsNullFinish();
                        }
                    }else{
                        MCLog.e(TAG,"googlepay billingClient onBillingSetupFinished is null !");
                        payFailBack("googlepay billingClient onBillingSetupFinished is null !");
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    MCLog.e(TAG,"google pay onBillingServiceDisconnected");
                    payFailBack("google pay onBillingServiceDisconnected");
                }
            };
    //查询商品详情监听
    SkuDetailsResponseListener mSkuDetailsResponseListener =
            new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult,
                                                 List<SkuDetails> skuDetailsList) {
                    if(billingResult == null){
                        MCLog.e(TAG,"googlepay onSkuDetailsResponse: null BillingResult");
                        payFailBack("googlepay onSkuDetailsResponse: null BillingResult");
                        return;
                    }
                    int responseCode = billingResult.getResponseCode();
                    String debugMessage = billingResult.getDebugMessage();
                    switch (responseCode) {
                        case BillingClient.BillingResponseCode.OK:
                            MCLog.i(TAG,"googlepay onSkuDetailsResponse: "
                                    + responseCode + " " + debugMessage);
                            // An OK response with a null or empty list means nothing matched the
                            // one product ID queried, so the order fails instead of launching.
                            if (skuDetailsList == null || skuDetailsList.size() == 0) {
                                MCLog.e(TAG,"googlepay onSkuDetailsResponse: " +
                                        "null or 0 SkuDetails list" + responseCode + " " + debugMessage);
                                payFailBack("googlepay onSkuDetailsResponse: null or " +
                                        "0 SkuDetails list" + responseCode + " " + debugMessage);
                            } else {
                                //发起付款
                                if(mSkuDetailsList==null){
                                    mSkuDetailsList = new ArrayList<>();
                                }
                                // Keep a copy of the details.
                                mSkuDetailsList.clear();
                                mSkuDetailsList.addAll(skuDetailsList);
                                if(ApiCallback.order()!=null) {
                                    //如果有旧的购买Id则执行补单操作
                                    String oldPurchaseId = "";
                                    // Only subscriptions pass an old SKU, the first old purchase
                                    // ID; in-app orders, and subscriptions without one, pass "".
                                    // Example: a subscription order with old ID "s_old" builds
                                    // setOldSku("s_old", ""), with an empty purchase token as the
                                    // second argument.
                                    if(ApiCallback.order().getIsSubscription().equals("1")){
                                        if (oldPurchaseIds != null && oldPurchaseIds.size() > 0) {
                                            oldPurchaseId = oldPurchaseIds.get(0);
                                        }
                                    }
                                    // The query named one product ID; a billing flow is launched
                                    // for each entry returned. The purchase outcome does not come
                                    // back here but to mPurchasesUpdatedListener.
                                    for(SkuDetails skuDetails:skuDetailsList){
                                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                .setSkuDetails(skuDetails)
                                                .setObfuscatedAccountId(orderNo)  //透传背景信息
                                                .setOldSku(oldPurchaseId, "")
                                                .build();
                                        launchBillingFlow(activity, billingFlowParams);
                                    }
                                }else{
                                    payOrderIsNullFinish();
                                }
                            }
                            break;
                        default:
                            MCLog.e(TAG,"googlepay onSkuDetailsResponse: "+ responseCode + " " + debugMessage);
                            payFailBack("googlepay onSkuDetailsResponse: "+ responseCode + " " + debugMessage);
                    }
                }
            };

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, the main
     * thread, so handleMessage runs there; the server request is given this handler to post its
     * answer to.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                // GooglePayCallProcess posts 135 when server verification succeeds and 136 when it
                // fails. Both values end the activity. An answer that comes after the activity
                // has ended (back was pressed) is dropped: the game already has its one result.
                case 135:
                    paySuccessBack("googlepay call success");
                    break;
                case 136:
                    payFailBack("googlepay call fail");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // The checks below run in this order: product ID, key, order number. The first missing
        // value shows a toast, reports "-1" and finishes, so only one failure is reported. A null
        // order leaves purchaseId null and fails the first check.
        base64EncodedPublicKey = getIntent().getStringExtra("google_public_key");
        orderNo = getIntent().getStringExtra("out_trade_no");
        if(ApiCallback.order()!=null){
            if(ApiCallback.order().getProductID()!=null){
                purchaseId = ApiCallback.order().getProductID();
            }
        }
        if(TextUtils.isEmpty(purchaseId)){
            ToastUtil.show(this,"GooglePay purchaseId is null !");
            payFailBack("GooglePay purchaseId is null !");
            this.finish();
            return;
        }
        if(TextUtils.isEmpty(base64EncodedPublicKey)){
            ToastUtil.show(this,"GooglePay base64Key is null !");
            payFailBack("GooglePay base64Key is null !");
            this.finish();
            return;
        }
        if(TextUtils.isEmpty(orderNo)){
            ToastUtil.show(this,"GooglePay orderno is null !");
            payFailBack("GooglePay orderno is null !");
            this.finish();
            return;
        }
        //处理下需要执行补单的购买订单Id
        if(ApiCallback.order()!=null) {
            if (ApiCallback.order().getOldPurchaseID() != null) {
                // The old ID is wrapped into a one-element list. Each result path clears it from
                // the order, so it applies to this attempt only.
                ArrayList<String> list = new ArrayList<String>();
                list.add(ApiCallback.order().getOldPurchaseID());
                oldPurchaseIds = list;
            }
        }
        startGooglePay();
    }

    //开始谷歌支付
    private void startGooglePay() {
        // enablePendingPurchases must be called on the builder before build, or the library
        // refuses to build the client.
        billingClient = BillingClient.newBuilder(this)
                .setListener(mPurchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        // A newly built client has not connected yet, so startConnection runs here and the flow
        // continues in mBillingClientStateListener.onBillingSetupFinished.
        if(!billingClient.isReady()) {
            billingClient.startConnection(mBillingClientStateListener);
        }
    }

    //查询未支付凭证 去这里补单
    private void startGetPayResultDataPay() {
        // Runs once after setup. queryPurchases reads the Play Store's cached purchases for the
        // order's SKU type synchronously. If every purchase returned is acknowledged, or none is
        // returned, a new purchase starts. Otherwise the unsettled purchases are settled first,
        // and the current order is not launched in this run because settlement ends the activity.
        if(billingClient != null) {
            if(ApiCallback.order()!=null) {
                Purchase.PurchasesResult purchasesResult;
                if(ApiCallback.order().getIsSubscription().equals("1")) {
                    MCLog.i(TAG,"googlepay startGetPayResultDataPay queryPurchases: SUBS");
                    purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                }else{
                    MCLog.i(TAG,"googlepay startGetPayResultDataPay queryPurchases: INAPP");
                    purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                }
                if (purchasesResult.getPurchasesList() == null){
                    MCLog.e(TAG,"googel pay startGetPayResultDataPay queryPurchases: null purchase list");
                    payFailBack("googel pay startGetPayResultDataPay queryPurchases: null purchase list");
                }else {
                    // Example: a cached list holding A, acknowledged, and B, not acknowledged,
                    // gives false, so both go to startGetPayResultDataConsume. An empty list gives
                    // true and leads to querySkuDetails.
                    boolean acknowledgementStatus = isAcknowledgementStatus(purchasesResult.getPurchasesList());
                    MCLog.i(TAG,"startGetPayResultDataPay 查询库存成功." + acknowledgementStatus);
                    if (acknowledgementStatus) {
                        // 发起付款
                        querySkuDetails();
                    } else {
                        // 该消耗商品
                        startGetPayResultDataConsume();
                    }
                }
            }else{
                payOrderIsNullFinish();
            }
        }else{
            MCLog.e(TAG,"googlepay billingClient startGetPayResultDataPay is null !");
            payFailBack("googlepay billingClient startGetPayResultDataPay is null !");
        }
    }

    //查询未支付凭证 去这里消耗
    private void startGetPayResultDataConsume() {
        // Called after setup finds an unsettled purchase, and after a purchase succeeds. It
        // queries the cache again and does not use the Purchase objects the listener received.
        // When the list is empty or fully acknowledged, nothing further is started from here.
        if(billingClient != null) {
            if(ApiCallback.order()!=null) {
                Purchase.PurchasesResult purchasesResult;
                if(ApiCallback.order().getIsSubscription().equals("1")) {
                    MCLog.i(TAG,"googlepay startGetPayResultDataConsume queryPurchases: SUBS");
                    purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                }else{
                    MCLog.i(TAG,"googlepay startGetPayResultDataConsume queryPurchases: INAPP");
                    purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                }
                if (purchasesResult.getPurchasesList() == null){
                    MCLog.e(TAG,"googlepay startGetPayResultDataConsume queryPurchases: null purchase list");
                    payFailBack("googlepay startGetPayResultDataConsume queryPurchases: null purchase list");
                }else {
                    boolean acknowledgementStatus = isAcknowledgementStatus(purchasesResult.getPurchasesList());
                    MCLog.i(TAG,"googlepay startGetPayResultDataConsume 查询库存成功." + acknowledgementStatus);
                    // The subscription flag chooses the settlement: subscriptions are acknowledged
                    // and stay owned, while in-app items are consumed so they can be bought again.
                    if (!acknowledgementStatus) {
                        // 发放
                        if(ApiCallback.order().getIsSubscription().equals("1")) {
                            //确认订阅商品
                            acknowledgePurchase(purchasesResult);
                        }else{
                            //作消耗商品处理
                            startConsumePay(purchasesResult);
                        }
                    }
                }
            }else{
                payOrderIsNullFinish();
            }
        }else{
            MCLog.e(TAG,"googlepay billingClient startGetPayResultDataConsume is null !");
            payFailBack("googlepay billingClient startGetPayResultDataConsume is null !");
        }
    }

    /**
     * Returns false at the first unacknowledged purchase and true otherwise, so an empty list
     * counts as fully acknowledged.
     */
    private boolean isAcknowledgementStatus(List<Purchase> list) {
        for (Purchase purchase : list) {
            if (!purchase.isAcknowledged()) {
                return false;
            }
        }
        return true;
    }


    //确认销售-针对订阅商品
    public void acknowledgePurchase(Purchase.PurchasesResult purchasesResult ){
        // Each purchase in the result gets its own acknowledge request, acknowledged or not, and
        // each reply goes separately to disposeSubsOrPayResult with "" as the token, because this
        // callback gives none. Example: two cached subscriptions give two requests and up to two
        // server posts; the first handler reply finishes the activity and later replies are
        // dropped.
        if(billingClient != null) {
            MCLog.i(TAG,"googlepay acknowledgePurchase");
            for(final Purchase purchaseTemp:purchasesResult.getPurchasesList()){
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchaseTemp.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                        new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                disposeSubsOrPayResult(billingResult,"",purchaseTemp);
                            }
                        });
            }
        }else{
            MCLog.e(TAG,"googlepay billingClient acknowledgePurchase is null !");
            payFailBack("googlepay billingClient acknowledgePurchase is null !");
        }
    }



    //开始消费 分别消费商品
    //purchaesResult->tokens
    private void startConsumePay(Purchase.PurchasesResult purchasesResult){
        // Like acknowledgePurchase, this consumes every purchase in the list, and each consume
        // reply is handled on its own in disposeSubsOrPayResult.
        if(billingClient != null) {
            MCLog.i(TAG, "startConsumePay processPurchases: " + purchasesResult.getPurchasesList().size()
                    + " purchase(s)");
            // Set before the asynchronous consume calls.
            is_consume = true;
            for(final Purchase purchaseTemp:purchasesResult.getPurchasesList()){
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchaseTemp.getPurchaseToken())
                                .build();
                billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        // The loop's Purchase is captured, so each reply is paired with the
                        // purchase whose token it consumed; purchaseToken is only logged further
                        // on.
                        disposeSubsOrPayResult(billingResult,purchaseToken,purchaseTemp);
                    }
                });
            }
        }else{
            MCLog.e(TAG,"googlepay billingClient startConsumePay is null !");
            payFailBack("googlepay billingClient startConsumePay is null !");
        }
    }

    private void disposeSubsOrPayResult(BillingResult billingResult,String outToken,final Purchase purchase){
        if(billingClient != null) {
            MCLog.i(TAG, "disposeSubsOrPayResult code = " + billingResult.getResponseCode()
                    + " msg =" + billingResult.getDebugMessage() + " purchaseToken =" + outToken);
            // Only OK sends the purchase to the server for verification; any other code reports
            // the purchase with "-3" through payConsumeBack, not with "-1".
            int responseCode = billingResult.getResponseCode();
            //消耗成功
            if(responseCode == BillingClient.BillingResponseCode.OK) {
                MCLog.i(TAG,"消耗成功。Provisioning.");
                payServerVerify(purchase);
            }else {
                payConsumeBack(purchase);
            }
        }else{
            MCLog.e(TAG,"googlepay billingClient disposeSubsOrPayResult is null !");
            payFailBack("googlepay billingClient disposeSubsOrPayResult is null !");
        }
    }

    private void payServerVerify(Purchase purchase){
        String purchaseData = purchase.getOriginalJson();
        try {
            JSONObject jsonObject = new JSONObject(purchaseData);
            jsonObject.put("developerPayload",jsonObject.optString("obfuscatedAccountId"));
            purchaseData = jsonObject.toString();
            int responseCode = purchase.getPurchaseState();
            String dataSignature = purchase.getSignature();
            MCLog.i(TAG,"谷歌支付信息 esponseCode：： " + responseCode);
            MCLog.i(TAG,"谷歌支付信息 purchaseData：： " + purchaseData);
            MCLog.i(TAG,"谷歌支付信息 dataSignature：： " + dataSignature);
            // getString throws when productId is missing; that lands in the catch and reports
            // "-1".
            String obj = jsonObject.getString("productId");
            MCLog.i(TAG,"谷歌支付成功! 你成功购买了：" + obj + ", 开始把支付结果通知后台");
            GooglePayCallProcess process = new GooglePayCallProcess();
            process.setPurchaseSign(dataSignature);
            process.setPurchaseData(purchaseData);
            // Nothing here finishes the activity. On this path it ends when the handler receives
            // 135 or 136.
            process.post(handler);
        } catch (JSONException e) {
            MCLog.e(TAG,"谷歌支付成功，但是解析购买数据信息时异常：" + e.toString());
            payFailBack("谷歌支付成功，但是解析购买数据信息时异常：" + e.toString());
        }
    }

    //查询商品详情
    public void querySkuDetails() {
        // Asks for details of the one purchaseId, with the SKU type chosen by the subscription
        // flag. The answer goes to mSkuDetailsResponseListener, which launches the purchase.
        if(billingClient != null){
            MCLog.i(TAG,"querySkuDetails");
            List<String> skuList = new ArrayList<>();
            skuList.add(purchaseId);
            if(ApiCallback.order()!=null) {
                if(ApiCallback.order().getIsSubscription().equals("1")) {
                    // SkuType.SUBS: for subscription；
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder()
                            .setType(BillingClient.SkuType.SUBS)
                            .setSkusList(skuList);
                    MCLog.i(TAG,"querySkuDetailsAsync SkuType.SUBS");
                    billingClient.querySkuDetailsAsync(params.build(), mSkuDetailsResponseListener);
                }else {
                    // SkuType.INAPP: for consumable and non-consumable。
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder()
                            .setType(BillingClient.SkuType.INAPP)
                            .setSkusList(skuList);
                    MCLog.i(TAG, "querySkuDetailsAsync SkuType.INAPP");
                    billingClient.querySkuDetailsAsync(params.build(), mSkuDetailsResponseListener);
                }
            }else{
                payOrderIsNullFinish();
            }
        }else{
            MCLog.e(TAG,"googlepay billingClient querySkuDetails is null !");
            payFailBack("googlepay billingClient querySkuDetails is null !");
        }
    }


    //发起支付
    public void launchBillingFlow(Activity activity, BillingFlowParams params) {
        if(billingClient != null){
            String sku = params.getSku();
            String oldSku = params.getOldSku();
            MCLog.i(TAG,"googlepay launchBillingFlow: sku: " + sku + ", oldSku: " + oldSku);
            if (billingClient != null && !billingClient.isReady()){
                MCLog.e(TAG,"googlepay launchBillingFlow: BillingClient is not ready sku:" +
                        sku + ", oldSku: " + oldSku);
                payFailBack("googlepay launchBillingFlow: BillingClient is not ready sku:" +
                        sku + ", oldSku: " + oldSku);
                return;
            }
            //BillingResult
            if(billingClient != null) {
                // The returned result only says whether the purchase screen could be shown, and it
                // is only logged; the purchase outcome arrives later in mPurchasesUpdatedListener.
                BillingResult billingResult = billingClient.launchBillingFlow(activity, params);
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                MCLog.i(TAG,"googlepay launchBillingFlow: BillingResponse " + responseCode + " " + debugMessage);
            }else{
                MCLog.e(TAG,"googlepay billingClient launchBillingFlow is null !");
                payFailBack("googlepay billingClient launchBillingFlow is null !");
            }
        }else{
            MCLog.e(TAG,"googlepay billingClient launchBillingFlow is null !");
            payFailBack("googlepay billingClient launchBillingFlow is null !");
        }
    }

    private void payConsumeBack(Purchase purchase){
        String purchaseData = purchase.getOriginalJson();
        try {
            JSONObject jsonObject = new JSONObject(purchaseData);
            jsonObject.put("publicKey",base64EncodedPublicKey);
            jsonObject.put("orderId",jsonObject.optString("obfuscatedAccountId"));
            jsonObject.put("productId",jsonObject.optString("productId"));
            purchaseData = jsonObject.toString();
            int responseCode = purchase.getPurchaseState();
            String dataSignature = purchase.getSignature();
            MCLog.i(TAG,"谷歌支付信息 esponseCode：： " + responseCode);
            MCLog.i(TAG,"谷歌支付信息 purchaseData：： " + purchaseData);
            MCLog.i(TAG,"谷歌支付信息 dataSignature：： " + dataSignature);
            String obj = jsonObject.getString("productId");
            MCLog.i(TAG,"谷歌支付成功! 你成功购买了：" + obj + ", 开始把支付结果通知后台");
            // Reports code "-3" with the expanded JSON as its text, separate from the "-1"
            // failures and the "0" success.
            ChoosePayModel.sendPayResult("-3",jsonObject.toString());
        } catch (JSONException e) {
            MCLog.e(TAG,"谷歌支付成功，但是解析购买数据信息时异常：" + e.toString());
            payFailBack("谷歌支付成功，但是解析购买数据信息时异常：" + e.toString());
        }
        // The old purchase ID is cleared from the order here as well, as on the other result
        // paths.
        if(ApiCallback.order()!=null){
            ApiCallback.order().setOldPurchaseID(null);
        }
        this.finish(); //finish掉自己
    }


    /**
     * Reports "-1" and finishes, also once consumption has started: a purchase that was paid is
     * never launched again.
     */
    private void payFailBack(String desc){
        payFailBackFinish(desc);
    }

    /**
     * Used wherever ApiCallback.order() turns out null after onCreate. It shows a toast and then
     * ends through payFailBack.
     */
    private void payOrderIsNullFinish(){
        ToastUtil.show(this,"GooglePay order is null !");
        payFailBack("GooglePay order is null !");
        this.finish();
    }

    /**
     * Reports "-1" and finishes.
     */
    private void payFailBackFinish(String desc){
        // Both payFailBack and the back key end here. The old purchase ID is removed from the
        // shared order, so a later attempt starts without it.
        ChoosePayModel.sendPayResult("-1",desc);
        if(ApiCallback.order()!=null){
            ApiCallback.order().setOldPurchaseID(null);
        }
        this.finish(); //finish掉自己
    }

    private void paySuccessBack(String desc){
        // "0" is sent only from the handler's 135 case, once the server has answered.
        ChoosePayModel.sendPayResult("0",desc);
        if(ApiCallback.order()!=null){
            ApiCallback.order().setOldPurchaseID(null);
        }
        this.finish(); //finish掉自己
    }

    /**
     * 判断当前系统是否支持订阅类型的商品
     */
    public boolean isFeatureSupported() {
        BillingResult billingResult;
        if(billingClient != null) {
            // A null client or any response other than OK counts as unsupported, so a subscription
            // order then fails during setup.
            billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                return true;
            }
            MCLog.e(TAG,"isFeatureSupported: isFeatureSupported = false , errorMsg : "
                    + billingResult.getDebugMessage());
        }else{
            MCLog.e(TAG,"googlepay billingClient isFeatureSupported is null !");
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // endConnection is called on any client, one still setting up too. The client reference
        // is then dropped so later callbacks go to their null branches.
        if(billingClient!=null) {
            billingClient.endConnection();
        }
        billingClient = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports "-1" with a cancel message and finishes the activity; the key event is
        // still passed on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            payFailBackFinish("googlepay call cancel");
        }
        return super.onKeyDown(keyCode, event);
    }


}
