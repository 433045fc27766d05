/*
 * Shared base for the team robots: it keeps the tracked enemy's name and an attacking flag, and
 * aims at scanned robots by predicting their straight-line movement. maybeTrackRobot fires through
 * smartFire once the gun is already close enough to the predicted spot. Brexit and Salmonelle
 * extend it and override several of its methods.
 */
package kk;

import java.awt.Color;
import java.awt.geom.Point2D;

import robocode.ScannedRobotEvent;
import robocode.TeamRobot;
import robocode.util.Utils;

public class Knoboter extends TeamRobot {

    Color normalcolor = new Color(0, 0, 10);
    String trackName = null;
    boolean attacking = false;

    double abs(double x) {
	if (x >= 0) {
	    return x;
	}
	return -x;
    }

    /**
     * Works as a toggle. A name given while not attacking starts tracking it. Any call made while
     * attacking clears the target, even one that passes a name. So switching targets needs
     * setAttack(null) and then setAttack(name).
     */
    void setAttack(String name) {
	if (name != null && !attacking) {
	    trackName = name;
	    attacking = true;
	    setRadarColor(normalcolor);
	    out.println("Tracking " + trackName);
	} else if (attacking == true) {
	    trackName = null;
	    attacking = false;
	    setRadarColor(Color.red);
	}
    }

    public void smartFire() {
	if (getGunHeat() == 0) {
	    // Power is capped at 3 and keeps one energy point in reserve; for example, energy 2.5
	    // gives power 1.5.
	    setFire(Math.min(3, getEnergy() - 1));
	}
    }

    // Aimbot
    public synchronized void maybeTrackRobot(ScannedRobotEvent e, boolean priority) {

	String enemyName = e.getName();
	// The target changes only when none is set, or when priority is true and a different robot is
	// scanned.
	if (trackName == null) {
	    trackName = enemyName;
	    setRadarColor(Color.red);
	    out.println("Neues Opfer: " + enemyName);
	} else if (priority == true) {
	    if (!enemyName.equals(trackName)) {
		trackName = enemyName;
		out.println("Neues Hauptopfer: " + enemyName);
		setRadarColor(Color.red);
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
	// atan2(dx, dy) with sin for x and cos for y gives a heading measured clockwise from north.
	double theta = Utils.normalAbsoluteAngle(Math.atan2(predictedX - x, predictedY - y));
	double radarTurnRadians;
	double gunTurnRadians = Utils.normalRelativeAngle(theta - getGunHeadingRadians());

	// Ballistik
	if (enemyDistance < 60 && abs(gunTurnRadians) < 0.25 || enemyDistance < 100 && abs(gunTurnRadians) < 0.1
		|| enemyDistance < 250 && abs(gunTurnRadians) < 0.05) {
	    smartFire();

	}
	if (enemyName.equals(trackName)) {

	    setTurnGunRightRadians(gunTurnRadians);
	    // The radar follows the enemy's current bearing, not the predicted point, so the scan
	    // stays on the robot itself.
	    radarTurnRadians = Utils.normalRelativeAngle(absoluteBearing - getRadarHeadingRadians());
	    setTurnRadarRightRadians(radarTurnRadians);

	}
    }

}
