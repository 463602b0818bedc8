package net.ixlavan.expatvpn.model;

import java.io.Serializable;

/**
 * One location: its name, its flags (the "on" one shown while connected and in the picker, the
 * unselected one while not connected), the profile file under files/profiles and its map. It
 * travels in Intent extras, and its toString() is its name, which the picker's stealth lookup
 * relies on.
 */
public class Country implements Serializable {

    private final String name;
    private final int imageResID;
    private final int unselectedImageResID;
    private final String code;
    private final int mapResID;

    public Country(String name, int imageResID, int unselectedImageResID, String code, int mapResID) {
        this.name = name;
        this.imageResID = imageResID;
        this.unselectedImageResID = unselectedImageResID;
        this.code = code;
        this.mapResID = mapResID;
    }

    public String getName() {
        return name;
    }

    public int getImageResID() {
        return imageResID;
    }

    public int getUnselectedImageResID() {
        return unselectedImageResID;
    }

    public String getCode() {
        return code;
    }

    public int getMapResID() {
        return mapResID;
    }

    @Override
    public String toString() {
        return name;
    }
}
