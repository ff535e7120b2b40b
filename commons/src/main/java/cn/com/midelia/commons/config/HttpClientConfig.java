/*
 * Single shared instance over http-client.properties; it adds no getters, so callers read keys
 * through the inherited BaseConfig methods.
 */
package cn.com.midelia.commons.config;

public class HttpClientConfig extends BaseConfig{
	private static HttpClientConfig config = new HttpClientConfig("http-client.properties");
	protected HttpClientConfig(String configName) {
		super(configName);
	}
	
    public static HttpClientConfig getInstance() {
    	return config;
    }
}
