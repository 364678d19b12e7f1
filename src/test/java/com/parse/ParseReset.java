package com.parse;

/** Parse keeps its state in statics; each test's new FishApplication initialises it again. */
public class ParseReset {
    public static void reset() {
        Parse.destroy();
        Parse.disableLocalDatastore();
    }
}
