/*
 * Holds a URL, a data source name and a match string, set once in the constructor and exposed only
 * through getters, since the class has no setters.
 */
package app.core;

public class ScrapingEntry {

    private String url;
    private String dataSource;
    private String matchString;

    public ScrapingEntry(String url, String dataSource, String matchString) {
        this.url = url;
        this.dataSource = dataSource;
        this.matchString = matchString;
    }

    public String getUrl() {
        return url;
    }

    public String getDataSource() {
        return dataSource;
    }

    public String getMatchString() {
        return matchString;
    }

    @Override
    public String toString() {
        // Ends with a newline so several entries joined together print one per line.
        return "ScrappingEntry { " +
                "url = '" + url + '\'' +
                ", dataSource = '" + dataSource + '\'' +
                ", matchString = '" + matchString + '\'' +
                '}'+"\n";
    }
}
