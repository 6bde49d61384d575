/*
 * Pairs each constant with a fixed string key that getName returns.
 */
package tallavia.songdownloader.enums;

public enum BundleType {

    SONGS("songs"),
    STATUS("status");

    private String name;

    BundleType(final String name){
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
