package com.parse;

/** Parse keeps its state in statics; each test's new FishApplication initialises it again. */
public class ParseReset {
    public static void reset() {
        Parse.destroy();
        Parse.disableLocalDatastore();
    }

    /** A saved file as the server describes it: a name and a URL. */
    public static ParseFile file(String name, String url) {
        return new ParseFile(new ParseFile.State.Builder().name(name).url(url).build());
    }
}
