package kk;

import java.awt.Color;
import java.awt.geom.Point2D;

import robocode.BulletHitEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;
import robocode.WinEvent;
import robocode.util.Utils;

/**
 * Drives straight at one enemy named in currentEnemyName. The distance and energy fields are what
 * other robots are compared against.
 */
public class Salmonelle extends Knoboter {

    public String currentEnemyName = null;
    public double currentEnemyDistance = 10000;
    public double currentEnemyEnergy = 10000;
    public double radarTurnAngle = 16;
    public int count = 0;

    public void run() {
	// Parts can move simultaneously ;-)
	setAdjustGunForRobotTurn(true);
	setAdjustRadarForGunTurn(true);
	currentEnemyName = null;
	while (true) {

	    // Scanning
	    if (currentEnemyName == null) {
		setColors(Color.red, Color.red, Color.green);
		turnRadarLeft(360);
		count = 0;
		continue;
	    }
	    // Checking
	    radarTurnAngle = -radarTurnAngle;
	    double turn = count == 0 ? radarTurnAngle / 2 : radarTurnAngle;
	    turnRadarLeft(turn + getRadarTurnRemaining());
	    count++;

	    // RIP enemy?
	    if (count > 8) {
		// The target counts as lost once count exceeds 8. onScannedRobot sets count to 2, so 7
		// sweeps without a scan drop it.
		currentEnemyName = null;
		currentEnemyDistance = 10000;
		// Own energy, so a replacement must be weaker than this robot.
		currentEnemyEnergy = getEnergy();
	    }
	}
    }

    public void onRobotDeath(RobotDeathEvent e) {
	if (currentEnemyName != null && e.getName().equals(currentEnemyName)) {
	    out.println("RIP: " + currentEnemyName + ", suche neues Opfer.");
	    setColors(Color.red, Color.red, Color.yellow); // Am sighting setzen
	    currentEnemyName = null;
	    currentEnemyDistance = 10000;
	    currentEnemyEnergy = getEnergy();
	}
    }

    @Override
    public synchronized void maybeTrackRobot(ScannedRobotEvent e, boolean priority) {

	String enemyName = e.getName();
	double enemyEnergy = e.getEnergy();

	if (currentEnemyName == null) {
	    currentEnemyName = enemyName;
	    setColors(Color.red, Color.red, Color.red);
	    out.println("Neues Opfer: " + enemyName);
	} else if (priority == true) {
	    if (!enemyName.equals(currentEnemyName)) {
		// A priority switch only takes an enemy with less energy than this robot.
		if (enemyEnergy < getEnergy()) {
		    currentEnemyName = enemyName;
		    out.println("Neues Hauptopfer: " + enemyName);
		    setColors(Color.red, Color.red, Color.red);
		}
	    }
	}

	double enemyBearingRadians = e.getBearingRadians();
	double enemyDistance = e.getDistance();
	double enemyHeadingRadians = e.getHeadingRadians();
	double enemyVelocity = e.getVelocity();

	double x = getX();
	double y = getY();
	double headingRadians = getHeadingRadians();
	double bulletPower = Math.min(3.0, getEnergy());
	double absoluteBearing = headingRadians + enemyBearingRadians;

	double enemyX = x + enemyDistance * Math.sin(absoluteBearing);
	double enemyY = y + enemyDistance * Math.cos(absoluteBearing);
	double deltaTime = 0;
	double battleFieldHeight = getBattleFieldHeight();
	double battleFieldWidth = getBattleFieldWidth();
	double predictedX = enemyX, predictedY = enemyY;

	// Predict linear enemy movement until the bullet would reach it, clamped to the field
	while ((++deltaTime) * (20.0 - 3.0 * bulletPower) < Point2D.Double.distance(x, y, predictedX, predictedY)) {
	    predictedX += Math.sin(enemyHeadingRadians) * enemyVelocity;
	    predictedY += Math.cos(enemyHeadingRadians) * enemyVelocity;
	    if (predictedX < 18.0 || predictedY < 18.0 || predictedX > battleFieldWidth - 18.0
		    || predictedY > battleFieldHeight - 18.0) {
		predictedX = Math.min(Math.max(18.0, predictedX), battleFieldWidth - 18.0);
		predictedY = Math.min(Math.max(18.0, predictedY), battleFieldHeight - 18.0);
		break;
	    }
	}
	// At distance 0 (the events built by the hit handlers) the bearing alone gives the direction.
	double theta = Utils.normalAbsoluteAngle(
		enemyDistance == 0 ? absoluteBearing : Math.atan2(predictedX - x, predictedY - y));
	double gunTurnRadians = Utils.normalRelativeAngle(theta - getGunHeadingRadians());
	double radarRightRadians = Utils.normalRelativeAngle(absoluteBearing - getRadarHeadingRadians());

	out.println("Robot: " + enemyName);
	out.println(" theta             = " + theta);
	if (enemyDistance < 60 && abs(gunTurnRadians) < 0.2 || enemyDistance < 100 && abs(gunTurnRadians) < 0.1
		|| enemyDistance < 250 && abs(gunTurnRadians) < 0.05 || abs(gunTurnRadians) < 0.025) {
	    out.println(" FIRE!");
	    smartFire();
	}
	if (enemyName.equals(currentEnemyName)) {
	    out.println(" gunTurnRadians    = " + gunTurnRadians);
	    out.println(" radarRightRadians = " + radarRightRadians);
	    setTurnGunRightRadians(gunTurnRadians);
	    setTurnRadarRightRadians(radarRightRadians);
	    currentEnemyDistance = enemyDistance;
	    currentEnemyEnergy = enemyEnergy;
	    // Turn toward the target relative to the body heading. Beyond 90 degrees either way the
	    // rear faces it and direction reverses: 2.0 becomes 2.0 - π ≈ -1.14.
	    double enemyTurnRadians = Utils.normalRelativeAngle(theta - headingRadians);
	    double direction = 1;
	    out.println(" enemyTurnRadians  = " + enemyTurnRadians);
	    if (enemyTurnRadians > Math.PI / 2) {
		direction = -1;
		enemyTurnRadians -= Math.PI;
		out.println(" enemyTurnRadians -> " + enemyTurnRadians + ", reverse direction");
	    } else if (enemyTurnRadians < -Math.PI / 2) {
		direction = -1;
		enemyTurnRadians += Math.PI;
		out.println(" enemyTurnRadians -> " + enemyTurnRadians + ", reverse direction");
	    }
	    setTurnRightRadians(enemyTurnRadians);

	    // Closes to 40 when stronger, else 140, driving to 50 short: a distance of 300 gives 250.
	    double optimalDistance = getEnergy() > currentEnemyEnergy ? 40 : 140;
	    if (enemyDistance > optimalDistance) {
		setAhead((enemyDistance - 50) * direction);
	    } else if (enemyDistance < 55) {
		// Within 55 pixels, steps back 5.
		setBack(5 * direction);
	    }
	}
    }

