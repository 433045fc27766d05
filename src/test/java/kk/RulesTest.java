/*
 * Puts robots on a proxy peer that answers from and records into the shared state map, then calls
 * their methods directly and checks the turns left in the setters. A test seeds a getter by
 * putting its value under the getter's name before the call, and turned reads a setter's last
 * radian argument back in degrees.
 */
package kk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import robocode.BulletHitEvent;
import robocode.HitRobotEvent;
import robocode.ScannedRobotEvent;
import robocode.robotinterfaces.peer.ITeamRobotPeer;

/**
 * The rules the fighting rests on that a battle would not show, each robot on a peer of its own in
 * place of the engine's.
 */
public class RulesTest {

    /** Robot state: a getter's answer under its name, and the last value each setter got. */
    final Map<String, Object> state = new HashMap<>();

    <T extends Knoboter> T onPeer(T robot) {
	robot.setPeer((ITeamRobotPeer) Proxy.newProxyInstance(getClass().getClassLoader(),
		new Class<?>[] { ITeamRobotPeer.class }, (peer, method, args) -> {
		    // Any one-argument call is taken as a setter: its argument is stored under the method
		    // name.
		    if (args != null && args.length == 1) {
			state.put(method.getName(), args[0]);
		    }
		    Object answer = state.get(method.getName());
		    Class<?> type = method.getReturnType();
		    // Only argument-free calls get a stored value, e.g. getEnergy seeded with 50.0 answers
		    // 50.0.
		    if (answer != null && args == null) {
			return answer;
		    }
		    // Zero or false for unseeded primitive getters keeps the proxy from returning null
		    // where unboxing would fail.
		    return type == double.class ? 0.0 : type == boolean.class ? false : type == int.class ? 0 : null;
		}));
	// Printed lines go to a buffer nobody reads, keeping test output quiet.
	robot.setOut(new PrintStream(new ByteArrayOutputStream()));
	return robot;
    }

    double turned(String setter) {
	// The setter must have been called; otherwise the null value fails on unboxing.
	return Math.toDegrees((Double) state.get(setter));
    }

    @Test
    public void brexitNormalizesAnglesIntoHalfOpenRange() {
	Brexit brexit = new Brexit();
	// The expected values show the range is (-180, 180]: 270 becomes -90, and both -540 and -180
	// become 180.
	assertEquals(-90, brexit.normalRelativeAngle(270), 0);
	assertEquals(180, brexit.normalRelativeAngle(-540), 0);
	assertEquals(180, brexit.normalRelativeAngle(-180), 0);
	assertEquals(180, brexit.normalRelativeAngle(180), 0);
	assertEquals(45, brexit.normalRelativeAngle(45), 0);
    }

    @Test
    public void brexitDrivesBackwardsWhenTheRearIsNearerExceptInMidCircle() {
	Brexit brexit = onPeer(new Brexit());
	brexit.mode = Brexit.APPROACH;
	// The expected turn is 150 minus 180, i.e. -30, once the robot reverses.
	brexit.optimizedTurn(150, 0, 100);
	assertTrue(brexit.backwards);
	assertEquals(-30, turned("setTurnBody"), 1e-9);

	brexit.optimizedTurn(30, 0, 100);
	assertFalse(brexit.backwards);
	assertEquals(30, turned("setTurnBody"), 1e-9);

	brexit.mode = Brexit.CIRCLE;
	brexit.backwards = true;
	// In CIRCLE mode a robot already reversed stays so, turning 30 minus 180, i.e. -150, though
	// forward would be nearer.
	brexit.optimizedTurn(30, 0, 100);
	assertTrue(brexit.backwards);
	assertEquals(-150, turned("setTurnBody"), 1e-9);
    }

    @Test
    public void salmonelleSwitchesOnlyToAWeakerEnemy() {
	state.put("getEnergy", 50.0);
	Salmonelle salmonelle = onPeer(new Salmonelle());
	salmonelle.currentEnemyName = "sample.Target";
	// The two scans carry energies 60 and 40 against a robot energy of 50; only the weaker one
	// replaces the target.
	salmonelle.maybeTrackRobot(new ScannedRobotEvent("sample.Stronger", 60, 0, 100, 0, 0, false), true);
	assertEquals("sample.Target", salmonelle.currentEnemyName);
	salmonelle.maybeTrackRobot(new ScannedRobotEvent("sample.Weaker", 40, 0, 100, 0, 0, false), true);
	assertEquals("sample.Weaker", salmonelle.currentEnemyName);
    }

    @Test
    public void salmonelleTakesOnARobotThatRamsItOrThatItHitsAndTurnsGunAndRadarThere() {
	Salmonelle salmonelle = onPeer(new Salmonelle());
	// Bearing is 90 degrees in radians; with headings answering 0, radar and gun each turn a full
	// 90.
	salmonelle.onHitRobot(new HitRobotEvent("sample.Rammer", Math.toRadians(90), 100, false));
	assertEquals("sample.Rammer", salmonelle.currentEnemyName);
	assertEquals(90, turned("setTurnRadar"), 1e-9);
	assertEquals(90, turned("setTurnGun"), 1e-9);

	// Clearing the target lets the bullet hit choose a new one.
	salmonelle.currentEnemyName = null;
	state.put("getEnergy", 50.0);
	state.put("getGunHeading", Math.toRadians(-60));
	// Radar turns -60 onto the gun's heading, while the gun, already pointing at the hit robot,
	// turns 0.
	salmonelle.onBulletHit(new BulletHitEvent("sample.Hit", 40, null));
	assertEquals("sample.Hit", salmonelle.currentEnemyName);
	assertEquals(-60, turned("setTurnRadar"), 1e-9);
	assertEquals(0, turned("setTurnGun"), 1e-9);
    }
}
