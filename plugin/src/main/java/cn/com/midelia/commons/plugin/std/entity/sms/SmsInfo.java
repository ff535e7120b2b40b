/*
 * One received text message: the mobile number, its content and the time it was received, held as
 * plain bean properties with getters and setters.
 */
package cn.com.midelia.commons.plugin.std.entity.sms;

import java.util.Date;

/**
 * 上行短信
 */
public class SmsInfo {

	private String mobile;
	private String content;
	private Date receiveTime;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(Date receiveTime) {
		this.receiveTime = receiveTime;
	}
}
