/*
 * Maps script command names to numeric ids and carries out each id against the game. The
 * constructor fills a name-to-id table and then registers the handler with the ScriptVm. Every
 * name is uppercased, and a repeated name or id is rejected. The VM can resolve a name once with
 * getCommandId and later call executeCommand with that id. executeCommand reads arguments by
 * position from the VM and hands results back through setReturnInt. Most ids forward their
 * arguments to the PacketBuilder singleton, between startPacket (beginScript) and commit
 * (overScript); the rest draw, sleep, read the screen or camera, or touch player records directly.
 */
package net;

import app.draw.BaseCanvas;
import app.draw.ScreenSize;
import app.util.Measure;
import game.GameCanvas;
import game.PlayerData;
import game.actor2.Actor;

import java.util.Hashtable;

// 脚本指令处理器
public class ScriptCommandHandler {
    /**
     * VM that supplies positional parameters through getParamInt and getParamStr and takes results
     * through setReturnInt; it is the only source of command arguments here.
     */
    protected ScriptVm host;

    /**
     * Target of repaint (command 4); the constructor leaves it null, so it must be assigned before
     * a script issues repaint.
     */
    public GameCanvas canvas;

    /**
     * Uppercased command name mapped to its Integer id; created by the first registerCommand call,
     * so it is null only if nothing was ever registered.
     */
    private Hashtable commandTable = null;
    /**
     * Scratch value shared by registerCommand and getCommandId; it carries no meaning from one
     * call to the next.
     */
    private Integer lastCommandId;

//------------------------------------------------------------------
    public ScriptCommandHandler(ScriptVm vm) {
        host = vm;
        // 注册命令
        try {
            registerCommand("getTime", 1); // int getTime()
            registerCommand("print", 2);
            registerCommand("println", 3);
            registerCommand("repaint", 4);
            registerCommand("sleep", 5);
            registerCommand("drawLine", 6);
            registerCommand("getSystem", 7); // int getSystem(int paramId)
            registerCommand("drawString", 8); // void - drawString(string,int,int,int); //绘制文本
            registerCommand("getRandomInt", 9); // int - getRandomInt(min, max);
            registerCommand("screenXToWorldX", 10); // int - screenXToWorldX(screenX); // camera
                                                    // screen to world
            registerCommand("screenYToWorldY", 11); // 同上

            registerCommand("beginScript", 12);
            registerCommand("overScript", 13);
            
            registerCommand("playerMoveTo", 14); //int type,int map,int area
            
            registerCommand("talk", 15); //int talkListI
            
            registerCommand("objMoveTo", 16);//int oId,int map,int area,int mType,int moveTo,
            
            registerCommand("createNpc", 21);//int npcId,int x,int y,int dir
            registerCommand("deleteNpc", 22);//int npcId
            
            registerCommand("screenAppear", 23);
            registerCommand("screenDisappear", 24);
            
            registerCommand("focusToObj", 25);//int oId,int map,int area,int layer
            registerCommand("focusAtObj", 26);//int oId,int map,int area
           
            registerCommand("focusToPoint", 27);//int map,int area,int layer
           
            registerCommand("objSetDir", 28);//int oId,int map,int area,int mType
          
            registerCommand("showFace", 29);//int map,int area,int layer,int visible
          
            registerCommand("deleteFace", 30);// int map, int area, int layer
           
            registerCommand("isEventOver", 31);//int eId
           
            registerCommand("overEvent", 32);//int eId
           
            registerCommand("wait", 33);
           
            registerCommand("shanPing", 34);
           
            registerCommand("shake", 35);
           
            registerCommand("createStaticEffect", 36);//int leixing, int x, int y,int time,int dir, int shuxing
          
            registerCommand("setObjUsable", 37);// int id, int map ,int area ,int state
          
            registerCommand("setGameState", 38);// int state
           
            registerCommand("movieLoad", 39);
            
            registerCommand("movieInitViewport", 40);//int x, int y, int width, int height,int time, int ccol
                  
            registerCommand("movieMoveViewportInWorld", 41);//int px, int py, int map,int area;
             
            registerCommand("movieMoveViewportInScreen", 42);//int px, int py, int time, boolean waitOver
             
            registerCommand("movieText", 43);//int textlistid
             
            registerCommand("movieLevelToGame", 44);//int jindu, int gongli
             
            registerCommand("movieSetBgColor", 45);//int color
             
            registerCommand("movieSetSpxXY", 46);//int spxid, int x, int y,
             
            registerCommand("movieWait", 47);//int sec,
             
            registerCommand("movieShake", 48);//int freq,
             
            registerCommand("movieSetSpxAction", 49);//int spxid, int actionid
             
            registerCommand("movieSetVieportSize", 50);//int width,int height,int offx,int offy, int freq
             
            registerCommand("movieSetJianBian", 51);//bool 开启， 开启，关闭  int y点  int e高度
             
            registerCommand("movieSetSpxIsShow", 52);//int spxid  bool  bool 显示
             
            registerCommand("jiaoCheng", 53);//教程步骤
            
            registerCommand("checkKey", 54);
            
            registerCommand("movieSpxTextEffect", 55);//int spxid int effectId inr p

            registerCommand("trigTrap", 70);//int r, int c
            
            registerCommand("putStack", 100);//int stExpr
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 注册
        host.registerLib(this);
    }

    /**
     * Stores the name in uppercase with its id. Throws if the uppercased name is already present,
     * so "print" and "PRINT" collide. Also throws if the id is already used by another name; for
     * example, registering "foo" as 2 after "print" as 2 fails on the id check.
     */
    protected void registerCommand(String name, int id) throws Exception {
        if (commandTable == null) {
            commandTable = new Hashtable();
        }
        String upperName = name.toUpperCase();
        if (commandTable.containsKey(upperName) == true) {
            throw new Exception("方法重名" + upperName);
        }
        lastCommandId = new Integer(id);
        // Hashtable.contains tests values rather than keys, which is what makes this the
        // duplicate-id check.
        if (commandTable.contains(lastCommandId)) {
            throw new Exception("方法重号" + id);
        }
        commandTable.put(upperName, lastCommandId);
    }

//------------------------------------------------------------------
    public int getCommandId(String name) {
        // Looks the name up exactly as passed, with no uppercasing, so only the uppercased form
        // matches: "PRINT" gives 2 while "print" gives -1. It also returns -1 when the table was
        // never created.
        if (commandTable != null) {
            lastCommandId = (Integer) commandTable.get(name);
            if (lastCommandId != null)
                return lastCommandId.intValue();
        }
        return -1;
    }

    /**
     * Runs one command by id. Ids with no case here do nothing and set no return value. For each
     * case, the argument order a script must use is the order of its getParamInt and getParamStr
     * calls, starting at index 0.
     */
    public void executeCommand(int thread, int commandId) {
        int value;
        String text;

        switch (commandId) {

        case 1: { // int getTime()
            // The cast keeps only the low 32 bits of the millisecond clock, so the result wraps
            // and can be negative. The difference between two readings is still correct in int
            // arithmetic while the interval fits in an int.
            host.setReturnInt((int) System.currentTimeMillis());
            break;
        }
        case 2: { // print(String text)
            text = host.getParamStr(0);
            System.out.print(text);
            break;
        }
        case 3: { // println(String text)
            text = host.getParamStr(0);
            System.out.println(text);
            break;
        }
        case 4: { // repaint()
            canvas.repaint();
            break;
        }
        case 5: { // sleep(int)
            int ms = host.getParamInt(0);
            try {
                // Blocks the thread executing the script for the given number of milliseconds. An
                // interrupt, or the IllegalArgumentException Thread.sleep throws for a negative
                // value, is printed and the command simply ends.
                Thread.sleep(ms);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }
        case 6: { // drawLine(int,int,int,int,int)
            int x1 = host.getParamInt(0);
            int y1 = host.getParamInt(1);
            int x2 = host.getParamInt(2);
            int y2 = host.getParamInt(3);
            int color = host.getParamInt(4);
            // The colour is set on the shared Graphics before drawing and stays set on it for any
            // later drawing with that context.
            BaseCanvas.currentGraphics.setColor(color);
            BaseCanvas.currentGraphics.drawLine(x1, y1, x2, y2);
            break;
        }
        case 7: { // int getSystem()
            int paramId = host.getParamInt(0);
            int result = 0;
            // Param 0 returns the screen width, 1 the screen height, and any other id falls
            // through with result still 0.
            switch (paramId) {
            case 0:
                result = ScreenSize.screenWidth;
                break;
            case 1:
                result = ScreenSize.screenHeight;
                break;
            }
            host.setReturnInt(result);
            break;
        }
        case 8: { // drawString(string,int,int,int); 绘制文本
            text = host.getParamStr(0);
            int x1 = host.getParamInt(1);
            int y1 = host.getParamInt(2);
            int color = host.getParamInt(3);
            BaseCanvas.currentGraphics.setColor(color);
            BaseCanvas.currentGraphics.drawString(text, x1, y1, 0);//Graphics.TOP|Graphics.LEFT - 0
            break;
        }
        case 9: { // 随机值函数
            // Params 0 and 1 are passed to Measure.randomRange as its first and second bounds in
            // that order.
            host.setReturnInt(Measure.randomRange(host.getParamInt(0),host.getParamInt(1)));
            break;
        }
        case 10: {
            int screenX = host.getParamInt(0);
            // Converts through the viewport of the current world, so the same screen X yields a
            // different world X once the camera has moved.
            int worldX = Actor.world.getViewport().fromScreenX(screenX);
            host.setReturnInt(worldX);
            break;
        }
        case 11: {
            int screenY = host.getParamInt(0);
            // Same conversion as case 10, on the vertical axis.
            int worldY = Actor.world.getViewport().fromScreenY(screenY);
            host.setReturnInt(worldY);
            break;
        }
        case 12:  //开始事件
        {
        	int id=host.getParamInt(0);
        	// Opens a packet with the script-given id on the PacketBuilder singleton; the add
        	// calls in the cases below go to that same instance until overScript (13) calls
        	// commit.
        	PacketBuilder.getInstance().startPacket(id);
            break;
        }
        case 13: //提交
        {
        	// Takes no parameters; it only asks the singleton to commit whatever was built since
        	// beginScript.
        	PacketBuilder.getInstance().commit();
            break;
        }
        case 14: //主线情节人物移动位置
        {
        	int type=host.getParamInt(0);//0 ，世界 ，1区域
        	int map=host.getParamInt(1);
        	int area=host.getParamInt(2);
        	
        	PacketBuilder.getInstance().addPlayerMoveTo(type, map, area);
            break;
        }
        case 15: //文本框
        {
        	int talkListIndex=host.getParamInt(0);
        	
        	PacketBuilder.getInstance().addTalk(talkListIndex);
            break;
        }
        case 16: //NPC移动
        {
        	// Reads five params in the order oId, type, map, area, moveTo, and forwards them in
        	// the same order.
        	int oId=host.getParamInt(0);
        	int type=host.getParamInt(1);//0 ，世界 ，1区域
            int map=host.getParamInt(2);
        	int area=host.getParamInt(3);
        	
        	int moveTo=host.getParamInt(4);
        	
        	PacketBuilder.getInstance().addObjMoveTo(oId, type, map, area, moveTo);
            break;
        }
        case 21: //创建NPC
        {
        	// Params are npc id, x, y and direction, passed through unchanged.
        	int npcId=host.getParamInt(0);
        	int x=host.getParamInt(1);
        	int y=host.getParamInt(2);
        	int dir=host.getParamInt(3);
        	
        	PacketBuilder.getInstance().addCreateNpc(npcId, x, y, dir);
            break;
        }
        case 22: //删除NPC不显示
        {
        	int npcId=host.getParamInt(0);
        	
        	PacketBuilder.getInstance().addDeleteNpc(npcId);
            break;
        }
        case 23:
        {
        	// Takes no script parameters; both screen transitions pass fixed arguments of their
        	// own.
        	PacketBuilder.getInstance().addScreenAppear(16, 4);
            break;
        }
        case 24:
        {
        	PacketBuilder.getInstance().addScreenDisappear(0, 4);
            break;
        }  
        case 25: //镜头跟随NPC
        {
        	// Reads oId, type, map and area in that order; type uses the same world/area values
        	// noted for case 14.
        	int oId=host.getParamInt(0);
        	int type=host.getParamInt(1);
        	int map=host.getParamInt(2);
        	int area=host.getParamInt(3);
        	
        	PacketBuilder.getInstance().addFocusToObj(oId, type, map, area);
            break;
        }
        case 26: //镜头居中锁定
        {
        	// Reads only three params, oId, type and map, for the centred focus.
        	int oId=host.getParamInt(0);
        	int type=host.getParamInt(1);
        	int map=host.getParamInt(2);
        	
        	PacketBuilder.getInstance().addFocusAtObj(oId, type, map);
            break;
        }  
        case 27: //镜头跟随到指定点位
        {
        	// Reads three params as id, map and tX and forwards them in that order.
        	int id=host.getParamInt(0);
        	int map=host.getParamInt(1);
        	int tX=host.getParamInt(2);
        	
        	PacketBuilder.getInstance().addFocusToPoint(id, map, tX);
            break;
        }    
        case 28:
        {
        	// Reads oId, type, map and area and passes all four to addObjSetDir.
        	int oId=host.getParamInt(0);
        	int type=host.getParamInt(1);
        	int map=host.getParamInt(2);
        	int area=host.getParamInt(3);
        	
        	PacketBuilder.getInstance().addObjSetDir(oId, type, map, area);
            break;
        }   
        case 29:
        {
        	int oId=host.getParamInt(0);
        	int type=host.getParamInt(1);
        	int map=host.getParamInt(2);
        	int area=host.getParamInt(3);
        	
        	PacketBuilder.getInstance().addShowFace(oId, type, map, area);
            break;
        }   
        case 30:
        {
        	// Reads three params as type, map and layer.
        	int type=host.getParamInt(0);
        	int map=host.getParamInt(1);
        	int layer=host.getParamInt(2);
        	
        	PacketBuilder.getInstance().addDeleteFace(type, map, layer);
            break;
        }
        case 31: //事件是否完成
        {
            // Returns to the script whatever PlayerData.isRecorded gives for the event id in param
            // 0.
            host.setReturnInt(PlayerData.isRecorded(host.getParamInt(0)));
            break;
        }
        case 32: //事件完成
        {
        	// Updates PlayerData directly instead of going through PacketBuilder, so the mark does
        	// not depend on a later commit.
        	PlayerData.markRecorded(host.getParamInt(0));
            break;
        }
        case 33: //等待
        {
        	int time=host.getParamInt(0);
            
        	PacketBuilder.getInstance().addWait(time);
            break;
        }        
        case 34: //闪屏
        {
        	int time=host.getParamInt(0);
            
        	PacketBuilder.getInstance().addFlash(time);
            break;
        }    
        case 35: //震屏
        {
        	PacketBuilder.getInstance().addShake();
            break;
        }
        case 36: //创建特效
        {
        	// Six params in order: kind, x, y, duration, direction and attribute, passed straight
        	// to addStaticEffect.
        	int leixing = host.getParamInt(0);
        	int x = host.getParamInt(1);
        	int y = host.getParamInt(2);
        	int times = host.getParamInt(3);
        	int dir = host.getParamInt(4);
        	int shuxing = host.getParamInt(5);
        	
        	PacketBuilder.getInstance().addStaticEffect(leixing, x, y, times, dir, shuxing);
            break;
        }    
        case 37: //场景元素是否可用
        {
        	int eId = host.getParamInt(0);
        	int map = host.getParamInt(1);
        	int area = host.getParamInt(2);
        	
        	int bUse = host.getParamInt(3);
        	
        	// Param 3 is forwarded as a raw int rather than converted to a boolean as the movie
        	// commands do.
        	PacketBuilder.getInstance().ignoreObjUsable(eId, map, area, bUse);
            break;
        }     
        case 38: //游戏状态
        {
        	int state=host.getParamInt(0);
            
        	PacketBuilder.getInstance().addGameState(state);
            break;
        }       
        case 39: //开启电影模式
        {
        	PacketBuilder.getInstance().addMovieLoad();
            break;
        }
        case 40:
        {
        	// Six params in order: x, y, width, height, duration and colour, for the movie
        	// viewport.
        	int x= host.getParamInt(0);
        	int y = host.getParamInt(1);
        	int w = host.getParamInt(2);
        	int h = host.getParamInt(3);
        	int times = host.getParamInt(4);
        	int color = host.getParamInt(5);
        	
        	PacketBuilder.getInstance().addMovieViewport(x, y, w, h, times, color);
            break;
        }   
        case 41:  //移动镜头到背景坐标
        {
        	int x= host.getParamInt(0);
        	int y = host.getParamInt(1);
        	int map = host.getParamInt(2);
        	int area = host.getParamInt(3);
        	
        	PacketBuilder.getInstance().addMovieMoveInWorld(x, y, map, area);
            break;
        }
        case 42: //移动镜头到屏幕坐标
        {
        	int x= host.getParamInt(0);
        	int y = host.getParamInt(1);
        	int w = host.getParamInt(2);
        	int h = host.getParamInt(3);
        	// Reads five params; the fifth becomes a boolean, where 0 is false and any other value
        	// true, and the third and fourth are passed as w and h.
        	boolean waitOwer= host.getParamInt(4)==0?false:true;
        	
        	
        	PacketBuilder.getInstance().addMovieMoveInScreen(x, y, w, h, waitOwer);
            break;
        }
        case 43: //文本框显示文字
        {
        	int TextId= host.getParamInt(0);
        	
        	
        	PacketBuilder.getInstance().addMovieText(TextId);
            break;
        }
        case 44: //设置关卡进度
        {
        	// Param 0 goes out as the type and param 1 as the progress value.
        	int type= host.getParamInt(0);
        	int jindu= host.getParamInt(1);
        	
        	
        	PacketBuilder.getInstance().addMovieLevelToGame(type, jindu);
            break;
        }
        case 45: //设置背景色
        {
        	int color= host.getParamInt(0);
        	
        	
        	PacketBuilder.getInstance().addMovieBgColor(color);
            break;
        }
        case 46: //人物移动到屏幕坐标
        {
        	// Params are sprite id then screen x and y.
        	int spxId= host.getParamInt(0);
        	int x= host.getParamInt(1);
        	int y= host.getParamInt(2);
        	
        	
        	PacketBuilder.getInstance().addMovieSpxXY(spxId, x, y);
            break;
        }
        case 47: //等待
        {
        	int time= host.getParamInt(0);
        	
        	PacketBuilder.getInstance().addMovieWait(time);
            break;
        }
        case 48: //震屏
        {
        	// The single param is passed on as the shake scale.
        	int scale= host.getParamInt(0);
        	
        	PacketBuilder.getInstance().addMovieShake(scale);
            break;
        }
        case 49: //人物动画切换
        {
        	int spxId= host.getParamInt(0);
        	int action= host.getParamInt(1);
        	
        	PacketBuilder.getInstance().addMovieSpxAction(spxId, action);
            break;
        }
        case 50:
        {
        	// Five params: width, height, x offset, y offset and speed.
        	int w= host.getParamInt(0);
        	int h= host.getParamInt(1);
        	int offx= host.getParamInt(2);
        	int offy= host.getParamInt(3);
        	int speed= host.getParamInt(4);
        	
        	PacketBuilder.getInstance().addMovieViewportSize(w, h, offx, offy, speed);
            break;
        }
        case 51:
        {
        	// Param 0 nonzero switches the gradient on; params 1 and 2 go on as y and top.
        	boolean isopen= host.getParamInt(0)==0?false:true;
        	int y= host.getParamInt(1);
        	int top= host.getParamInt(2);
       
        	PacketBuilder.getInstance().addMovieGradient(isopen, y, top);
            break;
        }
        case 52: //对象设置
        {
        	int id= host.getParamInt(0);
        	// Params 1 and 2 each become booleans, 0 meaning false and anything else true.
        	boolean active= host.getParamInt(1)==0?false:true;
        	boolean fade= host.getParamInt(2)==0?false:true;
       
        	PacketBuilder.getInstance().addMovieSpxShow(id, active, fade);
            break;
        }
        case 53: //教程
        {
        	// Reuses the method-wide local value, which only this case writes.
        	value= host.getParamInt(0);
       
        	PacketBuilder.getInstance().addTutorialAction(value);
            break;
        }
        case 55: //文字效果
        {
        	// Params are sprite id, effect id and a third value r, forwarded in that order.
        	int spxId= host.getParamInt(0);
        	int effectId= host.getParamInt(1);
        	int r= host.getParamInt(2);
            
        	PacketBuilder.getInstance().addMovieTextEffect(spxId, effectId, r);
            break;
        }
        
        
        
        
        case 70: //触发地图陷阱
        {
        	int r = host.getParamInt(0);
        	int c = host.getParamInt(1);
            
        	// Row and column from params 0 and 1 go to the trap trigger unchanged.
        	PacketBuilder.getInstance().addTrapTrigger(r, c);
            break;
        }
        
        case 100: //代码压入栈
        {
        	int stExpr = host.getParamInt(0);
            
        	// Forwards the int in param 0 to PacketBuilder.addCode.
        	PacketBuilder.getInstance().addCode(stExpr);
            break;
        }
        
            
        }

    }

}
