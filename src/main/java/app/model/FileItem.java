package app.model;

import java.io.File;

/**
 * One row of the file list. For a folder, the size is the total of the files below it and the
 * count is the number of those files.
 */
public class FileItem {

    private String name;
    private String path;
    private long size;
    private int fileCount;
    private boolean directory;
    private boolean selected;

    public FileItem(File file, boolean selected) {
        name = file.getName();
        path = file.getPath();
        directory = file.isDirectory();
        this.selected = selected;
        addSize(file);
    }

    private void addSize(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            size += file.length();
            fileCount++;
            return;
        }
        for (File child : children) {
            addSize(child);
        }
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public int getFileCount() {
        return fileCount;
    }

    public boolean isDirectory() {
        return directory;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
