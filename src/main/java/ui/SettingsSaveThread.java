/*
 * Refreshes a PersonalSettingsPage in the background: reloads its settings, swaps in a rebuilt
 * list with the first row selected, then clears the busy state saveAndReturn set.
 */
package ui;

final class SettingsSaveThread extends Thread {
    private PersonalSettingsPage page;

    SettingsSaveThread(PersonalSettingsPage page) {
        this.page = page;
    }

    public final void run() {
        PersonalSettingsPage.reloadSettings(page);
        page.children.removeElement(page.settingsList);
        PersonalSettingsPage.rebuildList(page);
        page.addComponent(page.settingsList);
        page.settingsList.cursorEnabled = true;
        page.settingsList.selectFirst();
        GameCanvas.clearBusy();
    }
}
