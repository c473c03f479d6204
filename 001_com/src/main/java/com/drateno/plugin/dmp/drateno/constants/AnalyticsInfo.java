/*
 * Holds one queued analytics record as strings. The same class carries both record shapes: launch
 * records, which fill the device, app and terminal fields, and event records, which fill eventid
 * and event_data. Both shapes share the session, timestamp, device id, channel, client version and
 * event_type fields. The uploader fills one instance per record and hands it to the DAO, which
 * stores each field in its own text column. The uploader later reads the records back and picks
 * the upload JSON shape by event_type.
 */
package com.drateno.plugin.dmp.drateno.constants;

/**
 * 事件信息 实体类
 */
public class AnalyticsInfo {
	

	/**************Launch启动事件所需信息**********/
	private String os;          //操作系统
	/**
	 * The device and app fields from os_version through bundle_id are filled only when a launch
	 * record is built; event records leave them null.
	 */
	private String os_version;  //系统版本
	private String phone_version; //手机版本信息
	private String device_name;  //设备名称
	private String bundle_id;    // 应用包名
	private String network;
	/**
	 * The uploader stores a JSON object here holding the previous session id and the duration.
	 * Upload parses it back into an object, so it must remain valid JSON text.
	 */
	private String terminal;     //其他信息参数(json串)
	/**************Launch启动事件所需信息**********/
	
	/**************Event事件所需信息****************/
	private String eventid;   //事件id
	/**
	 * Built from the caller's map with null values dropped, then parsed back into a nested object
	 * at upload, so it must stay valid JSON.
	 */
	private String event_data; //事件数据 json串
	/**************Event事件所需信息****************/	
	
	private String sessionid; //唯一标识
	/**
	 * Decimal string of the UTC time value. For launch records it is the time of the last
	 * onResume, not the time the record was stored.
	 */
	private String timestamp; //时间戳
	private String device_id; //唯一设备id
	private String channel;   //渠道号
	private String client_version; //应用版本
	/**
	 * Set to either "event" or "launch" by the uploader. At upload, any value other than "event"
	 * is sent in launch shape.
	 */
	private String event_type; //事件类型
	
	

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getOs_version() {
		return os_version;
	}

	public void setOs_version(String os_version) {
		this.os_version = os_version;
	}

	public String getPhone_version() {
		return phone_version;
	}

	public void setPhone_version(String phone_version) {
		this.phone_version = phone_version;
	}

	public String getDevice_name() {
		return device_name;
	}

	public void setDevice_name(String device_name) {
		this.device_name = device_name;
	}

	public String getBundle_id() {
		return bundle_id;
	}

	public void setBundle_id(String bundle_id) {
		this.bundle_id = bundle_id;
	}

	public String getNetwork() {
		return network;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public String getTerminal() {
		return terminal;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getEventid() {
		return eventid;
	}

	public void setEventid(String eventid) {
		this.eventid = eventid;
	}

	public String getEvent_data() {
		return event_data;
	}

	public void setEvent_data(String event_data) {
		this.event_data = event_data;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getClient_version() {
		return client_version;
	}

	public void setClient_version(String client_version) {
		this.client_version = client_version;
	}

	public String getEvent_type() {
		return event_type;
	}

	public void setEvent_type(String event_type) {
		this.event_type = event_type;
	}



	/**
	 * Used only in the uploader's debug logs and prints every field. Timestamp is the one field
	 * printed without quotes.
	 */
	@Override
	public String toString() {
		return "AnalyticsInfo{" +
				", sessionid='" + sessionid + '\'' +
				", timestamp=" + timestamp +
				", eventid='" + eventid + '\'' +
				", event_data='" + event_data + '\'' +
				", channel='" + channel + '\'' +
				", client_version='" + client_version + '\'' +
				", event_type='" + event_type + '\'' +
				", device_id='" + device_id + '\'' +
				", os='" + os + '\'' +
				", os_version='" + os_version + '\'' +
				", phone_version='" + phone_version + '\'' +
				", device_name='" + device_name + '\'' +
				", bundle_id='" + bundle_id + '\'' +
				", network='" + network + '\'' +
				", terminal='" + terminal + '\'' +
				'}';
	}
}
