/*
 * Builds and sends the SDK's in-app billing HTTP calls to the configured API host. Each request
 * method fills a JSONObject from InAppConfigurationManager's app id, user session and locale. It
 * then wraps the object in an AbstractRequest.Builder with a JSON body and passes it to a
 * JSONRequestRunner, whose outcome reaches the caller's InAppCallback through an
 * InAppResponseListener. URIs are rebuilt on every call from InAppConfiguration's host and the
 * InAppApi templates, so configuration changes apply to the next request. Subclasses supply
 * requestVerification, and the log helpers reuse the same pipeline with a callback that ignores
 * the reply.
 */
package com.milevo.mobill.api.core;

import com.google.gson.JsonElement;
import com.milevo.common.INEResult;
import com.milevo.mobill.api.exception.InAppRuntimeException;
import com.milevo.mobill.net.AbstractRequest;
import com.milevo.mobill.net.HttpMethod;
import com.milevo.mobill.net.JSONRequestRunner;
import com.milevo.mobill.net.RequestRunner;
import com.pridalio.android.iap.InAppPurchases;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * Server Request 호출을 위한 API Interface
 */
public abstract class AbstractInAppRequester {

    public static final int DEFAULT_SUCCESS_CODE = 0;

    public static final int DEFAULT_FAILED_CODE = -1;

    /**
     * Field names for JSON request bodies. The methods below put their values under these names,
     * and because the constants are public, subclasses can build verification or consume bodies
     * with the same spellings.
     */
    public static final String APP_SEQ_KEY = "appSeq";

    public static final String MARKET_APP_KEY = "marketAppId";

    public static final String ITEM_SEQ_KEY = "itemSeq";

    public static final String MARKET_ITEM_KEY = "marketItemId";

    public static final String BILLING_ID_KEY = "billingUserId";

    public static final String CURRENCY_KEY = "currency";

    public static final String PRICE_KEY = "price";

    public static final String SIGNATURE_KEY = "signature";

    public static final String PURCHASE_TOKEN = "purchaseToken";

    public static final String VERIFY_TYPE_KEY = "verifyType";

    public static final String USER_CHANNEL_KEY = "userChannel";

    public static final String USER_KEY = "userKey";

    public static final String RECEIPT_KEY = "receipt";

    public static final String PAYMENT_SEQ_KEY = "paymentSeq";

    /**
     * Field names read from server responses: a numeric code, the result payload and a message.
     */
    public static final String RESPONSE_CODE_KEY = "code";

    public static final String RESPONSE_RESULT_KEY = "result";

    public static final String RESPONSE_MESSAGE = "message";

    /**
     * Field names of the log API body: the level name and the formatted message text.
     */
    public static final String LOG_LEVEL = "logLevel";

    public static final String LOG_MESSAGE = "body";

    public static final String LOCATION_KEY = "location";

    public static final String HTTP_REQUEST = "HTTP Request :";

    public static final String HTTP_RESPONSE = "HTTP Response :";

    /**
     * Implemented by subclasses; the caller supplies the complete parameter object and receives
     * the server reply through aCallback.
     */
    public abstract void requestVerification(JSONObject params, InAppCallback<JsonElement> aCallback);

    /**
     * The level's name() is sent as the logLevel value, for example "WARN", so renaming a constant
     * changes what the server receives.
     */
    private enum LogLevel {

        DEBUG,

        INFO,

        WARN,

        ERROR,

        FATAL
    }

    /**
     * <p>
     * Verify Type
     * <p/>
     * 인앱 결제 검증 요청 타입
     */
    public enum VerifyType {

        /**
         * 검증 요청
         */
        PURCHASE,

        /**
         * 소비 요청
         */
        CONSUME;

    }

    /**
     * Concatenates the API host with the RESERVE template, after String.format has put the current
     * market id into the template. The market is read at call time, so a market change takes
     * effect on the next request.
     */
    protected String getReserveApiUri() {
        final StringBuilder builder = new StringBuilder();
        builder.append(InAppConfiguration.getAPIHost());
        builder.append(String.format(InAppApi.RESERVE.getUri(), InAppConfiguration.inAppMarket.getMarketId()));

        return builder.toString();
    }

    /**
     * Same construction as the reservation URI, but from the VERIFY template.
     */
    protected String getVerifyApiUri() {
        final StringBuilder builder = new StringBuilder();
        builder.append(InAppConfiguration.getAPIHost());
        builder.append(String.format(InAppApi.VERIFY.getUri(), InAppConfiguration.inAppMarket.getMarketId()));

        return builder.toString();
    }

    /**
     * Same construction, from the MULTIPLE_VERIFY template; only the market id is formatted in.
     */
    protected String getMultipleVerifyApiUri() {
        final StringBuilder builder = new StringBuilder();
        builder.append(InAppConfiguration.getAPIHost());
        builder.append(String.format(InAppApi.MULTIPLE_VERIFY.getUri(), InAppConfiguration.inAppMarket.getMarketId()));

        return builder.toString();
    }

