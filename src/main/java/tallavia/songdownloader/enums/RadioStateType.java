/*
 * Ties each playback state to the string resource that names it. getResourceId gives the id to
 * pass to getString.
 */
package tallavia.songdownloader.enums;

import com.tallavia.songdownloader.R;

public enum RadioStateType {

    STOPPED(R.string.state_stopped),
    PREPARING(R.string.state_preparing),
    PLAYING(R.string.state_playing),
    ERROR(R.string.state_error);

    private int resourceId;

    RadioStateType(final int resourceId){
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
