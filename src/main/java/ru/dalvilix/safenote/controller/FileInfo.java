/*
 * Pairs a file with an integer level, both public and mutable.
 */
package ru.dalvilix.safenote.controller;

public class FileInfo {
    public java.io.File dFile;
    public int level;

    public FileInfo(java.io.File dFile, int level) {
        this.dFile = dFile;
        this.level = level;
    }
}
