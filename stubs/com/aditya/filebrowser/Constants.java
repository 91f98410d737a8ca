// Stand-in for aditya's file browser Constants (selection modes of FileChooser).
package com.aditya.filebrowser;

public class Constants {
    public enum SELECTION_MODES {
        SINGLE_SELECTION
    }
}
