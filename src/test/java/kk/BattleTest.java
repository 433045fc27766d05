/*
 * Runs real battles through Battle.run against sample robots, then checks the engine's sorted
 * results and the text each robot printed. assertWinsEveryRound reads only the top result, and
 * names searches one robot's collected output for TARGET followed by an escaped name prefix. The
 * last test needs no battle: it reads each file under battles/ as properties and asks the engine's
 * local repository for every robot named there.
 */
package kk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;
import java.util.regex.Pattern;

import org.junit.Test;

import robocode.BattleResults;
import robocode.control.RobocodeEngine;

/**
 * The robots' jobs, each a battle in the real engine over target/robots.
 */
public class BattleTest {

    /** A line in which a robot names its target. */
    static final String TARGET = "(Tracking |now tracking |Opfer: )";

    /**
     * Firsts equal to rounds means first place in each round; positive bullet damage shows it won
     * by shooting, not by outlasting.
     */
    static void assertWinsEveryRound(String robot, Battle battle, int rounds) {
	BattleResults winner = battle.results[0];
	assertEquals(robot, winner.getTeamLeaderName());
	assertEquals(rounds, winner.getFirsts());
	assertTrue(winner.getBulletDamage() > 0);
    }

    /**
     * The same string passed to Battle.run is the key here; a name absent from every turn snapshot
     * yields null and the matcher throws.
     */
    static boolean names(Battle battle, String robot, String regex) {
	return Pattern.compile(regex).matcher(battle.output.get(robot)).find();
    }

    @Test
    public void brexitBeatsSittingDuck() {
	Battle battle = Battle.run("kk.Brexit*,sample.SittingDuck", 3);
	assertWinsEveryRound("kk.Brexit*", battle, 3);
	assertTrue(names(battle, "kk.Brexit*", TARGET + "sample\\.SittingDuck"));
    }

    @Test
    public void salmonelleBeatsSittingDuck() {
	Battle battle = Battle.run("kk.Salmonelle*,sample.SittingDuck", 3);
	assertWinsEveryRound("kk.Salmonelle*", battle, 3);
	assertTrue(names(battle, "kk.Salmonelle*", TARGET + "sample\\.SittingDuck"));
    }

    @Test
    public void teamFightsAsOneAndSparesItsMembers() {
	Battle battle = Battle.run("kk.KnoboterTeam*,sample.SpinBot,sample.Crazy,sample.Fire", 3);
	// Only the prefix is compared, so any name the engine gives the team passes.
	assertTrue(battle.results[0].getTeamLeaderName().startsWith("kk.KnoboterTeam"));
	for (String member : new String[] { "kk.Brexit*", "kk.Salmonelle*" }) {
	    // A member must never name a kk robot, its teammates, as target, yet must name some sample
	    // robot.
	    assertFalse(member, names(battle, member, TARGET + "kk\\."));
	    assertTrue(member, names(battle, member, TARGET + "sample\\."));
	}
    }

    /** The start's battle files name only robots and teams that the engine finds. */
    @Test
    public void battleFilesNameRobotsInTheRobotsFolder() throws IOException {
	RobocodeEngine engine = new RobocodeEngine(Battle.HOME);
	try {
	    // The path is relative to the working directory; listFiles gives null when battles/ is
	    // missing.
	    for (File file : new File("battles").listFiles()) {
		Properties battle = new Properties();
		try (Reader in = new FileReader(file)) {
		    battle.load(in);
		}
		for (String robot : battle.getProperty("robocode.battle.selectedRobots").split(",")) {
		    // An empty array means the engine found no robot or team for that name.
		    assertTrue(file.getName() + ": " + robot, engine.getLocalRepository(robot).length > 0);
		}
	    }
	} finally {
	    engine.close();
	}
    }
}
