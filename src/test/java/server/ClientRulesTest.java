package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Vector;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

import ui.*;

/** The rules the community screens rest on: the server's XML read into items, the signed request, paging, unread marks. */
public class ClientRulesTest {

    /**
     * The parsers are private static methods, so they are invoked through reflection with a null
     * receiver on UTF-8 bytes.
     */
    static Vector parse(String name, String xml) throws Exception {
        Method m = GameCanvas.class.getDeclaredMethod(name, InputStream.class);
        m.setAccessible(true);
        return (Vector) m.invoke(null, new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    @Test
    public void readsListsAndMessagesWithTheirPages() throws Exception {
        Session.game();
        // Both highScore and user elements become items. The &amp; entity is decoded and the
        // non-ASCII name survives the UTF-8 read.
        Vector users = parse("parseList", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><r><status>0</status>"
                + "<highScores pagecount=\"3\" currentPage=\"2\"><highScore><rank>11</rank><uid>7</uid>"
                + "<name>Tom &amp; 杰瑞</name><score>900</score></highScore><user><uid>8</uid></user></highScores></r>");
        assertEquals(2, users.size());
        UserInfo tom = (UserInfo) users.elementAt(0);
        assertEquals("7 Tom & 杰瑞 900 11", tom.account + " " + tom.userName + " " + tom.score + " " + tom.rank);
        // The page attributes are kept in statics of GameCanvas, not in the returned vector.
        assertEquals(3, GameCanvas.totalPages);
        assertEquals(2, GameCanvas.currentPage);
        // A nonzero status gives an empty list even when the XML holds users.
        assertEquals(0, parse("parseList", "<r><status>1003</status><users><user><uid>7</uid></user></users></r>").size());

        RankRecord msg = (RankRecord) parse("parseMessages", "<r><status>0</status><messages pagecount=\"1\" currentPage=\"1\">"
                + "<message><msgid>5</msgid><msgfromid>7</msgfromid><msgfrom>Tom</msgfrom><content>hi</content>"
                + "<dateline>2010-01-02 03:04:05</dateline><status>1</status></message></messages></r>").elementAt(0);
        assertEquals("5 7 Tom hi 1", msg.msgId + " " + msg.senderId + " " + msg.sender + " " + msg.content + " " + msg.status);
        // Entries under sysMsgList are read as RankRecord too.
        assertEquals("9", ((RankRecord) parse("parseMessages", "<r><status>0</status><sysMsgList><msgid>9</msgid>"
                + "<content>welcome</content></sysMsgList></r>").elementAt(0)).msgId);
    }

    @Test
    public void signsEachRequestWithTheAppSecretOverTheSortedQuery() throws Exception {
        Session.game();
        GameCanvas.setAppKeys(3001, "300100", "cowrun2010");
        GameCanvas.findPlayers("牛 仔", null, 1, 10);
        String path = StandIn.last.getRequestURI().getRawPath();
        assertEquals("/cmgcenter/op/friend_requests/friend_query", path);
        // The URL keeps pageNo and pageSize first, and the name is UTF-8 percent-encoded with the
        // space as '+'.
        assertEquals("pageNo=1&pageSize=10&name=%E7%89%9B+%E4%BB%94", StandIn.last.getRequestURI().getRawQuery());
        // The HMAC-MD5 key is the app secret followed by '&'.
        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(new SecretKeySpec("cowrun2010&".getBytes("UTF-8"), "HmacMD5"));
        // The signed text is the path without its first segment, then the secret, then the method,
        // then the parameters sorted by name and not encoded, all joined by '+'.
        String hmac = hex(mac.doFinal("/op/friend_requests/friend_query+cowrun2010+GET+name=牛 仔&pageNo=1&pageSize=10".getBytes("UTF-8")));
        // The header holds the hex MD5 of the hex HMAC string, not of the raw HMAC bytes.
        String signature = hex(MessageDigest.getInstance("MD5").digest(hmac.getBytes("UTF-8")));
        assertEquals(signature, StandIn.last.getRequestHeaders().getFirst("X-OF-Signature"));
        assertEquals("300100", StandIn.last.getRequestHeaders().getFirst("X-OF-Key"));
        assertEquals(GameCanvas.currentUser.account, StandIn.last.getRequestHeaders().getFirst("UID"));
    }

    static String hex(byte[] b) {
        // BigInteger(1, b) reads the bytes as positive. The width of b.length * 2 keeps leading
        // zeros, so a 16-byte digest always gives 32 characters.
        return String.format("%0" + b.length * 2 + "x", new BigInteger(1, b));
    }

    @Test
    public void pagerRowLinksOnlyToPagesThatExist() throws Exception {
        Session.game();
        // Each pair is {page count, current page}: first, middle and last page. A link to a page
        // is shown only when that page exists.
        int[][] cases = { { 3, 1 }, { 3, 2 }, { 3, 3 } };
        String[] links = { "下一页", "上一页 下一页", "上一页" };
        for (int i = 0; i < cases.length; i++) {
            ItemList2 list = new ItemList2();
            GeometryUtil.paginate(list, 240, cases[i][0], cases[i][1]);
            TextAreaListItem row = (TextAreaListItem) list.items.lastElement();
            String texts = "";
            for (int j = 0; j < row.textArea.selectableItems.size(); j++) texts += " " + ((BaseItem) row.textArea.selectableItems.elementAt(j)).text;
            assertEquals(1, row.state);
            assertEquals(links[i], texts.trim());
        }
        ItemList2 single = new ItemList2();
        GeometryUtil.paginate(single, 240, 1, 1);
        // A single page adds no pager row at all.
        assertEquals(0, single.items.size());
    }

    @Test
    public void unreadMarksAreKeptPerMessageIdUntilRead() throws Exception {
        Session.game();
        GeometryUtil.saveMessage("m77");
        // Saved twice on purpose. After one delete, "m77" is gone from the map, so the duplicate
        // left no second record.
        GeometryUtil.saveMessage("m77");
        GeometryUtil.saveMessage("m78");
        java.util.Hashtable marks = GeometryUtil.loadMessageMap();
        assertTrue(marks.containsKey("m77") && marks.containsKey("m78"));
        int size = marks.size();
        // Deleting takes the int stored for the id, not the id string.
        GeometryUtil.deleteMessageById(((Integer) marks.get("m77")).intValue());
        marks = GeometryUtil.loadMessageMap();
        assertFalse(marks.containsKey("m77"));
        assertEquals(size - 1, marks.size());
    }
}
