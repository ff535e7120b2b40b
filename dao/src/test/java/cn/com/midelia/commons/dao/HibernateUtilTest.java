/*
 * Checks HibernateUtil's schema update and configuration building against an in-memory H2
 * database, reading the resulting schema through JdbcTemplate and information_schema. The static
 * DATA_SOURCE is shared with BaseDaoTest. The reflective reset before each test makes every case
 * build its configuration afresh.
 */
package cn.com.midelia.commons.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import cn.com.midelia.commons.dao.util.HibernateUtil;

import java.lang.reflect.Field;
import java.util.Map;

import org.hibernate.cfg.Configuration;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class HibernateUtilTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes, so
	 * tables survive between tests and between test classes.
	 */
	static final DriverManagerDataSource DATA_SOURCE = new DriverManagerDataSource("jdbc:h2:mem:focu;DB_CLOSE_DELAY=-1", "sa", "");

	private final JdbcTemplate jdbc = new JdbcTemplate(DATA_SOURCE);

	/** HibernateUtil keeps the first configuration it builds; each test starts without it. */
	@Before
	public void forgetBuiltConfiguration() throws Exception {
		Field cache = HibernateUtil.class.getDeclaredField("cachedHibernateConfigs");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	private int columns() {
		// Yields 0 when T_USER does not exist, which the case without mapping files relies on.
		return jdbc.queryForObject(
				"select count(*) from information_schema.columns where table_name = ?", Integer.class, "T_USER");
	}

	@Test
	public void updateDbCreatesTableOnceAndKeepsIt() throws Exception {
		jdbc.execute("drop table if exists T_USER");
		HibernateUtil.updateDB("focu-");
		assertEquals(3, columns());
		// This row must survive the second update, showing that the update changes the schema
		// without recreating the table.
		jdbc.update("insert into T_USER (NAME, AGE) values (?, ?)", "kept", 1);
		HibernateUtil.updateDB("focu-");
		assertEquals(3, columns());
		assertEquals(Integer.valueOf(1), jdbc.queryForObject("select count(*) from T_USER where NAME = ?", Integer.class, "kept"));
	}

	@Test
	public void configurationCarriesMappingsAndConnection() throws Exception {
		Configuration config = HibernateUtil.getConfiguration("focu-");
		assertNotNull(config.getClassMapping("app.po.User"));
		assertEquals("jdbc:h2:mem:focu;DB_CLOSE_DELAY=-1", config.getProperty("hibernate.connection.url"));
		assertEquals("org.hibernate.dialect.H2Dialect", config.getProperty("hibernate.dialect"));
		assertEquals("org.hibernate.cache.NoCacheProvider", config.getProperty("hibernate.cache.provider_class"));
	}

	@Test
	public void noMappingFilesMeansNoConfigurationAndNoUpdate() throws Exception {
		jdbc.execute("drop table if exists T_USER");
		// With app/dao as the second argument no mapping files are found here, so no configuration
		// is built and the dropped table is not created again.
		assertNull(HibernateUtil.getConfiguration("focu-", "app/dao"));
		HibernateUtil.updateDB("focu-", "app/dao");
		assertEquals(0, columns());
	}
}
