/*
 * Turns a JSON array of server descriptions into QtServer value objects, one per element, in array
 * order. Missing string keys become null and missing coordinates become the low sentinel. The
 * first error, such as a non-object element or an unreadable number, ends parsing: it is logged
 * and the servers built before it are returned. toString renders a server back as a JSON-shaped
 * string.
 */
package com.calldorado.sdk.framework;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * class to parse a QT server array
 */
final class QtServerParser {
    private static String TAG = "TTQoSQT";

    public static final class QtServer {
        private String server;
        private String downloadThroughput;
        private String uploadThroughput;
        private double latitude;
        private double longitude;

        protected QtServer() {
            // Coordinates start at the low sentinel rather than 0.0, so an unset position differs
            // from a real reading at 0.0.
            this.latitude = SdkConfig.getLowSentinel();
            this.longitude = SdkConfig.getLowSentinel();
        }

        protected final String getServer() {
            return this.server;
        }

        protected final String getDownloadThroughput() {
            return this.downloadThroughput;
        }

        protected final String getUploadThroughput() {
            return this.uploadThroughput;
        }

        protected final double getLatitude() {
            return this.latitude;
        }

        protected final double getLongitude() {
            return this.longitude;
        }

        @Override
        public final String toString() {
            // String fields are placed inside quotes as they are, so a null field prints as the
            // quoted text "null". Coordinates are unquoted numbers, and an unset one prints the
            // sentinel value.
            return "{\"server\": \"" + this.server +
                    "\",\"downloadThroughput\": \"" + this.downloadThroughput +
                    "\",\"uploadThroughput\": \"" + this.uploadThroughput +
                    "\",\"longitude\": " + this.longitude +
                    ",\"latitude\": " + this.latitude +
                    "}";
        }
    }

    /**
     * Parses a JSON array of QT servers
     *
     * @return - new ArrayList<QtServer> QtServers
     */
    protected static ArrayList<QtServer> parseQtServers(JSONArray textToParse) {
        ArrayList<QtServer> qtServers = new ArrayList<>();
        try {
            // A null array makes length() throw inside the try, so the method logs and returns an
            // empty list instead of propagating the exception.
            for (int i = 0; i < textToParse.length(); i++) {
                // getJSONObject throws when an element is not an object, which ends the loop. For
                // [{...}, 5, {...}] only the first server is returned.
                JSONObject jsonObject = textToParse.getJSONObject(i);

                if (jsonObject != null) {
                    QtServer qtServer = new QtServer();

                    //  Server
                    if (jsonObject.has("server")) {
                        // getString also accepts numbers and booleans and returns their text, so
                        // "server": 12 yields "12".
                        qtServer.server = jsonObject.getString("server");
                    } else {
                        qtServer.server = null;
                    }

                    //  download throughput
                    if (jsonObject.has("downloadThroughput")) {
                        qtServer.downloadThroughput = jsonObject.getString("downloadThroughput");
                    } else {
                        qtServer.downloadThroughput = null;
                    }

                    //  upload throughput
                    if (jsonObject.has("uploadThroughput")) {
                        qtServer.uploadThroughput = jsonObject.getString("uploadThroughput");
                    } else {
                        qtServer.uploadThroughput = null;
                    }

                    //  Latitude
                    if (jsonObject.has("latitude")) {
                        // getDouble also accepts numeric strings such as "59.9". A value that
                        // cannot be read as a number throws, and this server and all later ones
                        // are dropped.
                        qtServer.latitude = jsonObject.getDouble("latitude");
                    } else {
                        qtServer.latitude = SdkConfig.getLowSentinel();
                    }

                    //  Longitude
                    if (jsonObject.has("longitude")) {
                        qtServer.longitude = jsonObject.getDouble("longitude");
                    } else {
                        qtServer.longitude = SdkConfig.getLowSentinel();
                    }


                    // The server is added only after every field is read, so a failure partway
                    // through an element leaves no half-filled entry in the list.
                    qtServers.add(qtServer);
                }
            }
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.WARNING.lowCode, TAG,
                    " JSONException getting QT server " +
                            "array: " + e.getLocalizedMessage(), e);
        }

        return qtServers;
    }
}
