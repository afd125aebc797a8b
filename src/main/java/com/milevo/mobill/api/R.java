package com.milevo.mobill.api;

/**
 * Resource
 */
public final class R {

    /**
     * Layout ID
     */
    public static final class layout {
        /**
         * Container Layout
         */
        public static final int com_pridalio_iap_main = 0x7f030020;
    }

    /**
     * View ID
     */
    public static final class id {
        /**
         * Progress Bar View
         */
        public static final int com_pridalio_iap_main_progress_bar = 0x7f0a0079;
    }

    /**
     * String Resource ID
     */
    public static final class string {
        // --------------------------------------------
        // errors
        // --------------------------------------------
        /**
         * Default Authorization Error Message
         */
        public static final int com_pridalio_iap_error_authorization = 2131034180;
        /**
         * Default In App Fail Error Message
         */
        public static final int com_pridalio_iap_error_inapp_failed = 2131034181;
        /**
         * Default In App Initialize Error Message
         */
        public static final int com_pridalio_iap_error_inapp_initilized_error = 2131034182;
        /**
         * Default Network Timeout Error Message
         */
        public static final int com_pridalio_iap_error_network_timeout = 2131034183;
        /**
         * Default Server Failed Error Message
         */
        public static final int com_pridalio_iap_error_server_failed = 2131034184;
        /**
         * Default Server Unknown Error Message
         */
        public static final int com_pridalio_iap_error_server_unknown = 2131034185;
        /**
         * Default Unsupported Device Error Message
         */
        public static final int com_pridalio_iap_error_unsupported_device = 2131034186;
        /**
         * Default Unsupported Market Error Message
         */
        public static final int com_pridalio_iap_error_unsupported_market = 2131034187;
        /**
         * Default User Cancel Error Message
         */
        public static final int com_pridalio_iap_error_user_cancel = 2131034188;

        // --------------------------------------------
        // payment dialog
        // --------------------------------------------
        /**
         * Default Purchase Dialog Cancel Button Label
         */
        public static final int com_pridalio_iap_btn_cancel = 2131034175;
        /**
         * Default Purchase Dialog Confirm Button Label
         */
        public static final int com_pridalio_iap_btn_confirm = 2131034176;
        /**
         * Default Purchase Confirm Dialog No Button Label
         */
        public static final int com_pridalio_iap_btn_no = 2131034177;
        /**
         * Default Purchase Confirm Dialog Yes Button Label
         */
        public static final int com_pridalio_iap_btn_yes = 2131034178;
        /**
         * Default Purchase Confirm Dialog Content Message
         */
        public static final int com_pridalio_iap_confirm_purchase = 2131034179;
        /**
         * Default Purchase Complete Notification Message
         */
        public static final int com_pridalio_iap_notify_purchase_complete = 2131034189;
        /**
         * Default Purchase Dialog Title String
         */
        public static final int com_pridalio_iap_title_dialog_purchase = 2131034190;

    }
}
