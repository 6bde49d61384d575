/*
 * Holds public mutable static strings shared by the app: the folder label shown in the download
 * notification, a search URL and HTML selector strings.
 */
package tallavia.songdownloader;

public class GetAllVariables {

    public static String siraNoKey = "siranomuz";
    /**
     * Matches the directory the download task writes into.
     */
    public static String FolderName = "Downloader/";
    public static String GaniURLSearch = "http://maismp3.net/search/";
    public static String GaniRow = "div.row.search-results";
    public static String GaniRowTitle = "h2.song-title.pull-left";
    public static String GaniBody = "div.pull-left";
    public static String GaniRowTime = "div.btn-group";
    public static String GaniRowUrl = "div.btn-group.pull-right";

}
