/*
 * Mutable record of one weather and air-quality reading: who and where it was taken, the weather
 * values, and the air pollutant values. Each field has a plain getter and setter pair. Each setter
 * stores its argument unchanged and each getter returns the stored value. Nothing is validated or
 * derived, so a caller can fill the object field by field in any order.
 */
package com.raltelio.ck3bao.tv.model;

public class WetherDataModel {
    /**
     * Numeric fields stay 0 until set, so an unset reading cannot be told apart from a real zero.
     */
    private int id ;
    private int wether_img_id;
    /**
     * String fields stay null until their setter is called, so readers must handle null.
     */
    private String userid ;
    /**
     * Kept as a raw string; no time format is parsed or enforced, and the same holds for air_time.
     */
    private String time ;
    private String city ;
    private String mobile_phone ;
    /**
     * Longitude and latitude are stored without any range check and default to 0.0.
     */
    private double longitude ;
    private double latitude ;
    /**
     * Temperature and humidity are whole numbers, so a fractional value has to be rounded by the
     * caller before it is set.
     */
    private int weather_temp ;
    private String weather_wind ;
    private int weather_humidity ;
    private String weather_text  ;
    /**
     * The index and air_level are stored independently; nothing keeps them consistent with each
     * other or with the pollutant readings below.
     */
    private int air_aqi ;
    private String air_pollutant ;
    private int air_level ;
    private String air_description ;
    private int air_pm25 ;
    private int air_pm10 ;
    private int air_so2 ;
    private int air_no2 ;
    private String air_time ;
    private String air_source ;

    /**
     * Sets nothing, leaving every field at its default until the setters run.
     */
    public WetherDataModel(){

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getMobile_phone() {
        return mobile_phone;
    }

    public void setMobile_phone(String mobile_phone) {
        this.mobile_phone = mobile_phone;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public int getWeather_temp() {
        return weather_temp;
    }

    public void setWeather_temp(int weather_temp) {
        this.weather_temp = weather_temp;
    }

    public String getWeather_wind() {
        return weather_wind;
    }

    public void setWeather_wind(String weather_wind) {
        this.weather_wind = weather_wind;
    }

    public int getWeather_humidity() {
        return weather_humidity;
    }

    public void setWeather_humidity(int weather_humidity) {
        this.weather_humidity = weather_humidity;
    }

    public String getWeather_text() {
        return weather_text;
    }

    public void setWeather_text(String weather_text) {
        this.weather_text = weather_text;
    }

    public int getAir_aqi() {
        return air_aqi;
    }

    public void setAir_aqi(int air_aqi) {
        this.air_aqi = air_aqi;
    }

    public String getAir_pollutant() {
        return air_pollutant;
    }

    public void setAir_pollutant(String air_pollutant) {
        this.air_pollutant = air_pollutant;
    }

    public int getAir_level() {
        return air_level;
    }

    public void setAir_level(int air_level) {
        this.air_level = air_level;
    }

    public String getAir_description() {
        return air_description;
    }

    public void setAir_description(String air_description) {
        this.air_description = air_description;
    }

    public int getAir_pm25() {
        return air_pm25;
    }

    public void setAir_pm25(int air_pm25) {
        this.air_pm25 = air_pm25;
    }

    public int getAir_pm10() {
        return air_pm10;
    }

    public void setAir_pm10(int air_pm10) {
        this.air_pm10 = air_pm10;
    }

    public int getAir_so2() {
        return air_so2;
    }

    public void setAir_so2(int air_so2) {
        this.air_so2 = air_so2;
    }

    public int getAir_no2() {
        return air_no2;
    }

    public void setAir_no2(int air_no2) {
        this.air_no2 = air_no2;
    }

    public String getAir_time() {
        return air_time;
    }

    public void setAir_time(String air_time) {
        this.air_time = air_time;
    }

    public String getAir_source() {
        return air_source;
    }

    public void setAir_source(String air_source) {
        this.air_source = air_source;
    }

    public int getWether_img_id() {
        return wether_img_id;
    }

    public void setWether_img_id(int wether_img_id) {
        this.wether_img_id = wether_img_id;
    }
}