    /**
     * The template is appended as it is, without String.format, so no market or app id goes into
     * this path; the consume and log URIs below are built the same way.
     */
    protected String getQueryPurchasesApiUri() {
        final StringBuilder builder = new StringBuilder();
        builder.append(InAppConfiguration.getAPIHost());
        builder.append(InAppApi.QUERY_PURCHASES.getUri());

        return builder.toString();
    }

    protected String getConsumeApiUri() {
        final StringBuilder builder = new StringBuilder();
        builder.append(InAppConfiguration.getAPIHost());
        builder.append(InAppApi.CONSUME.getUri());

        return builder.toString();
    }

    /**
     * Formats InAppConfiguration.appId into the QUERY_ITEMS template instead of a market id; both
     * queryItems and queryTCConsoleItems use this URI.
     */
    protected String getQueryItemsApiUri() {
        final StringBuilder builder = new StringBuilder();
        builder.append(InAppConfiguration.getAPIHost());
        builder.append(String.format(InAppApi.QUERY_ITEMS.getUri(), InAppConfiguration.appId));

        return builder.toString();
    }

    protected String getLogUri() {
        final StringBuilder builder = new StringBuilder();
        builder.append(InAppConfiguration.getAPIHost());
        builder.append(InAppApi.LOG.getUri());

        return builder.toString();
    }

    /**
     * Sends every given purchase in one POST, with the array as the only body field under the key
     * "verfiyPaymentList" spelled as written. Unlike the other requests, a JSONException reaches
     * the caller as a checked exception instead of being wrapped.
     */
    public void requestMultipleVerification(JSONArray purchases, InAppCallback<JsonElement> aCallback) throws JSONException {
        final JSONObject params = new JSONObject();
        params.put("verfiyPaymentList", purchases);

        AbstractRequest.Builder builder = new AbstractRequest.Builder(getMultipleVerifyApiUri())
                .method(HttpMethod.POST)
                .enableJsonBody(true)
                .params(params);

        final RequestRunner<JSONObject> requestRunner = new JSONRequestRunner(builder);
        requestRunner.call(new InAppResponseListener(aCallback));
    }

    /**
     * 아이템 결제 예약 API 호출
     *
     * @param aItem        포스팅할 아이템
     * @param aCallback    콜백 주체
     */
    public final void requestReservation(INEItem aItem, InAppCallback<JsonElement> aCallback) {
        // The body is filled before any request is built, and a JSONException becomes an unchecked
        // InAppRuntimeException, so a body that failed to build is never posted.
        final JSONObject params = new JSONObject();
        try {
            params.put(APP_SEQ_KEY, InAppConfigurationManager.getInstance().getAppId());
            params.put(ITEM_SEQ_KEY, aItem.getItemId());
            params.put(CURRENCY_KEY, aItem.getCurrency());
            params.put(PRICE_KEY, aItem.getPrice());
            // Channel and id come from the current user session; the same user id is sent both as
            // userKey and as billingUserId.
            params.put(USER_CHANNEL_KEY, InAppConfigurationManager.getInstance().getUserSession().getUserChannel());
            params.put(USER_KEY, InAppConfigurationManager.getInstance().getUserSession().getUserId());
            params.put(BILLING_ID_KEY, InAppConfigurationManager.getInstance().getUserSession().getUserId());
            params.put(LOCATION_KEY, InAppConfigurationManager.getInstance().getLocale());
        } catch (JSONException e) {
            throw new InAppRuntimeException(e);
        }

        // POST with the params serialized as a JSON body; InAppResponseListener wraps aCallback so
        // the runner's outcome reaches the caller.
        final AbstractRequest.Builder builder = new AbstractRequest.Builder(getReserveApiUri())
                .method(HttpMethod.POST)
                .enableJsonBody(true)
                .params(params);

        final RequestRunner<JSONObject> requestRunner = new JSONRequestRunner(builder);
        requestRunner.call(new InAppResponseListener(aCallback));
    }

    /**
     * 소비되지 않는 결제 내역을 질의하는 API
     *
     * @param aCallback 콜백 주체
     */
    public final void queryIncompletedPurchases(InAppCallback<JsonElement> aCallback) {
        // Here the try also covers building and dispatching the request, so a JSONException
        // anywhere in it becomes an InAppRuntimeException.
        try {
            final JSONObject params = new JSONObject();
            params.put(APP_SEQ_KEY, InAppConfigurationManager.getInstance().getAppId());
            params.put(USER_CHANNEL_KEY, InAppConfigurationManager.getInstance().getUserSession().getUserChannel());
            params.put(USER_KEY, InAppConfigurationManager.getInstance().getUserSession().getUserId());

            final AbstractRequest.Builder builder = new AbstractRequest.Builder(getQueryPurchasesApiUri())
                    .method(HttpMethod.POST)
                    .enableJsonBody(true)
                    .params(params);

            final RequestRunner<JSONObject> requestRunner = new JSONRequestRunner(builder);
            requestRunner.call(new InAppResponseListener(aCallback));
        } catch (JSONException e) {
            throw new InAppRuntimeException(e);
        }
    }

