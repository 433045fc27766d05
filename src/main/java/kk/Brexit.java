package kk;

import java.awt.Color;
import java.awt.geom.Point2D;

import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.HitWallEvent;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;
import robocode.WinEvent;
import robocode.util.Utils;

/**
 * Behaviour state lives in mode and the flags below. run() keeps sweeping the radar while
 * onScannedRobot picks the target and drives, and the loop ends only once onWin sets mode to END.
 */
public class Brexit extends Knoboter {

	// Modes
	static final int END = 0;
	static final int CIRCLE = 1;
	static final int APPROACH = 2;
	/**
	 * Modes are only compared for equality, so their numbers need not be consecutive; END alone
	 * stops run().
	 */
	static final int RANDOM = 4; // Random kommt als letztes

	// ----------------- Settings -----------------

	// Mode = current behavior
	int mode = RANDOM;

	// Radar counter
	int count = 0;
	
	// state tracking
	int takt = 0;
	/**
	 * Sign of the strafing and approach offset; flipped on every wall hit and on running into a robot
	 * other than the tracked one.
	 */
	double direction = 1;
	double randomdirection = 0; 
	double gunTurnAmt;

	// Radar size
	double radarWidth = 20;

	// Range from last scanned enemy
	double lastDistance = 10000;
	double lastTeammate = -180;
	String trackName = null;

	// Flags for monitoring behaviour
	boolean infocus = false;
	boolean turning = false;
	boolean scanning = false;
	boolean attacking = false;
	boolean backwards = false;

	int hitcount = 0;

	Color normalcolor = Color.black;

	// ----------------------------------------------
	// Implementation
	// ----------------------------------------------

	public void run() {
		// Reset tracking
		trackName = null;
		// All parts can drive at the same time
		setAdjustGunForRobotTurn(true);
		setAdjustRadarForGunTurn(true);
		// All parts in normal color
		setAllColors(normalcolor);
		// Driving loop
		while (mode != END) {
			// Scanning loop (reset on found enemy)
			if (mode == RANDOM || count > 4) {
				// Prepare for scanning
				setScanning(true);
				// Reached with no target or after more than 4 sweeps without a scan, because
				// onScannedRobot resets count to 0. The blocking full spin finds anything in
				// range.
				setAttack(null);
				setRandom();
				// Spin radar
				turnRadarLeft(360);
				// Reset count
				count = 0;
				// Skips the sweep so the next pass starts at count 0 with a half-width turn.
				continue;
			}
			// Sweep radar back and forth around the target
			if (count == 0) {
				// The sign flips on every sweep and the first one is half width, so the radar
				// swings evenly around where it stood. With radarWidth 20 the left turns are -10,
				// +20, -20, +20, covering 10 degrees either side.
				turnRadarLeft((radarWidth *= -1) / 2);
			} else {
				turnRadarLeft((radarWidth *= -1));
			}
			count++;
		}
	}

	// Track cannon while moving radar
	void syncRadar() {
		turnRadarRight(normalRelativeAngle(getGunHeading() - getRadarHeading()));
	}

	// Uglythings for optimum evasion
	void optimizedTurn(double opponentBearing, double opponentVelocity, double opponentDistance) {
		// Let normalize
		double angle = normalRelativeAngle(opponentBearing);
		// In CIRCLE mode the existing backwards flag is kept, so the robot does not reverse in
		// mid-circle. Other modes pick the end nearer the target: bearing 150 sets backwards and
		// turns by -30.
		if (mode == CIRCLE) {
			// Always keep turning
			if (backwards) {
				setTurnRight(normalRelativeAngle(angle - 180));
			} else {
				setTurnRight(angle);
			}
		} else if (abs(angle) > 90) {
			// Backwards is better
			backwards = true;
			setTurnRight(normalRelativeAngle(angle - 180));
		} else {
			// Allow forward for others
			backwards = false;
			// Turn right
			setTurnRight(angle);
		}
	}

	// Uglythings for evasion, part 2
	void optimizedMove(double amount) {
		// A negative amount inverts travel, so optimizedMove(-25) after facing the enemy moves
		// away from it.
		if (backwards) {
			setBack(amount);
		} else {
			setAhead(amount);
		}
	}

