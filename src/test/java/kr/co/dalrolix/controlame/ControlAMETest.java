/*
 * Runs ControlAME end to end in a fresh temporary folder: each test writes the config file there,
 * passes a job JSON through RunTranscoder and checks the returned reply string, plus the log file
 * where one is configured. Every helper works on that same folder, so the config last written
 * governs the next run.
 */
package kr.co.dalrolix.controlame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ControlAMETest {
	@TempDir
	Path dir;

	/**
	 * A new ControlAME is built for each call, with the temporary folder as its working path.
	 */
	private String run(String job) {
		return new ControlAME(job, dir.toString()).RunTranscoder();
	}

	private void writeConfig(String json) throws IOException {
		Files.writeString(dir.resolve(SystemConstants.CONFIG_FILE), json);
	}

	private String job(String input, String output) {
		return "{\"jobSeq\":7, \"input\":\"" + input + "\", \"output\":\"" + output
				+ "\", \"preset\":\"p.epr\", \"ameIpAddress\":\"127.0.0.1\"}";
	}

	@Test
	void settingsLoading() throws IOException {
		// With no config file, and then with a config lacking log_folder, the reply is code 0005
		// and jobSeq stays 0.
		assertEquals("{\"jobSeq\":0, \"code\":\"0005\"}", run(job("in", "out")));
		writeConfig("{\"parallel_excecutions\": 3}");
		assertEquals("{\"jobSeq\":0, \"code\":\"0005\"}", run(job("in", "out")));

		writeConfig("{\"log_folder\":\"" + dir.resolve("log") + "\", \"parallel_excecutions\": 3}");
		// The reply is ignored; the call is made only to load settings.
		run("bad");
		assertEquals(3, Settings.parallel_excecutions);
		writeConfig("{\"log_folder\":\"" + dir.resolve("log") + "\"}");
		run("bad");
		// Without parallel_excecutions in the config, the setting reads 2.
		assertEquals(2, Settings.parallel_excecutions);
	}

	@Test
	void runsJobAndLogs() throws IOException {
		writeConfig("{\"log_folder\":\"" + dir.resolve("log") + "\"}");
		// The path is relative to the test's working directory; COPY_ATTRIBUTES keeps file
		// attributes such as permissions.
		Files.copy(Paths.get("stubs/ControlAME"), dir.resolve("ControlAME"), StandardCopyOption.COPY_ATTRIBUTES);
		Path input = Files.writeString(dir.resolve("in.mp4"), "media");
		Path output = dir.resolve("out.mp4");

		assertEquals("{\"jobSeq\":7, \"code\":\"0000\"}", run(job(input.toString(), output.toString())));
		assertEquals("media", Files.readString(output));
		String log = Files.readString(dir.resolve("log").resolve(SystemConstants.LOG_FILE));
		assertTrue(log.contains("job defintion received"), log);
		assertTrue(log.contains(dir.resolve("ControlAME") + " 127.0.0.1 " + input), log);
		assertTrue(log.contains("ControlAME stand-in: ame=127.0.0.1"), log);

		// An output folder that does not exist, or a missing output key, gives code 0016.
		assertEquals("{\"jobSeq\":7, \"code\":\"0016\"}", run(job(input.toString(), dir.resolve("none/out.mp4").toString())));
		assertEquals("{\"jobSeq\":8, \"code\":\"0016\"}", run("{\"jobSeq\":8, \"input\":\"" + input + "\"}"));
	}

	@Test
	void errorCodes() throws IOException {
		writeConfig("{\"log_folder\":\"" + dir.resolve("log") + "\"}");
		Path input = Files.writeString(dir.resolve("in.mp4"), "media");

		assertEquals("{\"jobSeq\":0, \"code\":\"0005\"}", run("{\"jobSeq\":7,"));
		assertEquals("{\"jobSeq\":7, \"code\":\"0001\"}", run(job(dir.resolve("none").toString(), "out")));
		assertEquals("{\"jobSeq\":7, \"code\":\"0016\"}", run(job(input.toString(), "out")));

		// The log folder would sit under a regular file, so it cannot be created and the reply is
		// 0004.
		writeConfig("{\"log_folder\":\"" + input.resolve("log") + "\"}");
		assertEquals("{\"jobSeq\":0, \"code\":\"0004\"}", run(job(input.toString(), "out")));
	}
}
