package cn.com.midelia.commons.client.service.listener;

import cn.com.midelia.commons.exception.ServiceException;

/**
 * 同步事件监听器
 *
 */
public interface ISyncEventListener<T> {
	
	/**
	 * 处理服务端同步的数据
	 */
	public void onMessage(T data)throws ServiceException;
}
