/*
 * Runs UserDao's inherited query, count, delete and paging helpers against the in-memory database
 * that HibernateUtilTest also uses. The schema is created once and the session factory binds
 * sessions to the thread. Each test opens a transaction, replaces all rows with the same five
 * users and commits afterwards, so every test sees the same data whatever the run order. Expected
 * counts follow from those users: ages 20, 30, 30, 40 and 30, with bob, cat and eve sharing 30.
 */
package cn.com.midelia.commons.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.dao.UserDao;
import app.po.User;
import cn.com.midelia.commons.dao.util.HibernateUtil;
import cn.com.midelia.commons.util.Pagination;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class BaseDaoTest {

	private static SessionFactory sessionFactory;
	private final UserDao dao = new UserDao();
	private Transaction tx;

	@BeforeClass
	public static void buildSessionFactory() throws Exception {
		HibernateUtil.updateDB("focu-");
		Configuration config = HibernateUtil.getConfiguration("focu-");
		// Binds getCurrentSession to the calling thread, which the DAO needs because nothing else
		// manages sessions here.
		config.setProperty("hibernate.current_session_context_class", "thread");
		sessionFactory = config.buildSessionFactory();
	}

	@Before
	public void fiveUsers() {
		dao.setSessionFactory(sessionFactory);
		// The DAO also takes the shared DataSource, the same one HibernateUtilTest queries
		// directly.
		dao.setDataSource(HibernateUtilTest.DATA_SOURCE);
		tx = sessionFactory.getCurrentSession().beginTransaction();
		// Commits from earlier tests persist, so every row is deleted before the five users go in.
		sessionFactory.getCurrentSession().createQuery("delete from User").executeUpdate();
		for (String user : new String[] { "ann 20", "bob 30", "cat 30", "dan 40", "eve 30" }) {
			dao.insert(new User(user.split(" ")[0], Integer.valueOf(user.split(" ")[1])));
		}
	}

	@After
	public void commit() {
		tx.commit();
	}

	/**
	 * Turns alternating name and value arguments into an ordered map; an odd count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static Map<String, Object> props(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put((String) kv[i], kv[i + 1]);
		}
		return map;
	}

	private static List<String> names(List<?> users) {
		List<String> names = new ArrayList<String>();
		for (Object u : users) {
			names.add(((User) u).getName());
		}
		return names;
	}

	@Test
	public void insertSelectUpdateDelete() {
		User bob = dao.findUniqueByProperty("name", "bob");
		assertEquals("bob", dao.selectPk(bob.getId()).getName());
		bob.setAge(31);
		dao.update(bob);
		// Writes the update before reading again, so the later select sees age 31.
		dao.flushNow();
		assertEquals(Integer.valueOf(31), dao.selectPk(bob.getId()).getAge());
		dao.delete(bob.getId());
		assertNull(dao.selectPk(bob.getId()));
	}

	@Test
	public void findAndCountByOneProperty() {
		assertEquals(3, dao.findByProperty("age", 30).size());
		assertEquals(Integer.valueOf(30), dao.findUniqueByProperty("age", 30).getAge());
		assertEquals(3, dao.countByProperty("age", 30));
		assertTrue(dao.isPropertyExists("name", "bob"));
		assertFalse(dao.isPropertyExists("name", "zed"));
	}

	@Test
	public void findCountAndDeleteBySeveralProperties() {
		assertEquals("[bob]", names(dao.findByProperties(props("age", 30, "name", "bob"))).toString());
		// OR joins the conditions: ann matches by name and dan by age 40.
		List<String> either = names(dao.findByProperties("OR", props("name", "ann", "age", 40)));
		assertTrue(either.size() == 2 && either.contains("ann") && either.contains("dan"));
		// An empty map with only an order clause returns all five users, dan first as the oldest.
		assertEquals("dan", names(dao.findByProperties(props(), "order by age desc")).get(0));
		assertEquals("cat", dao.findUniqueByProperties(props("age", 30, "name", "cat")).getName());
		assertTrue(dao.isPropertiesExists(props("name", "ann", "age", 20)));
		assertFalse(dao.isPropertiesExists(props("name", "ann", "age", 30)));
		assertEquals(3, dao.countByProperties(props("age", 30)));
		dao.deleteByProperties(props("age", 30));
		assertEquals(2, dao.select().size());
	}

	@Test
	public void nullPropertyMapSetsNoCondition() {
		// A null map sets no condition: all five rows are found, and the set counts as existing.
		assertEquals(5, dao.findByProperties(null).size());
		assertTrue(dao.isPropertiesExists(null));
		dao.deleteByProperties(props("age", 30));
		dao.deleteByProperties(props("age", 40));
		// After ages 30 and 40 are deleted only ann remains, so the lookup with no condition
		// returns her.
		assertEquals("ann", dao.findUniqueByProperties(null).getName());
		dao.deleteByProperties(null);
		assertFalse(dao.isPropertiesExists(null));
	}

	@Test
	public void pages() {
		// Page 3 of size 2 over five rows skips four and leaves one.
		Pagination page = dao.findReturnPage(3, 2);
		assertEquals(5, page.getTotalCount());
		assertEquals(1, page.getList().size());
		// Age 30 sorted by name ascending gives bob, cat, eve; page 2 of size 2 holds eve alone.
		page = dao.findByPropertyReturnPage("age", 30, "name", true, 2, 2);
		assertEquals(3, page.getTotalCount());
		assertEquals("[eve]", names(page.getList()).toString());
		assertEquals(2, dao.findByPropertyReturnPage("age", 30, 1, 2).getList().size());
		// All users by name descending give eve, dan, cat, bob, ann; the first page of two is eve
		// and dan.
		assertEquals("[eve, dan]", names(dao.findByPropertyReturnPage("name", false, Integer.valueOf(1), Integer.valueOf(2)).getList()).toString());
		page = dao.findByPropertiesReturnPage(props("age", 30), "name", false, 1, 1);
		assertEquals(3, page.getTotalCount());
		assertEquals("[eve]", names(page.getList()).toString());
		// Three users are aged 30, so page 2 of size 2 holds one.
		assertEquals(1, dao.findByPropertiesReturnPage(props("age", 30), 2, 2).getList().size());
		assertEquals(2, dao.findByPropertiesReturnPage("OR", props("name", "ann", "age", 40), 1, 10).getTotalCount());
	}

	@Test
	public void flushNowWritesBeforeClearing() {
		User ann = dao.findUniqueByProperty("name", "ann");
		ann.setName("anna");
		dao.flushNow();
		// The session no longer holds ann after flushNow, yet the reload shows the new name, so
		// the change was written before the session was cleared.
		assertFalse(sessionFactory.getCurrentSession().contains(ann));
		assertEquals("anna", dao.selectPk(ann.getId()).getName());
	}

	@Test
	public void guardsRejectBadNamesRelationsAndOrders() {
		// Each case must raise IllegalArgumentException: a property name carrying extra query
		// text, the unknown relation XOR, and an order direction that is not a recognised keyword.
		for (Runnable bad : new Runnable[] { () -> dao.findByProperties(props("name=1 or 1", 1)),
				() -> dao.findByProperties("XOR", props("name", "a", "age", 1)),
				() -> dao.findByProperties(props("age", 30), "order by age sideways") }) {
			try {
				bad.run();
				fail();
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
