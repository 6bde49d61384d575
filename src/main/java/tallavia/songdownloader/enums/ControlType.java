/*
 * Maps playback control words to constants and offers a case-insensitive lookup from a word back
 * to its constant.
 */
package tallavia.songdownloader.enums;

public enum ControlType {

    PLAY("play"),
    STOP("stop"),
    PAUSE("pause"),
    NEXT("next"),
    PREV("prev");

    private String name;

    ControlType(final String name){
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Compares against each constant's current name. Returns null when nothing matches, including
     * for a null argument, because equalsIgnoreCase(null) is false.
     */
    public static ControlType getTypeByName(final String name){
        for (final ControlType type : values()){
            if(type.getName().equalsIgnoreCase(name)){
                return type;
            }
        }
        return null;
    }
}
