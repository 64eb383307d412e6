/*
 * Mutable record of one download-and-upload throughput test: hosts, statuses, timings, cache
 * diagnostics, byte-count samples and monitor rates. The no-argument constructor sets every
 * measurement to SdkConfig's mid sentinel and marks both directions NOT_PERFORMED. The
 * three-argument constructor starts from the same state, then applies a status and the two test
 * sizes and moves most measurements to the low sentinel. Setters then replace values as
 * measurements arrive. Some values are kept in formatted form: host name and IP are joined on
 * read, and byte-count lists are turned into strings on write.
 */
package com.calldorado.sdk.framework;

import java.util.List;
import java.util.Locale;

final class SpeedTestResult {

    /**
     * Both flags start false in either constructor and change only through their setters.
     */
    private boolean cancelled = false;
    private boolean success = false;
    /**
     * Test sizes have no setters, so they keep whatever the constructor gave them.
     */
    private long downloadTestSize;
    private long uploadTestSize;

    private double downloadThroughput;
    private double uploadThroughput;

    private String downloadHostName;
    private String downloadHostIP;
    private String uploadHostName;
    private String uploadHostIP;

    /**
     * Status codes from TestStatus; isDownloadTPPerformed compares the download code against
     * NOT_PERFORMED.
     */
    private int downloadTPStatus;
    private int uploadTPStatus;

    private int dlDNS;
    private int dlTTFA;
    private int ulDNS;
    private int ulTTFA;
    private int dlTTFB;

    private String awsEdgeLocationDownload;
    private String awsEdgeLocationUpload;
    private String awsXCacheDownload;
    private double downloadThroughputAvg;
    private double uploadThroughputAvg;
    private long lastTPServerTime;

    private String dlTpDiagnosticAWS;
    private String ulTpDiagnosticAWS;

    /**
     * Held as strings: the setters render each ByteCountSample list with listToStringSafe, and
     * both start as SdkConfig's empty array string.
     */
    private String downloadThroughputByteCounts;
    private String uploadThroughputByteCounts;

    /**
     * Formatted download/upload pair, rebuilt by setMonitorCollectionRates; the two ints hold the
     * raw rates and start at 0.
     */
    private String monitorCollectionRates;
    private int dlMonitorRate;
    private int ulMonitorRate;

    private String uploadHttpMethod;

    /**
     * Default state: every measurement at the mid sentinel, both directions NOT_PERFORMED, monitor
     * rates 0.
     */
    SpeedTestResult() {
        downloadTestSize = SdkConfig.getMidSentinel();
        uploadTestSize = SdkConfig.getMidSentinel();

        downloadThroughput = SdkConfig.getMidSentinel();
        uploadThroughput = SdkConfig.getMidSentinel();

        downloadHostName = SdkConfig.getMidSentinelString();
        downloadHostIP = SdkConfig.getMidSentinelString();
        uploadHostName = SdkConfig.getMidSentinelString();
        uploadHostIP = SdkConfig.getMidSentinelString();

        downloadTPStatus = TestStatus.NOT_PERFORMED.getCode();
        uploadTPStatus = TestStatus.NOT_PERFORMED.getCode();

        dlDNS = SdkConfig.getMidSentinel();
        dlTTFA = SdkConfig.getMidSentinel();
        ulDNS = SdkConfig.getMidSentinel();
        ulTTFA = SdkConfig.getMidSentinel();
        dlTTFB = SdkConfig.getMidSentinel();

        awsEdgeLocationDownload = SdkConfig.getMidSentinelString();
        awsEdgeLocationUpload = SdkConfig.getMidSentinelString();
        awsXCacheDownload = SdkConfig.getMidSentinelString();
        downloadThroughputAvg = SdkConfig.getMidSentinel();
        uploadThroughputAvg = SdkConfig.getMidSentinel();
        lastTPServerTime = SdkConfig.getMidSentinel();

        // The download diagnostic array has one slot and the upload one has three, each slot
        // holding the mid sentinel.
        dlTpDiagnosticAWS = SdkConfig.buildArrayString(1, SdkConfig.getMidSentinelString());
        ulTpDiagnosticAWS = SdkConfig.buildArrayString(3, SdkConfig.getMidSentinelString());

        downloadThroughputByteCounts = SdkConfig.getEmptyArrayString();
        uploadThroughputByteCounts = SdkConfig.getEmptyArrayString();

        monitorCollectionRates = SdkConfig.buildArrayString(2, SdkConfig.getMidSentinelString());
        dlMonitorRate = 0;
        ulMonitorRate = 0;

        uploadHttpMethod = SdkConfig.getMidSentinelString();
    }