	// Attack flag
	@Override
	void setAttack(String name) {
		// Only a name while not attacking sets a target, and any other call clears it. Switching
		// targets therefore needs setAttack(null) first.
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

	// Colors / Behavior modes

	void setRandom() {
		if (mode != RANDOM) {
			mode = RANDOM;
			setRadarColor(normalcolor);
		}
	}

	void setApproach() {
		if (mode != APPROACH) {
			// Drive like expected
			mode = APPROACH;
			// Radar blue
			setRadarColor(Color.blue);
		}
	}

	void setCircle() {
		if (mode != CIRCLE) {
			// Drive like expected
			mode = CIRCLE;
			// Radar yellow
			setRadarColor(Color.yellow);
		}
	}

	void setScanning(boolean b) {
		// Same toggle rule as setAttack: any call other than true while idle clears the flag.
		if (b && !scanning) {
			scanning = true;
			setRadarColor(Color.green);
		} else if (scanning == true) {
			scanning = false;
			setRadarColor(attacking ? Color.red : normalcolor);
		}
	}

	void setShoot(boolean b) {
		if (b) {
			setGunColor(Color.red);
		} else {
			setGunColor(normalcolor);
		}
	}

	// Handle enemy bots
	public void onScannedRobot(ScannedRobotEvent e) {

		// Reset radar counter
		count = 0;

		String name = e.getName();
		double energy = e.getEnergy();
		double myenergy = getEnergy();

		double distance = e.getDistance();
		double velocity = e.getVelocity();

		double bearing = e.getBearing();
		double heading = e.getHeading();
		double myheading = getHeading();
		double mygunheading = getGunHeading();

		boolean teammate = isTeammate(name);

		// Standing too close? get back!
		if (distance < 40 && mode == APPROACH) {
			// Bearing in the front half means the enemy is ahead, so back off; otherwise drive
			// ahead.
			if (bearing > -90 && bearing <= 90) {
				setBack(5);
			} else {
				setAhead(5);
			}
		}

		// Feuerbereitschaft
		if (teammate) {
			// Allow guidance by teammates!
			optimizedTurn(bearing - 180, velocity, distance);
			// Teammates are never fired at or tracked. The turn uses the bearing opposite the
			// teammate, then the handler stops here.
			return;
		} else {
			double gunbearing = abs(normalRelativeAngle(bearing + myheading - mygunheading));
			// Example: a normalized angle of 90 and enemy speed 8 give 90/18 * 8/8 = 5.
			double movefactor = abs(normalRelativeAngle(mygunheading+heading))/18 * abs(velocity)/8;
			if (distance <= 75 && gunbearing <= 4 || distance < 150 && gunbearing <=2 && movefactor < 16) {
				smartFire();
			}
		}

		// Track the closest but loop on any unless specific target
		// Hint: trackName can get constricted by maybeTrackRobot in OneVsOne scenario!

		if (trackName == null) {
			// Set attack outside teammate section
			setAttack(null);
			// Clearing first lets setAttack accept the new name.
			setAttack(name);
			lastDistance = distance;
			setApproach();
			out.println("Tracking " + trackName);
		} else if (distance < lastDistance || energy < myenergy) {
			// Track new targets
			lastDistance = distance;
			// Reached when this scan is closer than the previous scan of any robot, or the scanned
			// robot has less energy than this one.
			if (!name.equals(trackName)) {
				setAttack(null);
				setAttack(name);
				out.println("Better target detected, now tracking " + trackName);
			}
		}

		if (name.equals(trackName)) {

			// 75 when at most one other robot is alive, else 350.
			double safedistance = (getOthers() <= 1 ? 75 : 350);

			// Previous minimum
			lastDistance = distance;

			maybeTrackRobot(e, false);

			if (distance > safedistance) {

				setApproach();

				// New movement is issued only once the previous move is almost done, so each scan
				// does not restart it.
				if (getDistanceRemaining() < 1) {
					// Seitlich versetzt anfahren
					double miss = ((int) distance) % 50 < 25 ? 42 : -42;
					optimizedTurn(bearing - direction * miss, velocity, distance);
					optimizedMove(50);
				}
			} else if (distance < 55) { // Zu nah am Gegner, zurück
				optimizedTurn(bearing, velocity, distance);
				optimizedMove(-25);
			} else {
				// Strafing / Circling
				setCircle();

				// Loop only on done
				if (getDistanceRemaining() < 1) {
					// Turning 90 degrees off the bearing moves across the enemy's line; direction
					// chooses the side.
					optimizedTurn(bearing - 90 * direction, velocity, distance);
					optimizedMove(direction * 45);
				}
			}
		}

		// Previous minimum
		lastDistance = distance;

	}

	// Aimbot
	@Override
	public synchronized void maybeTrackRobot(ScannedRobotEvent e, boolean priority) {

		String enemyName = e.getName();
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
		// Same power smartFire uses. Bullet speed is 20 - 3 * power, so 11 pixels per tick at
		// power 3.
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
			// Linear steps, one tick per loop. Robocode headings run clockwise from north, so sine
			// gives x. Stops once the bullet would cover the distance, or clamps at the 18 pixel
			// wall margin.
			predictedX += Math.sin(enemyHeadingRadians) * enemyVelocity;
			predictedY += Math.cos(enemyHeadingRadians) * enemyVelocity;
			if (predictedX < 18.0 || predictedY < 18.0 || predictedX > battleFieldWidth - 18.0
					|| predictedY > battleFieldHeight - 18.0) {
				predictedX = Math.min(Math.max(18.0, predictedX), battleFieldWidth - 18.0);
				predictedY = Math.min(Math.max(18.0, predictedY), battleFieldHeight - 18.0);
				break;
			}
		}
		double theta = Utils.normalAbsoluteAngle(Math.atan2(predictedX - x, predictedY - y));
		double radarTurnRadians;
		double gunTurnRadians = Utils.normalRelativeAngle(theta - getGunHeadingRadians());

		// Ballistik
		if (enemyDistance < 60 && abs(gunTurnRadians) < 0.25 || enemyDistance < 100 && abs(gunTurnRadians) < 0.1
				|| enemyDistance < 250 && abs(gunTurnRadians) < 0.05 || abs(gunTurnRadians) < 0.025) {
			// The tolerance in radians shrinks with distance; the last term allows a shot at any
			// range within 0.025.
			smartFire();
		}

		if (enemyName.equals(trackName)) {

			setTurnGunRightRadians(gunTurnRadians);
			radarTurnRadians = Utils.normalRelativeAngle(absoluteBearing - getRadarHeadingRadians());
			setTurnRadarRightRadians(radarTurnRadians);

		}
	}

