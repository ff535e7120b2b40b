/*
 * Holds one page of a query result: the constructor sets the page number, page size, total count
 * and the page's rows once, and there are only getters, no setters.
 */
package cn.com.midelia.commons.util;

import java.util.List;

/**
 * 分页对象,pageNo从1开始
 */
public class Pagination {

	private int pageNo;
	private int pageSize;
	private int totalCount;
	private List<?> list;

	public Pagination(int pageNo, int pageSize, int totalCount, List<?> list) {
		this.pageNo = pageNo;
		this.pageSize = pageSize;
		this.totalCount = totalCount;
		this.list = list;
	}

	public int getPageNo() {
		return pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public List<?> getList() {
		return list;
	}
}
