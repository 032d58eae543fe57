package com.torrotra.ui.slide;

/**
 * Interfaz que define los posibles eventos generados desde el SlideMenu
 */
public interface SlideChanges {
    /**
     * Values for onTrigger's triggerId. extra carries event-specific data.
     */
    int DISCONECT = 0;
    int CHAT = 1;
    void onTrigger(int triggerId, Object extra);
}
