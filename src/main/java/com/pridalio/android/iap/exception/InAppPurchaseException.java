package com.pridalio.android.iap.exception;

import android.content.Context;

import com.milevo.mobill.api.R;

/**
 * A failed purchase call; the message is the error code's string resource.
 */
public class InAppPurchaseException extends Exception {

    public static final int USER_CANCEL = 1;

    /** An unlisted item, or the market's purchase failed. */
    public static final int INAPP_FAILED = 2;

    /** The market's billing could not be reached. */
    public static final int INAPP_INITIALIZE_ERROR = 3;

    /** The server refused the request. */
    public static final int SERVER_FAILED = 4;

    /** The server could not be reached, or its reply not read. */
    public static final int SERVER_UNKNOWN = 5;

    /**
     * Indexed by error code, so the order must match the constants; slot 0 is unused since no code
     * is 0.
     */
    private static final int[] MESSAGES = {
            0,
            R.string.com_pridalio_iap_error_user_cancel,
            R.string.com_pridalio_iap_error_inapp_failed,
            R.string.com_pridalio_iap_error_inapp_initilized_error,
            R.string.com_pridalio_iap_error_server_failed,
            R.string.com_pridalio_iap_error_server_unknown
    };

    private final int errorCode;

    public InAppPurchaseException(Context context, int errorCode) {
        // The code must lie in 1 to 5; the message is resolved now, from the given context's
        // resources.
        super(context.getString(MESSAGES[errorCode]));
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
