/*
 * Builds the SDK's server URLs from a protocol, an optional environment, a domain and a
 * redirection token. The first three are copied from Configuration when the singleton is created
 * and again on each refreshSDKProtocol call. The token is set at run time, persisted to private
 * SharedPreferences and read back by loadPreferences. Each URL getter returns null when no domain
 * is known or when the assembled string is not a valid URL.
 */
package com.dorbevex.android.internal;

import android.content.SharedPreferences;

import java.net.URL;

import static android.content.Context.MODE_PRIVATE;

public class UrlManager {

    /**
     * Created eagerly when the class loads, so the constructor reads Configuration at that moment.
     */
    private static final UrlManager instance  = new UrlManager();

    private String redirectionToken;

    private String protocol;

    private String environment;

    private String domain;

    private static final String PREFERENCES_NAME = "url_manager.preferences";
    public static final  String KEY_ENVIRONMENT  = "com.dorbevex.prefs.key_environment";
    public static final  String KEY_DOMAIN       = "com.dorbevex.prefs.key_domain";
    public static final  String KEY_PROTOCOL     = "com.dorbevex.prefs.key_protocol";

    private static final String KEY_REDIRECTION_TOKEN = "com.dorbevex.prefs.key_redirection_token";

    private UrlManager() {
        refreshSDKProtocol();
    }

    /**
     * Updates the in-memory token first, then persists it; a null token is not written, so the
     * previously stored one stays in preferences.
     */
    public void setRedirectionToken(String redirectionToken) {
        this.redirectionToken = redirectionToken;
        savePreferences();
    }

    public String getRedirectionToken() {
        return redirectionToken;
    }

    public static UrlManager getInstance() {
        return instance;
    }


    public synchronized URL getUploadAttributeUrl() {
        String domain = getDomain();
        if (domain == null) return null;
        return createURL(protocol + "://sor-" + redirectionToken + getEnvironment()
                         + domain + DorbeVexSettings.SEND_ATTRIBUTE_PROD);
    }

    /**
     * The values are cached, so later changes in Configuration do not reach the URLs until this is
     * called again.
     */
    public void refreshSDKProtocol() {
        this.protocol = Configuration.getProtocol();
        this.environment = Configuration.getEnvironment();
        this.domain = Configuration.getDomain();
    }

    /**
     * Get Authorisation URL
     *
     * @return URL
     */

    public synchronized URL getAuthUrl() {
        if (getDomain() == null) return null;
        return createURL(
                instance.protocol + "://auth" + getEnvironment() + getDomain()
                + DorbeVexSettings.SERVICE_DOMAIN_PROD);
    }

    /**
     * Get Session ID URL
     *
     * @return URL
     */
    public synchronized URL getSessionIdUrl() {
        return getUrlLog(DorbeVexSettings.SERVICE_ID_PROD);
    }

    /**
     * Get Log Url
     *
     * @return URL
     */
    public synchronized URL getSendLogsUrl() {
        return getUrlLog(DorbeVexSettings.SEND_LOGS_PROD);
    }

    /**
     * Get Campaign URL
     *
     * @return URL
     */
    public synchronized URL getCampaignsUrl() {
        return getUrlLog(DorbeVexSettings.CAMPAIGNS_PROD);

    }

    /**
     * Get Notification URL
     *
     * @return URL
     */
    public synchronized URL getNotificationsUrl() {
        return getUrlLog(DorbeVexSettings.NOTIFICATION_PROD);
    }

    private URL getUrlLog(String uriProd) {
        if (getDomain() == null) return null;
        return createURL(protocol + "://" + redirectionToken + getEnvironment() + getDomain() + uriProd);
    }

    /**
     * Prints the stack trace and returns null when the URL constructor rejects the string.
     */
    private URL createURL(String url) {
        try {
            return new URL(url);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * An empty environment adds nothing; "dev" becomes "-dev" so it joins the host prefix with a
     * dash.
     */
    private String getEnvironment() {
        if(environment.isEmpty()) return environment;
        return "-" + environment;

    }

    /**
     * Adds the leading dot that separates the host prefix from the domain.
     */
    private String getDomain() {
        return domain == null ? null : "." + domain;
    }

    public URL getDeviceRegistrationURL() {
        String environment = getEnvironment();
        String domain = getDomain();
        if (domain == null) return null;
        return createURL(
                protocol + "://api" + environment + domain + DorbeVexSettings.DEVICE_REGISTRATION_URL);
    }

    /**
     * apply() writes asynchronously; Hub.getContext() must already be set.
     */
    private void savePreferences() {
        if (redirectionToken != null) {
            Hub.getContext()
               .getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE)
               .edit()
               .putString(KEY_REDIRECTION_TOKEN, redirectionToken)
               .apply();
        }
    }

    /**
     * Hub.init stores its context before calling this; a missing key leaves the token null.
     */
    public void loadPreferences() {
        SharedPreferences prefs = Hub.getContext().getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        redirectionToken = prefs.getString(KEY_REDIRECTION_TOKEN, null);
    }
}
