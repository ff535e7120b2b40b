/*
 * Contract for converting online time, in milliseconds, to grades and hours, and for the time each
 * grade needs.
 */
package cn.com.midelia.commons.plugin.std;

public interface IUserGradeConverterPlugin extends IPlugin {
	public long realtime(long lastModifyDate);

	public int levelUPTo(int grade, long onlineTime);//毫秒

	public int levelUPToNext(int grade);

	public int gradeHour(int grade);//小时

	public long gradeMilliSeconds(int grade);//毫秒
	
	public double onlineTimeToHour(long onlineTime);//毫秒
}
