/*
 * Holds an immutable file path and makes equality and hashing depend on that path only, treating
 * two null paths as equal, so instances work in hash sets and as map keys.
 */
package com.aldemex.general.plugin.photo.entity;

/**
 * 相册中的一张图片，以文件路径区分
 */
public class Photo {

    private final String path;

    public Photo(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Photo)) {
            return false;
        }
        return path == null ? ((Photo) o).path == null : path.equals(((Photo) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
