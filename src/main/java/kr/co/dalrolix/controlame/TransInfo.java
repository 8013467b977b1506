/*
 * Holds one job definition parsed from JSON: the fields that TranscoderRunner passes to the
 * external process, and the jobSeq echoed in the reply.
 */
package kr.co.dalrolix.controlame;

import java.io.File;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransInfo {
	protected final Logger Log = LoggerFactory.getLogger(this.getClass());
	
	int jobSeq;
	String contentId;
	String inputFileName;
	String outputFileName;
	String presetFileName;
	String ameIpAddress;
	int processed;

	TransInfo(String json) throws Exception {
		JSONParser jsonParser = new JSONParser();

		// Bad syntax throws ParseException, and a JSON value that is not an object fails the cast.
		// run turns either into code 0005. A missing string key leaves its field null.
		JSONObject jsonObject = (JSONObject) jsonParser.parse(json);
		jobSeq = Util.getIntFromJson(jsonObject, "jobSeq");
		contentId = (String) jsonObject.get("contentId");
		inputFileName = (String) jsonObject.get("input");
		outputFileName = (String) jsonObject.get("output");
		presetFileName = (String) jsonObject.get("preset");
		ameIpAddress = (String) jsonObject.get("ameIpAddress");
	}
	
	/**
	 * Checks only that the path exists, so a directory also passes. A null path fails with its own
	 * log message.
	 */
	public boolean CheckInputFileExistence() {
		if(inputFileName != null)
		{
			File checkFile = new File(inputFileName);
			boolean bExists = checkFile.exists();
			if(bExists == false) {
				Log.error("input file can not be found : " + inputFileName);
			}
			return bExists;
		}
		else {
			Log.error("input file is null");
			return false;
		}
	}
}
