/*
 * Drives the community client through keys, pointer events and its text entry screen. It works
 * against the StandIn server object, whose records the tests read and change directly. Most tests
 * call open() and menu(n) from Session, wait with until() for a screen class or a condition, and
 * use StandIn.as to act as another signed-in player before the client looks. One test joins a
 * challenge, plays level 1-1 through Level's helpers, uploads the score and returns to the client.
 * Another starts app.MainMidlet on its own canvas.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static server.Session.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;

import org.junit.Test;

import app.score.Dialog;
import game.Game;
import game.Play;
import game.PlayerData;
import game.level.Level;
import support.Emulator;
import ui.*;

/** Jobs 16-26: the community client, opened from the game and driven by keys, against the stand-in server. */
public class CommunityTest {
    // other players, each test its own (signed in by phone number)
    static final String BOB = "13800000001", CAROL = "13800000002", DAVE = "13800000003", ERIN = "13800000004",
            GUS = "13800000005";

    // the text entry screen (LCDUI): the user types, then 确定
    static void type(int mode, String text) throws Exception {
        // The entry screen must already be current when this is called; nothing waits for it.
        TextBoxScreen box = GameCanvas.getTextBox();
        assertSame(box, Emulator.current());
        (mode >= 11 ? box.getMessageField() : box.getTextField()).setString(text);
        // Modes 11 and up fill the message field, lower modes the text field. okCommand is
        // private, so it is fetched by reflection and fired through commandAction with the box as
        // the Displayable.
        Field ok = TextBoxScreen.class.getDeclaredField("okCommand");
        ok.setAccessible(true);
        box.commandAction((Command) ok.get(box), box);
        // The client canvas must take the display back, or the next key would go to the text box.
        assertTrue(Emulator.current() instanceof app.GameCanvas);
    }

    @Test
    public void job16_signsInShowsTheFeedAndChangesTheNickname() throws Exception {
        open();
        // After sign-in, the client's user name must match the server's record for this user.
        assertEquals(me().name, GameCanvas.currentUser.userName);
        assertTrue(((FeedScreen) GameCanvas.screens[0]).players.size() > 0);
        keys(UP, FIRE); // "(修改)" beside the name
        type(1, "Cowboy");
        assertEquals("Cowboy", me().name);
        assertEquals("Cowboy", GameCanvas.currentUser.userName);
        key(FIRE); // close the notice
        OptionList header = ((FeedScreen) GameCanvas.screens[0]).headerPanel.textBox;
        // The point lies two pixels inside the link's left edge and two above its bottom, built
        // from the header's origin and padding plus the item's offset.
        BaseItem link = (BaseItem) header.selectableItems.elementAt(0); // "(修改)", tapped on its lowest drawn rows
        int x = header.originX + header.leftPad + link.x + 2, y = header.originY + header.topPad + link.y + link.height - 2;
        Emulator.pointerPressed(x, y);
        // The press is held 300 ms, and until() then waits for the text box instead of asserting
        // at once.
        Thread.sleep(300);
        Emulator.pointerReleased(x, y);
        until(() -> Emulator.current() == GameCanvas.getTextBox());
        type(1, "Cowgirl");
        assertEquals("Cowgirl", me().name);
    }

    @Test
    public void job17_menuPopupGreysOutTheModulesTheServerSwitchesOff() throws Exception {
        // Set before open(); the finally block turns the module back on even if an assertion
        // fails, since StandIn.server is static and every later test reads it.
        StandIn.server.modules.put("friend", Boolean.FALSE);
        try {
            open();
            key(MENU);
            assertTrue(GameCanvas.screens[1] instanceof MainMenuScreen);
            // Module 3 is the one switched off; modules 0 and 7 stay on.
            assertFalse(GameCanvas.modulesEnabled[3]);
            assertTrue(GameCanvas.modulesEnabled[0] && GameCanvas.modulesEnabled[7]);
            keys(LEFT, FIRE); // 好友: greyed, nothing opens
            assertTrue(GameCanvas.screens[0] instanceof FeedScreen);
            keys(UP, FIRE); // 排行
            until(RankPage.class);
        } finally {
            StandIn.server.modules.put("friend", Boolean.TRUE);
        }
    }

