package happy.view;

/**
 * Spreads a value (for SatelliteMenu, an angle in degrees) over a number of children.
 */
public interface SpacingStrategy {
	float[] spreadValues(int numOfChildren, float initialValue);
}
