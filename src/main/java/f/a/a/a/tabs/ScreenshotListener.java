package f.a.a.a.tabs;

import app.event.ScreenshotEntry;

/**
 * Receives a dismiss callback and a callback carrying the selected ScreenshotEntry.
 */
public interface ScreenshotListener {

    void onDismiss();

    void onScreenshotSelected(ScreenshotEntry imgEntry);

    // hands over the entry that took the place of a deleted id-0 entry; it does not open it
    void selectScreenshot(ScreenshotEntry imgEntry);

}