    @Test
    public void job18_leaderboardsAndSponsoringAChallengeFromOne() throws Exception {
        open();
        // StandIn.as posts as another player and returns the account id that the asserts compare.
        String bob = StandIn.as(BOB, "/op/games/0/leaderboards/", "leaderboard_id=0&score=15000");
        StandIn.as(BOB, "/op/games/0/leaderboards/", "leaderboard_id=101&score=700");
        String erin = StandIn.as(ERIN, "/op/games/0/leaderboards/", "leaderboard_id=0&score=900");
        // The friendship is added on both sides.
        me().friends.add(erin);
        StandIn.user(erin).friends.add(me().uid);
        java.util.List<String> more = new java.util.ArrayList<String>(); // 11 more friends: two pages of friends
        // Each added player posts its index i (10 to 20) as its score.
        for (int i = 10; i < 21; i++) more.add(StandIn.as("138000001" + i, "/op/games/0/leaderboards/", "leaderboard_id=0&score=" + i));
        me().friends.addAll(more);
        menu(0);
        until(RankPage.class);
        key(FIRE); // 积分排行
        until(RankScreen.class);
        // BOB posted 15000, far above the other scores posted here, so BOB heads the overall
        // board.
        assertEquals(bob, ((UserInfo) RankScreen.topRanks.elementAt(0)).account);
        key(RIGHT); // 好友排名: Erin, not Bob
        String friends = "";
        for (Object rank : ((RankScreen) GameCanvas.screens[0]).friendRanks) friends += ((UserInfo) rank).account + " ";
        assertTrue(friends.contains(erin) && !friends.contains(bob));
        keys(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE); // 下一页 on the pager row
        ItemList2 view = ((RankScreen) GameCanvas.screens[0]).friendRankView;
        assertTrue(view.cursorEnabled && view.selectedIndex == 0); // the second page takes the keys
        // The extra friends are removed so later tests do not inherit them.
        me().friends.removeAll(more);
        key(BACK);
        until(RankPage.class);
        keys(DOWN, FIRE, FIRE); // 第1章, 第1章第1关
        until(RankSinglePage.class);
        keys(DOWN, FIRE); // 发起挑战 on Bob's row
        until(LevelSelectScreen.class);
        key(FIRE); // 第1章第1关
        until(RankSinglePage.class);
        // The newest challenge must name this user as sponsor, BOB as opponent, and board 101, the
        // one BOB posted 700 to.
        CommunityServer.Challenge c = StandIn.server.challenges.get(StandIn.server.challenges.size() - 1);
        assertEquals(me().uid + " " + bob + " 101", c.sponsor + " " + c.opponent + " " + c.board);
    }

    @Test
    public void job19_achievementsAndTheirRanking() throws Exception {
        open();
        menu(1);
        until(AchievementScreen.class);
        assertEquals("初来乍到", ((Achievement) AchievementScreen.unlockedList.elementAt(0)).title);
        keys(RIGHT, DOWN, FIRE); // 成就排行, the first player's home page
        until(FriendScreen.class);
        assertNotNull(FriendScreen.selectedFriend.account);
    }

