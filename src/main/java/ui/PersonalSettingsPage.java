/*
 * Shows each user setting as a row with its name and an allow/deny pair; only the option that
 * would change the current value can be chosen. The constructor takes the settings Vector from
 * GameCanvas and builds the list. Choosing an option writes the new value through
 * GameCanvas.updateUserSetting and starts a SettingsSaveThread. That thread uses the static
 * reloadSettings and rebuildList helpers to refresh the list while the canvas shows busy.
 */
package ui;

import java.util.Vector;

//个人设置
public final class PersonalSettingsPage extends BaseScreen
{
    private Vector settings; 
    private int listTop; 
    private OptionList settingText; 
    ItemList2 settingsList;
    private SettingItem selectedSetting;
    
    public PersonalSettingsPage()
    {
        selectedSetting = null;
        // listTop equals clipY, so the list height set in buildList works out to clipHeight + 25 -
        // clipY.
        listTop = clipY;
        
        titleText = "个人设置";
        mode = 2;
        
        settings = GameCanvas.getSettings();
        buildList();
        addComponent(settingsList);
        settingsList.cursorEnabled = true;
        settingsList.selectFirst();
    } 
    
    private void buildList()
    {
        // Each call creates a new list; the caller must remove the old one from children and add
        // this one, as SettingsSaveThread does.
        settingsList = new ItemList();
        settingsList.setWidth(width);
        settingsList.exitOnEdge = true;
        settingsList.setBounds(clipX, clipY, clipWidth, (clipHeight + 25) - listTop);
        for(int i = 0; i < settings.size(); i++)
        {
        	SettingItem setting = (SettingItem)settings.elementAt(i);
            TextAreaListItem item = new TextAreaListItem();
            item.width = settingsList.contentWidth;
            item.y = clipY;
            item.font = Theme.smallFont;
            // settingText is overwritten for every row, so after the loop it refers to the last
            // row's option list.
            settingText = new OptionList();
            settingText.leftPad = 2;
            settingText.rightPad = (byte)(width / 60);
            settingText.topPad = 2;
            settingText.bottomPad = 2;
            settingText.itemFont = Theme.smallFont;
            settingText.wrapNext = false;
            settingText.cursorEnabled = false;
            settingText.selectIndex(0);
            GeometryUtil.wrapText(settingText, setting.configName, 
                (item.width - settingText.leftPad - settingText.rightPad) - item.rightPad - item.leftPad,0);
            BaseItem allowItem = new BaseItem(0x59a9de, "允许", Theme.smallFont);
            allowItem.x = settingText.leftPad;
            settingText.appendItem(allowItem);
            BaseItem denyItem = new BaseItem(0x59a9de, "拒绝", Theme.smallFont);
            settingText.placeInline(denyItem);
            denyItem.x = denyItem.x + 20;
            // Only the opposite option becomes selectable and the current one is greyed; value "1"
            // makes only 拒绝 selectable. A value other than "1" or "0" leaves both options blue and
            // neither selectable.
            if(setting.configValue.equals("1"))
            {
                settingText.selectableItems.addElement(denyItem);
                allowItem.color = 0xadadad;
            } else
            if(setting.configValue.equals("0"))
            {
                settingText.selectableItems.addElement(allowItem);
                denyItem.color = 0xadadad;
            }
            item.setTextArea(settingText);
            settingsList.appendItem(item);
        }
    }
    
    private void saveAndReturn()
    {
        GameCanvas.setBusy();
        SettingsSaveThread thread = new SettingsSaveThread(this);
        thread.start();
    }

    public final void handleKey()
    {
        super.handleKey();
        if(settingsList.cursorEnabled)
            settingsList.handleKey();
      
    }


    public final void onAction(Object src, int a)
    {
        super.onAction(src, a);
        if(src == settingsList)
        {
            TextAreaListItem sel = (TextAreaListItem)settingsList.getSelectedItem();
            // Row order matches the settings Vector because buildList appends one row per setting
            // in order.
            selectedSetting = (SettingItem)settings.elementAt(settingsList.selectedIndex);
            // An index of -1 means the row's option list has nothing selected.
            if(sel.textArea.selectedIndex == -1) return;
            BaseItem option = (BaseItem)sel.textArea.selectableItems.elementAt(sel.textArea.selectedIndex);
            // The option is identified by its label text, so these strings must match the labels
            // built in buildList.
            if("允许".equals(option.text))
            {
                GameCanvas.updateUserSetting(selectedSetting.configId, "1");
                saveAndReturn();
                return;
            }
            if("拒绝".equals(option.text))
            {
                GameCanvas.updateUserSetting(selectedSetting.configId, "0");
                saveAndReturn();
                return;
            }
        }
    }

    public final void goBack()
    {
    	GameCanvas.instance.pendingValue = 0;
    }
    
    /**
     * Static so SettingsSaveThread can reach the private settings field and buildList.
     */
    static void reloadSettings(PersonalSettingsPage page)
    {
        page.settings = GameCanvas.getSettings();
    }
    
    static void rebuildList(PersonalSettingsPage page)
    {
        page.buildList();
    }
    
}
