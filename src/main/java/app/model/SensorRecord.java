/*
 * Plain holder for one sensor reading, mirroring the info table columns except _id. All fields are
 * public; only time and address have accessors.
 */
package app.model;

public class SensorRecord {
	public int sid;
	public double data;
	public String time;
	public String address;
	public int year ;
	public int month ;
	public int day ;
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	
}
