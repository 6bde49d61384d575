/*
 * Pairs each constant with a fixed lower-case string that getName returns. Extras are therefore
 * put and read under one shared key.
 */
package tallavia.songdownloader.enums;

public enum ExtraType {

    SONGS("songs"),
    INDEX("index"),
    CONTROL_TYPE("control_type"),
    SONG_PROGRESS("song_progress"),
    SONG_DURATION("song_duration"),
    SONG_POSITION("song_position"),
    SERVICE_MESSAGE("service_message");

    private String name;

    ExtraType(final String name){
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
