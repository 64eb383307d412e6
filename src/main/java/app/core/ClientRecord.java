/*
 * A serializable record of a client's name, client id, app id and pacemaker flag, plus the time it
 * was built. fromJson reads the short keys "clid" and "apid" and stamps the current time. toJson
 * writes those same keys back along with "timestamp", so a record that is read, written and read
 * again gets a new timestamp each time it is parsed.
 */
package app.core;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientRecord implements Serializable {

	String name;
	String clientId;
	String appId;
	boolean pacemaker;




	public ClientRecord() {
	}

	/**
	 * Each of the four keys must be present and convertible, or getString/getBoolean throws
	 * JSONException and no record is returned; "timestamp" is never read from the input.
	 */
	public static ClientRecord fromJson(JSONObject o) throws JSONException {
		ClientRecord p = new ClientRecord();

		p.setName(o.getString("name"));
		p.setClientId(o.getString("clid"));
		p.setAppId(o.getString("apid"));
		p.setPacemaker(o.getBoolean("pacemaker"));

		p.setTimestamp(System.currentTimeMillis());

		return p;
	}

	public static JSONObject toJson(ClientRecord p) {

		// A null record yields null rather than an empty object, so callers must check the result.
		if (p == null) {
			return null;
		}

		JSONObject out = new JSONObject();

		try {
			// Each put has its own try so one failing key does not stop the rest; a null value
			// removes the key instead of storing it.
			out.put("name", p.getName());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			out.put("clid", p.getClientId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			out.put("apid", p.getAppId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			out.put("pacemaker", p.isPacemaker());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			out.put("timestamp", p.getTimestamp());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return out;
	}


	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public boolean isPacemaker() {
		return pacemaker;
	}

	public void setPacemaker(boolean pacemaker) {
		this.pacemaker = pacemaker;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	long timestamp;


}
