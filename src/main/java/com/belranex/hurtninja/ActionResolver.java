/*
 * Declares platform operations for sign-in, high scores, sharing, rating, ads, toasts, dialogs and
 * preferences; implementations decide how each works.
 */
package com.belranex.hurtninja;

public interface ActionResolver {
    boolean isSignedIn();
    void signIn();
    void ShareApp();
    void showOrLoadInterstital();
    void showHiScoreTable();
    void showToast(final CharSequence s, final int time);
    void rateApp();
    void submitHiScore();
    void showExitAlertBox();
    void loadPreferences();
    void savePreferences();
    void dismissDialog();
    /**
     * The flag selects showing or hiding the banner ad.
     */
    void toggleBannerAd(final boolean visible);
}
