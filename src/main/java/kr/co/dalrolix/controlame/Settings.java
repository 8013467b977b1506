/*
 * Loads the JSON configuration file from the exe_path folder into static fields that the rest of
 * the program reads. exe_path must therefore be set before readSetting runs, and readSetting must
 * finish before the log folder or the parallel count is used.
 */
package kr.co.dalrolix.controlame;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Settings {
	public static String 			log_output_folder;
	public static int 				parallel_excecutions;
	public static String			exe_path;
	protected final Logger Log = LoggerFactory.getLogger(this.getClass());
		
	public void readSetting() throws Exception
	{
		// A missing file throws IOException and malformed JSON throws ParseException. The caller
		// maps both to code 0005.
		byte[] encoded = Files.readAllBytes(Paths.get(exe_path + "/" + SystemConstants.CONFIG_FILE)); //string form of json
		String textRead = new String(encoded, StandardCharsets.UTF_8);

		JSONParser jsonParser = new JSONParser();
		JSONObject jsonObject = (JSONObject) jsonParser.parse(textRead);
		
		// The key read is log_folder, although the error message names log_output_folder.
		Settings.log_output_folder = (String) jsonObject.get("log_folder"); 
		if(Settings.log_output_folder == null) {
			Log.error("\"log_output_folder\" entry missing.");
			throw new Exception();
		}
		
		Settings.parallel_excecutions = Util.getIntFromJson(jsonObject,"parallel_excecutions");
		if(Settings.parallel_excecutions == 0)
			Settings.parallel_excecutions = 2;
	}	
}
