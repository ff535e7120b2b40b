/*
 * Per-key client settings read through BaseConfig, with one shared instance for each key.
 * getInstance builds that instance lazily and names its properties file by putting the key into
 * "{0}.properties". Every property name is built the same way from the key, so key "im" reads
 * im.server, im.debug, im.encrypt, im.encrypt.type and im.encrypt.secret_key.
 */
package cn.com.midelia.commons.client.config;

import cn.com.midelia.commons.config.BaseConfig;

import java.text.MessageFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ClientConfig extends BaseConfig{
	
	public final static String PROP_FILE_NAME = "{0}.properties";
	public final static String PROP_SERVER = "{0}.server";
	public final static String PROP_DEBUG_ENABLE = "{0}.debug";
	
	public final static String PROP_ENCRYPT_ENABLE = "{0}.encrypt";
	public final static String PROP_ENCRYPT_TYPE = "{0}.encrypt.type";
	public final static String PROP_ENCRYPT_SECRET_KEY = "{0}.encrypt.secret_key";
	
	/**
	 * One instance per key for the whole JVM; entries are only added, never removed.
	 */
	private static Map<String, ClientConfig> configs = new ConcurrentHashMap<String, ClientConfig>();
	
	private static Object syncHelper = new Object();
	
	private String key;
	
	protected ClientConfig(String key, String configName) {
		super(configName);
		this.key = key;
	}
	
	public String getKey() {
		return key;
	}

	public static ClientConfig getInstance(String key) {
		// The unsynchronized check skips the lock once a key exists, and the second check inside
		// the lock keeps two threads from building two instances for the same key.
		if(!configs.containsKey(key)) {
			synchronized(syncHelper) {
				if(!configs.containsKey(key)) {
					configs.put(key, new ClientConfig(key, MessageFormat.format(PROP_FILE_NAME, key)));
				}
			}
		}
		return configs.get(key);
	}
	
	public String getPropFileNameKey() {
		return MessageFormat.format(PROP_FILE_NAME, key);
	}
	
	public String getServer() {
		// This local address is passed as the default for when <key>.server is not set.
		return get(getServerKey(), "http://localhost:8282/FocuIMManage/");
	}
	
	public boolean isDebugEnable() {
		// Debug defaults to true, encryption (below) to false and the encryption type to 1.
		return is(getDebugEnableKey(), true);
	}
	
	public String getServerKey() {
		return MessageFormat.format(PROP_SERVER, key);
	}
	
	public String getDebugEnableKey() {
		return MessageFormat.format(PROP_DEBUG_ENABLE, key);
	}
	
	private String getEncryptTypeKey() {
		return MessageFormat.format(PROP_ENCRYPT_TYPE, key);
	}
	
	private String getEncryptEnableKey() {
		return MessageFormat.format(PROP_ENCRYPT_ENABLE, key);
	}
	
	private String getEncryptSecretKeyKey() {
		return MessageFormat.format(PROP_ENCRYPT_SECRET_KEY, key);
	}
	
	public boolean isEncrypted(){
		return is(getEncryptEnableKey(), false);
	}
	
	public Integer getEncryptType(){
		return number(getEncryptTypeKey(), 1);
	}
	
	public String getEncryptSecretKey(){
		// No default is passed here, unlike the other getters.
		return get(getEncryptSecretKeyKey());
	}

}
