/*
 * Carries a single flag, readable through the public field or its getter, saying whether all files
 * finished loading.
 */
package com.dalvevan.watchcore.events;

public class AllFilesLoadedEvent {
    public boolean allFilesLoaded;

    public AllFilesLoadedEvent(boolean allFilesLoaded) {
        this.allFilesLoaded = allFilesLoaded;
    }

    public boolean isAllFilesLoaded() {
        return allFilesLoaded;
    }
}
