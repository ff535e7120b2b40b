/*
 * Builds Hibernate Configuration objects from properties files found on the classpath or in a jar,
 * and uses them to update the database schema. buildHibernateConfig reads config.properties for
 * POJO locations and the database file name, expands the locations, collects .hbm.xml mappings and
 * copies connection settings into a HibernateConfig. It then caches that HibernateConfig in a
 * static map. createConfig turns it into a Hibernate Configuration, and updateDB and
 * getConfiguration chain the two steps. Because the cache key is fixed, later calls get the first
 * successful build whatever jarPrefix or poLocations they pass.
 */
package cn.com.midelia.commons.dao.util;

import cn.com.midelia.commons.util.ConfigUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.hibernate.cfg.Configuration;
import org.hibernate.tool.hbm2ddl.SchemaUpdate;
import org.springframework.util.Assert;

public class HibernateUtil {

	private static Log log = LogFactory.getLog(HibernateUtil.class);

	/**
	 * Keyed only by DEFAULT_SYS_CONFIG_FILE_NAME, so it holds at most one entry, shared by all
	 * callers. A null result is never stored, so a failed build is attempted again on the next
	 * call.
	 */
	private static HashMap<String, HibernateConfig> cachedHibernateConfigs = new HashMap<String, HibernateConfig>();
	/**
	 * hibernate.connection.url
	 */
	public static final String HIBERNATE_CONNECTION_URL = "hibernate.connection.url";

	/**
	 * hibernate.connection.username
	 */
	public static final String HIBERNATE_CONNECTION_USERNAME = "hibernate.connection.username";

	/**
	 * hibernate.connection.password
	 */
	public static final String HIBERNATE_CONNECTION_PASSWORD = "hibernate.connection.password";

	/**
	 * hibernate.connection.driver_class
	 */
	public static final String HIBERNATE_CONNECTION_DRIVER_CLASS = "hibernate.connection.driver_class";

	/**
	 * hibernate.dialect
	 */
	public static final String HIBERNATE_CONNECTION_DIALECT = "hibernate.dialect";

	/**
	 * hibernate.cache.use_query_cache
	 */
	public static final String HIBERNATE_USE_QUERY_CACHE = "hibernate.cache.use_query_cache";

	/**
	 * hibernate.cache.use_second_level_cache
	 */
	public static final String HIBERNATE_USE_SECOND_LEVEL_CACHE = "hibernate.cache.use_second_level_cache";

	/**
	 * hibernate.cache.provider_class
	 */
	public static final String HIBERNATE_PROVIDER_CLASS = "hibernate.cache.provider_class";

	/**
	 * hibernate.cache.region.factory_class
	 */
	public static final String HIBERNATE_REGION_FACTORY_CLASS = "hibernate.cache.region.factory_class";

	/**
	 * db_file Key
	 */
	public static final String DB_CONFIG_FILE_KEY = "db_file";

	/**
	 * db_file Default Value
	 */
	public static final String DEFAULT_DB_CONFIG_FILE_KEY = "jdbc_oracle9i.properties";

	/**
	 * SystemConfiguration File Name
	 */
	public static final String DEFAULT_SYS_CONFIG_FILE_NAME = "config.properties";

	/**
	 * Update Database Structure
	 * 
	 * @param poLocations
	 *            指定要创建数据库表的POJO
	 * @throws IOException
	 */
	public static void updateDB(String jarPrefix, String... poLocations) throws IOException {
		log.info("Starting Update Database Structure ...");

		Configuration config = createConfig(buildHibernateConfig(jarPrefix, poLocations));

		// Null here means a missing config or database file or no mappings were found, and the
		// schema is left untouched.
		if (config == null) {
			return;
		}

		SchemaUpdate schemaUpdate = new SchemaUpdate(config);
		// The two true flags print the generated DDL and apply it to the database.
		schemaUpdate.execute(true, true);

		log.info("Update Database Structure Successfull ...");
	}

