package ui;

import java.util.Vector;

//个人设置
public final class PersonalSettingsPage extends BaseScreen
{
    private Vector answers; 
    private int defaultTab; 
    private OptionList answerItem; 
    ItemList2 settingsList;
    private SettingItem selectedAnswer;
    
    public PersonalSettingsPage()
    {
        selectedAnswer = null;
        defaultTab = clipY;
        
        titleText = "个人设置";
        mode = 2;
        
        answers = GameCanvas.getSettings();
        buildList();
        addComponent(settingsList);
        settingsList.cursorEnabled = true;
        settingsList.selectFirst();
    } 
    
    private void buildList()
    {
        settingsList = new ItemList();
        settingsList.setWidth(width);
        settingsList.exitOnEdge = true;
        settingsList.setBounds(clipX, clipY, clipWidth, (clipHeight + 25) - defaultTab);
        for(int i = 0; i < answers.size(); i++)
        {
        	SettingItem setting = (SettingItem)answers.elementAt(i);
            TextAreaListItem item = new TextAreaListItem();
            item.width = settingsList.contentWidth;
            item.y = clipY;
            item.font = Theme.smallFont;
            answerItem = new OptionList();
            answerItem.leftPad = 2;
            answerItem.rightPad = (byte)(width / 60);
            answerItem.topPad = 2;
            answerItem.bottomPad = 2;
            answerItem.itemFont = Theme.smallFont;
            answerItem.wrapNext = false;
            answerItem.cursorEnabled = false;
            answerItem.selectIndex(0);
            GeometryUtil.wrapText(answerItem, setting.configName, 
                (item.width - answerItem.leftPad - answerItem.rightPad) - item.rightPad - item.leftPad,0);
            BaseItem allowItem = new BaseItem(0x59a9de, "允许", Theme.smallFont);
            allowItem.x = answerItem.leftPad;
            answerItem.appendItem(allowItem);
            BaseItem denyItem = new BaseItem(0x59a9de, "拒绝", Theme.smallFont);
            answerItem.placeInline(denyItem);
            denyItem.x = denyItem.x + 20;
            if(setting.configValue.equals("1"))
            {
                answerItem.selectableItems.addElement(denyItem);
                allowItem.color = 0xadadad;
            } else
            if(setting.configValue.equals("0"))
            {
                answerItem.selectableItems.addElement(allowItem);
                denyItem.color = 0xadadad;
            }
            item.setTextArea(answerItem);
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
            selectedAnswer = (SettingItem)answers.elementAt(settingsList.selectedIndex);
            if(sel.textArea.selectedIndex == -1) return;
            BaseItem option = (BaseItem)sel.textArea.selectableItems.elementAt(sel.textArea.selectedIndex);
            if("允许".equals(option.text))
            {
                GameCanvas.updateUserSetting(selectedAnswer.configId, "1");
                saveAndReturn();
                return;
            }
            if("拒绝".equals(option.text))
            {
                GameCanvas.updateUserSetting(selectedAnswer.configId, "0");
                saveAndReturn();
                return;
            }
        }
    }

    public final void goBack()
    {
    	GameCanvas.instance.pendingValue = 0;
    }
    
    static void reloadAnswers(PersonalSettingsPage page)
    {
        page.answers = GameCanvas.getSettings();
    }
    
    static void rebuildList(PersonalSettingsPage page)
    {
        page.buildList();
    }
    
}
