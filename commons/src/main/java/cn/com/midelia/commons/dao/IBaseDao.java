package cn.com.midelia.commons.dao;

import cn.com.midelia.commons.util.Pagination;

import java.util.List;
import java.util.Map;

/**
 * 通用dao接口.
 */
public interface IBaseDao<T, PK> {

	/**
	 * 保存
	 * @param t
	 */
	void insert(T t);

	/**
	 * 根据主键删除
	 * @param pk
	 */
	void delete(PK pk);

	/**
	 * 根据主键查询
	 * @param pk
	 * @return
	 */
	T selectPk(PK pk);

	/**
	 * 更新
	 * @param t
	 */
	void update(T t);

	/**
	 * 删除，通过多个属性组合删除对象，属性的名称需与查询条件的参数一致
	 * @param params
	 */
	void deleteByProperties(Map<String, Object> params);
	
	/**
	 * 删除，通过多个属性组合删除对象，属性的名称需与查询条件的参数一致
	 * @param statement mybatis定制删除,若有独立sql,参数：params中需添加orderBy的key，value为字段名,sequence的key，value为asc或desc.
	 * @param params
	 */
	void deleteByProperties(String statement,Map<String, Object> params);
	
	/**
	 * 单一属性，判断值在表中是否存在，传入的名字与字段一致
	 * @param propertyName 属性名
	 * @param value 值
	 * @return boolean是否
	 */
	boolean isPropertyExists(String propertyName, Object value);

	/**
	 * 单一属性，返回该值在表中一共有多少个
	 * @param propertyName 属性名
	 * @param value 值
	 * @return int 存在个数
	 */
	int countByProperty(String propertyName, Object value);

	/**
	 * 多个属性，判断该值是否存在,传入的参数与字段名保持一致
	 * @param params
	 * @return
	 */
	boolean isPropertiesExists(Map<String, Object> params);
	
	/**
	 * 多个属性，返回该值在表中一共有多少个,传入的参数与字段名保持一致
	 * @param params
	 * @return int 存在个数
	 */
	int countByProperties(Map<String, Object> params);
	
	/**
	 * 多个属性，判断该值是否存在,传入的参数与字段名保持一致
	 * @param statement mybatis定制查询sql增加定制方法,若有独立sql,参数：params中需添加orderBy的key，value为字段名,sequence的key，value为asc或desc.
	 * @param params 
	 * @return boolean是否
	 */
	boolean isPropertiesExists(String statement,Map<String, Object> params);

	/**
	 * 单一属性，查找对象，传入的名字与字段一致，判断唯一性若出现多条则以第一条为准返回
	 * @param propertyName 属性名
	 * @param value 属性值
	 * @return Object 返回一个对象
	 */
	T findUniqueByProperty(String propertyName, Object value);
	
	/**
	 * 多个属性，查找对象，传入的名字与字段一致,判断唯一性若出现多条则以第一条为准返回
	 * @param params
	 * @return
	 */
	T findUniqueByProperties(Map<String, Object> params);
	
	/**
	 * 多个属性，查找对象，传入的名字与字段一致,判断唯一性若出现多条则以第一条为准返回
	 * @param statement mybatis定制查询
	 * @param params 
	 * @return
	 */
	T findUniqueByProperties(String statement,Map<String, Object> params);

	/**
	 * 单一属性查询，可获得一个list,传入的名字与字段名一致
	 * @param propertyName 属性名
	 * @param value 属性值
	 * @return List<T> 返回一个对象列表
	 */
	List<T> findByProperty(String propertyName, Object value);
	
	/**
	 * 多个属性查询，可获得一个list,传入的名字与字段名一致
	 * @param params
	 * @return
	 */
	List<T> findByProperties(Map<String, Object> params);
	
	/**
	 * 多个属性查询，可获得一个list,传入的名字与字段名一致
	 * @param statement mybatis定制查询
	 * @param params 
	 * @return
	 */
	List<T> findByProperties(String statement,Map<String, Object> params);
	
	/**
	 * 多个属性查询，可获得一个list,传入的名字与字段名一致,增加排序
	 * @param params
	 * @param orderBy 排序字段
	 * @return
	 */
	List<T> findByProperties(Map<String, Object> params, String orderBy);
	
	/**
	 * 多个属性查询，可获得一个list,传入的名字与字段名一致,增加排序
	 * @param statement mybatis定制查询
	 * @param params 
	 * @param orderBy 排序字段
	 * @return
	 */
	List<T> findByProperties(String statement, Map<String, Object> params, String orderBy);

	/**
	 * 查询
	 * @return
	 */
	List<T> select();

	/**
	 * 返回分页
	 * @param pageNo
	 * @param pageSize
	 * @return
	 */
	Pagination findReturnPage(Integer pageNo, Integer pageSize);

	/**
	 * 单一属性，查询，返回分页
	 * @param propertyName 属性名
	 * @param value 属性值
	 * @param pageNo 第几页
	 * @param pageSize 分页大小
	 * @return Pagination 分页对象
	 */
	Pagination findByPropertyReturnPage(String propertyName, 
			Object value,
			Integer pageNo, 
			Integer pageSize);

	/**
	 * 查询，按属性分页排序
	 * @param propertyName 属性名
	 * @param value 属性值
	 * @param orderBy 排序字段
	 * @param sequence 排序方法
	 * @param pageNo 第几页
	 * @param pageSize 分页大小
	 * @return 分页对象
	 */
	Pagination findByPropertyReturnPage(String propertyName,
			Object value, 
			String orderBy,
			boolean sequence, 
			Integer pageNo,
			Integer pageSize);

	/**
	 * 查询所有对象，按属性排序，分页
	 * @param orderBy 排序字段
	 * @param sequence
	 * @param pageNo
	 * @param pageSize
	 * @return
	 */
	Pagination findByPropertyReturnPage(String orderBy, boolean sequence,
			Integer pageNo, Integer pageSize);

	/**
	 * 查询，多条件分页查询
	 * @param statement mybatis定制查询
	 * @param params mybatis params
	 * @param pageNo 第几页
	 * @param pageSize 分页大小
	 * @return Pagination
	 */
	Pagination findByPropertiesReturnPage(String statement, 
			Map<String, Object> params,
			Integer pageNo, 
			Integer pageSize);
	
	/**
	 * 默认查询条件所有，无排序拼接多条件
	 * @param params 以sql拼接，key设为field,value设为查询条件
	 * @param pageNo
	 * @param pageSize
	 * @return
	 */
	Pagination findByPropertiesReturnPage(Map<String, Object> params,Integer pageNo, Integer pageSize);
	
	/**
	 * 默认按某字段组合查询排序,无定制时
	 * @param params
	 * @param orderBy
	 * @param sequence
	 * @param pageNo
	 * @param pageSize
	 * @return
	 */
	Pagination findByPropertiesReturnPage(Map<String, Object> params,String orderBy, boolean sequence,Integer pageNo, 
			Integer pageSize);

	/**
	 * 多条件查询，定制orderBy，排序
	 * @param statement mybatis定制查询
	 * @param params mybatis params
	 * @param orderBy 排序字段
	 * @param sequence 是否正序
	 * @param pageNo 第几页
	 * @param pageSize 分页大小
	 * @return Pagination 分页对象
	 */
	Pagination findByPropertiesReturnPage(String statement, Map<String, Object> params,
			String orderBy, boolean sequence, Integer pageNo, Integer pageSize);
	
	/**
	 * 立即刷新
	 */
	void flushNow();
}
