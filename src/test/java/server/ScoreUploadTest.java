package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static server.Session.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.cldc.sms.Connection;

import app.score.Dialog;
import app.score.ScoreUploader;
import support.Emulator;
import ui.FeedScreen;
import ui.GameCanvas;
import ui.RankPage;

/** Jobs 14 and 15: the game's score upload and ranking, through the community client. Job 14 starts the game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoreUploadTest {

    @Test
    public void job14_uploadsALevelScoreAndSendsItBySmsWhenOffline() throws Exception {
        // Only the first game() call starts the MIDlet, so this offline choice holds only because
        // job14_ runs first.
        game(false); // 取消 on the network prompt at start: no network, scores go by SMS
        ScoreUploader.getInstance().promptUploadScore(5000); // the result panel
        key(MENU); // 确定
        until(() -> Connection.sent.size() == 1);
        String sms = (String) Connection.sent.elementAt(0);
        // "#session#score#"
        assertTrue(sms, sms.startsWith("sms://1065000000 #") && sms.endsWith("#5000#"));
        key(MENU); // 积分上传成功！
        assertFalse(Dialog.isShowing());

        open(); // menu 8 later, 是否继续: 确定 connects
        close();
        ScoreUploader.getInstance().promptUploadScore(4321);
        key(MENU);
        until(() -> StandIn.server.boards.get("0").scores.containsKey(me().uid));
        assertEquals(4321, StandIn.server.boards.get("0").scores.get(me().uid)[0]);
        key(MENU); // 积分上传成功！
        assertFalse(Dialog.isShowing());
        // Still one: the second upload went over the network, not by SMS.
        assertEquals(1, Connection.sent.size());
        keys(DOWN, DOWN, FIRE); // the menu is 1, 8, 9 ... again: the second item down is 9, ranking
        until(RankPage.class);
    }

    @Test
    public void job15_rankingMenuOpensTheLeaderboards() throws Exception {
        close();
        game();
        ScoreUploader.getInstance().onRankClick(); // main menu 9
        until(RankPage.class);
        assertTrue(GameCanvas.isActive);
        // The server has one board per entry: the total board, plus 3 chapters of 1 chapter board
        // and 18 levels each, 58 in all.
        assertEquals(StandIn.server.boards.size(), RankPage.allEntries.size());
    }

    @Test
    public void job14b_theScoreSmsCarriesTheGamesSession() throws Exception {
        close();
        ScoreUploader.getInstance().askConnect();
        key(BACK); // 取消: no network
        ScoreUploader.getInstance().promptUploadScore(7);
        key(MENU);
        // Two, because job14_ already sent one SMS in this run.
        until(() -> Connection.sent.size() == 2);
        assertEquals("sms://1065000000 #奶牛人快跑#7#", Connection.sent.elementAt(1));
        key(MENU); // 积分上传成功！
    }

    @Test
    public void job14c_holdingDownKeepsMovingDownTheFeed() throws Exception {
        open();
        FeedScreen feed = (FeedScreen) GameCanvas.screens[0];
        key(DOWN); // from the tabs to the first row
        assertEquals(0, feed.playerList.selectedIndex);
        Emulator.keyPressed(DOWN);
        Thread.sleep(1500); // 15 frames
        Emulator.keyReleased(DOWN);
        assertTrue(feed.playerList.selectedIndex > 1); // held, it moves on past the next row
    }
}