	/**
	 * 用于封装 hibernate 配置
	 * 
	 * @throws IOException
	 */
	public static HibernateConfig buildHibernateConfig(String jarPrefix, String... poLocations) throws IOException {

		// The cache check comes before any file is read, so once an entry exists the arguments are
		// ignored.
		if (cachedHibernateConfigs.containsKey(DEFAULT_SYS_CONFIG_FILE_NAME)) {
			return cachedHibernateConfigs.get(DEFAULT_SYS_CONFIG_FILE_NAME);
		}

		Properties sysConfig = ConfigUtil.getPropertiesForClassPathOrJarFile(jarPrefix, DEFAULT_SYS_CONFIG_FILE_NAME);

		if (sysConfig == null) {
			return null;
		}

		HibernateConfig hbConfig = new HibernateConfig();

		// Without explicit locations they come from the comma-separated po_locations property,
		// e.g. "a/po,b/po" gives two locations. Assert throws IllegalArgumentException if the
		// property is absent.
		if (poLocations == null || poLocations.length == 0) {
			String po_locations = sysConfig.getProperty("po_locations");
			Assert.notNull(po_locations, "po locations must be not null !!");

			poLocations = po_locations.split(",");
			Assert.notEmpty(poLocations, "po locations must be not empty !!");
		}

		List<String> newLocations = new ArrayList<String>();
		// Every location is expanded into the same newLocations list, so results from all
		// locations accumulate in one list.
		for (String location : poLocations) {
			ConfigUtil.interatorDirectoryForClassPathOrJarFile(jarPrefix, newLocations, location);
		}

		String pojoLogs = StringUtils.join(newLocations, "\n");

		StringBuffer sbLogs = new StringBuffer();
		sbLogs.append("\n**************************************");
		sbLogs.append("\nPojo Paths:\n");
		sbLogs.append(pojoLogs);
		sbLogs.append("\nConfig File:");
		sbLogs.append("\n" + DEFAULT_SYS_CONFIG_FILE_NAME);
		sbLogs.append("\n**************************************");

		log.info(sbLogs);

		String[] newLocationsArray = new String[newLocations.size()];

		newLocations.toArray(newLocationsArray);

		// Only files ending in .hbm.xml under the expanded locations become mappings.
		hbConfig.setMappings(ConfigUtil.getFilesForClassPathOrJarFile(new String[] { ".hbm.xml" },
				newLocationsArray));

		// With no mappings, this returns before the database file is read, and nothing is cached.
		if (hbConfig.getMappings().size() <= 0) {
			log.error("Hibernate Mapping File Not Found !!!");
			return null;
		}

		// The database properties file is named by db_file in config.properties, falling back to
		// jdbc_oracle9i.properties.
		String dbFile = sysConfig.getProperty(DB_CONFIG_FILE_KEY, DEFAULT_DB_CONFIG_FILE_KEY);

		Properties dbConfig = ConfigUtil.getPropertiesForClassPathOrJarFile(jarPrefix, dbFile);

		if (dbConfig == null) {
			return null;
		}

		// The database file uses its own key names (jdbcUrl, user, driverClass and so on), not
		// Hibernate's. An absent key leaves the field null.
		hbConfig.setUrl(dbConfig.getProperty("jdbcUrl"));
		hbConfig.setUsername(dbConfig.getProperty("user"));
		hbConfig.setPassword(dbConfig.getProperty("password"));
		hbConfig.setDriverClass(dbConfig.getProperty("driverClass"));
		hbConfig.setDialect(dbConfig.getProperty("dialect"));
		hbConfig.setUseQueryCache(dbConfig.getProperty("use_query_cache"));
		hbConfig.setUseSecondLevelCache(dbConfig.getProperty("use_second_level_cache"));
		hbConfig.setProviderClass(dbConfig.getProperty("provider_class"));
		hbConfig.setRegionFactoryClass(dbConfig.getProperty("region_factory_class"));

		// Stored only after every step has succeeded.
		cachedHibernateConfigs.put(DEFAULT_SYS_CONFIG_FILE_NAME, hbConfig);

		return hbConfig;
	}

	/**
	 * 生成 hibernate 配置
	 */
	public static Configuration createConfig(HibernateConfig hbConfig) {
		if (hbConfig == null) {
			return null;
		}

		Configuration config = new Configuration();
		for (String mapping : hbConfig.getMappings()) {
			// Each mapping is loaded as a resource through the class loader of HibernateConfig.
			config.addResource(mapping, hbConfig.getClass().getClassLoader());
		}

		// Mappings are built before the connection properties are set.
		config.buildMappings();

		Properties hbProperties = config.getProperties();

		// Each value comes from the database file. If one is null because its key was absent,
		// setProperty throws NullPointerException, since Properties rejects null values.
		hbProperties.setProperty(HIBERNATE_CONNECTION_URL, hbConfig.getUrl());
		hbProperties.setProperty(HIBERNATE_CONNECTION_USERNAME, hbConfig.getUsername());
		hbProperties.setProperty(HIBERNATE_CONNECTION_PASSWORD, hbConfig.getPassword());
		hbProperties.setProperty(HIBERNATE_CONNECTION_DRIVER_CLASS, hbConfig.getDriverClass());
		hbProperties.setProperty(HIBERNATE_CONNECTION_DIALECT, hbConfig.getDialect());
		hbProperties.setProperty(HIBERNATE_USE_QUERY_CACHE, hbConfig.getUseQueryCache());
		hbProperties.setProperty(HIBERNATE_USE_SECOND_LEVEL_CACHE, hbConfig.getUseSecondLevelCache());
		hbProperties.setProperty(HIBERNATE_PROVIDER_CLASS, hbConfig.getProviderClass());
		hbProperties.setProperty(HIBERNATE_REGION_FACTORY_CLASS, hbConfig.getRegionFactoryClass());

		config.setProperties(hbProperties);

		return config;
	}

	/**
	 * 获取 hibernate 配置
	 * 
	 * @param poLocations
	 *            指定要生成配置的POJO
	 * @throws IOException
	 */
	public static Configuration getConfiguration(String jarPrefix, String... poLocations) throws IOException {
		// Same chain as updateDB without the schema update; returns null under the same
		// conditions.
		return createConfig(buildHibernateConfig(jarPrefix, poLocations));
	}

}
