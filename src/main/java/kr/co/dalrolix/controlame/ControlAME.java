/*
 * Runs one transcoding job given as a JSON string and reports the outcome as a small JSON reply
 * holding the job sequence and a four-digit result code. RunTranscoder first loads the
 * configuration from the folder given to the constructor and makes sure the log folder exists. It
 * then reconfigures logback from a template so that logging writes into that folder. Only after
 * that does run parse the job, check the input file and start the external process through
 * TranscoderRunner. run leaves its reply in jsonOut, which RunTranscoder returns.
 */
package kr.co.dalrolix.controlame;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;
import ch.qos.logback.core.util.StatusPrinter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.simple.parser.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ControlAME {
	protected final Logger Log = LoggerFactory.getLogger(this.getClass());
	TransInfo transinfo;
	String jsonArg;
	String jsonOut;
	
	static String readFile(String path, Charset encoding) throws IOException  {
	  byte[] encoded = Files.readAllBytes(Paths.get(path));
	  return new String(encoded, encoding);
	}

	/**
	 * Builds the reply by plain concatenation with no escaping, so code must be one of the fixed
	 * digit codes used here. For example, jobSeq 12 and code 0000 give {"jobSeq":12,
	 * "code":"0000"}.
	 */
	private String makeReturnString(String code) {
		// the job definition may not have been parsed yet
		int jobSeq = (transinfo != null) ? transinfo.jobSeq : 0;
		return "{\"jobSeq\":" + jobSeq + ", \"code\":\"" + code + "\"}";
	}
	/**
	 * Only stores the arguments. The config folder goes into the static Settings.exe_path, which
	 * readSetting and TranscoderRunner read later, so every instance shares it.
	 */
	public ControlAME(String jsonarg, String config_path) {
	   jsonArg = jsonarg;
	   Settings.exe_path = config_path;
	}
	
	public String RunTranscoder() {
		Settings settings = new Settings();
		// Any failure while reading the configuration, whatever its type, yields code 0005. These
		// messages go to stdout because logging does not yet point at the log folder.
		try {
			settings.readSetting();
		} catch (IOException e) {
			System.out.println("error - check configuration file");
			return makeReturnString("0005");
		} catch (ParseException e) {
			System.out.println("configuration file parsing error");
			return makeReturnString("0005");
		} catch (Exception e) {
			System.out.println("illegal configuration file");
			return makeReturnString("0005");
		}
		
		if(Util.prepareFolder(Settings.log_output_folder) == false) {
			System.out.println("can not create log folder : " + Settings.log_output_folder);
			return makeReturnString("0004");
		}
		
		try {
			//set logback template
			URL url = this.getClass().getResource("/resources/logback_template.xml");
			String template;
			
			// The template is looked up first under /resources on the classpath and otherwise at
			// the classpath root.
			if(url == null){
				ClassLoader classLoader = getClass().getClassLoader();

				// Read as a stream, as a jar entry is no file path. If the template is also missing
				// here, getResourceAsStream returns null and the outer catch only logs, leaving the
				// default logging in place.
				template = new String(classLoader.getResourceAsStream("logback_template.xml").readAllBytes(), StandardCharsets.UTF_8);
			}
			else {
				InputStream input = this.getClass().getResourceAsStream("/resources/logback_template.xml");
			    StringBuilder text = new StringBuilder();
			    String line;
				try {
					BufferedReader br = new BufferedReader(new InputStreamReader(input));
					while ((line = br.readLine()) != null) {
						text.append(line);
						text.append('\n');
					}
					br.close();
				} catch (IOException e) {
					Log.error("error - log preparation");
					return makeReturnString("0004");
				}
				
			    template = text.toString();
			}
			
			// Puts the configured folder and the fixed log file name in place of the template's
			// placeholders before logback parses it.
			String logConfString = template.replace("${LOG_FOLDER}", Settings.log_output_folder)
					.replace("${LOG_FILE}", SystemConstants.LOG_FILE);
			
		    LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
		    JoranConfigurator configurator;
	        try {
	            configurator = new JoranConfigurator();
	            configurator.setContext(context);
	            // reset drops the current configuration before doConfigure applies the filled
	            // template. The transcoder's own output is appended to the same log file by
	            // TranscoderRunner.
	            context.reset();
	            configurator.doConfigure(new ByteArrayInputStream(logConfString.getBytes()));
	        } catch (JoranException e) {}
	        
	        // Prints logback's internal status only when configuring produced warnings or errors.
	        StatusPrinter.printInCaseOfErrorsOrWarnings(context);
	        
		} catch (Exception e) {
			// A failure in the logging setup is only logged, and the job still runs with whatever
			// logging is in place.
			Log.error("error - log preparation");
		}
		
		run(jsonArg);
		return jsonOut;
	}
	
	/**
	 * Result codes: 0005 bad JSON, 0001 missing input, 0000 process finished, 0016 process could
	 * not start or exited with a non-zero status.
	 */
	void run(String json)
	{
		//check argument
		Log.info("job defintion received ......");
		Log.debug(json);
		
		try {
			// The parsed job is kept in the field so that makeReturnString can report its jobSeq.
			// If parsing throws, the field keeps its earlier value, which is null on a new
			// instance, so the reply carries jobSeq 0.
			transinfo = new TransInfo(json);
		} catch(Exception e) {
			Log.error("error in job definition json", e);
			jsonOut = makeReturnString("0005");
			return;
		}
		
		if(transinfo.CheckInputFileExistence() == false) {
			Log.error("cannot find input file");
			jsonOut = makeReturnString("0001");
			return;
		}
		
		Log.info("start transcoding files......");
		if(TranscodeFiles())
			jsonOut = makeReturnString("0000"); 
		else
			jsonOut = makeReturnString("0016"); 
	}
	
	/**
	 * Returns true once the process has exited with status 0; an interrupt also counts as success.
	 */
	boolean TranscodeFiles() {
		TranscoderRunner runner = new TranscoderRunner(transinfo);
		Process proc = runner.encode();
		if(proc == null) {
			return false;
		}
		
		try {
			// waitFor blocks until the transcoder exits, and only exit status 0 counts as success.
			return proc.waitFor() == 0;
		} catch (InterruptedException e) {
			Log.error("transcoding interrupted", e);
		}
		
		return true;
	}
	
	public static void main(String[] args) {
		if(args.length > 0)
		{
			// The configuration folder is the current working directory, turned into an absolute,
			// normalized path.
			ControlAME transcoder = new ControlAME(args[0], Paths.get(".").toAbsolutePath().normalize().toString());
			System.out.println(transcoder.RunTranscoder());
		}
		else
			System.out.println("no argument.");
	}
}
