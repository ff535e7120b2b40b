/*
 * Builds an HQL statement piece by piece and collects named parameters, so the same text and
 * bindings can run both as the page query and as a row count. getRowCountHql cuts the statement at
 * its last order by and prefixes select count(*). setParamsToQuery binds every collected name onto
 * a Query made from either text.
 */
package cn.com.midelia.commons.dao.util;

import java.util.LinkedHashMap;
import java.util.Map;

import org.hibernate.Query;

/**
 * HQL语句与命名参数,可生成去掉order by的统计语句
 */
public class Finder {

	private static final String ORDER_BY = " order by ";

	private StringBuilder hql;

	private Map<String, Object> params = new LinkedHashMap<String, Object>();

	protected Finder(String hql) {
		this.hql = new StringBuilder(hql);
	}

	public static Finder create(String hql) {
		return new Finder(hql);
	}

	public Finder append(String hql) {
		this.hql.append(hql);
		return this;
	}

	public Finder setParam(String name, Object value) {
		// Setting a name again replaces its value but keeps its first position in the map.
		params.put(name, value);
		return this;
	}

	public String getOrigHql() {
		return hql.toString();
	}

	/**
	 * select count(*) 加上去掉order by之后的HQL
	 */
	public String getRowCountHql() {
		String origHql = getOrigHql();
		// Lowercasing finds ORDER BY in any case, and the cut reuses that index on the original
		// text: "from User where age = :a order by name" gives "select count(*) from User where
		// age = :a".
		int orderIndex = origHql.toLowerCase().lastIndexOf(ORDER_BY);
		if (orderIndex != -1) {
			origHql = origHql.substring(0, orderIndex);
		}
		return "select count(*) " + origHql;
	}

	public Query setParamsToQuery(Query query) {
		for (Map.Entry<String, Object> param : params.entrySet()) {
			query.setParameter(param.getKey(), param.getValue());
		}
		return query;
	}
}
