package app.model;

/**
 * One row of the "subsequence" table (see ConfigManager). cid is the group: 1 people,
 * 2 environment, 3 others, 4 base. image is the picture path, "0" when there is none.
 * date and time are set by AddInfoActivity only; they have no column.
 */
public class SensorInfo {
	public int id;
	public int cid;
	public String name;
	public String image;
	public String remoteUser;
	public String remotePass;
	public String passTip;
	public String date;
	public String time;

	public int getCid() {
		return cid;
	}
}