    /**
     * Creates a result with the given status for both directions and the given test sizes.
     */
    SpeedTestResult(int testStatus, long downloadTestSize, long uploadTestSize) {

        // Starts from the same mid-sentinel state as the default constructor and then overwrites
        // selected fields below; host names and addresses, byte counts and monitor rates keep the
        // mid sentinel.
        this.downloadTestSize = SdkConfig.getMidSentinel();
        this.uploadTestSize = SdkConfig.getMidSentinel();

        downloadThroughput = SdkConfig.getMidSentinel();
        uploadThroughput = SdkConfig.getMidSentinel();

        downloadHostName = SdkConfig.getMidSentinelString();
        downloadHostIP = SdkConfig.getMidSentinelString();
        uploadHostName = SdkConfig.getMidSentinelString();
        uploadHostIP = SdkConfig.getMidSentinelString();

        downloadTPStatus = TestStatus.NOT_PERFORMED.getCode();
        uploadTPStatus = TestStatus.NOT_PERFORMED.getCode();

        dlDNS = SdkConfig.getMidSentinel();
        dlTTFA = SdkConfig.getMidSentinel();
        ulDNS = SdkConfig.getMidSentinel();
        ulTTFA = SdkConfig.getMidSentinel();
        dlTTFB = SdkConfig.getMidSentinel();

        awsEdgeLocationDownload = SdkConfig.getMidSentinelString();
        awsEdgeLocationUpload = SdkConfig.getMidSentinelString();
        awsXCacheDownload = SdkConfig.getMidSentinelString();

        downloadThroughputAvg = SdkConfig.getMidSentinel();
        uploadThroughputAvg = SdkConfig.getMidSentinel();
        lastTPServerTime = SdkConfig.getMidSentinel();

        dlTpDiagnosticAWS = SdkConfig.buildArrayString(1, SdkConfig.getMidSentinelString());
        ulTpDiagnosticAWS = SdkConfig.buildArrayString(3, SdkConfig.getMidSentinelString());

        downloadThroughputByteCounts = SdkConfig.getEmptyArrayString();
        uploadThroughputByteCounts = SdkConfig.getEmptyArrayString();

        monitorCollectionRates = SdkConfig.buildArrayString(2, SdkConfig.getMidSentinelString());
        dlMonitorRate = 0;
        ulMonitorRate = 0;

        uploadHttpMethod = SdkConfig.getMidSentinelString();

        // Both directions receive the same status code.
        downloadTPStatus = testStatus;
        uploadTPStatus = testStatus;
        this.downloadTestSize = downloadTestSize;
        this.uploadTestSize = uploadTestSize;

        // Measurements move to the low sentinel, so a result built with a status differs from the
        // default one.
        downloadThroughput = SdkConfig.getLowSentinel();
        uploadThroughput = SdkConfig.getLowSentinel();

        dlDNS = SdkConfig.getLowSentinel();
        dlTTFA = SdkConfig.getLowSentinel();
        ulDNS = SdkConfig.getLowSentinel();
        ulTTFA = SdkConfig.getLowSentinel();
        dlTTFB = SdkConfig.getLowSentinel();

        awsEdgeLocationDownload = SdkConfig.getLowSentinelString();
        awsEdgeLocationUpload = SdkConfig.getLowSentinelString();
        awsXCacheDownload = SdkConfig.getLowSentinelString();
        downloadThroughputAvg = SdkConfig.getLowSentinel();
        uploadThroughputAvg = SdkConfig.getLowSentinel();
        lastTPServerTime = SdkConfig.getLowSentinel();

        dlTpDiagnosticAWS = SdkConfig.buildArrayString(1, SdkConfig.getLowSentinelString());
        ulTpDiagnosticAWS = SdkConfig.buildArrayString(3, SdkConfig.getLowSentinelString());

        uploadHttpMethod = SdkConfig.getLowSentinelString();
    }

