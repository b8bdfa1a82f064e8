package ui;

import javax.microedition.lcdui.Graphics;

public final class TextAreaListItem extends BaseItem {
    public OptionList textArea;
    public int gap;
    public int marginX;
    public int paddingY;

    public TextAreaListItem() {
        marginX = 9;
        paddingY = 4;
        gap = 3;
    }

    public final void setTextArea(OptionList item) {
        textArea = item;
        height = gap + gap + (textArea != null ? textArea.contentHeight : 0);
        int i = marginX;
        textArea.setHeight(height);
        textArea.setBounds(i, y + (height - textArea.areaHeight >> 1), width - i - paddingY, height);
    }

    public final void paintText(Graphics g) {
        super.paintText(g);
        textArea.originY = y + (height - textArea.areaHeight >> 1);
        textArea.paint(g);
    }

    public final void onEnter() {
        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>CM_TextAreaListItem pointerPressed>>>>>>>>>>>");
        if (textArea != null) {
            textArea.onEnter();
        }
    }

    public final void checkKeys() {
        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>CM_TextAreaListItem pointerReleased>>>>>>>>>>>");
        if (textArea != null) {
            textArea.checkKeys();
        }
    }

}
