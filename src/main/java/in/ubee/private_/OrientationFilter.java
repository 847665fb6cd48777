package in.ubee.private_;

import android.hardware.GeomagneticField;
import android.hardware.Sensor;

/**
 * Estimates the device orientation by integrating gyroscope samples and correcting
 * the estimate with accelerometer and magnetometer samples.
 */
public class OrientationFilter {
	
	static final String logTag = LogTags.tagFor(OrientationFilter.class);
	
	/** Current orientation estimate. */
	private Quaternion rotationEstimate = null;
	
	/** Orientation integrated from bias-corrected gyroscope samples. */
	private Quaternion velocityEstimate = null;
	
	/** Gyroscope bias estimate. */
	private Quaternion biasEstimate = null;
	
	/** Rotation correcting for the magnetic declination. */
	private Quaternion worldFrame = null;

	/** Timestamp of the last accelerometer sample */
	private double lastAccelSample;
	
	/** Timestamp of the last magnetometer sample */
	private double lastMagneticSample;
	
	/** Timestamp of the last gyroscope sample */
	private double lastGyroSample;
	
	/** Timestamp of the last bias update */
	private double lastBiasUpdate;
	
	/** Enables the gyroscope bias estimation */
	private boolean hasReference;
	
	/** True once an orientation estimate has been computed */
	private boolean initialized;
	
	/** Low pass filter for accelerometer samples */
	private LowPassFilter accelFilter;
	
	/** Low pass filter for magnetometer samples */
	private LowPassFilter magneticFilter;
	
	/** Accelerometer samples seen before initialization */
	private int accelSampleCount;
	
	/** Magnetometer samples seen before initialization */
	private int magneticSampleCount;
	
	/** Used to calculate magnetic declination */
	private GeomagneticField geomagField;

	/**
	 * Starts with identity estimates and world frame, waiting for 20 accelerometer and 20
	 * magnetometer samples.
	 */
	public OrientationFilter() {
		reset();
	}
	
	/**
	 * Completely resets all state, including the absolute orientation
	 */
	public synchronized void reset() {
		resetEstimates();
		
		hasReference = false;
		geomagField = null;
		
		// Each quaternion field is recycled before it is replaced. No field shares its object with
		// another, which is why copies are taken below.
		if(worldFrame != null) {
			worldFrame.recycle();
		}
		
		worldFrame = Quaternion.identity();
	}
	
	/**
	 * Resets all estimate state, leaving the absolute orientation intact
	 */
	public synchronized void resetEstimates() {
		if(rotationEstimate != null) {
			rotationEstimate.recycle();
		}
		rotationEstimate = Quaternion.identity();
		
		if(velocityEstimate != null) {
			velocityEstimate.recycle();
		}
		velocityEstimate = Quaternion.identity();
		
		if(biasEstimate != null) {
			biasEstimate.recycle();
		}
		biasEstimate = Quaternion.identity();
		
		// Zero marks "no sample yet", so the next sample skips the two-second gap check.
		lastAccelSample = 0;
		lastMagneticSample = 0;
		lastGyroSample = 0;
		lastBiasUpdate = 0;
		
		// Cleared with the counts, so the next estimate again needs 20 samples from each sensor.
		initialized = false;
		// Fresh filters, so samples from before the reset do not feed the next initialization.
		accelFilter = new LowPassFilter(1.0);
		magneticFilter = new LowPassFilter(0.1);
		accelSampleCount = 0;
		magneticSampleCount = 0;
	}
	
	/**
	 * Updates the orientation estimate with one sensor sample
	 */
	public synchronized void onSensorEvent(SensorSample event) {
		Vector3 v;
		
		// Other sensor types are ignored; each vector is recycled once its update returns.
		switch(event.getType()) {
		case Sensor.TYPE_GYROSCOPE: //A rotational velocity vector, in radians/second around each axis
			v = Vector3.of(event.getX(), event.getY(), event.getZ());
			updateGyro(v, event.getTimestamp());
			v.recycle();
			break;
			
		case Sensor.TYPE_MAGNETIC_FIELD: //A magnetic field vector in microteslas
			v = Vector3.of(event.getX(), event.getY(), event.getZ());
			updateMagnetic(v, event.getTimestamp());
			v.recycle();
			break;
			
		case Sensor.TYPE_ACCELEROMETER: //An acceleration vector in m/s^2
			v = Vector3.of(event.getX(), event.getY(), event.getZ());
			updateAccel(v, event.getTimestamp());
			v.recycle();
			break;
			
		default:
			return;
		}
	}
	