    /**
     * 아이템 정보를 조회하는 API 호출
     *
     * @param aCallback 콜백 주체
     */
    public final void queryItems(InAppCallback<JsonElement> aCallback) {
        // GET with no body parameters; the app id travels in the URI instead.
        final AbstractRequest.Builder builder = new AbstractRequest.Builder(getQueryItemsApiUri())
                .method(HttpMethod.GET)
                .enableJsonBody(true);

        final RequestRunner<JSONObject> requestRunner = new JSONRequestRunner(builder);
        requestRunner.call(new InAppResponseListener(aCallback));
    }

    /**
     * T/C Console 아이템 정보를 조회하는 API 호출
     *
     * @param aCallback 콜백 주체
     */
    public final void queryTCConsoleItems(InAppCallback<JsonElement> aCallback) {
        // Same request as queryItems plus the parameter isAllItem=true, which is the only
        // difference between the two calls.
        final AbstractRequest.Builder builder = new AbstractRequest.Builder(getQueryItemsApiUri())
                .method(HttpMethod.GET)
                .enableJsonBody(true)
                .addParameter("isAllItem", true);

        final RequestRunner<JSONObject> requestRunner = new JSONRequestRunner(builder);
        requestRunner.call(new InAppResponseListener(aCallback));
    }

    /**
     * All five log methods run through here: it joins the messages, posts them to the LOG endpoint
     * and ignores the reply.
     */
    private final void log(LogLevel aLogLevel, String... aMessages) {
        // The callback does nothing, so logging is fire-and-forget: neither success nor failure of
        // the log request reaches the caller.
        InAppCallback<JsonElement> callback = new InAppCallback<JsonElement>() {

            @Override
            public void onCallback(INEResult aResult, JsonElement aData) {

            }
        };

        // Joins messages with single spaces and no trailing separator: ("a", "b", "c") gives "a b
        // c", and an empty varargs call gives an empty string.
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < aMessages.length; i++) {
            if (i != 0) {
                builder.append(" ");
            }
            builder.append(aMessages[i]);
        }

        try {
            final JSONObject params = new JSONObject();
            params.put(LOG_LEVEL, aLogLevel.name());
            // Prefixes the platform tag and SDK version: logInfo("start", "ok") sends body
            // "[AOS][<SDK_VERSION>] start ok" at level INFO.
            params.put(LOG_MESSAGE, String.format("[AOS][%s] %s", InAppPurchases.SDK_VERSION, builder.toString()));

            final AbstractRequest.Builder logApiBuilder = new AbstractRequest.Builder(getLogUri())
                    .method(HttpMethod.POST)
                    .enableJsonBody(true)
                    .params(params);

            final RequestRunner<JSONObject> requestRunner = new JSONRequestRunner(logApiBuilder);
            requestRunner.call(new InAppResponseListener(callback));

        } catch (JSONException e) {
            // The exception is rethrown unchecked, so even a log call can throw to its caller.
            throw new InAppRuntimeException(e);
        }
    }

    /**
     * {@link InAppApi InAppApi.LOG} API
     * <LOG Level DEBUG>
     *
     * @param aMessages 로그 메세지
     */
    public final void logDebug(String... aMessages) {
        this.log(LogLevel.DEBUG, aMessages);
    }

    /**
     * {@link InAppApi InAppApi.LOG} API
     * <LOG Level INFO>
     *
     * @param aMessages 로그 메세지
     */
    public final void logInfo(String... aMessages) {
        this.log(LogLevel.INFO, aMessages);
    }

    /**
     * {@link InAppApi InAppApi.LOG} API
     * <LOG Level WARN>
     *
     * @param aMessages 로그 메세지
     */
    public final void logWarn(String... aMessages) {
        this.log(LogLevel.WARN, aMessages);
    }

    /**
     * {@link InAppApi InAppApi.LOG} API
     * <LOG Level ERROR>
     *
     * @param aMessages 로그 메세지
     */
    public final void logError(String... aMessages) {
        this.log(LogLevel.ERROR, aMessages);
    }

    /**
     * {@link InAppApi InAppApi.LOG} API
     * <LOG Level FATAL>
     *
     * @param aMessages 로그 메세지
     */
    public final void logFatal(String... aMessages) {
        this.log(LogLevel.FATAL, aMessages);
    }
}
