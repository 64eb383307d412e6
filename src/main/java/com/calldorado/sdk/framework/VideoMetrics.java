/*
 * Holds the measurements and settings of one video test run. The constructor first puts every
 * metric at a sentinel from SdkConfig: the low sentinel for numbers, an empty array string for
 * lists and ERROR for the status. A value never recorded therefore stays distinguishable from a
 * real one. It then turns the supplied VideoTestConfig into a bracketed, comma-separated
 * testConfig string, with four fields for a streamable config and thirteen otherwise. Everything
 * else is plain accessors with no validation.
 */
package com.calldorado.sdk.framework;

import java.util.Locale;

final class VideoMetrics {
   /**
    * Starts false and is then set from the config's isStreamable flag in the constructor.
    */
   private boolean qosEnabled;
   private int qosStartId;
   private int qosEndId;
   private long startTimestamp;
   private long endTimestamp;
   private int initialBufferInterval;
   private double initialEstimatedLinkSpeed;
   private int bufferingInterval;
   private int firstFrameInterval;
   private int initializationInterval;
   private long playbackStartTimestamp;
   private int playbackDuration;
   private int testDuration;
   private int bufferingCount;
   private int bufferUnderrunCount;
   private long bytesTransferred;
   private int stallCount;
   private int mediaSegmentCount;
   private int codeSegmentCount;
   private int qualityDowngradeCount;
   private int streamErrorCount;
   /**
    * The string-typed lists, such as errors, events and servers, hold array-style text and start
    * as SdkConfig's empty array string.
    */
   private String streamErrors;
   private String bufferUnderrunEvents;
   private double observedBitrate;
   private String playbackErrors;
   /**
    * Starts as a two-element array string filled with the mid sentinel.
    */
   private String testServer;
   private String videoServers;
   /**
    * Built by the constructor in both branches; it becomes null only if set so later through
    * setTestConfig.
    */
   private String testConfig;
   /**
    * Holds a TestStatus code; it starts at ERROR and stays there unless setTestStatus is called.
    */
   private int testStatus;
   private long videoTotalQuota;
   private long videoRemainingQuota;
   private long videoQuotaStart;
   private long videoWifiTotalQuota;
   private long videoWifiRemainingQuota;
   private String videoCodeSegment;
   private String exoplayerDefaultsSet;

