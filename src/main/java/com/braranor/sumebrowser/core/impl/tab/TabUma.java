package com.braranor.sumebrowser.core.impl.tab;

/**
 * Contains the UMA definitions specific to tabs.
 */
public class TabUma {

    /**
     * This enum defines the different ways in which a Tab can be created.
     */
    public static enum TabCreationState{
        /** The Tab was created directly in the foreground. */
        LIVE_IN_FOREGROUND,
        /** The Tab was created in the background. */
        LIVE_IN_BACKGROUND,
        /** The Tab is restored from a saved state. */
        FROZEN_ON_RESTORE,
        /** The Tab is frozen and the creation will be completed in a lazy fashion. */
        FROZEN_FOR_LAZY_LOAD
    }
}
