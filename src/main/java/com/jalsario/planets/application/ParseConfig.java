package com.jalsario.planets.application;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.List;

/**
 * The class name must match the "Config" queries in MainSettings.
 */
@ParseClassName("Config")
public class ParseConfig extends ParseObject {

    /**
     * Indexes in the scene list where the wallpaper banners go.
     */
    public List<Integer> getBannerPositions() {
        return getList("bannerPositions");
    }
}
