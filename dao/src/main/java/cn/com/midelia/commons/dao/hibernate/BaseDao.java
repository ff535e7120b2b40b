/*
 * Generic Hibernate DAO for one entity type: single-entity insert, update and delete go through
 * the current Session, while property-map lookups, deletes, counts and pages are built as HQL
 * strings. Each HQL method uses the entity's simple class name as the HQL entity name and its
 * lowercase form as the alias. Map keys, relations and order-by text are checked before being
 * concatenated into HQL, and values are bound as parameters. Paged and counting queries are
 * assembled in a Finder and handed to the inherited HibernateBaseDao methods, and a JdbcTemplate
 * is built from the injected DataSource.
 */
package cn.com.midelia.commons.dao.hibernate;

import cn.com.midelia.commons.dao.IBaseDao;
import cn.com.midelia.commons.dao.util.Finder;
import cn.com.midelia.commons.dao.util.HibernateBaseDao;
import cn.com.midelia.commons.util.Pagination;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Query;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.Assert;

/**
 * 扩展通用Dao<br>
 * 基于hiberante ORM框架
 * 
 * @param <T>
 *            实体bean类型
 * @param <PK>
 *            主键类型，需要继承Serializable接口
 */
public abstract class BaseDao<T, PK extends Serializable> extends HibernateBaseDao<T, Serializable> implements
		IBaseDao<T, PK> {
	/**
	 * Matches dotted Java identifier paths such as "id" or "dept.name"; text containing spaces,
	 * quotes, "=" or parentheses does not match, which is what makes concatenating a checked name
	 * into HQL acceptable.
	 */
	private static final Pattern PROPERTY_PATH = Pattern
			.compile("\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*(\\.\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*)*");

	/**
	 * Stays null until setDataSource runs; getJdbcTemplate returns whatever was last built there.
	 */
	private JdbcTemplate jdbcTemplate;

	/**
	 * Spring's Assert.isTrue throws IllegalArgumentException for null or non-matching names;
	 * returning the name lets callers check and use it in one expression.
	 */
	private static String checkPropertyName(String name) {
		Assert.isTrue(name != null && PROPERTY_PATH.matcher(name).matches(), "invalid property name: " + name);
		return name;
	}

	/**
	 * A null map passes without checks. The relation is only checked when there are two or more
	 * entries, because with one entry it never appears in the HQL; e.g. {"name": x} with relation
	 * "XOR" is accepted.
	 */
	private static void checkProperties(String relation, Map<String, Object> properties) {
		if (properties == null) {
			return;
		}
		for (String key : properties.keySet()) {
			checkPropertyName(key);
		}
		if (properties.size() > 1) {
			Assert.isTrue("AND".equalsIgnoreCase(relation) || "OR".equalsIgnoreCase(relation),
					"invalid relation: " + relation);
		}
	}

	public JdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}

	/**
	 * 为jdbcTemplate配置数据源
	 * 
	 * @param dataSource
	 *            数据源
	 */
	@Resource
	public void setDataSource(DataSource dataSource) {
		// Each injection builds a new template, replacing any earlier one.
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	/**
	 * 添加实体bean，Insert动作发生在事务提交时，
	 * 而不是执行Session的save方法时，除非显示执行Session的flush方法，
	 * 
	 * @param t
	 *            实体bean对象
	 */
	public void insert(T t) {
		getSession().save(t);
	}

	/**
	 * 删除实体bean，Delete动作发生在事务提交时，
	 * 而不是执行Session的Delete方法时，除非显示执行Session的flush方法，
	 * 
	 * @param pk
	 *            主键
	 */
	public void delete(PK pk) {
		// The entity is loaded by primary key and that loaded instance is passed to
		// Session.delete, so the row must exist for this call to delete anything.
		getSession().delete(this.selectPk(pk));
	}

	/**
	 * 根据主键查询实体bean
	 * 
	 * @param pk
	 *            主键
	 * @return 实体bean对象
	 */
	public T selectPk(PK pk) {
		return super.get(pk);
	}

	/**
	 * 更新实体bean，Update动作发生在事务提交时，
	 * 而不是执行Session的Update方法时，除非显示执行Session的flush方法，
	 * 
	 * @param t
	 *            实体bean对象
	 */
	public void update(T t) {
		getSession().update(t);
	}

	public void deleteByProperties(Map<String, Object> properties) {
		deleteByProperties("AND", properties);
	}

	public void deleteByProperties(String relation, Map<String, Object> properties) {
		checkProperties(relation, properties);
		// For an entity class named User this gives entity name "User" and alias "user".
		String clazzName = this.getEntityClass().getSimpleName();
		String alias = clazzName.toLowerCase();
		String sql = new StringBuilder("delete from ").append(clazzName).append(" ").append(alias).append(" where 1=1")
				.toString();
		// Parameters are stored in key iteration order, so params[i] lines up with the i-th "?"
		// written below.
		Object[] params = new Object[properties == null ? 0 : properties.size()];
		if (properties != null && properties.size() > 0) {
			Set<String> set = properties.keySet();
			Iterator<String> iterator = set.iterator();
			String key;
			Object p;
			int i = 0;
			// The parentheses keep OR conditions grouped, so the where clause reads "1=1 AND (a=?
			// OR b=?)".
			sql += " AND (";
			while (iterator.hasNext()) {
				key = iterator.next();
				p = properties.get(key);
				Assert.hasText(key);
				Assert.notNull(p);

				// Only conditions after the first get the relation prefix. Example with relation
				// "OR" and {name: "x", age: 3}: "delete from User user where 1=1 AND (user.name=?
				// OR user.age=?)".
				if (i > 0) {
					sql += " " + relation + " " + alias + "." + key + "=?";
				} else {
					sql += alias + "." + key + "=?";
				}
				params[i] = p;
				i++;
			}
			sql += ")";
		}
		Query query = super.getSession().createQuery(sql);
		// Positional parameters are bound by 0-based index, in the same order the "?" placeholders
		// were appended.
		for (int i = 0; i < params.length; i++) {
			query.setParameter(i, params[i]);
		}
		// A bulk HQL delete runs at once in the database rather than at flush, unlike delete(PK).
		query.executeUpdate();
	}

	public boolean isPropertyExists(String propertyName, Object value) {
		// Relies on the inherited countByProperty; any count above zero means the value exists.
		return this.countByProperty(propertyName, value) > 0;
	}

	public boolean isPropertiesExists(String relation, Map<String, Object> properties) {
		checkProperties(relation, properties);
		String clazzName = this.getEntityClass().getSimpleName();
		String alias = clazzName.toLowerCase();
		String sql = new StringBuilder("select count(*) from ").append(clazzName).append(" ").append(alias)
				.append(" where 1=1").toString();
		Object[] params = new Object[properties == null ? 0 : properties.size()];
		if (properties != null && properties.size() > 0) {
			Set<String> set = properties.keySet();
			Iterator<String> iterator = set.iterator();
			String key;
			Object p;
			int i = 0;
			sql += " AND (";
			while (iterator.hasNext()) {
				key = iterator.next();
				p = properties.get(key);
				Assert.hasText(key);
				Assert.notNull(p);

				if (i > 0) {
					sql += " " + relation + " " + alias + "." + key + "=?";
				} else {
					sql += alias + "." + key + "=?";
				}
				params[i] = p;

				i++;
			}
			sql += ")";
		}
		// HQL count(*) yields a Long, hence the cast before comparing with zero.
		Long count = (Long) super.findUnique(sql, params);
		return count > 0;
	}

	public boolean isPropertiesExists(Map<String, Object> properties) {
		return this.isPropertiesExists("AND", properties);
	}

	@SuppressWarnings("unchecked")
	public T findUniqueByProperty(String propertyName, Object value) {
		// The inherited lookup is untyped; the cast assumes it returns this DAO's entity type.
		return (T) super.findUniqueByProperty(propertyName, value);
	}

	public Pagination findReturnPage(Integer pageNo, Integer pageSize) {
		// No restrictions or ordering are added, so pages cover the whole table in database order.
		return super.findByCriteria(this.createCriteria(), pageNo, pageSize);
	}

	@SuppressWarnings("unchecked")
	public List<T> findByProperty(String propertyName, Object value) {
		return super.findByProperty(propertyName, value);
	}

	@SuppressWarnings("unchecked")
	public List<T> select() {
		// A Criteria with no restrictions returns every row of the entity.
		return super.createCriteria().list();
	}

	public T findUniqueByProperties(Map<String, Object> properties) {
		return this.findUniqueByProperties("AND", properties);
	}

	@SuppressWarnings("unchecked")
	public T findUniqueByProperties(String relation, Map<String, Object> properties) {
		checkProperties(relation, properties);
		String clazzName = this.getEntityClass().getSimpleName();
		String alias = clazzName.toLowerCase();
		String sql = new StringBuilder("from ").append(clazzName).append(" ").append(alias).append(" where 1=1")
				.toString();
		Object[] params = new Object[properties == null ? 0 : properties.size()];
		if (properties != null && properties.size() > 0) {
			Set<String> set = properties.keySet();
			Iterator<String> iterator = set.iterator();
			String key;
			Object p;
			int i = 0;
			sql += " AND (";
			while (iterator.hasNext()) {
				key = iterator.next();
				p = properties.get(key);
				Assert.hasText(key);
				Assert.notNull(p);

				if (i > 0) {
					sql += " " + relation + " " + alias + "." + key + "=?";
				} else {
					sql += alias + "." + key + "=?";
				}
				params[i] = p;

				i++;
			}
			sql += ")";
		}
		// Same HQL as findByProperties without ordering; the inherited findUnique receives a query
		// that selects whole entities.
		return (T) super.findUnique(sql, params);
	}

	public List<T> findByProperties(Map<String, Object> properties) {
		return this.findByProperties("AND", properties, null);
	}

	public List<T> findByProperties(String relation, Map<String, Object> properties) {
		return this.findByProperties(relation, properties, null);
	}

	public List<T> findByProperties(Map<String, Object> properties, String orderBy) {
		return this.findByProperties("AND", properties, orderBy);
	}

	@SuppressWarnings("unchecked")
	public List<T> findByProperties(String relation, Map<String, Object> properties, String orderBy) {
		checkProperties(relation, properties);
		String clazzName = this.getEntityClass().getSimpleName();
		String alias = clazzName.toLowerCase();
		String sql = new StringBuilder("from ").append(clazzName).append(" ").append(alias).append(" where 1=1")
				.toString();
		Object[] params = new Object[properties == null ? 0 : properties.size()];
		if (properties != null && properties.size() > 0) {
			Set<String> set = properties.keySet();
			Iterator<String> iterator = set.iterator();
			String key;
			Object p;
			int i = 0;
			sql += " AND (";
			while (iterator.hasNext()) {
				key = iterator.next();
				p = properties.get(key);
				Assert.hasText(key);
				Assert.notNull(p);

				if (i > 0) {
					sql += " " + relation + " " + alias + "." + key + "=?";
				} else {
					sql += alias + "." + key + "=?";
				}
				params[i] = p;
				i++;
			}
			sql += ")";
		}

		// Order text is passed through resolveOrderBy, which rebuilds it from a checked property
		// and direction instead of appending it as given.
		if (StringUtils.isNotBlank(orderBy)) {
			// order by,desc|asc
			sql += this.resolveOrderBy(orderBy, alias);
		}

		return super.find(sql, params);
	}

	/**
	 * Takes the text after "order by ", splits it on single spaces, and uses the first token as
	 * the property and the second as the direction. Example: "order by name desc" with alias
	 * "user" returns " order by user.name desc".
	 */
	private String resolveOrderBy(String orderBy, String alias) {
		String delimiter = "order by ";
		int delimiterIndex = orderBy.indexOf(delimiter);
		orderBy = orderBy.substring(delimiterIndex + delimiter.length());
		String[] orderBySplit = orderBy.split(" ");
		String property = checkPropertyName(orderBySplit[0]);
		String desc = orderBySplit[1];
		// Only "asc" or "desc", in any case, reach the HQL.
		Assert.isTrue("asc".equalsIgnoreCase(desc) || "desc".equalsIgnoreCase(desc), "invalid order: " + desc);
		return new StringBuilder(" ").append(delimiter).append(alias).append(".").append(property).append(" ")
				.append(desc).toString();
	}

	public Pagination findByPropertyReturnPage(String propertyName, Object value, Integer pageNo, Integer pageSize) {
		// orderBy is null, so no ordering is added and the asc flag has no effect.
		return this.findByPropertyReturnPage(propertyName, value, null, false, pageNo, pageSize);
	}

	public Pagination findByPropertyReturnPage(String propertyName, Object value, String orderBy, boolean asc,
			Integer pageNo, Integer pageSize) {
		// The name must be non-blank and the value non-null; the name is then also matched against
		// the property-path pattern.
		Assert.hasText(propertyName);
		Assert.notNull(value);
		checkPropertyName(propertyName);
		if (StringUtils.isNotBlank(orderBy)) {
			checkPropertyName(orderBy);
		}
		String clazzName = this.getEntityClass().getSimpleName();
		String alias = clazzName.toLowerCase();
		// Produces e.g. "from User user where user.name=:value" with the value bound by name.
		Finder finder = Finder.create(new StringBuilder("from ").append(clazzName).append(" ").append(alias)
				.append(" where ").append(alias).append(".").append(propertyName).append("=:value").toString());
		finder.setParam("value", value);
		if (StringUtils.isNotBlank(orderBy)) {
			// asc true gives "asc", false gives "desc".
			finder.append(new StringBuilder(" order by ").append(alias).append(".").append(orderBy).append(" ")
					.append(asc ? "asc" : "desc").toString());
		}
		return super.find(finder, pageNo, pageSize);
	}

	public Pagination findByPropertiesReturnPage(Map<String, Object> properties, Integer pageNo, Integer pageSize) {
		return this.findByPropertiesReturnPage("AND", properties, null, false, pageNo, pageSize);
	}

	public Pagination findByPropertiesReturnPage(String relation, Map<String, Object> properties, Integer pageNo,
			Integer pageSize) {
		return this.findByPropertiesReturnPage(relation, properties, null, false, pageNo, pageSize);
	}

	public Pagination findByPropertiesReturnPage(Map<String, Object> properties, String orderBy, boolean asc,
			Integer pageNo, Integer pageSize) {
		return this.findByPropertiesReturnPage("AND", properties, orderBy, asc, pageNo, pageSize);
	}

	public Pagination findByPropertyReturnPage(String orderBy, boolean asc, Integer pageNo, Integer pageSize) {
		// A null relation and map skip all conditions, since checkProperties returns at once on a
		// null map, so this pages every row, optionally ordered.
		return this.findByPropertiesReturnPage(null, null, orderBy, asc, pageNo, pageSize);
	}

	public Pagination findByPropertiesReturnPage(String relation, Map<String, Object> properties, String orderBy,
			boolean asc, Integer pageNo, Integer pageSize) {
		checkProperties(relation, properties);
		if (StringUtils.isNotBlank(orderBy)) {
			checkPropertyName(orderBy);
		}
		String clazzName = this.getEntityClass().getSimpleName();
		String alias = clazzName.toLowerCase();
		// Named parameters v0, v1, ... follow the key iteration order, so each placeholder gets a
		// distinct name.
		Finder finder = Finder.create(new StringBuilder("from ").append(clazzName).append(" ").append(alias)
				.append(" where 1=1").toString());
		if (properties != null && properties.size() > 0) {
			Set<String> set = properties.keySet();
			Iterator<String> iterator = set.iterator();
			String key;
			Object p;
			int i = 0;
			finder.append(" AND (");
			while (iterator.hasNext()) {
				key = iterator.next();
				p = properties.get(key);
				Assert.hasText(key);
				Assert.notNull(p);

				if (i > 0) {
					finder.append(new StringBuilder(" ").append(relation).append(" ").append(alias).append(".")
							.append(key).append("=:v").append(i).toString());
				} else {
					finder.append(new StringBuilder(alias).append(".").append(key).append("=:v").append(i).toString());
				}
				// The parameter name is built from the same counter as the placeholder just
				// appended, so ":v1" is bound to the second value.
				finder.setParam(new StringBuilder("v").append(i).toString(), p);
				i++;
			}
			finder.append(")");
		}
		if (StringUtils.isNotBlank(orderBy)) {
			finder.append(new StringBuilder(" order by ").append(alias).append(".").append(orderBy).append(" ")
					.append(asc ? "asc" : "desc").toString());
		}
		return super.find(finder, pageNo, pageSize);
	}

	/**
	 * 统计&{properties}参数符合条件的bean有多少条
	 * 
	 * @param properties
	 *            实体bean参数，Map键值对，键为实体bean的属性名Property，值为对应属性的值
	 * @return 符合条件的记录数
	 */
	public int countByProperties(Map<String, Object> properties) {
		// Counting always combines conditions with AND; unlike the other map methods, no relation
		// can be passed.
		String relation = "AND";
		checkProperties(relation, properties);
		String clazzName = this.getEntityClass().getSimpleName();
		String alias = clazzName.toLowerCase();
		// Uses parameter names c0, c1, ... and a plain "from" query; the inherited
		// countQueryResult receives this Finder to compute the count.
		Finder finder = Finder.create(new StringBuilder("from ").append(clazzName).append(" ").append(alias)
				.append(" where 1=1").toString());
		if (properties != null && properties.size() > 0) {
			Set<String> set = properties.keySet();
			Iterator<String> iterator = set.iterator();
			String key;
			Object p;
			int i = 0;
			finder.append(" AND (");
			while (iterator.hasNext()) {
				key = iterator.next();
				p = properties.get(key);
				Assert.hasText(key);
				Assert.notNull(p);

				if (i > 0) {
					finder.append(new StringBuilder(" ").append(relation).append(" ").append(alias).append(".")
							.append(key).append("=:c").append(i).toString());
				} else {
					finder.append(new StringBuilder(alias).append(".").append(key).append("=:c").append(i).toString());
				}
				finder.setParam(new StringBuilder("c").append(i).toString(), p);
				i++;
			}
			finder.append(")");
		}
		return super.countQueryResult(finder);
	}

	/**
	 * 强制flush数据，即将数据缓存区的数据持久化到数据库中
	 */
	public void flushNow() {
		// flush sends the pending insert, update and delete statements; clear then detaches every
		// loaded entity, so later changes to objects loaded earlier are not saved unless they are
		// passed to update again.
		this.getSession().flush();
		this.getSession().clear();
	}
}
