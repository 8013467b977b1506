/*
 * Turns a TransInfo into a command line for the ControlAME executable in the configured folder and
 * starts it as a child process. The child's standard output and error are both appended to the log
 * file used by the logging setup. The caller waits on the returned Process, and a null return
 * means the process never started.
 */
package kr.co.dalrolix.controlame;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TranscoderRunner {
	protected final Logger Log = LoggerFactory.getLogger(this.getClass());
	private final TransInfo transinfo;
	
	TranscoderRunner(TransInfo transinfo) {
		this.transinfo = transinfo;
	}
	
	/**
	 * Joins the arguments with spaces for a debug line. args must not be empty, which holds here
	 * because the executable path is always added first.
	 */
	private void PrintCmdLine(List<String> args) {
		String cmdLine = args.get(0) + " ";
		for(int i = 1 ; i < args.size(); i++) {
			cmdLine += args.get(i) + " ";
		}
		Log.debug(cmdLine);
	}

	/**
	 * Argument order is fixed: executable, AME address, input, output, preset. Returns null when a
	 * field is missing.
	 */
	private List<String> compose_arg_for_decoding()
	{
		List<String> args = new ArrayList<String>();
		args.add(Settings.exe_path + "/ControlAME");
		
		args.add(transinfo.ameIpAddress);
		args.add(transinfo.inputFileName);
		args.add(transinfo.outputFileName);
		args.add(transinfo.presetFileName);
		// Any null field makes contains(null) true, so a job missing ameIpAddress, input, output
		// or preset never starts.
		if(args.contains(null))
			return null;

		PrintCmdLine(args);
		return args;
	}

	Process encode()
	{
		List<String> args = compose_arg_for_decoding();
		if(args == null)
		{
			Log.error("argument composition for decoding failed");
			return null;
		}
		
		ProcessBuilder pb = new ProcessBuilder(args);
		File logFile = new File(Settings.log_output_folder + "/" + SystemConstants.LOG_FILE);
		// appendTo keeps any earlier content of the log file and creates the file if it is absent.
		pb.redirectOutput(ProcessBuilder.Redirect.appendTo(logFile));
		pb.redirectError(ProcessBuilder.Redirect.appendTo(logFile));

		try {
			return pb.start();
		} catch (IOException e) {
			Log.error("executing ControlAME failed.", e);
			return null;
		}
	}
}