	/**
	 * Converts a direction in the phone's frame of reference into a direction
	 * in the world's frame of reference.
	 */
	public synchronized Vector3 toWorldFrame(Vector3 a) {
		// Works before initialization too, using the identity estimate times the world frame.
		Quaternion r = rotationEstimate.multiply(worldFrame);
		
		double[] m = r.toMatrix();
		Vector3 rv = Rotations.rotate(m, a);
		Rotations.recycle(m);
		r.recycle();
		return rv;
	}
	
	/**
	 * Sets the latitude, longitude and altitude, used for computing magnetic declination.
	 */
	public synchronized void setLocation(double latitude, double longitude, double altitude) {
		long curTime = System.currentTimeMillis();
		// Declination is computed from the current wall-clock time.
		geomagField = new GeomagneticField((float) latitude, (float) longitude, (float) altitude, curTime);
		
		// GeomagneticField reports the declination in degrees east.
		double declination = Math.toRadians(geomagField.getDeclination());
		Vector3 heading = Vector3.of(0,0,1);
		if(worldFrame != null) {
			worldFrame.recycle();
		}
		// The declination is applied as a rotation about the world z axis and is kept across
		// resetEstimates.
		worldFrame = Quaternion.fromAxisAngle(heading, declination);
		heading.recycle();
	}
	
	/** Integrates a gyroscope sample into the orientation estimate. */
	private void updateGyro(Vector3 gyroSample, double timestamp) {
		// On the first sample dt is the whole timestamp, not a real gap.
		double dt = (timestamp - lastGyroSample);
		
		// A gap of more than two seconds since the last gyroscope sample discards all estimates.
		// The stored time is updated regardless.
		if (lastGyroSample != 0 && dt > 2) {
			resetEstimates();
		}
		lastGyroSample = timestamp;
		
		// Throw out samples if it's been too long since the last
		// one we received, or if there is no estimate yet
		if (dt > .1 || !initialized) {
			// A gap over 0.1 s only moves the time reference forward.
			return;
		}
		
		// The bias is revised at most once every two seconds.
		if(hasReference && ((timestamp - lastBiasUpdate) > 2)) {
			double ht = timestamp - lastBiasUpdate;
			lastBiasUpdate = timestamp;
			// A gap of 4 s or more skips the blend and only resyncs the reference below. The first
			// pass after a reset always lands here.
			if(ht < 4) {
				// For example, with ht = 3 the blend factor is t = 1 − e^(−0.05) ≈ 0.049.
				double t = 1 - Math.exp(-ht/60);
				
				// The rotation that the corrections added beyond the gyro-only integration since
				// the last resync.
				Quaternion expectedVelocity = velocityEstimate.inverse();
				Quaternion expectedOmega = rotationEstimate.multiply(expectedVelocity);
				Quaternion biasCorrection = expectedOmega.pow(ht);
				// The old bias, kept so it can be recycled once it is replaced.
				Quaternion temp2 = biasEstimate;
				
				Quaternion tempBias = biasCorrection.pow(t);
				biasEstimate = biasEstimate.multiply(tempBias);
				
				expectedVelocity.recycle();
				expectedOmega.recycle();
				biasCorrection.recycle();
				temp2.recycle();
				tempBias.recycle();
			}
			velocityEstimate.recycle();
			// The velocity reference is resynced to the current estimate even when the bias update
			// is skipped.
			velocityEstimate = rotationEstimate.copy();
		}
		
		// The angular rate times dt gives a rotation angle. Negation matches the convention used
		// by the orientation quaternion.
		Quaternion gyroVelocity = Quaternion.fromRotationVector(-gyroSample.getX() * dt, -gyroSample.getY() * dt, -gyroSample.getZ() * dt);
		
		// Without a reference the raw gyro rotation is applied and velocityEstimate is left as it
		// is.
		Quaternion nextVelocityInfluence = gyroVelocity;
		if (hasReference) {
			//Apply the bias estimate to the gyroscope rotation
			Quaternion tempBias = biasEstimate.pow(dt);
			// The bias is raised to dt to scale it to this interval.
			nextVelocityInfluence = gyroVelocity.multiply(tempBias);
			gyroVelocity.recycle();
			tempBias.recycle();
			
			Quaternion temp = velocityEstimate;
			velocityEstimate = nextVelocityInfluence.multiply(velocityEstimate);
			temp.recycle();
		}
		
		Quaternion temp = rotationEstimate;
		// Left-multiplied: the new rotation is composed onto the current estimate, and quaternion
		// order matters.
		rotationEstimate = nextVelocityInfluence.multiply(rotationEstimate);
		temp.recycle();
		// Without a reference this is gyroVelocity itself, so each quaternion is recycled exactly
		// once.
		nextVelocityInfluence.recycle();
	}
	
