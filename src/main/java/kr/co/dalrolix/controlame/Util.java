package kr.co.dalrolix.controlame;

import java.io.File;

import org.json.simple.JSONObject;

public class Util {
	/**
	 * True when the folder exists or has been created with its parents.
	 */
	public static boolean prepareFolder(String path) {
		File folder = new File(path);
		// Short-circuit: mkdirs runs only when no directory exists, and a plain file at the path
		// gives false.
		return folder.isDirectory() || folder.mkdirs();
	}

	/**
	 * json-simple gives numbers back as Long; a missing key gives 0.
	 */
	public static int getIntFromJson(JSONObject jsonObject, String key) {
		Object value = jsonObject.get(key);
		if(value == null)
			return 0;
		// A value that is not a number throws ClassCastException.
		return ((Number) value).intValue();
	}
}
