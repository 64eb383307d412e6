package com.calldorado.sdk.framework;

import android.location.Location;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Manages any static state that is required and any app configurations.
 */
final class TestConfiguration {

  private static boolean stopRunningTests = false;


  /**
   * @return boolean indicating if tests should initialize when requested
   */
  @Deprecated
  static boolean isStopRunningTests() {
    return stopRunningTests;
  }

  /**
   * @param value true to stop the test from initializing, false otherwise
   */
  @Deprecated
  static void setStopRunningTests(boolean value) {
    stopRunningTests = value;
  }


  /**
   * @return integer indicating the amount in milliseconds to allow a connection to wait
   * for a connection.
   */
  static int getConnectTimeout() {
    // 10000 ms is 10 seconds. The same value is used for read, ping and download below.
    return 10000;
  }

  /**
   * @return integer indicating the amount in milliseconds to allow read to wait
   * for a connection
   */
  static int getReadTimeout() {
    return 10000;
  }

  static int getPingTimeout() {
    return 10000;
  }

  static int getDownloadTimeout() {
    return 10000;
  }

  /**
   * Attempts to extract an appropiate test server parameters based on current known testing
   * location.
   * @param testParams test configuration, from where default parameters will be extracted if
   *                   current location is not valid.
   * @return Array of strings: String[0] = Download speed test url, String[1] = Upload speed test url, String[2] = QoS response test url
   */
  static String[] getTestServerParams(ThroughputTestConfig testParams){
    // Each URL falls back to testParams individually, so a server entry with a null field still
    // yields three non-null-sourced URLs.
    QtServerParser.QtServer qtServer = findNearestServer(testParams.getQtServers());
    String[] result = new String[3];
    if(qtServer == null){
      result[0]= testParams.getDownloadThroughputUrl();
      result[1]= testParams.getUploadThroughputUrl();
      result[2]= testParams.getQosServerResponseTestUrl();
    }else{
      if(qtServer.getDownloadThroughput() != null){
        result[0] = qtServer.getDownloadThroughput();
      }else{
        result[0]= testParams.getDownloadThroughputUrl();
      }

      if(qtServer.getUploadThroughput() != null){
        result[1] = qtServer.getUploadThroughput();
      }else{
        result[1]= testParams.getUploadThroughputUrl();
      }

      if(qtServer.getServer() != null){
        result[2] = qtServer.getServer();
      }else{
        result[2]= testParams.getQosServerResponseTestUrl();
      }
    }
    return result;
  }

  /**
   * Finds the nearest QoS server based on current user location. If location information is not available, will return null
   * @param qtServers JSON representation of qtserver response of the result call
   * @return Server closest to saved user location, null on failure
   */
  private static QtServerParser.QtServer findNearestServer(JSONObject qtServers){
    QtServerParser.QtServer selectedServer = null;
    try {
      ArrayList<QtServerParser.QtServer> serversList = parseQtServers(qtServers);
      if(serversList == null){
        return null;
      }
      //Look for the closest server
      if(!GoogleLocationService.isConnected() && !GoogleLocationService.hasLastKnownLocation())
        return null;

      Location lastKnownDeviceLocation = new Location("LastDevLoc");
      lastKnownDeviceLocation.setLatitude(GoogleLocationService.getLatitude());
      lastKnownDeviceLocation.setLongitude(GoogleLocationService.getLongitude());

      // A sentinel coordinate means no usable device location, so the defaults are used.
      if(lastKnownDeviceLocation.getLatitude() == SdkConfig.getLowSentinel() || lastKnownDeviceLocation.getLongitude() == SdkConfig.getLowSentinel()){
        return null;
      }

      double distance = Double.MAX_VALUE;
      for(QtServerParser.QtServer server : serversList){
        // Servers with sentinel coordinates are skipped. If every server is skipped, null is
        // returned.
        if(server.getLatitude() == SdkConfig.getLowSentinel() || server.getLongitude() == SdkConfig.getLowSentinel()){
          continue;
        }

        Location serverLocation = new Location("Server Loc");
        serverLocation.setLatitude(server.getLatitude());
        serverLocation.setLongitude(server.getLongitude());

        double tmpDistance;
        // distanceTo gives meters. The strict < keeps the earlier server on a tie.
        if(GoogleLocationService.isValidLocation(serverLocation) && GoogleLocationService.isValidLocation(lastKnownDeviceLocation) && (tmpDistance = serverLocation.distanceTo(lastKnownDeviceLocation)) < distance){
          distance = tmpDistance;
          selectedServer = server;
        }
      }

      return selectedServer;
    }catch (Exception e){
      SdkRegistry.log(LogLevel.ERROR.lowCode, "TTQoSTestConfiguration", "Failure to obtain QTServers for location", e);
    }
    return selectedServer;
  }

  /**
   * Extracts the json array with qtservers information and parses the json object
   * to a list
   * @return  instances of the qtservers information retrieved from backend call
   */
  private static ArrayList<QtServerParser.QtServer> parseQtServers(JSONObject qtServers){
    // A missing key, a null argument or a parse failure all return null, which makes the caller
    // use the defaults.
    try{
      if(!qtServers.has("qtServers")){
        return null;
      }
      JSONArray data = qtServers.getJSONArray("qtServers");
      if(data == null){
        return null;
      }
      return QtServerParser.parseQtServers(data);
    }catch (Exception e){
    }
    return null;
  }



}
