/*
 * A mutable bean for one file or folder entry. Every field starts at its Java default (null, false
 * or 0) and changes only through its setter, so an entry shows only what the caller chose to fill
 * in.
 */
package com.talrabex.uniplugin_file.bean;

/**
 * 文件信息，以 JSON 返回给 JS
 */
public class FileBean {
    private String name;
    private String path;
    /**
     * isFile and isDirectory are stored separately, and nothing here keeps them exclusive, so both
     * read false until a caller sets one.
     */
    private boolean isFile;
    private boolean isDirectory;
    private String lastModified;
    /**
     * length is text while originalLength keeps the number; each has its own setter, so the two
     * agree only when the caller sets both.
     */
    private String length;
    private long originalLength;
    private int childCount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * By bean convention the getIsFile and getIsDirectory getters name the properties isFile and
     * isDirectory.
     */
    public boolean getIsFile() {
        return isFile;
    }

    public void setIsFile(boolean isFile) {
        this.isFile = isFile;
    }

    public boolean getIsDirectory() {
        return isDirectory;
    }

    public void setIsDirectory(boolean isDirectory) {
        this.isDirectory = isDirectory;
    }

    public String getLastModified() {
        return lastModified;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public long getOriginalLength() {
        return originalLength;
    }

    public void setOriginalLength(long originalLength) {
        this.originalLength = originalLength;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }
}
