/*
 * One area's weather for one day: the area name, the date, a weather description and a
 * temperature, all held as plain bean properties with getters and setters.
 */
package cn.com.midelia.commons.plugin.std.entity.weather;

import java.util.Date;

/**
 * 某地区一天的天气
 */
public class WeatherInfo {

	private String area;
	private Date date;
	private String weather;
	/**
	 * Free text rather than a number; the test weather plugin fills it with values such as 7C.
	 */
	private String temperature;

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}
}
