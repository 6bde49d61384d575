/*
 * Mutable Serializable bean for one catalogue track, filled through setters. Only the id, name,
 * artist and licence URL have getters, and toString joins the artist and the name.
 */
package tallavia.songdownloader.beans;

import java.io.Serializable;

/**
 * One track of the catalogue's search results.
 */
public class MusicItem implements Serializable {

    /**
     * Catalogue track id. In the tests the downloaded file name ends with it in parentheses: id
     * 1004 gives "The Lanterns - Light Rain (1004).mp3".
     */
    private String id;
    private String name;
    private String artistName;
    private String album;
    private String albumId;
    private String artistId;
    /**
     * The link that SearchTest expects in the licence dialog shown before a download.
     */
    private String licenceUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setArtistId(String artistId) {
        this.artistId = artistId;
    }

    public String getLicenceUrl() {
        return licenceUrl;
    }

    public void setLicenceUrl(String licenceUrl) {
        this.licenceUrl = licenceUrl;
    }

    @Override
    public String toString() {
        // A null field prints as "null"; for example, a missing artist gives "null - Light Rain".
        return artistName + " - " + name;
    }
}
