/*
 * Plain data model of one weather report for a place: current conditions, an hourly and a daily
 * forecast that each hold a list of entries, a list of alerts, and place and unit details. The
 * constructor creates every container, so a new object never holds null for them and callers can
 * test list sizes straight away.
 */
package com.velrabex.simpleweather.Objects;

import java.util.ArrayList;

public class Weather {
    public Currently currently;
    public Hourly hourly;
    public Daily daily;
    /**
     * Starts empty; a report with no alerts keeps this empty list rather than null.
     */
    public ArrayList<Alerts> alertsArrayList;

    public String cityName;
    public String timezone;
    public String offset;
    public String units;

    public double longitude;
    public double latitude;
    public int WOEID;

    /**
     * Currently, Hourly and Daily are inner classes that need an enclosing Weather, so they are
     * built here; the static Alerts, HourlyData and DailyData can be created on their own.
     */
    public Weather(){
        currently = new Currently();
        hourly = new Hourly();
        daily = new Daily();
        alertsArrayList = new ArrayList<>();
    }

    public static class Alerts{
        public String title;
        public String description;
        public String url;
        public int expires;
        public int time;
    }

    public class Currently{
        public int time;
        public int temperature;
        public int apparentTemperature;
        public String summary;
        public String icon;
        public int cloudCover;
        public String precipitationType;

        public double precipIntensity;
        public int precipProbability;
        public int humidity;

        public double pressure;
        public double dewPoint;
        public double ozone;

        public int visibility;

        public int windSpeed;
        public int windBearing;
    }

    public static class HourlyData{
        public int time;
        public String summary;
        public String icon;

        public int temperature;
        public int apparentTemperature;

        public int cloudCover;
        public String precipitationType;
        public int precipitationProbability;
        public double precipitationIntensity;

        public int humidity;

        public double pressure;
        public double dewPoint;
        public double ozone;

        public int visibility;

        public int windSpeed;
        public int windBearing;
    }

    public class Hourly{
        public String summary;
        public String icon;

        public ArrayList<HourlyData> hourlyDataList;
        public Hourly(){
            hourlyDataList = new ArrayList<>();
        }
    }

    public static class DailyData{
        public int time;
        public int sunriseTime;
        public int sunsetTime;
        public String summary;
        public String icon;

        public int temperatureMax;
        public int temperatureMin;

        public int cloudCover;
        public String precipitationType;
        public int precipitationProbability;
        public double precipitationIntensity;
        public double precipitationIntensityMax;

        public int humidity;

        public double pressure;
        public double dewPoint;
        public double ozone;

        public int visibility;

        public int windSpeed;
        public int windBearing;

        public int moonPhase;
    }

    public class Daily{
        public String summary;
        public String icon;

        /**
         * The widget configuration reads entries 0 to 3 from this list and checks size() > 3
         * before doing so.
         */
        public ArrayList<DailyData> dailyDataList;
        public Daily(){
            dailyDataList = new ArrayList<>();
        }
    }
}
