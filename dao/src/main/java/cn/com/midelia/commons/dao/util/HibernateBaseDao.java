/*
 * Base for entity DAOs. The constructor reads the entity class from the subclass's generic
 * superclass, and every query runs on the SessionFactory's current session, so a session context
 * must be in place before any call. Finder-based and Criteria-based paging both run a count first
 * and then fetch one page, wrapping the total and the rows in a Pagination.
 */
package cn.com.midelia.commons.dao.util;

import cn.com.midelia.commons.util.Pagination;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.util.List;

import javax.annotation.Resource;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

/**
 * 基于hibernate的dao基类,实体类型取自具体dao的泛型参数
 * 
 * @param <T>
 *            实体bean类型
 * @param <ID>
 *            主键类型
 */
public abstract class HibernateBaseDao<T, ID extends Serializable> {

	private SessionFactory sessionFactory;

	private Class<T> entityClass;

	@SuppressWarnings("unchecked")
	protected HibernateBaseDao() {
		// getClass() is the runtime subclass, so its direct superclass must be this type with
		// concrete type arguments; otherwise the cast to ParameterizedType fails at construction.
		ParameterizedType pt = (ParameterizedType) getClass().getGenericSuperclass();
		this.entityClass = (Class<T>) pt.getActualTypeArguments()[0];
	}

	@Resource
	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	protected Session getSession() {
		// Needs a current-session context on the factory, such as the thread context the tests
		// set.
		return sessionFactory.getCurrentSession();
	}

	protected Class<T> getEntityClass() {
		return entityClass;
	}

	@SuppressWarnings("unchecked")
	protected T get(ID id) {
		// Returns null when no row has that id.
		return (T) getSession().get(entityClass, id);
	}

	/**
	 * 位置参数?从0开始绑定
	 */
	protected Query createQuery(String hql, Object... values) {
		Query query = getSession().createQuery(hql);
		for (int i = 0; i < values.length; i++) {
			// Positions start at 0, so values[0] binds the first ?.
			query.setParameter(i, values[i]);
		}
		return query;
	}

	@SuppressWarnings("rawtypes")
	protected List find(String hql, Object... values) {
		return createQuery(hql, values).list();
	}

	/**
	 * 出现多条时返回第一条
	 */
	protected Object findUnique(String hql, Object... values) {
		// Only one row is fetched, so with several matches the order the database returns decides
		// which one comes back.
		List<?> list = createQuery(hql, values).setMaxResults(1).list();
		return list.isEmpty() ? null : list.get(0);
	}

	protected Criteria createCriteria(Criterion... criterions) {
		Criteria criteria = getSession().createCriteria(entityClass);
		for (Criterion c : criterions) {
			criteria.add(c);
		}
		return criteria;
	}

	@SuppressWarnings("unchecked")
	protected List<T> findByProperty(String propertyName, Object value) {
		return createCriteria(Restrictions.eq(propertyName, value)).list();
	}

	/**
	 * 出现多条时返回第一条
	 */
	@SuppressWarnings("unchecked")
	protected T findUniqueByProperty(String propertyName, Object value) {
		List<T> list = createCriteria(Restrictions.eq(propertyName, value)).setMaxResults(1).list();
		return list.isEmpty() ? null : list.get(0);
	}

	public int countByProperty(String propertyName, Object value) {
		// The row count comes back as a Number whose concrete type Hibernate picks, hence the cast
		// to Number before intValue.
		return ((Number) createCriteria(Restrictions.eq(propertyName, value)).setProjection(Projections.rowCount())
				.uniqueResult()).intValue();
	}

	protected int countQueryResult(Finder finder) {
		Query query = finder.setParamsToQuery(getSession().createQuery(finder.getRowCountHql()));
		return ((Number) query.uniqueResult()).intValue();
	}

	/**
	 * 分页查询,pageNo从1开始
	 */
	protected Pagination find(Finder finder, int pageNo, int pageSize) {
		// The count runs on the order-free HQL before the page query uses the full text with the
		// same bindings.
		int totalCount = countQueryResult(finder);
		Query query = finder.setParamsToQuery(getSession().createQuery(finder.getOrigHql()));
		// For example, pageNo 3 with pageSize 2 skips 4 rows and takes at most 2; a pageNo below 1
		// gives a negative first result.
		query.setFirstResult((pageNo - 1) * pageSize).setMaxResults(pageSize);
		return new Pagination(pageNo, pageSize, totalCount, query.list());
	}

	protected Pagination findByCriteria(Criteria criteria, int pageNo, int pageSize) {
		int totalCount = ((Number) criteria.setProjection(Projections.rowCount()).uniqueResult()).intValue();
		// Dropping the count projection and restoring ROOT_ENTITY turns the same Criteria back
		// into an entity query for the page that follows.
		criteria.setProjection(null).setResultTransformer(CriteriaSpecification.ROOT_ENTITY);
		criteria.setFirstResult((pageNo - 1) * pageSize).setMaxResults(pageSize);
		return new Pagination(pageNo, pageSize, totalCount, criteria.list());
	}
}
