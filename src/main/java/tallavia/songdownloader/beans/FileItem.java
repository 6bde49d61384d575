/*
 * Mutable bean with a file's display name, its path and its size in bytes, filled through setters.
 * Being Serializable lets lists of it be put into bundles and intents.
 */
package tallavia.songdownloader.beans;

import java.io.Serializable;

/**
 * One file of the download folder.
 */
public class FileItem implements Serializable {

    private String name;
    private String path;
    private long size;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
