/*
 * Holds a folder's display name with its content files, which can be sorted by title.
 */
package in.gartatix.vidlist;

import java.util.Collections;
import java.util.List;

/**
 * A scanned folder and the content files kept from it.
 */
public class CFolder {
    private String _name;
    private List<CContentFile> _files;

    public CFolder(String name, List<CContentFile> files) {
        _name = name;
        _files = files;
    }

    public String get_name() {
        return _name;
    }

    public List<CContentFile> get_files() {
        return _files;
    }

    /**
     * Sorts the list given to the constructor in place, not a copy, by title and ignoring case.
     */
    void sortFiles() {
        Collections.sort(_files, (file1, file2) -> file1.get_videoName().compareToIgnoreCase(file2.get_videoName()));
    }
}
