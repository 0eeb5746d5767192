// Stand-in for android-satellite-menu's item (android.view.ext.SatelliteMenuItem), a library not served by
// Maven Central. Small working replacement: an item id and the drawable resource it shows.
package android.view.ext;

public class SatelliteMenuItem {

	final int id;
	final int imgResourceId;

	public SatelliteMenuItem(int id, int imgResourceId) {
		this.id = id;
		this.imgResourceId = imgResourceId;
	}
}
