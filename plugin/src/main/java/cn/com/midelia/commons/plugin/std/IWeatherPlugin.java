/*
 * Contract for a weather plugin that gives today's WeatherInfo, or a list of WeatherInfo, for an
 * area.
 */
package cn.com.midelia.commons.plugin.std;

import cn.com.midelia.commons.plugin.std.entity.weather.WeatherInfo;
import cn.com.midelia.commons.plugin.std.exception.WeatherPluginException;

import java.util.List;

public interface IWeatherPlugin extends IPlugin{
    WeatherInfo getToday(String area) throws WeatherPluginException;
    List<WeatherInfo> getWeathers(String area) throws WeatherPluginException;
}
