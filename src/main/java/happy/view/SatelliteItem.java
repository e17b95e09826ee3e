package happy.view;

/**
 * One button of a SatelliteMenu: the id handed to the click listener and its drawable.
 */
public class SatelliteItem {

	final int id;
	final int imgResourceId;

	public SatelliteItem(int id, int imgResourceId) {
		this.id = id;
		this.imgResourceId = imgResourceId;
	}
}
