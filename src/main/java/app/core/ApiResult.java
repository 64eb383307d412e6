/*
 * Holds a ret string and a flat list of data pairs, and converts them to and from JSON, where data
 * is one string of key=value parts joined by semicolons. pairs stores keys and values alternately,
 * so key k sits at index 2k and its value at 2k+1.
 */
package app.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResult implements Serializable {

    private static final long serialVersionUID = 6509741605066968790L;

    public static ApiResult fromJson(JSONObject o) {

        ApiResult apiResult = new ApiResult();
        try {
            apiResult.ret = o.getString("ret");
        } catch (JSONException e) {
        }

        try {
            String[] dataparts = o.getString("data").split(";");

            for(String datapart : dataparts) {
                // For example, "a=1;b=2" gives pairs [a, 1, b, 2]; a part like "c=d=e" adds only c
                // and d, and the text after the second equals sign is dropped.
                String[] pair = datapart.split("=");
                // Skip parts that are not key=value, e.g. an empty data string
                if (pair.length < 2) {
                    continue;
                }
                apiResult.pairs.add(pair[0]);
                apiResult.pairs.add(pair[1]);
            }
        } catch (JSONException e) {

        }

        return apiResult;
    }

    public static JSONObject toJson(ApiResult apiResult) {
        if (apiResult == null) {
            return null;
        }

        JSONObject o = new JSONObject();
        try {
            // When ret was never read it is null, and org.json's put with a null value removes the
            // key, so the output then has no ret entry.
            o.put("ret", apiResult.getRet());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String data = "";

        List<String> pairsList = apiResult.getPairs();

        // Generate pairs
        for(int i=0;i<=pairsList.size()-1;i+=2) {
            // The separator goes before every pair except the first, so [a, 1, b, 2] gives
            // "a=1;b=2" and an empty list gives "". The loop reads i+1, so the list must have an
            // even size, as fromJson builds it.
            if(i != 0) {
                data += ";";
            }
            data += pairsList.get(i) + "=" + pairsList.get(i+1);
        }

        try {
            o.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return o;
    }

    public String getRet() {
        return ret;
    }

    public List<String> getPairs() {
        return pairs;
    }

    private String ret = null;
    private List<String> pairs = new ArrayList<>();
}
