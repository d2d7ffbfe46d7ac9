package ru.dalvilix.safenote.model;

import java.io.File;

/**
 * A backup file and the time it was made.
 */
public class BackupContainer {
    private File file;
    /**
     * Stays 0 until setDate is called; nothing ties it to the file.
     */
    private long date;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
