package com.example.bridge.entity;

/**
 * A named place of the positioning data (id, name, city), as held by PoiSingleton.
 */
public class Poi {
	private String poiId;
	private String poiName;
	private String cityName;

	public Poi(String poiId, String poiName, String cityName) {
		this.poiId = poiId;
		this.poiName = poiName;
		this.cityName = cityName;
	}

	public String getPoiId() {
		return poiId;
	}

	public String getPoiName() {
		return poiName;
	}

	public String getCityName() {
		return cityName;
	}
}