    @Test
    public void job20_challengesDeclineTakePartInTheGameAndResults() throws Exception {
        open();
        // BOB sponsors a challenge against this user on board 102; declining it must take one
        // challenge off the server's list.
        StandIn.as(BOB, "/op/games/0/challenger/user_sponsor_challenge",
                "experiment_num=1&time_long=24&by_challenger_uid=" + me().uid + "&g_leaderboard_id=102");
        int count = StandIn.server.challenges.size();
        menu(2);
        until(ChallengeScreen.class);
        keys(DOWN, RIGHT, FIRE); // 拒绝 Bob's challenge
        assertEquals(count - 1, StandIn.server.challenges.size());
        keys(FIRE, DOWN, DOWN, RIGHT, FIRE); // close the notice, 查看 the arena of 第1章第1关
        until(RankScreen2.class);
        // Challenge 0 is the arena joined below; its best scores are read after the upload.
        CommunityServer.Challenge arena = StandIn.server.challenges.get(0);
        PlayerData.setScore(10001, 5000); // the running total of levels won before
        key(FIRE); // 参加: back in the game, level 1-1, loaded as after a fresh start
        // Joining leaves the client inactive while the game plays.
        assertFalse(GameCanvas.isActive);
        game.GameCanvas.getInstance().tickGame(); // the test steps the game's frames
        Thread.sleep(200);
        // The finally block restarts the game's own loop even if a check fails.
        try {
            for (int i = 0; i < 2; i++) { // the level script's movie starts 1-1 again, then the tutorial runs
                Level.intro();
                Level.answer();
            }
            Play.key(Play.SOFT_RIGHT); // pause
            assertEquals(21, Game.getInstance().state);
            Play.frame(); // the pause menu draws
            Play.key(Play.SOFT_RIGHT); // continue
            assertEquals(2, Game.getInstance().state);
            Level.win();
            assertEquals("result panel", 3, Game.getInstance().state);
            Play.frame();
            Play.key(Play.SOFT_LEFT); // 确定: upload
            // The wait ends when hasChallenger() turns false.
            until(() -> !GameCanvas.hasChallenger()); // both scores sent
            // The arena keeps the level score alone, while board 0 holds the running total: the
            // 5000 set above plus the level score.
            assertEquals("the level's own score", PlayerData.getCell(1, 1).score, arena.best.get(me().uid).intValue());
            assertEquals(5000 + PlayerData.getCell(1, 1).score, StandIn.server.boards.get("0").scores.get(me().uid)[0]);
            Play.key(Play.SOFT_LEFT); // 积分上传成功！
            assertFalse(Dialog.isShowing());
        } finally {
            game.GameCanvas.getInstance().startLoop();
        }
        // Back in the client, the results tab must hold a real row for the arena.
        open();
        menu(2);
        until(ChallengeScreen.class);
        key(RIGHT); // 查看战果
        until(() -> ((ChallengeScreen) GameCanvas.screens[0]).secondList != null);
        BaseItem result = (BaseItem) ((ChallengeScreen) GameCanvas.screens[0]).secondList.items.elementAt(0);
        assertEquals(0, result.state); // a result row, not the "暂无数据" row
    }

    @Test
    public void job21_friendsRequestsAcceptIgnoreHomePageDeleteSearchAndAdd() throws Exception {
        open();
        // Two players send friend requests before the list is opened.
        String carol = StandIn.as(CAROL, "/op/friend_requests/friend_add", "friendId=" + me().uid);
        String dave = StandIn.as(DAVE, "/op/friend_requests/friend_add", "friendId=" + me().uid);
        menu(3);
        until(FriendScreen2.class);
        keys(RIGHT, DOWN, FIRE); // 好友请求: 添加 Carol
        assertTrue(me().friends.contains(carol));
        keys(FIRE, DOWN, RIGHT, FIRE); // close the notice, 拒绝 Dave
        // Declining asks for confirmation before anything changes.
        assertTrue(GameCanvas.screens[1] instanceof ConfirmDialog);
        key(FIRE); // 确定
        // After 确定, no request is left and DAVE is not a friend.
        assertTrue(me().requests.isEmpty() && !me().friends.contains(dave));
        key(FIRE); // close the notice
        menu(3);
        until(FriendScreen2.class);
        keys(DOWN, RIGHT, FIRE); // Carol: 查看
        until(FriendScreen.class);
        assertEquals(carol, FriendScreen.selectedFriend.account);
        key(BACK);
        until(FriendScreen2.class);
        keys(DOWN, RIGHT, RIGHT, FIRE, RIGHT, FIRE); // Carol: 删除, then Right to 取消 in 确认删除?
        // The first pass cancels, so CAROL is still a friend; the next keys delete for real.
        assertTrue(me().friends.contains(carol));
        keys(FIRE, FIRE); // 删除, 确定
        assertFalse(me().friends.contains(carol));
        keys(FIRE, UP, UP, FIRE); // close the notice, 添加好友
        until(AddFriendScreen.class);
        key(FIRE); // 手机号码
        // Mode 3 fills the text field with DAVE's account string for the search.
        type(3, DAVE);
        keys(DOWN, DOWN, FIRE); // 搜索
        until(SearchResultScreen.class);
        key(FIRE); // 添加好友
        // Adding stores a request on DAVE's record, not a friendship.
        assertTrue(StandIn.user(dave).requests.contains(me().uid));
    }

