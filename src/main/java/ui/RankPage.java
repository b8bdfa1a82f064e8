/*
 * Shows a tree of leaderboard categories one level at a time, taken from the static allEntries
 * list, where each entry names its parent through parentId. The constructor asks GameCanvas to
 * load the leaderboard types, retrying once on failure, then shows the entries whose parentId is
 * "-1". Choosing an entry either replaces the list with that entry's children or, when it has
 * none, fills static fields of RankScreen or RankSinglePage. It then sets
 * GameCanvas.instance.pendingValue to 12 or 11.
 */
package ui;

import java.util.Vector;

//"排行"
public final class RankPage extends BaseScreen
{
    private ItemList2 rankList;
    /**
     * Rows currently shown, in the same order as rankList, so a list index selects the matching
     * LabelRecord.
     */
    private Vector filteredRows;

    /**
     * Shared leaderboard tree; while it is null the page builds no list and handleKey returns
     * early.
     */
    public static Vector allEntries;

    public RankPage()
    {
        titleText = "排行";
        mode = 2;
        
        try
        {
        	GameCanvas.loadLeaderboardTypes();
        }
        catch(Exception e1)
        {
            // A failed first load is retried once; a second failure is only printed, and the page
            // stays empty if allEntries is still null.
            try
            {
            	GameCanvas.loadLeaderboardTypes();
            }
            catch(Exception e2)
            {
                e2.printStackTrace();
            }
        }
     
        if(allEntries != null)
        {
        	filteredRows = filterByKey("-1");
        }
        if(allEntries != null)
        {
            buildRows();
            addComponent(rankList);
            rankList.cursorEnabled = true;
            rankList.selectIndex(0);
        }
    }

    private void buildRows()
    {
    	// Builds a fresh list from filteredRows with one selectable label per row; the caller
    	// removes the old list and adds this one.
    	rankList = new ItemList();
    	rankList.setWidth(width);
        rankList.exitOnEdge = false;
        rankList.setBounds(clipX, clipY, clipWidth, clipHeight);
        int size = filteredRows.size();
        for(int i = 0; i < size; i++)
        {
        	LabelRecord lb = (LabelRecord)filteredRows.elementAt(i);
            TextAreaListItem item = new TextAreaListItem();
            item.width = rankList.contentWidth;
            OptionList text = new OptionList();
            text.leftPad= 10;
            text.rightPad = (byte)(width / 40);
            text.topPad = 3;
            text.bottomPad = 3;
            text.itemFont = Theme.largeFont;
            text.wrapNext = false;
            item.setTextArea(text);
            BaseItem label = text.appendStyledText(lb.title, 0x59a9de);
            label.font = Theme.largeFont;
            // The label just appended becomes the row's only selectable item, which is why
            // onAction acts only on index 0.
            text.selectableItems.addElement(text.items.lastElement());
            item.setTextArea(text);
         
            rankList.appendItem(item);
            item.setTextArea(text);
        }
    }

    /**
     * Keeps allEntries order and compares parentId with equals; allEntries must be non-null. For
     * key "5", an entry with parentId "5" is kept and one with parentId "-1" is not.
     */
    private static Vector filterByKey(String key)
    {
        Vector result = new Vector();
        int size = allEntries.size();
        for(int i = 0; i < size; i++)
        {
        	LabelRecord lb = (LabelRecord)allEntries.elementAt(i);
            if(lb.parentId.equals(key))
            {
                result.addElement(lb);
            }
        }
        return result;
    }

    public final void handleKey()
    {
        super.handleKey();
        if(allEntries == null) return;
        
        rankList.handleKey();
    }

    public final void onAction(Object src, int a)
    {
        super.onAction(src, a);
        if(src == rankList)
        {
            BaseItem cur = rankList.getSelectedItem();
            if(cur instanceof TextAreaListItem)
            {
                TextAreaListItem row = (TextAreaListItem)cur;
                switch(row.textArea.selectedIndex)
                {
                case 0:
                	LabelRecord lb = (LabelRecord)filteredRows.elementAt(rankList.selectedIndex);
                    // The chosen entry's boardId is the parentId its children carry.
                    Vector sublevels = filterByKey(lb.boardId);
                    if(sublevels.size() == 0)
                    {
                    	// A leaf whose boardId is "0" goes to RankScreen with topRanks cleared;
                    	// any other leaf opens RankSinglePage with its key, type and title.
                    	if (lb.boardId.equals("0")){
                    		RankScreen.screenTitle = lb.title;
                    		RankScreen.topRanks = null;
                    		RankScreen.rankKey = lb.boardId;
                    		GameCanvas.instance.pendingValue = 12;
                    		return;
                    	}
                    	//跳转显示子排行统计界面
                    	RankSinglePage.rankKey = lb.boardId;
                    	RankSinglePage.rankType = lb.type;
                    	RankSinglePage.boardTitle = lb.title;
                    	GameCanvas.instance.pendingValue = 11;
                        return;
                    } else
                    {
                        // Descends in place: the old list leaves children before the rebuilt one
                        // is added, so only one list stays on the page.
                        filteredRows = sublevels;
                        children.removeElement(rankList);
                        buildRows();
                        
                        rankList.cursorEnabled = true;
                        rankList.selectFirst();
                        addComponent(rankList);
                        return;
                    }
                default:
                    return;
                }
               
            } else
            {
                return;
            }
        } else
        {
        	return;
        }
    }

    public final void goBack()
    {
    	GameCanvas.instance.pendingValue = 0;
    }
  
}
