/*
 * Exposes the settings in app.properties through one shared instance built when the class is first
 * initialized. Each getter returns the raw string stored under its key constant, or null when that
 * key is absent.
 */
package cn.com.midelia.commons.config;

public class AppConfig extends BaseConfig {
    /**
     * The file is read only once, here; later changes reach this object only through set, and
     * store writes them back.
     */
    private static AppConfig appConfig = new AppConfig("app.properties");
    public static final String APP_VERSION_CODE_KEY = "app.version_code";
    public static final String APP_SIGIN_URL_KEY = "app.sigin_url";
    public static final String APP_CERT_KEY = "app.cert";
    public static final String APP_UAAS_SERVER_KEY = "app.uaas.server";

    protected AppConfig(String configName) {
        super(configName);
    }

    public static AppConfig getInstance() {
        return AppConfig.appConfig;
    }

    public String getAppVersionCode() {
        return this.get(APP_VERSION_CODE_KEY);
    }

    public String getAppSiginUrl() {
        return this.get(APP_SIGIN_URL_KEY);
    }

    public String getAppCert() {
        return this.get(APP_CERT_KEY);
    }

    public String getAppUaasServer() {
        return this.get(APP_UAAS_SERVER_KEY);
    }
}
