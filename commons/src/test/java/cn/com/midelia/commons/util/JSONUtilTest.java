/*
 * Checks that JSONUtil's processors render dates as text. The default java.util.Date pattern keeps
 * only the day, and a given pattern is applied as written. The same processor also formats dates
 * that are elements of an array, and formatSqlDate formats a java.sql.Date property.
 */
package cn.com.midelia.commons.util;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

public class JSONUtilTest {

	public static class Bean {
		/**
		 * Protected so the test can set it directly without a setter.
		 */
		protected Date created;

		public Date getCreated() {
			return created;
		}
	}

	/** json-lib walks a java.sql.Date without a processor as a bean, so only formatSqlDate takes this one. */
	public static class SqlBean extends Bean {
		private java.sql.Date birthday;

		public java.sql.Date getBirthday() {
			return birthday;
		}
	}

	@Test
	public void datesAreFormatted() throws Exception {
		SqlBean bean = new SqlBean();
		bean.created = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-12-17 10:30");
		bean.birthday = java.sql.Date.valueOf("2020-01-02");
		Bean utilBean = new Bean();
		utilBean.created = bean.created;
		// The default pattern drops the 10:30 time, leaving 2026-12-17.
		assertEquals("2026-12-17", JSONObject.fromObject(utilBean, JSONUtil.formatUtilDate()).getString("created"));
		assertEquals("2026/12/17 10:30",
				JSONObject.fromObject(utilBean, JSONUtil.formatUtilDate("yyyy/MM/dd HH:mm")).getString("created"));
		// Both list elements go through the same processor, giving the day-only form twice.
		assertEquals("[\"2026-12-17\",\"2026-12-17\"]",
				JSONArray.fromObject(Arrays.asList(bean.created, bean.created), JSONUtil.formatUtilDate()).toString());
		assertEquals("2020-01-02", JSONObject.fromObject(bean, JSONUtil.formatSqlDate()).getString("birthday"));
	}
}
