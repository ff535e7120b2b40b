/*
 * Contract for an SMS gateway plugin. It sends to a mobile list, queries the balance, receives
 * upstream messages, changes the account password and works with the blocked-word list. Most calls
 * return SmsData; getMo returns SmsInfo items.
 */
package cn.com.midelia.commons.plugin.std;

import cn.com.midelia.commons.plugin.std.entity.sms.SmsData;
import cn.com.midelia.commons.plugin.std.entity.sms.SmsInfo;
import cn.com.midelia.commons.plugin.std.exception.SMSPluginException;

import java.util.List;

public interface ISMSPlugin extends IPlugin {

	public SmsData sendEx(String mobilelist, String smsContent, String serviceCode) throws SMSPluginException;

	// 余额查询
	public SmsData getBalance() throws SMSPluginException;

	// 接收短信上行
	public List<SmsInfo> getMo() throws SMSPluginException;

	// 修改密码
	public SmsData setPassword(String oldPassword, String newPassword, String confirmPassword)
			throws SMSPluginException;

	// 获取黑词库
	public SmsData getBlackWords() throws SMSPluginException;

	// 查询敏感词
	public SmsData searchBlackWords(String content) throws SMSPluginException;
	
	
	
}
