/*
 * Typed Parse object for the Wallpapers class, reading each row's name, promoted package name and
 * image file URL.
 */
package com.jalsario.planets.application;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Wallpapers")
public class ParseWallpaper extends ParseObject {

    public String getName() {
        return getString("name");
    }

    public String getPackageName() {
        return getString("packageName");
    }

    public String getImage() {
        return getParseFile("image").getUrl();
    }
}
