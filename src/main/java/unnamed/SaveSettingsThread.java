/*
 * Applies settings chosen in the main menu on a separate thread. It saves a new account name when
 * one is given, then changes the music setting only if it differs from the stored one, saving the
 * account and stopping or starting the theme. Any exception is logged, and the status display is
 * hidden afterwards in either case.
 */
package unnamed;

final class SaveSettingsThread extends Thread {

    private final MainMenuFrame frame;
    private final String name;
    private final boolean startMusic;

    SaveSettingsThread(MainMenuFrame frame, String name, boolean startMusic) {
        this.frame = frame;
        this.name = name;
        this.startMusic = startMusic;
    }

    public final void run() {
        try {
            if (this.name != null) {
                User account = MainMenuFrame.getAccount(this.frame).getAccountUser();
                account.setName(this.name);
                account.save();
            }

            if (MainMenuFrame.getAccount(this.frame).isMusicOn() && !this.startMusic) {
                MainMenuFrame.getAccount(this.frame).setMusicOn(this.startMusic);
                MainMenuFrame.getAccount(this.frame).save();
                MidiPlayer.getInstance().stop(true);
            } else if (!MainMenuFrame.getAccount(this.frame).isMusicOn() && this.startMusic) {
                MainMenuFrame.getAccount(this.frame).setMusicOn(this.startMusic);
                MainMenuFrame.getAccount(this.frame).save();
                MainMenuFrame.playThemeOf(this.frame);
            }
        } catch (Exception exception) {
            LogStore.logError(exception);
        }

        Game.hideStatus();
    }
}