    boolean isCancelled() {
        return cancelled;
    }

    void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    boolean isSuccess() {
        return success;
    }

    void setSuccess(boolean success) {
        this.success = success;
    }

    long getDownloadTestSize() {
        return downloadTestSize;
    }

    long getUploadTestSize() {
        return uploadTestSize;
    }

    double getDownloadThroughput() {
        return downloadThroughput;
    }

    void setDownloadThroughput(double downloadThroughput) {
        this.downloadThroughput = downloadThroughput;
    }

    double getUploadThroughput() {
        return uploadThroughput;
    }

    void setUploadThroughput(double uploadThroughput) {
        this.uploadThroughput = uploadThroughput;
    }

    String getDownloadHostName() {
        return downloadHostName;
    }

    void setDownloadHostName(String downloadHostName) {
        this.downloadHostName = downloadHostName;
    }

    void setDownloadHostIP(String downloadHostIP) {
        this.downloadHostIP = downloadHostIP;
    }

    String getUploadHostName() {
        return uploadHostName;
    }

    void setUploadHostName(String uploadHostName) {
        this.uploadHostName = uploadHostName;
    }

    void setUploadHostIP(String uploadHostIP) {
        this.uploadHostIP = uploadHostIP;
    }

    int getDownloadTPStatus() {
        return downloadTPStatus;
    }

    /**
     * Changes only the download status; the upload status is set separately, unlike in the
     * three-argument constructor.
     */
    void setDownloadTPStatus(int statusCode) {
        downloadTPStatus = statusCode;
    }

    int getUploadTPStatus() {
        return uploadTPStatus;
    }

    void setUploadTPStatus(int statusCode) {
        uploadTPStatus = statusCode;
    }

    /**
     * Returns the upload measurements and lastTPServerTime to the mid sentinel; upload host,
     * status, HTTP method, diagnostics and byte counts are left as they are.
     */
    void resetUploadValues() {
        uploadThroughput = SdkConfig.getMidSentinel();
        ulDNS = SdkConfig.getMidSentinel();
        ulTTFA = SdkConfig.getMidSentinel();
        awsEdgeLocationUpload = SdkConfig.getMidSentinelString();
        uploadThroughputAvg = SdkConfig.getMidSentinel();
        lastTPServerTime = SdkConfig.getMidSentinel();
    }

    int getDlDNS() {
        return dlDNS;
    }

    void setDlDNS(int dlDNS) {
        this.dlDNS = dlDNS;
    }

    int getDlTTFA() {
        return dlTTFA;
    }

    void setDlTTFA(int dlTTFA) {
        this.dlTTFA = dlTTFA;
    }

    int getUlDNS() {
        return ulDNS;
    }

    void setUlDNS(int ulDNS) {
        this.ulDNS = ulDNS;
    }

    int getUlTTFA() {
        return ulTTFA;
    }

    void setUlTTFA(int ulTTFA) {
        this.ulTTFA = ulTTFA;
    }

    int getDlTTFB() {
        return dlTTFB;
    }

    void setDlTTFB(int dlTTFB) {
        this.dlTTFB = dlTTFB;
    }

    String getAwsEdgeLocationDownload() {
        return awsEdgeLocationDownload;
    }

    void setAwsEdgeLocationDownload(String awsEdgeLocationDownload) {
        this.awsEdgeLocationDownload = awsEdgeLocationDownload;
    }

    String getAwsEdgeLocationUpload() {
        return awsEdgeLocationUpload;
    }

    void setAwsEdgeLocationUpload(String awsEdgeLocationUpload) {
        this.awsEdgeLocationUpload = awsEdgeLocationUpload;
    }

    String getAwsXCacheDownload() {
        return awsXCacheDownload;
    }

    void setAwsXCacheDownload(String awsXCacheDownload) {
        this.awsXCacheDownload = awsXCacheDownload;
    }

    double getDownloadThroughputAvg() {
        return downloadThroughputAvg;
    }

    void setDownloadThroughputAvg(double downloadThroughputAvg) {
        this.downloadThroughputAvg = downloadThroughputAvg;
    }

    double getUploadThroughputAvg() {
        return uploadThroughputAvg;
    }

