/*
 * Base for ad providers that subclasses fill in with their own initialize, load, hasAd and isReady
 * logic. The constructor resolves the shared application object and its configs from the given
 * context. Collaborators are attached afterwards through the two setters. Ad events are reported
 * through the stats receiver together with the current ad profile.
 */
package app.core;

import android.content.Context;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.data_models.AdProfileModel;
import com.calldorado.configs.Configs;
import com.calldorado.stats.StatsReceiver;

public abstract class BaseAdProvider {

    protected TargetingStore resultHandler;

    protected ResultCallback statusListener;

    protected CalldoradoApplication application;
    protected Configs configs;
    protected AdCallback adSettings;
    protected AdProfileModel adProfile;
    protected Context context;
    protected boolean loaded = false;

    /**
     * Only application and configs are set here; context, adSettings and adProfile stay null until
     * a subclass assigns them.
     */
    public BaseAdProvider(Context context) {
        this.application = CalldoradoApplication.getInstance(context);
        this.configs = application.getConfigs();
    }

    public abstract void initialize(Context context);

    public abstract void load();

    public abstract boolean hasAd();

    public abstract boolean isReady();

    public void onRelease() {
    }

    public void setResultHandler(TargetingStore resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void setStatusListener(ResultCallback statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * Sends the adProfile field along with the event, so the profile reported is whatever a
     * subclass has stored there, null if nothing has.
     */
    protected void broadcastAdEvent(Context context, String type, String reason, String params, String format) {
        StatsReceiver.broadCastAdCallbackEventProvider(context, adProfile, type, reason, params, format);
    }


    /**
     * Starts false, and nothing in this class sets it to true.
     */
    public boolean getLoaded() {
        return this.loaded;
    }
}
