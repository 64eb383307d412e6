/*
 * Holds a suid and a list of SKU strings and converts them to and from JSON under the keys suid
 * and sku. Keys missing on read are skipped, which leaves suid null or the list empty.
 */
package app.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkuInfo implements Serializable
{
	private String suid = null;
	private List<String> sku = new ArrayList<>();


	/**
	 * @return String
	 */
	public String getSuid()
	{
		return suid;
	}

	/**
	 * @return List<String>
	 */
	public List<String> getSku() {
		return sku;
	}

	public static SkuInfo fromJson(JSONObject skuInfo) {
		SkuInfo returnedSkuInfo = new SkuInfo();
		JSONArray tempJsonArray = null;

		try {
			returnedSkuInfo.suid = skuInfo.getString("suid");
		} catch (JSONException e) {

		}
		try {
			 tempJsonArray = skuInfo.getJSONArray("sku");
			int i = 0;
			// JSONArray.isNull is true both for a null element and for an index past the end, so
			// reading stops at the first null entry: ["a", null, "b"] yields only "a".
			while (! tempJsonArray.isNull(i)) {
				returnedSkuInfo.sku.add(tempJsonArray.getString(i));
				i++;
			}
		} catch (JSONException e) {
		}

		return returnedSkuInfo;
	}


	public static JSONObject toJson(SkuInfo skuInfo) {
		if (skuInfo == null)
			return null;
		JSONObject session = new JSONObject();
		try {
			session.put("suid", skuInfo.getSuid());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONArray sku = new JSONArray();
		for (String s: skuInfo.getSku()) {
			sku.put(s);
		}
		try {
			session.put("sku", sku);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return session;
	}
}