    void setUploadThroughputAvg(double uploadThroughputAvg) {
        this.uploadThroughputAvg = uploadThroughputAvg;
    }

    /**
     * Host name and IP are exposed only together, as one array string in name-then-IP order.
     */
    String getDownloadHostAddresses() {
        return UtilityFunctions.arrayToString(new String[]{downloadHostName, downloadHostIP});
    }

    String getUploadHostAddresses() {
        return UtilityFunctions.arrayToString(new String[]{uploadHostName, uploadHostIP});
    }

    /**
     * Any status other than NOT_PERFORMED counts as performed, whatever its code.
     */
    boolean isDownloadTPPerformed() {
        return downloadTPStatus != TestStatus.NOT_PERFORMED.getCode();
    }

    String getDlTpDiagnosticAWS() {
        return dlTpDiagnosticAWS;
    }

    void setDlTpDiagnosticAWS(String dlTpDiagnosticAWS) {
        this.dlTpDiagnosticAWS = dlTpDiagnosticAWS;
    }

    String getUlTpDiagnosticAWS() {
        return ulTpDiagnosticAWS;
    }

    void setUlTpDiagnosticAWS(String ulTpDiagnosticAWS) {
        this.ulTpDiagnosticAWS = ulTpDiagnosticAWS;
    }

    String getDownloadThroughputByteCounts() {
        return downloadThroughputByteCounts;
    }

    void setDownloadThroughputByteCounts(List<ByteCountSample> downloadThroughputByteCounts) {
        // Stores the list's string form at once, so later changes to the list are not reflected
        // here.
        this.downloadThroughputByteCounts = UtilityFunctions.listToStringSafe(downloadThroughputByteCounts);
    }

    String getUploadThroughputByteCounts() {
        return uploadThroughputByteCounts;
    }

    void setUploadThroughputByteCounts(List<ByteCountSample> uploadThroughputByteCounts) {
        this.uploadThroughputByteCounts = UtilityFunctions.listToStringSafe(uploadThroughputByteCounts);
    }

    String getMonitorCollectionRates() {
        return monitorCollectionRates;
    }

    int getDlMonitorRate() {
        return dlMonitorRate;
    }

    int getUlMonitorRate() {
        return ulMonitorRate;
    }

    /**
     * The array needs at least two entries, download rate first, then upload. Rates are stored as
     * given, but the string is rebuilt only when one of them is positive, with non-positive
     * entries written as the mid sentinel: [0, 250] gives dlMonitorRate 0, ulMonitorRate 250 and a
     * pair with the sentinel first and 250 second. If both are 0 or below, the previous string
     * stays.
     */
    void setMonitorCollectionRates(int[] monitorCollectionRates) {
        dlMonitorRate = monitorCollectionRates[0];
        ulMonitorRate = monitorCollectionRates[1];
        if (dlMonitorRate > 0 || ulMonitorRate > 0) {
            this.monitorCollectionRates = String.format(Locale.ENGLISH, "[%d,%d]",
                    dlMonitorRate > 0 ? dlMonitorRate : SdkConfig.getMidSentinel(),
                    ulMonitorRate > 0 ? ulMonitorRate : SdkConfig.getMidSentinel());
        }
    }

    /**
     * Shared by both directions, and resetUploadValues resets it as well.
     */
    long getLastTPServerTime() {
        return lastTPServerTime;
    }

    void setLastTPServerTime(long lastTPServerTime) {
        this.lastTPServerTime = lastTPServerTime;
    }

    String getUploadHttpMethod() {
        return uploadHttpMethod;
    }

    void setUploadHttpMethod(String uploadHttpMethod) {
        this.uploadHttpMethod = uploadHttpMethod;
    }

    /**
     * One reading of a byte counter at a time stamp; toString renders it as
     * "[timeStamp,byteCount]", so 1500 and 65536 give [1500,65536].
     */
    final static class ByteCountSample {

        private final long timeStamp;
        private final long byteCount;

        ByteCountSample(long timeStamp, long byteCount) {
            this.timeStamp = timeStamp;
            this.byteCount = byteCount;
        }

        @Override
        public final String toString() {
            return String.format(Locale.ENGLISH, "[%d,%d]", timeStamp, byteCount);
        }
    }
}
