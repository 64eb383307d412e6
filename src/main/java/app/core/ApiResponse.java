package app.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "targeting-historic" reply item: a targeting version and a flat list of strings in which an
 * even index holds a key and the following odd index holds its value (like ApiResult).
 */
public class ApiResponse implements Serializable {

    private String version = "0";
    private List<String> data = new ArrayList<>();

    /**
     * A missing version keeps "0" and a missing data leaves no pairs; the result is never null.
     */
    public static ApiResponse fromJson(JSONObject o) {
        ApiResponse apiResponse = new ApiResponse();
        try {
            apiResponse.version = o.getString("version");
        } catch (JSONException e) {
        }
        try {
            for (String datapart : o.getString("data").split(";")) {
                String[] pair = datapart.split("=");
                if (pair.length < 2) {
                    continue;
                }
                apiResponse.data.add(pair[0]);
                apiResponse.data.add(pair[1]);
            }
        } catch (JSONException e) {
        }
        return apiResponse;
    }

    public static JSONObject toJson(ApiResponse apiResponse) {
        if (apiResponse == null) {
            return null;
        }
        JSONObject o = new JSONObject();
        StringBuilder data = new StringBuilder();
        List<String> pairs = apiResponse.getData();
        for (int i = 0; i + 1 < pairs.size(); i += 2) {
            if (i != 0) {
                data.append(";");
            }
            data.append(pairs.get(i)).append("=").append(pairs.get(i + 1));
        }
        try {
            o.put("version", apiResponse.getVersion());
            o.put("data", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }

    public String getVersion() {
        return version;
    }

    public List<String> getData() {
        return data;
    }
}