	/** True while an orientation estimate is available */
	public boolean isInitialized() {
		// False again after any reset or any sensor gap over two seconds.
		return initialized;
	}
	
	/** 
	 * Initializes the filter when ready 
	 */
	private void maybeInitialize() {
		// Initialization needs 20 accelerometer and 20 magnetometer samples, each counted without
		// a gap of more than 50 ms.
		if(accelSampleCount >= 20 && magneticSampleCount >= 20) {
			// Whichever sensor reaches its 20th sample second triggers initialization.
			initialize(accelFilter.value(), magneticFilter.value());
		}
	}
	
	/** 
	 * Initializes the filter with the given gravity and magnetic vectors.
	 * These may be noise canceled but we will not perform any noise cancelling
	 * beyond what is passed into this function 
	 */
	public void initialize(Vector3 gravityEstimate, Vector3 magneticEstimate) {
		// The two input vectors are only read here and are not recycled.
		Vector3 gn = gravityEstimate.normalize();
		// Magnetic field crossed with gravity gives a horizontal axis. This degenerates if the
		// field is parallel to gravity.
		Vector3 vW = magneticEstimate.cross(gn);
		// vU is perpendicular to both gravity and the field.
		Vector3 vU = vW.normalize();
		// gn and vU are unit and perpendicular, so vV is unit too and the three axes are
		// orthonormal.
		Vector3 vV = gn.cross(vU);
		
		double[] m = Rotations.fromAxes(vU, vV, gn);
		
		//Convert rotation matrix to quaternion representation
		Quaternion temp1 = rotationEstimate;
		Quaternion temp2 = velocityEstimate;
		rotationEstimate = Quaternion.fromMatrix(m);
		// A copy, so the velocity reference and the estimate never share an object.
		velocityEstimate = rotationEstimate.copy();
		temp1.recycle();
		temp2.recycle();
		
		vW.recycle();
		vU.recycle();
		vV.recycle();
		gn.recycle();
		Rotations.recycle(m);
		
		// Set last; every update checks it before using the estimate.
		initialized = true;
	}
	
