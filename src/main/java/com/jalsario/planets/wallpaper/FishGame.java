/*
 * Builds the aquarium screen for the scene the application reports as current, stores it by scene
 * name and makes it the shown screen. This happens when libGDX calls create. The camera-limit and
 * width getters forward to that screen and return 0 before create has run.
 */
package com.jalsario.planets.wallpaper;

import com.badlogic.gdx.Game;
import com.model.SceneInfo;
import com.jalsario.planets.application.FishApplication;

import java.util.HashMap;
import java.util.Map;

public class FishGame extends Game {

    private AquariumWallpaper aquariumWallpaper;

    private Map<String, AquariumScreen> screensMap = new HashMap<String, AquariumScreen>();
    private AquariumScreen currentScreen;

    public FishGame(AquariumWallpaper aAquariumWallpaper) {
        aquariumWallpaper = aAquariumWallpaper;
    }

    @Override
    public void create() {
        SceneInfo sceneInfo = FishApplication.getInstance().getCurrentScene();

        currentScreen = new AquariumScreen(aquariumWallpaper, sceneInfo, this);
        // Keyed by scene name, so another screen stored under the same name would replace this
        // one.
        screensMap.put(sceneInfo.getName(), currentScreen);
        setScreen(currentScreen);
    }
    public float getCameraMinScreenX(){
        return currentScreen == null ? 0 : currentScreen.getCameraMinScreenX();
    }

    public float getCameraMaxScreenX(){
        return currentScreen == null ? 0 : currentScreen.getCameraMaxScreenX();
    }
    public int getScreenWidth(){
        return currentScreen == null ? 0 : currentScreen.getScreenWidth();
    }
}