   /**
    * workerConfig must not be null; isStreamable is read twice and the cookie getter up to three
    * times.
    */
   VideoMetrics(VideoTestConfig workerConfig) {
      this.qosEnabled = false;
      this.qosStartId = SdkConfig.getLowSentinel();
      this.qosEndId = SdkConfig.getLowSentinel();
      this.startTimestamp = (long)SdkConfig.getLowSentinel();
      this.endTimestamp = (long)SdkConfig.getLowSentinel();
      this.initialBufferInterval = SdkConfig.getLowSentinel();
      this.initialEstimatedLinkSpeed = (double)SdkConfig.getLowSentinel();
      this.bufferingInterval = SdkConfig.getLowSentinel();
      this.firstFrameInterval = SdkConfig.getLowSentinel();
      this.initializationInterval = SdkConfig.getLowSentinel();
      this.playbackStartTimestamp = (long)SdkConfig.getLowSentinel();
      this.playbackDuration = SdkConfig.getLowSentinel();
      this.testDuration = SdkConfig.getLowSentinel();
      this.bufferingCount = SdkConfig.getLowSentinel();
      this.bufferUnderrunCount = SdkConfig.getLowSentinel();
      this.bytesTransferred = (long)SdkConfig.getLowSentinel();
      this.stallCount = SdkConfig.getLowSentinel();
      this.mediaSegmentCount = SdkConfig.getLowSentinel();
      this.codeSegmentCount = SdkConfig.getLowSentinel();
      this.qualityDowngradeCount = SdkConfig.getLowSentinel();
      this.streamErrorCount = SdkConfig.getLowSentinel();
      this.streamErrors = SdkConfig.getEmptyArrayString();
      this.bufferUnderrunEvents = SdkConfig.getEmptyArrayString();
      this.observedBitrate = (double)SdkConfig.getLowSentinel();
      this.playbackErrors = SdkConfig.getEmptyArrayString();
      this.testServer = SdkConfig.buildArrayString(2, SdkConfig.getMidSentinelString());
      this.videoServers = SdkConfig.getEmptyArrayString();
      // Reset to null here and replaced by one of the two format branches below.
      this.testConfig = null;
      this.testStatus = TestStatus.ERROR.getCode();
      this.videoTotalQuota = (long)SdkConfig.getLowSentinel();
      this.videoRemainingQuota = (long)SdkConfig.getLowSentinel();
      this.videoQuotaStart = (long)SdkConfig.getLowSentinel();
      this.videoWifiTotalQuota = (long)SdkConfig.getLowSentinel();
      this.videoWifiRemainingQuota = (long)SdkConfig.getLowSentinel();
      this.videoCodeSegment = SdkConfig.getEmptyArrayString();
      this.exoplayerDefaultsSet = SdkConfig.getEmptyArrayString();
      this.qosEnabled = workerConfig.isStreamable();
      // values containing brackets or commas would break the array-style config string
      String protocolParameters = SdkConfig.getLowSentinelString();
      // A null link, or one holding a bracket or comma, is replaced by the low sentinel string.
      String videoTestLink = workerConfig.getVideoTestLink();
      if (videoTestLink != null && !videoTestLink.matches(".*[\\[,\\]].*")) {
         protocolParameters = videoTestLink;
      }

      // The cookie ends up in one of three states: the mid sentinel when the config has none, the
      // low sentinel when it has one with a bracket or comma, or the cookie itself; this keeps an
      // absent cookie distinct from a rejected one.
      String videoTestCookie = SdkConfig.getMidSentinelString();
      // The videoTestLink variable is reused to hold the cookie; the link already copied into
      // protocolParameters is unaffected.
      videoTestLink = workerConfig.getVideoTestCookie();
      if (videoTestLink != null) {
         videoTestCookie = SdkConfig.getLowSentinelString();
         if (!workerConfig.getVideoTestCookie().matches(".*[\\[,\\]].*")) {
            videoTestCookie = workerConfig.getVideoTestCookie();
         }
      }

      // Streamable configs produce four fields: low sentinel, link, test type, cookie.
      // Locale.ENGLISH keeps the number formatting independent of the device locale.
      if (workerConfig.isStreamable()) {
         this.testConfig = String.format(Locale.ENGLISH, "[%d,%s,%d,%s]", SdkConfig.getLowSentinel(), protocolParameters, workerConfig.getVideoTestType(), videoTestCookie);
      } else {
         // The variable is reused again, now for the test identifier, which gets the same bracket
         // and comma check as the link.
         videoTestLink = SdkConfig.getLowSentinelString();
         String videoTestIdentifier = workerConfig.getVideoTestIdentifier();
         if (videoTestIdentifier != null && !videoTestIdentifier.matches(".*[\\[,\\]].*")) {
            videoTestLink = videoTestIdentifier;
         }

         // Thirteen fields: the first is the low sentinel printed by %f with six decimal places,
         // positions 9, 10, 12 and 13 carry the link, test type, identifier and cookie, and every
         // other slot is the low sentinel; %s formats the int sentinels through toString.
         this.testConfig = String.format(Locale.ENGLISH, "[%f,%s,%d,%d,%s,%s,%s,%d,%s,%d,%d,%s,%s]", (double)SdkConfig.getLowSentinel(), SdkConfig.getLowSentinel(), SdkConfig.getLowSentinel(), SdkConfig.getLowSentinel(), SdkConfig.getLowSentinel(), SdkConfig.getLowSentinel(), SdkConfig.getLowSentinel(), SdkConfig.getLowSentinel(), protocolParameters, workerConfig.getVideoTestType(), SdkConfig.getLowSentinel(), videoTestLink, videoTestCookie);
      }

   }