	/** 
	 * Corrects the heading of the orientation estimate with a magnetometer sample.
	 */
	private void updateMagnetic(Vector3 magSample, double timestamp) {
		// On the first sample dt is the whole timestamp, not a real gap.
		double dt = (timestamp - lastMagneticSample);
		
		if (lastMagneticSample != 0 && dt > 2) {
			resetEstimates();
		}
		
		lastMagneticSample = timestamp;
		
		if (!initialized) {
			//Collect samples for the initial estimate
			if (dt > .05) {
				// A gap of more than 50 ms restarts the count, so initialization uses only a
				// continuous run.
				magneticSampleCount = 0;
			}
			
			magneticFilter.add(magSample, timestamp);
			// Counts are not cleared after initialization; only resetEstimates zeroes them.
			magneticSampleCount++;
			maybeInitialize();
			
		} else {
			//Calculate expected up vector
			Vector3 expectedGravity = rotationEstimate.upAxis();

			//Remove the component of the magnetic field along the up vector
			Vector3 gravityProjection = magSample.project(expectedGravity);
			// Only the horizontal part is used, so the field's dip does not tilt the estimate.
			Vector3 horizontalField = magSample.subtract(gravityProjection);

			//Angle between the expected and the measured horizontal direction
			Vector3 innovationAxis = rotationEstimate.northAxis();
			// An unsigned angle; the cross-product axis below gives the turn direction. After a
			// 0.5 s gap t is about 0.99, so almost the whole heading error is taken in one step.
			double innovationRadians = innovationAxis.angleTo(horizontalField);

			//Update rate grows with the time since the last sample.
			double tc = .1;
			// With tc = 0.1 and dt = 0.02, t = 1 − e^(−0.2) ≈ 0.18 of the heading error is
			// corrected.
			double t = 1 - Math.exp(-dt / tc);

			// Perpendicular to both directions, so the correction turns the north axis toward the
			// measured field.
			Vector3 axis = innovationAxis.cross(horizontalField);
			
			//Compute the incremental update to the orientation
			Quaternion gyroError = Quaternion.fromAxisAngle(axis, innovationRadians * t);

			//Correct the orientation by applying the update
			Quaternion temp2 = rotationEstimate;
			// Left-multiplied, like the gyro update.
			rotationEstimate = gyroError.multiply(rotationEstimate);
			
			//Cleanup allocated objects
			expectedGravity.recycle();
			gravityProjection.recycle();
			horizontalField.recycle();
			innovationAxis.recycle();
			axis.recycle();
			gyroError.recycle();
			temp2.recycle();
		}
	}
	
	/**
	 * Corrects the tilt of the orientation estimate with an accelerometer sample.
	 */
	private void updateAccel(Vector3 accelSample, double timestamp) {
		double dt = (timestamp - lastAccelSample);
		
		if (lastAccelSample != 0 && dt > 2) {
			resetEstimates();
		}
		
		lastAccelSample = timestamp;
		
		if (!initialized) {
			// Same rule as the magnetometer: a gap over 50 ms restarts the count, so only a
			// continuous run initializes.
			if (dt > .05) {
				accelSampleCount = 0;
			}
			
			accelFilter.add(accelSample, timestamp);
			accelSampleCount++;
			maybeInitialize();
			
		} else {
			//Calculate expected gravity direction
			Vector3 expectedGravity = rotationEstimate.upAxis();
			
			//Angle between the expected gravity and the measured acceleration
			double innovationRadians = expectedGravity.angleTo(accelSample);
			
			//Capture current acceleration
			double accelLength = accelSample.length();

			//The amount we update our estimate on this iteration should
			//get smaller as the acceleration changes from the normal. We
			//update based on a gaussian curve centered at 9.81 m/s^2.
			double quality_t = Math.exp((accelLength - 9.81) * -(accelLength - 9.81));
			
			//Update rate grows with the time since the last sample.
			double tc = 1;
			// With tc = 1 s a 20 ms sample gives t ≈ 0.02. quality_t then scales it: 1 at |a| =
			// 9.81, e^−1 ≈ 0.37 at 10.81, and e^−4 ≈ 0.02 at 11.81.
			double t = 1 - Math.exp(-dt / tc);

			//Multiply by the quality scaling factor
			t *= quality_t;
			
			//Compute the axis around which we will correct, and the quaternion
			//representing the incremental rotation
			Vector3 innovationAxis = expectedGravity.cross(accelSample);
			// Turns the estimate by the share t of the tilt error, about the axis perpendicular to
			// both directions.
			Quaternion gyroError = Quaternion.fromAxisAngle(innovationAxis, innovationRadians * t);
			
			//Apply the update to the orientation using a quaternion multiplication
			Quaternion temp1 = rotationEstimate;
			// Left-multiplied, as in the other updates.
			rotationEstimate = gyroError.multiply(rotationEstimate);
			temp1.recycle();
			//Cleanup allocated objects
			gyroError.recycle();
			expectedGravity.recycle();
			innovationAxis.recycle();
		}
	}
}
