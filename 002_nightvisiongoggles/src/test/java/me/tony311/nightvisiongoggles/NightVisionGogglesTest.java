package me.tony311.nightvisiongoggles;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Drives the plug-in through the stand-in server, as its console does.
public class NightVisionGogglesTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private Server server;

	@Before
	public void start() throws Exception {
		server = new Server(folder.getRoot(), new PrintStream(printed, true, UTF_8));
		// The plug-in is loaded from the compiled classes directory, so the build must have run
		// before these tests.
		server.load(new File("target/classes"));
	}

	private String run(String... lines) {
		printed.reset();
		for (String line : lines) {
			server.handle(line);
		}
		return printed.toString(UTF_8);
	}

	private String read(String name) throws Exception {
		return Files.readString(folder.getRoot().toPath().resolve("plugins/NightVisionGoggles/" + name));
	}

	// The plug-in reads config.yml once, so an edit applies from the next start.
	private void restartOpsOnly() throws Exception {
		run("stop");
		Path config = folder.getRoot().toPath().resolve("plugins/NightVisionGoggles/config.yml");
		Files.writeString(config, read("config.yml").replace("ops-only: false", "ops-only: true"));
		start();
	}

	@Test
	public void startWritesConfigAndRefreshesFirstAfter20TicksThenEachInterval() throws Exception {
		assertTrue(read("config.yml").contains("refresh-interval: 200"));
		run("join Steve", "as Steve nv on");
		// With a first delay of 20 and a period of 200, tick 19 prints nothing, tick 20 refreshes,
		// and the next refresh lands at tick 220.
		assertEquals("", run("tick 19"));
		assertTrue(run("tick 1").contains("Steve gets NIGHT_VISION"));
		assertEquals("", run("tick 199"));
		assertTrue(run("tick 1").contains("Steve gets NIGHT_VISION"));
	}

	@Test
	public void nvTurnsOnOffTogglesAndShowsUsage() throws Exception {
		// The argument 1 is taken the same as on.
		String on = run("join Steve", "as Steve nv 1");
		assertTrue(on.contains("Steve gets NIGHT_VISION (amplifier 1) for 400 ticks") && on.contains("Nightvision enabled"));
		assertTrue(read("users.yml").contains("Steve: true"));
		String off = run("as Steve nv off");
		assertTrue(off.contains("Steve loses NIGHT_VISION") && off.contains("Nightvision disabled"));
		// Turning the effect off removes the name from users.yml rather than storing false.
		assertFalse(read("users.yml").contains("Steve"));
		assertTrue(run("as Steve nv").contains("Nightvision enabled"));
		assertTrue(run("as Steve nv").contains("Nightvision disabled"));
		assertEquals("Steve is told: /NV [on|off]\n", run("as Steve NV maybe"));
	}

	@Test
	public void consoleAndNonOpsUnderOpsOnlyAreRefused() throws Exception {
		assertTrue(run("nv").contains("Console is told: §cThat command cannot be run by the console"));
		restartOpsOnly();
		// Alex is not yet an op, so the ops-only check refuses him.
		assertTrue(run("join Alex", "as Alex nv on").contains("Alex is told: §cThat command is only available to ops"));
		assertTrue(run("op Alex", "as Alex nv on").contains("Nightvision enabled"));
	}

	@Test
	public void refreshKeepsEnabledPlayersLitAndSkipsOthers() throws Exception {
		String ticks = run("join Steve", "join Alex", "as Steve nv on", "tick 1000");
		assertFalse(ticks.contains("runs out") || ticks.contains("Alex"));
		restartOpsOnly();
		// After the restart Steve is not an op, so the refresh skips him. His new Player object
		// also carries no effect that could run out, which leaves the output empty.
		assertEquals("", run("join Steve", "tick 1000"));
	}

	@Test
	public void usersSurviveARestart() throws Exception {
		run("join Steve", "as Steve nv on", "stop");
		start();
		// The new Server learns that Steve was enabled only from users.yml, since he runs no
		// command after the restart.
		assertTrue(run("join Steve", "tick 20").contains("Steve gets NIGHT_VISION"));
	}
}
