/*
 * List row that wraps one OptionList, sizes itself from that list's content height and centres it
 * vertically; pointer events are passed straight to the wrapped list.
 */
package ui;

import javax.microedition.lcdui.Graphics;

public final class TextAreaListItem extends BaseItem {
    public OptionList textArea;
    public int verticalPad;
    public int leftPad;
    public int rightPad;

    public TextAreaListItem() {
        leftPad = 9;
        rightPad = 4;
        verticalPad = 3;
    }

    public final void setTextArea(OptionList item) {
        textArea = item;
        // Height is content height plus padding above and below; contentHeight 20 with verticalPad
        // 3 gives 26. textArea must be non-null, since the next lines use it.
        height = verticalPad + verticalPad + (textArea != null ? textArea.contentHeight : 0);
        textArea.setHeight(height);
        // Subtraction binds before the shift, so the offset is half of height minus areaHeight.
        textArea.setBounds(leftPad, y + (height - textArea.areaHeight >> 1), width - leftPad - rightPad, height);
    }

    public final void paintText(Graphics g) {
        super.paintText(g);
        // Recomputed on every paint so the area follows the row's y after the list lays it out.
        textArea.originY = y + (height - textArea.areaHeight >> 1);
        textArea.paint(g);
    }

    public final void onPointerPressed() {
        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>CM_TextAreaListItem pointerPressed>>>>>>>>>>>");
        if (textArea != null) {
            textArea.onPointerPressed();
        }
    }

    public final void onPointerReleased() {
        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>CM_TextAreaListItem pointerReleased>>>>>>>>>>>");
        if (textArea != null) {
            textArea.onPointerReleased();
        }
    }

}
