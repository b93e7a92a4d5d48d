/*
 * Tests the night-vision plug-in end to end. Each test starts a Server over a fresh temporary
 * folder, loads the compiled plug-in, and feeds it console lines through run. The tests then check
 * what the server prints and the YAML files the plug-in writes under plugins/NightVisionGoggles.
 * Calling start after a "stop" line builds a new Server on the same folder, which is how restarts
 * are tested. config rewrites config.yml with no restart, and later assertions in the same test
 * rely on the plug-in seeing the change.
 */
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
import java.util.UUID;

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
		// Every start shares the one output buffer and the same folder, so files written before a
		// restart are still there after it.
		server = new Server(folder.getRoot(), new PrintStream(printed, true, UTF_8));
		server.load(new File("target/classes"));
	}

	private String run(String... lines) {
		// Clearing first makes each call return only the output of its own lines.
		printed.reset();
		for (String line : lines) {
			server.handle(line);
		}
		return printed.toString(UTF_8);
	}

	private String read(String name) throws Exception {
		return Files.readString(folder.getRoot().toPath().resolve("plugins/NightVisionGoggles/" + name));
	}

	private void config(String from, String to) throws Exception {
		Path config = folder.getRoot().toPath().resolve("plugins/NightVisionGoggles/config.yml");
		Files.writeString(config, read("config.yml").replace(from, to));
	}

	@Test
	public void startWritesConfigAndRefreshesFirstAfter20TicksThenEachInterval() throws Exception {
		assertTrue(read("config.yml").contains("use-permissions: false"));
		run("join Steve", "as Steve nv on");
		// With a first delay of 20 and a period of 200 counted from tick 0, tick 19 prints
		// nothing, tick 20 refreshes, and the next refresh falls at tick 220.
		assertEquals("", run("tick 19"));
		assertTrue(run("tick 1").contains("Steve gets NIGHT_VISION"));
		assertEquals("", run("tick 199"));
		assertTrue(run("tick 1").contains("Steve gets NIGHT_VISION"));
	}

	@Test
	public void startAddsMissingUsePermissionsKey() throws Exception {
		run("stop");
		// Removing the line along with its newline drops the key entirely, so the restart has to
		// write it back.
		config("\nuse-permissions: false", "");
		start();
		assertTrue(read("config.yml").contains("use-permissions: false"));
	}

	@Test
	public void nvTurnsOnOffTogglesAndShowsUsage() throws Exception {
		String on = run("join Steve", "as Steve nv on");
		assertTrue(on.contains("Steve gets NIGHT_VISION (amplifier 1) for 400 ticks") && on.contains("Nightvision enabled"));
		// This is the same derivation as the stub Player's getUniqueId, since here users.yml is
		// keyed by UUID.
		String steve = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes()).toString();
		assertTrue(read("users.yml").contains(steve + ": true"));
		String off = run("as Steve nv disable");
		assertTrue(off.contains("Steve loses NIGHT_VISION") && off.contains("Nightvision disabled"));
		assertFalse(read("users.yml").contains(steve));
		assertTrue(run("as Steve nv").contains("Nightvision enabled"));
		assertTrue(run("as Steve nv").contains("Nightvision disabled"));
		// The typed label NV replaces <command> in the usage, and the exact match proves nothing
		// else is printed.
		assertEquals("Steve is told: /NV [on|off]\n", run("as Steve NV maybe"));
	}

	@Test
	public void consoleAndPlayersWithoutAccessAreRefused() throws Exception {
		assertTrue(run("nv").contains("Console is told: §cThat command cannot be run by the console"));
		String refused = "Alex is told: §cYou don't have permission to use that command";
		config("ops-only: false", "ops-only: true");
		assertTrue(run("join Alex", "as Alex nv on").contains(refused));
		assertTrue(run("op Alex", "as Alex nv on").contains("Nightvision enabled"));
		config("use-permissions: false", "use-permissions: true");
		// Alex is an op by now, so this refusal comes only from the missing nv.use permission.
		assertTrue(run("as Alex nv on").contains(refused));
		assertTrue(run("perm Alex nv.use false", "as Alex nv on").contains(refused));
		assertTrue(run("perm Alex nv.use true", "as Alex nv on").contains("Nightvision enabled"));
	}

	@Test
	public void refreshKeepsEnabledPlayersLitAndSkipsOthers() throws Exception {
		String ticks = run("join Steve", "join Alex", "as Steve nv on", "tick 1000");
		assertFalse(ticks.contains("runs out") || ticks.contains("Alex"));
		config("ops-only: false", "ops-only: true");
		ticks = run("as Alex nv", "tick 1000");
		// Under ops-only the refresh skips the non-op Steve, so the 400-tick effect from his last
		// refresh ends inside these 1000 ticks.
		assertTrue(ticks.contains("Steve's NIGHT_VISION runs out") && !ticks.contains("gets"));
	}

	@Test
	public void usersSurviveARestart() throws Exception {
		run("join Steve", "as Steve nv on", "stop");
		start();
		// Steve runs no nv command in the new server, so the effect at tick 20 comes from
		// users.yml being read back.
		assertTrue(run("join Steve", "tick 20").contains("Steve gets NIGHT_VISION"));
	}
}
