/*
 * Data holder for one carousel place as saved through FinalDb, with no logic beyond get and set.
 * file_index and file_exist have setters only, and id has no accessor in this class.
 */
package com.raltelio.ck3bao.tv.model;

/**
 * 轮播地点列表的数据库实体 (FinalDb 表 BeanFile, 主键 id)
 */
public class BeanFile {
	private int id;
	private String file_id;// 地点id (placeid)
	private String file_name;// 地点名称
	/**
	 * The status is free text, so any comparison must use exactly the same wording as the stored
	 * string.
	 */
	private String file_status;// 运行中/未运行/已删除
	private String device_sn;// 数据源设备sn
	private String weather_city_name;// 天气城市
	private int file_index;// 在列表中的位置
	private boolean file_select;// 是否已选中进行轮播
	private boolean file_exist;

	public String getFile_id() {
		return file_id;
	}

	public void setFile_id(String file_id) {
		this.file_id = file_id;
	}

	public String getFile_name() {
		return file_name;
	}

	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}

	public String getFile_status() {
		return file_status;
	}

	public void setFile_status(String file_status) {
		this.file_status = file_status;
	}

	public String getDevice_sn() {
		return device_sn;
	}

	public void setDevice_sn(String device_sn) {
		this.device_sn = device_sn;
	}

	public String getWeather_city_name() {
		return weather_city_name;
	}

	public void setWeather_city_name(String weather_city_name) {
		this.weather_city_name = weather_city_name;
	}

	public void setFile_index(int file_index) {
		this.file_index = file_index;
	}

	public boolean isFile_select() {
		return file_select;
	}

	public void setFile_select(boolean file_select) {
		this.file_select = file_select;
	}

	public void setFile_exist(boolean file_exist) {
		this.file_exist = file_exist;
	}
}
