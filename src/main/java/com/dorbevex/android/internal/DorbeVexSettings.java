package com.dorbevex.android.internal;

/**
 * Defaults for the internal package. UrlManager appends the path constants after the protocol,
 * host prefix, optional environment and domain.
 */
class DorbeVexSettings {
    // Do we need to collect "logs" by default ?
    static final boolean     DEFAULT_COLLECT_LOGS_AUTHORIZATION          = true;
    // Do we need to collect "location" from logs by default ?
    static final boolean     DEFAULT_COLLECT_LOCATION_LOGS_AUTHORIZATION = false;
    // Push default authorization
    static final boolean DEFAULT_PUSH_AUTHORIZATION          = true;

    static final String      DORBEVEX_SDK_PLATFORM                            = "Android";
    static final int         REQUEST_RETRY_VALUE                                = 10;
    static final String      IN_APP_API_VERSION                                 = "1.0";

    ///////////////////////////////////////
    //// SESSION KEEP ALIVE VALUE /////////
    ///////////////////////////////////////
    // Session timer delay in second
    static final int         DEFAULT_SESSION_DURATION                           = 120;

    ///////////////////////////////////////
    ////// REQUEST SERVICE SETTINGS ///////
    ///////////////////////////////////////
    // SETTINGS
    static final int         REQUEST_TIMEOUT     = 25000;

    ////////////////////////////////////////
    ///// GOOGLE CLOUD MESSAGING SETTINGS //
    ////////////////////////////////////////
    static final String      GCM_SENDER_ID       = "YOUR_GCM_SENDER_ID";

    ///////////////////////////////////////////////
    ////// BASIC URLS  VALUES //////////////////////
    ///////////////////////////////////////////////
    // URI (Uniform Resource Identifier)
    static final String      SEND_LOGS_PROD      = "/api/logs";
    static final String      CAMPAIGNS_PROD      = "/api/campaigns";
    static final String      NOTIFICATION_PROD   = "/api/notification";

    ///////////////////////////////////////
    ////// BASIC URLS DEFAULT VALUE ///////
    ///////////////////////////////////////
    static final String      DEFAULT_PROTOCOL    = "https";
    static final String      DEFAULT_DOMAIN      = "analytics-vendor.example";
    /**
     * An empty environment adds no host segment in UrlManager. A non-empty one is inserted as "-"
     * plus its value before the domain.
     */
    static final String      DEFAULT_ENVIRONMENT = "";

    ///////////////////////////////////////
    ////// AUTO-PROVISIONNING URLS ////////
    ///////////////////////////////////////
    // URI (Uniform Resource Identifier)
    static final String      SERVICE_DOMAIN_PROD = "/api/deployment";
    static final String      SERVICE_ID_PROD     = "/api/sessionId";
    /**
     * Served from a host prefixed with "sor-" before the redirection token, see
     * getUploadAttributeUrl.
     */
    static final String      SEND_ATTRIBUTE_PROD = "/api/attribute_values";

    /**
     * Url for device registration
     */
    public static final String      DEVICE_REGISTRATION_URL = "/api/user_test_devices/register_device_id";
}