    @Test
    public void job22_messagesUnreadMarksViewReplyDeleteAndSystemMessages() throws Exception {
        open();
        // Two messages arrive from GUS; the list must show the newer one first.
        String gus = StandIn.as(GUS, "/op/message/send_message", "friendId=" + me().uid + "&message=hi1");
        StandIn.as(GUS, "/op/message/send_message", "friendId=" + me().uid + "&message=hi2");
        menu(5);
        until(MessageScreen.class);
        RankRecord newest = (RankRecord) MessageScreen.messages.elementAt(0);
        assertEquals("hi2", newest.content);
        // An unread message is one kept in the local message map, and viewing it removes it.
        assertTrue(GeometryUtil.loadMessageMap().containsKey(newest.msgId)); // unread
        keys(DOWN, FIRE); // 查看
        until(MessageDetailScreen.class);
        assertFalse(GeometryUtil.loadMessageMap().containsKey(newest.msgId));
        key(FIRE); // 回复
        until(MessageComposeScreen.class);
        key(FIRE);
        type(13, "re hi2");
        keys(DOWN, FIRE); // 发送
        until(MessageScreen.class);
        // The reply must go from this user to GUS with the typed text.
        CommunityServer.Msg sent = StandIn.server.messages.get(StandIn.server.messages.size() - 1);
        assertEquals(me().uid + " " + gus + " re hi2", sent.from + " " + sent.to + " " + sent.content);
        int count = StandIn.server.messages.size();
        keys(FIRE, DOWN, DOWN, RIGHT, FIRE, FIRE); // close the notice, 删除 on hi1's row (unread: the icon row), 确定
        // Exactly one server message is removed, and none with hi1 remains.
        assertEquals(count - 1, StandIn.server.messages.size());
        for (CommunityServer.Msg m : StandIn.server.messages) assertFalse("hi1".equals(m.content));
        keys(FIRE, UP, RIGHT); // close the notice, 系统消息
        until(() -> MessageScreen.sysMsgs != null);
        assertEquals("系统", ((RankRecord) MessageScreen.sysMsgs.elementAt(0)).sender);
        keys(DOWN, FIRE); // 查看 the system message
        until(MessageDetailScreen.class);
        keys(UP, UP, FIRE); // nothing there to select
        // A third message arrives while the detail view is open; going back must list it.
        StandIn.as(GUS, "/op/message/send_message", "friendId=" + me().uid + "&message=hi3");
        key(BACK);
        until(MessageScreen.class);
        keys(DOWN, FIRE); // 查看 hi3, unread
        until(MessageDetailScreen.class);
        // detailView is private, so it is read by reflection; its first item must name the sender
        // by GUS's nickname.
        Field view = MessageDetailScreen.class.getDeclaredField("detailView");
        view.setAccessible(true);
        assertEquals("发送者:" + StandIn.user(gus).name, ((BaseItem) ((ItemList2) view.get(GameCanvas.screens[0])).items.elementAt(0)).text);
    }

    @Test
    public void job23_recommendedGamesDownload() throws Exception {
        open();
        menu(6);
        // until(Class) returns the screen it waited for, and that screen is used to read the list.
        RecommendScreen games = (RecommendScreen) until(RecommendScreen.class);
        key(FIRE); // 下载
        // The download passes the first game's details URL to the platform request, which the
        // Emulator records.
        assertEquals(((TipRecord) games.recommendList.elementAt(0)).detailsUrl, Emulator.lastPlatformRequest);
    }

    @Test
    public void job24_personalSettingsDeny() throws Exception {
        open();
        menu(7);
        until(PersonalSettingsPage.class);
        key(FIRE); // 允许陌生人给我发消息: 拒绝
        // Denying stores "0" under config key "1" in this user's server record.
        assertEquals("0", me().cfg.get("1"));
    }

    @Test
    public void job25_returnToTheGame() throws Exception {
        open();
        key(BACK); // 返回游戏
        // Leaving must mark the client inactive and stopped and hand the display to the game's
        // canvas.
        assertFalse(GameCanvas.isActive);
        assertTrue(app.GameCanvas.stopped);
        assertTrue(Emulator.current() instanceof game.GameCanvas);
    }

    @Test
    public void job26_mainMidletRunsTheCommunityOnItsCanvas() throws Exception {
        // The client is closed and the game shown first, then app.MainMidlet is started by class
        // name through StandIn.
        close();
        game();
        app.GameCanvas.stopped = false; // as in a fresh VM
        app.MainMidlet m = (app.MainMidlet) StandIn.start("app.MainMidlet");
        try {
            until(FeedScreen.class);
            // Once the feed shows, the MIDlet's own canvas must hold the display.
            assertSame(m.canvas, Emulator.current());
        } finally { // the MIDlet ends, back to the game
            // The flags are set by hand to end the MIDlet's run, with a 300 ms sleep before back()
            // returns to the game.
            app.GameCanvas.stopped = true;
            GameCanvas.isActive = false;
            Thread.sleep(300);
            back();
        }
    }
}
