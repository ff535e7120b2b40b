/*
 * Shared view of config.properties that supplies the jar prefix ServiceException uses for its
 * message lookups, and a debug switch that is false unless set.
 */
package cn.com.midelia.commons.config;

public class Config extends BaseConfig{
	private static Config config = new Config("config.properties");
	protected Config(String configName) {
		super(configName);
	}
	
    public static Config getInstance() {
    	return config;
    }
    
    public String getJarPrefix() {
    	return config.get("basic.jar.prefix", JAR_PREFIX);
    }
    
    public boolean isDebugEnable() {
    	return config.is("basic.debug", false);
    }
}
