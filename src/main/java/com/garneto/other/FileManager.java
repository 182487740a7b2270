package com.garneto.other;

public class FileManager {

    /**
     * The short name of a file: "/a/b/name.pcm" gives "name".
     */
    public static String getFileName(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
