/*
 * Holds Hibernate settings as plain bean properties: a list of mappings plus connection, dialect
 * and cache values, each with its own getter and setter. Nothing is validated or defaulted here,
 * so every property stays null until it is set.
 */
package cn.com.midelia.commons.dao.util;

import java.util.List;

/**
 * hibernate 配置:映射文件与数据库连接、缓存参数
 */
public class HibernateConfig {

	/**
	 * The setter keeps the caller's list itself, so later changes to that list show through
	 * getMappings.
	 */
	private List<String> mappings;
	private String url;
	private String username;
	private String password;
	private String driverClass;
	private String dialect;
	/**
	 * The cache switches are kept as text, not booleans; turning them into flags is left to
	 * whatever reads them.
	 */
	private String useQueryCache;
	private String useSecondLevelCache;
	private String providerClass;
	private String regionFactoryClass;

	public List<String> getMappings() {
		return mappings;
	}

	public void setMappings(List<String> mappings) {
		this.mappings = mappings;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDriverClass() {
		return driverClass;
	}

	public void setDriverClass(String driverClass) {
		this.driverClass = driverClass;
	}

	public String getDialect() {
		return dialect;
	}

	public void setDialect(String dialect) {
		this.dialect = dialect;
	}

	public String getUseQueryCache() {
		return useQueryCache;
	}

	public void setUseQueryCache(String useQueryCache) {
		this.useQueryCache = useQueryCache;
	}

	public String getUseSecondLevelCache() {
		return useSecondLevelCache;
	}

	public void setUseSecondLevelCache(String useSecondLevelCache) {
		this.useSecondLevelCache = useSecondLevelCache;
	}

	public String getProviderClass() {
		return providerClass;
	}

	public void setProviderClass(String providerClass) {
		this.providerClass = providerClass;
	}

	public String getRegionFactoryClass() {
		return regionFactoryClass;
	}

	public void setRegionFactoryClass(String regionFactoryClass) {
		this.regionFactoryClass = regionFactoryClass;
	}
}