   /**
    * True only when the config was streamable; there is no setter.
    */
   final boolean isQosEnabled() {
      return this.qosEnabled;
   }

   final int getQosStartId() {
      return this.qosStartId;
   }

   /**
    * Setters in this class store their argument as given with no range or null checks, so a caller
    * can also put a field back to its sentinel.
    */
   final void setQosStartId(int qosStartId) {
      this.qosStartId = qosStartId;
   }

   final int getQosEndId() {
      return this.qosEndId;
   }

   final void setQosEndId(int qosEndId) {
      this.qosEndId = qosEndId;
   }

   /**
    * The two timestamps are the only public accessors in this class; the others are
    * package-private.
    */
   public final long getStartTimestamp() {
      return this.startTimestamp;
   }

   public final void setStartTimestamp(long startTimestamp) {
      this.startTimestamp = startTimestamp;
   }

   public final long getEndTimestamp() {
      return this.endTimestamp;
   }

   public final void setEndTimestamp(long endTimestamp) {
      this.endTimestamp = endTimestamp;
   }

   final int getInitialBufferInterval() {
      return this.initialBufferInterval;
   }

   final void setInitialBufferInterval(int initialBufferInterval) {
      this.initialBufferInterval = initialBufferInterval;
   }

   final double getInitialEstimatedLinkSpeed() {
      return this.initialEstimatedLinkSpeed;
   }

   final void setInitialEstimatedLinkSpeed(double initialEstimatedLinkSpeed) {
      this.initialEstimatedLinkSpeed = initialEstimatedLinkSpeed;
   }

   final int getBufferingInterval() {
      return this.bufferingInterval;
   }

   final void setBufferingInterval(int bufferingInterval) {
      this.bufferingInterval = bufferingInterval;
   }

   final int getFirstFrameInterval() {
      return this.firstFrameInterval;
   }

   final void setFirstFrameInterval(int firstFrameInterval) {
      this.firstFrameInterval = firstFrameInterval;
   }

   final int getInitializationInterval() {
      return this.initializationInterval;
   }

   final void setInitializationInterval(int initializationInterval) {
      this.initializationInterval = initializationInterval;
   }

   final long getPlaybackStartTimestamp() {
      return this.playbackStartTimestamp;
   }

   final void setPlaybackStartTimestamp(long playbackStartTimestamp) {
      this.playbackStartTimestamp = playbackStartTimestamp;
   }

   final int getPlaybackDuration() {
      return this.playbackDuration;
   }

   final void setPlaybackDuration(int playbackDuration) {
      this.playbackDuration = playbackDuration;
   }

   final int getTestDuration() {
      return this.testDuration;
   }

   final void setTestDuration(int testDuration) {
      this.testDuration = testDuration;
   }

   final int getBufferingCount() {
      return this.bufferingCount;
   }

   final void setBufferingCount(int bufferingCount) {
      this.bufferingCount = bufferingCount;
   }

   final int getBufferUnderrunCount() {
      return this.bufferUnderrunCount;
   }

   final void setBufferUnderrunCount(int bufferUnderrunCount) {
      this.bufferUnderrunCount = bufferUnderrunCount;
   }

   final long getBytesTransferred() {
      return this.bytesTransferred;
   }

   final void setBytesTransferred(long bytesTransferred) {
      this.bytesTransferred = bytesTransferred;
   }

   final int getStallCount() {
      return this.stallCount;
   }

   final void setStallCount(int stallCount) {
      this.stallCount = stallCount;
   }

   final String getBufferUnderrunEvents() {
      return this.bufferUnderrunEvents;
   }

   final void setBufferUnderrunEvents(String bufferUnderrunEvents) {
      this.bufferUnderrunEvents = bufferUnderrunEvents;
   }

   final double getObservedBitrate() {
      return this.observedBitrate;
   }

   final void setObservedBitrate(double observedBitrate) {
      this.observedBitrate = observedBitrate;
   }

   final String getPlaybackErrors() {
      return this.playbackErrors;
   }

