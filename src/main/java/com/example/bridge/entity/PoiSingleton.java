/*
 * Holds one process-wide Poi list behind a lazily created instance; setPois replaces the static
 * list, and getPois returns it, which is null until it is first set.
 */
package com.example.bridge.entity;

import java.util.List;

public class PoiSingleton {

	private static PoiSingleton instance = null;
	private static List<Poi> pois = null; 
	
	private PoiSingleton(){
		
	}
	
	public static PoiSingleton getInstance(){
		if(instance == null){
			instance = new PoiSingleton();
		}
		return instance;
	}
	
	public void setPois(List<Poi> pois){
		PoiSingleton.pois = pois;
	}
	
	public List<Poi> getPois(){
		return pois;
	}
}