	@Override
	public void smartFire() {
		setShoot(true);
		// Shoot almost everything
		if (getGunHeat() == 0) {
			// Fires only with a fully cooled gun, at power no more than 3 and never above current
			// energy.
			setFire(Math.min(3, getEnergy()));
		}
		setShoot(false);
	}

	public void onHitRobot(HitRobotEvent e) {

		// Retreat from wall or invader
		double bearing = e.getBearing();

		String name = e.getName();

		if (name.equals(trackName)) {
			// We're in fight anyway
			return;
		}

		// Ach du dicker Schmutz
		if (bearing > -90 && bearing < 90) {
			// Blocking move inside the handler. A collision with the tracked enemy returned above.
			back(15);
		} else {
			ahead(15);
		}

		direction *= -1;

		if (isTeammate(name)) {
			return;
		}

		// Any non-teammate that rams this robot becomes the target.
		setAttack(null);
		setAttack(name);
		setApproach();
	}

	public void onRobotDeath(RobotDeathEvent e) {
		if (e.getName().equals(trackName)) {
			setAttack(null);
			setRandom();
		}
	}

	public void onHitByBullet(HitByBulletEvent e) {
		// Lassen wir es gut sein
	}

	public void onHitWall(HitWallEvent e) {
		// Ach du dicker Schmutz
		if (e.getBearing() > -90 && e.getBearing() <= 90) {
			// Moves 15 away from the wall side. Afterwards direction flips so the next strafe goes
			// the other way, and queued events are dropped.
			back(15);
		} else {
			ahead(15);
		}

		// Get out of position
		direction *= -1;

		// Drop pending events
		clearAllEvents();
	}

	/**
	 * Clears events, stops, and spins three full turns (blocking); then END ends run().
	 */
	public void onWin(WinEvent e) {
		// turn around and pick some mint flowers
		clearAllEvents();
		stop();
		for (int i = 0; i < 3; i++) {
			turnRight(360);
		}
		mode = END;
	}

	/**
	 * Normalizes degrees into (-180, 180]: 270 gives -90, and -540 gives 180.
	 */
	public double normalRelativeAngle(double angle) {

		// If already correct, return with no further calculation.
		if (angle > -180 && angle <= 180) {
			return angle;
		}

		double fixangle = angle;

		while (fixangle <= -180) {
			fixangle += 360;
		}
		while (fixangle > 180) {
			fixangle -= 360;
		}
		return fixangle;
	}

	@Override
	public double abs(double x) {
		if (x < 0) {
			return -x;
		}
		return x;
	}

}