   final void setPlaybackErrors(String playbackErrors) {
      this.playbackErrors = playbackErrors;
   }

   final String getTestServer() {
      return this.testServer;
   }

   /**
    * Replaces the initial two-element sentinel array string outright; the format of the new value
    * is not checked.
    */
   final void setTestServer(String testServer) {
      this.testServer = testServer;
   }

   final String getTestConfig() {
      return this.testConfig;
   }

   /**
    * Overwrites the string built by the constructor; passing null makes getTestConfig return null.
    */
   final void setTestConfig(String testConfig) {
      this.testConfig = testConfig;
   }

   final int getTestStatus() {
      return this.testStatus;
   }

   /**
    * Expects a TestStatus code such as the ERROR code set at construction; the int is not checked
    * against the enum.
    */
   final void setTestStatus(int testStatus) {
      this.testStatus = testStatus;
   }

   final long getVideoTotalQuota() {
      return this.videoTotalQuota;
   }

   /**
    * All quota fields start at the low sentinel; nothing here relates total, remaining and start
    * to one another.
    */
   final void setVideoTotalQuota(long videoTotalQuota) {
      this.videoTotalQuota = videoTotalQuota;
   }

   final long getVideoRemainingQuota() {
      return this.videoRemainingQuota;
   }

   final void setVideoRemainingQuota(long videoRemainingQuota) {
      this.videoRemainingQuota = videoRemainingQuota;
   }

   final long getVideoQuotaStart() {
      return this.videoQuotaStart;
   }

   final void setVideoQuotaStart(long videoQuotaStart) {
      this.videoQuotaStart = videoQuotaStart;
   }

   final long getVideoWifiTotalQuota() {
      return this.videoWifiTotalQuota;
   }

   final void setVideoWifiTotalQuota(long videoWifiTotalQuota) {
      this.videoWifiTotalQuota = videoWifiTotalQuota;
   }

   final long getVideoWifiRemainingQuota() {
      return this.videoWifiRemainingQuota;
   }

   final void setVideoWifiRemainingQuota(long videoWifiRemainingQuota) {
      this.videoWifiRemainingQuota = videoWifiRemainingQuota;
   }

   final String getVideoCodeSegment() {
      return this.videoCodeSegment;
   }

   /**
    * Like the other list fields, this starts as the empty array string until set.
    */
   final void setVideoCodeSegment(String videoCodeSegment) {
      this.videoCodeSegment = videoCodeSegment;
   }

   final String getVideoServers() {
      return this.videoServers;
   }

   final void setVideoServers(String videoServers) {
      this.videoServers = videoServers;
   }

   final int getMediaSegmentCount() {
      return this.mediaSegmentCount;
   }

   final void setMediaSegmentCount(int mediaSegmentCount) {
      this.mediaSegmentCount = mediaSegmentCount;
   }

   final int getCodeSegmentCount() {
      return this.codeSegmentCount;
   }

   final void setCodeSegmentCount(int codeSegmentCount) {
      this.codeSegmentCount = codeSegmentCount;
   }

   final int getQualityDowngradeCount() {
      return this.qualityDowngradeCount;
   }

   final void setQualityDowngradeCount(int qualityDowngradeCount) {
      this.qualityDowngradeCount = qualityDowngradeCount;
   }

   final int getStreamErrorCount() {
      return this.streamErrorCount;
   }

   final void setStreamErrorCount(int streamErrorCount) {
      this.streamErrorCount = streamErrorCount;
   }

   final String getStreamErrors() {
      return this.streamErrors;
   }

   /**
    * Stored separately from streamErrorCount; the setters do not keep the count and the text
    * consistent.
    */
   final void setStreamErrors(String streamErrors) {
      this.streamErrors = streamErrors;
   }

   final String getExoplayerDefaultsSet() {
      return this.exoplayerDefaultsSet;
   }

   final void setExoplayerDefaultsSet(String exoplayerDefaultsSet) {
      this.exoplayerDefaultsSet = exoplayerDefaultsSet;
   }
}
