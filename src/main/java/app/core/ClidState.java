/*
 * Holds a clid string, a settings screen, a cst id and an active flag, and turns them into a
 * JSONObject with the keys clid, cstid, active and screen, where the screen is serialized by
 * Setting.toJson. The fields are package-private and set through setters, with defaults "", 0 and
 * true.
 */
package app.core;

import com.calldorado.ui.settings.data_models.Setting;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ClidState implements Serializable {
    String clid = "";

    Setting screen;

    int cstId = 0;
    boolean active = true;
    /**
     * Returns null for a null state. Each put has its own try, so if one key fails it is logged
     * and the other keys are still written.
     */
    public static JSONObject toJson(ClidState clidState) {
        if (clidState == null)
            return null;
        JSONObject session = new JSONObject();
        try {
            session.put("clid", clidState.clid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            session.put("cstid", clidState.cstId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            session.put("active", clidState.active);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            session.put("screen", Setting.toJson(clidState.screen));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return session;
    }


    public ClidState() {

    }


    public void setScreen(Setting screen) {
        this.screen = screen;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setClid(String clid) {
        this.clid = clid;
    }


    public void setCstId(int cstId) {
        this.cstId = cstId;
    }
}
