/*
 * Translates string codes through a fixed table: pairs are written once into a forward map at
 * class load, then copied with key and value swapped into a reverse map that lookup reads.
 */
package com.jalrovan.tdmap.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class CodeTable {

	/**
	 * Raw maps holding String keys and values; forwardMap is read only while building reverseMap.
	 */
	private static Map forwardMap = new HashMap();
	private static Map reverseMap = new HashMap();
	static {
		forwardMap.put("1", "37");
		forwardMap.put("10", "3");
		forwardMap.put("8", "4");
		forwardMap.put("11", "5");
		forwardMap.put("7", "6");
		forwardMap.put("6", "7");
		forwardMap.put("2", "8");
		forwardMap.put("14", "9");
		forwardMap.put("13", "11");
		forwardMap.put("16", "12");
		forwardMap.put("17", "13");
		forwardMap.put("19", "14");
		forwardMap.put("15", "15");
		forwardMap.put("18", "16");
		
		forwardMap.put("20", "17");

		forwardMap.put("21", "18");
		forwardMap.put("22", "19");
		forwardMap.put("23", "20");
		forwardMap.put("24", "21");
		forwardMap.put("25", "22");
		forwardMap.put("26", "23");
		forwardMap.put("27", "24");
		forwardMap.put("28", "25");
		forwardMap.put("29", "26");
		forwardMap.put("30", "27");
		forwardMap.put("31", "28");
		forwardMap.put("32", "29");
		forwardMap.put("33", "30");
		forwardMap.put("34", "31");
		forwardMap.put("35", "32");
		forwardMap.put("36", "33");
		forwardMap.put("37", "34");
		forwardMap.put("38", "35");
		forwardMap.put("39", "36");
		forwardMap.put("42", "38");
		forwardMap.put("43", "39");
		forwardMap.put("45", "41");
		forwardMap.put("46", "40");
		forwardMap.put("48", "45");
		forwardMap.put("47", "47");
		forwardMap.put("51", "48");
		forwardMap.put("49", "49");
		

		// Each forward value becomes a reverse key; no two entries above share a value, so no
		// reverse entry overwrites another.
		Iterator i = forwardMap.keySet().iterator();
		while (i.hasNext()) {
			String key = (String) i.next();
			String value = (String) forwardMap.get(key);
			reverseMap.put(value, key);
		}		
	}

	// Maps a value of the table back to its key
	public static String lookup(String key) {
		// Example: "1" maps to "37", so lookup("37") gives "1", while lookup("34") gives "37"; a
		// code that is not a value, such as "10", gives null.
		return (String) reverseMap.get(key);
	}

}
