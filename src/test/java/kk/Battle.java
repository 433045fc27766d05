package kk;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IRobotSnapshot;

/**
 * Runs one battle in the real Robocode engine, whose home is target/ and so whose robots folder is
 * the one the build lays out, and keeps its results and what each robot printed.
 */
class Battle extends BattleAdaptor {

    static final File HOME = new File("target");

    BattleResults[] results;
    final Map<String, StringBuilder> output = new HashMap<>();

    static Battle run(String robots, int rounds) {
	Battle battle = new Battle();
	RobocodeEngine engine = new RobocodeEngine(HOME);
	try {
	    engine.addBattleListener(battle);
	    engine.runBattle(new BattleSpecification(rounds, new BattlefieldSpecification(800, 600),
		    engine.getLocalRepository(robots)), true);
	} finally {
	    engine.close();
	}
	return battle;
    }

    @Override
    public void onBattleCompleted(BattleCompletedEvent e) {
	results = e.getSortedResults();
    }

    @Override
    public void onTurnEnded(TurnEndedEvent e) {
	for (IRobotSnapshot robot : e.getTurnSnapshot().getRobots()) {
	    output.computeIfAbsent(robot.getName(), name -> new StringBuilder()).append(robot.getOutputStreamSnapshot());
	}
    }
}
