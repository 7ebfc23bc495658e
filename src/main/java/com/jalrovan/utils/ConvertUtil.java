package com.jalrovan.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ConvertUtil {

	/**
	 * Floor number to the name shown in the floor dropdowns: "4" -> "L4" ... "1" -> "L1",
	 * "-1" -> "LG1", "-2" -> "LG2", "-3" -> "B1", "-4" -> "B2". Any other value comes back as it is.
	 */
	public static String floorNo2floorName(String floorNo) {
		if ("-1".equals(floorNo)) return "LG1";
		if ("-2".equals(floorNo)) return "LG2";
		if ("-3".equals(floorNo)) return "B1";
		if ("-4".equals(floorNo)) return "B2";
		if (floorNo != null && floorNo.matches("[1-9][0-9]*")) return "L" + floorNo;
		return floorNo;
	}

	/**
	 * Floor name as it starts a map area id (the part before '-') to the floor number:
	 * "L4" -> "4", "LG1" -> "-1", "B3" -> "-3" (parking area ids B3-xxx, B4-xxx are on floors
	 * "-3" and "-4"). Any other value comes back as it is.
	 */
	public static String floorName2floorNo(String floorName) {
		if (floorName == null) return null;
		if (floorName.matches("LG[0-9]+")) return "-" + floorName.substring(2);
		if (floorName.matches("L[0-9]+")) return floorName.substring(1);
		if (floorName.matches("B[0-9]+")) return "-" + floorName.substring(1);
		return floorName;
	}

	public static String inputStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buffers = new byte[1024];
		int read;
		while ((read = is.read(buffers)) != -1) {
			bo.write(buffers, 0, read);
		}
		return bo.toString();
	}
}
