package com.galravio.bean;

/**
 * Position and state of one car on the monitor map, as the centre's vehicle details give them.
 */
public class CarLatBean {

	private String carNumber; // 车牌
	private String id; // "label=id", or the bare id of a personal user
	private String longitude; // "label=lon;"
	private String latitude; // "label=lat;"
	private String direction; // 方向, digits only
	private String onLine; // 状态: 行驶, 停车, 故障或报警 ...

	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The id after its "=", or the whole id when it has none.
	 */
	public String getVehicleId() {
		return id.substring(id.indexOf("=") + 1);
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getOnLine() {
		return onLine;
	}

	public void setOnLine(String onLine) {
		this.onLine = onLine;
	}
}
