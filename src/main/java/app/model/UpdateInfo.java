/*
 * Holds the version name, download URL and description read from the update XML.
 */
package app.model;

public class UpdateInfo {

	public String versionName;
	public String url;
	public String description;

}
