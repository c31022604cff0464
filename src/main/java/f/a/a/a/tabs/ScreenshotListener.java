package f.a.a.a.tabs;

import app.event.ScreenshotEntry;

/**
 * Reloads the screenshots list, and opens the selected ScreenshotEntry.
 */
public interface ScreenshotListener {

    void reloadScreenshots();

    void onScreenshotSelected(ScreenshotEntry imgEntry);

    // hands over the entry that took the place of a deleted id-0 entry; it does not open it
    void selectScreenshot(ScreenshotEntry imgEntry);

}