    // Abgespeckte Version irgendwie besser...
    @Override
    public void smartFire() {
	if (getGunHeat() == 0) {
	    setFire(Math.min(3, getEnergy()));
	}
    }

    public void onScannedRobot(ScannedRobotEvent e) {

	String name = e.getName();

	if (isTeammate(name)) {
	    return;
	}

	// Do not reset tracking!
	if (currentEnemyName != null && !currentEnemyName.equals(e.getName())) {
	    // Check if its closer now
	    if (e.getDistance() < currentEnemyDistance) {
		// A closer, weaker robot only speeds up the sweep; the priority call below decides whether
		// to switch.
		if (e.getEnergy() < currentEnemyEnergy) {
		    // Actively look on
		    count = 2;
		}
	    }
	} else {
	    // Actively look on
	    count = 2;
	    // The current target passes through maybeTrackRobot twice, once without and once with
	    // priority, so the fire check runs twice.
	    maybeTrackRobot(e, false);
	}
	maybeTrackRobot(e, true);
    }

    /**
     * Builds a scan event with distance, heading and velocity 0 so an unknown robot that rams this
     * one can be adopted. Zero distance falls under the widest fire tolerance.
     */
    public void onHitRobot(HitRobotEvent e) {
	String name = e.getName();
	double bearing = e.getBearing();
	double energy = e.getEnergy();

	if (name.equals(currentEnemyName)) {
	    // We're in fight anyway
	    return;
	}
	// Let's give a team mate some fun
	if (isTeammate(name)) {
	    return;
	}
	// Ach du dicker Schmutz
	if (bearing > -90 && bearing < 90) {
	    // Blocking; moves 10 away from the side of contact.
	    back(10);
	} else {
	    ahead(10);
	}
	// If no known enemy in the vicinity shoot right away if near
	if (currentEnemyName == null || currentEnemyDistance > 60) {
	    // Actively look on
	    count = 2;
	    // It's hard to guess if scanned from ahead or behind but X position is enemy
	    // distance
	    maybeTrackRobot(new ScannedRobotEvent(name, energy, Math.toRadians(bearing), 0, 0, 0, false), true);
	}
    }

    //
    // Handle bullet hits
    //
    public void onBulletHit(BulletHitEvent e) {

	String name = e.getName();
	// Gun direction relative to the body stands in for the hit robot's bearing.
	double bearing = getGunHeading() - getHeading();
	double energy = e.getEnergy();

	if (name.equals(currentEnemyName)) {
	    // We're in fight anyway
	    return;
	}
	// Good boy!
	if (isTeammate(name)) {
	    return;
	}
	// If no known enemy in the vicinity shoot right away if near
	if (currentEnemyName == null) {
	    // Adopts the hit robot only when it is weaker than this robot.
	    if (energy < getEnergy()) {
		// Actively look on
		count = 2;
		// It's hard to guess if scanned from ahead or behind but X position is enemy
		// distance
		maybeTrackRobot(new ScannedRobotEvent(name, energy, Math.toRadians(bearing), 0, 0, 0, false), true);
	    }
	}
    }

    //
    // Be evasive!
    //
    public void onHitByBullet(HitByBulletEvent e) {

	String name = e.getName();
	double bearing = e.getBearing();

	// An unknown shooter is adopted only with no current target, with its energy assumed to be
	// 100.
	if (name.equals(currentEnemyName)) {
	    // We're in fight anyway
	    return;
	}
	// Good boy!
	if (isTeammate(name)) {
	    return;
	}
	// Get on the target or he will win with leechering
	if (currentEnemyName == null) {
	    // Actively look on
	    count = 2;
	    // It's hard to guess if scanned from ahead or behind but X position is enemy
	    // distance
	    maybeTrackRobot(new ScannedRobotEvent(name, 100, Math.toRadians(bearing), 0, 0, 0, false), true);
	}
    }

    public void onWin(WinEvent e) {
	// Yellow after a win, then three blocking full turns.
	setColors(Color.yellow, Color.yellow, Color.yellow);
	out.println("Gewonnen. :-)");
	// Dance :-)
	turnRight(1080);
	stop();
    }

    @Override
    public double abs(double d) {
	return d < 0 ? -d : d;
    }
}
