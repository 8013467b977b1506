/*
 * Fixed names for the configuration file, the log file and a tag string.
 */
package kr.co.dalrolix.controlame;

public class SystemConstants {
	public static final String TAG = "Example.Vendor";
	public static final String CONFIG_FILE = "sjcontrolame-config.json";
	public static final String LOG_FILE = "sjcontrolame.log";
}
