/*
 * Runs a community layer for a game on a MIDP device: it shows a loading canvas, logs the player
 * in, and talks to a remote service over HTTP for friends, messages, leaderboards, challenges,
 * achievements and settings. Each service call builds a path and an `&`-joined query, passes them
 * through getBytes and fetchBytes, and parses the XML reply with XmlReader into record objects or
 * reads `<status>` and `<message>` straight from the text. Nearly all state is static and shared:
 * the current user and keys feed every request header, list parsers leave paging in totalPages and
 * currentPage, and the two-slot screens array holds the main screen and a popup layer. start2 or
 * startLocal must run first to create the instance and the screens, and setAppKeys must run before
 * any request, since paths and signatures use its values. onTick routes input to the topmost
 * enabled layer, and drawContent paints the layers plus a busy indicator.
 */
package ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import app.ProgressScreen;
import sdk.client.api.Callback;
import sdk.client.api.Network;

/**
 * Screen that stays current during a session, paints the screen layers and receives text-box
 * actions through onAction. Most members are static, so a second session replaces the first
 * instance rather than running beside it.
 */
public final class GameCanvas extends ProgressScreen implements ActionListener {
   /**
    * Sent unchanged as the X-OF-Key header on every service request; empty until setAppKeys runs.
    */
   private static String appKey;
   /**
    * Secret used twice by signRequest: inside the signed text, and with a trailing `&` as the key
    * passed to XmlReader.encodeSign.
    */
   private static String encodeKey;
   /**
    * Inserted into every `/op/games/<appId>/...` path, so the value 0 from the static block yields
    * paths such as `/op/games/0/auto_reg` until setAppKeys is called.
    */
   private static int appId;
   /**
    * Filled by loginWithRetry and null after a failed registration; while non-null, its password
    * and account go out as the UB and UID headers of each request.
    */
   public static UserInfo currentUser;
   /**
    * Added as the x-up-calling-line-id header only when neither null nor empty; the static block
    * starts it empty.
    */
   public static String callingLineId;
   /**
    * Runnable canvas that start2 and startLocal create, start on its own thread and make the
    * current display.
    */
   static app.GameCanvas loadingRunner;
   public static MIDlet midlet;
   /**
    * Displayable that was current before a session started; closeTextBox puts it back.
    */
   private static Displayable previousDisplay;
   /**
    * Gates showMessage: while false, popups are silently dropped.
    */
   public static boolean isActive;
   /**
    * The string "-1" means no active challenge; hasChallenger and clearChallenger rely on that
    * value, and uploadChallengerScore sends whatever this holds as challenger_id.
    */
   public static String challengerId;
   /**
    * Sent with challengerId by uploadChallengerScore as leaderboard_id.
    */
   public static String leaderboardId;
   public static Callback listener;
   /**
    * Eight on/off flags filled by loadModules; parseModules maps leaderboard to 0, achievement 1,
    * challenger 2, friend 3, message 5, stroll 6 and userAccount 7.
    */
   public static boolean[] modulesEnabled;
   public static boolean loggedIn;
   /**
    * Set by loadLeaderboardTypes: true when the reply is a typed leaderboard list, false when it
    * is a plain leaderboard.
    */
   public static boolean rankTypeMode;
   /**
    * Records which start method ran: true for start2, false for startLocal.
    */
   public static boolean ownsLoader;
   public static boolean started;
   FeedScreen mainScreen;
   RecommendScreen recommendScreen;
   public static GameCanvas instance;
   /**
    * Layer 0 is the main screen and layer 1 the popup set by showMessage; drawContent paints from
    * index 0 up and onTick hands input to the highest enabled layer.
    */
   public static BaseComponent[] screens;
   /**
    * Position of the busy square, cycling 0 to 4; drawContent advances it every second frame.
    */
   private int flashCounter;
   /**
    * Frame count used only to halve the speed of flashCounter.
    */
   private int frameCounter;
   /**
    * While true, drawContent draws the loading square and onTick skips all key and pointer
    * handling.
    */
   private static boolean busy;
   /**
    * Paging values that parseList and parseMessages reset to 1 and then take from a wrapper
    * element's pagecount and currentPage attributes; callers must read them right after a parse,
    * since the next parse overwrites them.
    */
   public static int totalPages;
   public static int currentPage;
   /**
    * lastUrl, lastData and lastRequestTime describe the most recent request actually opened;
    * fetchBytes refuses an identical one within requestCacheInterval milliseconds.
    */
   private static String lastUrl;
   private static String lastData;
   private static long lastRequestTime;
   private static long requestCacheInterval;
   // server address (host:port), read once; default the CMWAP proxy
   private static final String proxy = System.getProperty("cmgcenter.proxy") != null ? System.getProperty("cmgcenter.proxy") : "10.0.0.172:80";
   /**
    * Created lazily by getTextBox and reused afterwards.
    */
   private static TextBoxScreen textBox;
   /**
    * Whole sprite image loaded once in the static block; every icon below is a crop of it.
    */
   private static Image spriteSheet;
   public static final Image unlockedIcon;
   public static final Image lockedIcon;
   public static final Image spriteBanner;
   public static final Image unreadIcon;
   public static Image achievementIcon;
   public static Image feintIcon;
   public static Image avatarIcon;
   public static Image titleLogo;

   /**
    * Starts a full session with a callback. The order matters: state is reset before the flags are
    * set, cached rank, achievement and message lists are dropped so the new session fetches them
    * again, and the instance exists before the loader thread is handed to
    * app.GameCanvas.setScreen.
    */
   public static void start2(MIDlet owner, Callback callback) {
      ownsLoader = true;
      listener = callback;
      // Must come first: resetState nulls loadingRunner and previousDisplay, so running it after
      // those are assigned below would discard them.
      resetState();
      isActive = true;
      midlet = owner;
      started = true;
      RankScreen.topRanks = null;
      RankScreen.selectedRank = null;
      AchievementScreen.lockedList = null;
      AchievementScreen.unlockedList = null;
      AchievementScreen.achieveRanks = null;
      MessageScreen.sysMsgs = null;
      MessageScreen.allSysMsgs = null;
      System.gc();
      // No challenge is active at the start of a session.
      challengerId = "-1";
      loadingRunner = new app.GameCanvas(midlet);
      // The constructor sets pendingValue to 99, the value onTick's startup-loader branch checks
      // in lastValue.
      instance = new GameCanvas();
      (new Thread(loadingRunner)).start();
      app.GameCanvas.setScreen(instance);
      // Captured before the loader is shown, so closeTextBox can return to whatever the host
      // application was displaying.
      previousDisplay = Display.getDisplay(midlet).getCurrent();
      Display.getDisplay(midlet).setCurrent(loadingRunner);
   }

   /**
    * Starts a session without a callback or login. It leaves cached lists and challengerId as they
    * were, and swaps the constructor's 99 for 100, which matches onTick's other branch, the one
    * that runs RetryLoader and waits for recommendScreen.
    */
   public static void startLocal(MIDlet owner) {
      ownsLoader = false;
      resetState();
      isActive = true;
      midlet = owner;
      started = true;
      loadingRunner = new app.GameCanvas(midlet);
      GameCanvas canvas = new GameCanvas();
      instance = canvas;
      // Overrides the 99 the constructor just set; this value selects onTick's recommend branch.
      canvas.pendingValue = 100;
      (new Thread(loadingRunner)).start();
      app.GameCanvas.setScreen(instance);
      previousDisplay = Display.getDisplay(midlet).getCurrent();
      Display.getDisplay(midlet).setCurrent(loadingRunner);
   }

   /**
    * Ends the session: popups stop because isActive turns false, pendingValue becomes -1, the
    * saved displayable is restored and app.GameCanvas is flagged as stopped.
    */
   public static void closeTextBox() {
      isActive = false;
      instance.pendingValue = -1;
      // If previousDisplay was null when the session began, this passes null to setCurrent.
      Display.getDisplay(midlet).setCurrent(previousDisplay);
      app.GameCanvas.stopped = true;
   }

   /**
    * Clears per-session state held in this class and in app.GameCanvas so a new session does not
    * see the last one's graphics, timers, cached image or pause flags. Progress restarts at 0 out
    * of 10.
    */
   private static void resetState() {
      loadingRunner = null;
      previousDisplay = null;
      progress = 0;
      maxProgress = 10;
      app.GameCanvas.hidden = false;
      app.GameCanvas.stopped = false;
      app.GameCanvas.repaintRequested = false;
      app.GameCanvas.paused = false;
      app.GameCanvas.midlet = null;
      app.GameCanvas.graphics = null;
      app.GameCanvas.frameStart = 0L;
      app.GameCanvas.frameTime = 0L;
      app.GameCanvas.frameCount = 0;
      app.GameCanvas.dirty = false;
      app.GameCanvas.cachedImage = null;
   }

   /**
    * Publishes itself as instance at once, then replaces the screens array, which drops any layers
    * left from an earlier session, and turns every module on until loadModules learns otherwise.
    */
   public GameCanvas() {
      instance = this;
      screens = new BaseComponent[2];
      modulesEnabled = new boolean[8];

      for(int i = 0; i < modulesEnabled.length; ++i) {
         modulesEnabled[i] = true;
      }

      // 99 selects the startup-loader branch of onTick; startLocal replaces it with 100.
      this.pendingValue = 99;
   }

   public static void setBusy() {
      busy = true;
   }

   public static void clearBusy() {
      busy = false;
   }

   /**
    * Stores the credentials used by every request path, header and signature. The console output
    * shows the id but prints `***` in place of both keys.
    */
   public static void setAppKeys(int id, String key, String signKey) {
      appId = id;
      appKey = key;
      encodeKey = signKey;
      System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
      System.out.println(new StringBuffer("ApplicationId:").append(id).toString());
      System.out.println(new StringBuffer("Key:").append("***").toString());
      System.out.println(new StringBuffer("EncodeKey:").append("***").toString());
      System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
   }

   /**
    * Hands the device's soft-key codes to app.GameCanvas and logs them.
    */
   public static void setSoftKeyCodes(int leftCode, int rightCode) {
      app.GameCanvas.leftSoftKey = leftCode;
      app.GameCanvas.rightSoftKey = rightCode;
      System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
      System.out.println(new StringBuffer("leftSoftKeyCode:").append(leftCode).toString());
      System.out.println(new StringBuffer("rightSoftKeyCode:").append(rightCode).toString());
      System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
   }

   /**
    * Tries auto-registration up to three times, waiting one second before each retry but not
    * before the first. The loop ends as soon as Network.isConnected() reports true, whether or not
    * currentUser came back null. Since getBytes can itself wait a second and retry, the worst case
    * is three registrations of two fetches each.
    */
   public static void loginWithRetry() {
      for(int attempt = 0; attempt < 3; ++attempt) {
         if (attempt != 0) {
            try {
               Thread.sleep(1000L);
            } catch (InterruptedException e) {
            }
         }

         // Each attempt overwrites currentUser, so after the loop it holds the last attempt's
         // result, possibly null.
         currentUser = autoRegister();
         if (Network.isConnected()) {
            break;
         }
      }

      System.out.println(currentUser);
   }

   /**
    * Registers or logs in through the auto_reg endpoint and returns the parsed user only when
    * `<status>` is "0". On any other status it shows the server's `<message>` and returns null. On
    * exceptions, the received flag picks the popup text: no bytes at all gives a connection
    * failure asking for other network settings, while bytes that fail to parse give a maintenance
    * notice.
    */
   private static UserInfo autoRegister() {
      boolean received = false;

      try {
         String path = new StringBuffer("/op/games/").append(appId).append("/auto_reg").toString();
         byte[] bytes = getBytes(path, null);
         // Set before any parsing, so an exception thrown later can tell a network failure from a
         // bad reply.
         received = bytes != null;
         // A null byte array from getBytes throws here, which reaches the catch with received
         // still false.
         String response = new String(bytes, "UTF-8");
         System.out.println(response);
         ByteArrayInputStream input = new ByteArrayInputStream(bytes);
         // The whole reply is parsed as one user: parseUser collects fields until the first
         // `</user>` or `</highScore>`, or the end of the document.
         UserInfo user = parseUser(newXmlReader(input));
         input.close();
         // extractStatus throws when `<status>` is missing; that lands in the catch and returns
         // null.
         if (extractStatus(response).equals("0")) {
            return user;
         } else {
            showMessage(extractMessage(response));
            return null;
         }
      } catch (Exception e) {
         if (!received) {
            System.out.println("net bad....!!!!!!!!!!");
            showMessage("连接失败,请修改网络设置,采用CMWAP连接");
         } else {
            System.out.println("net ok....!!!!!!!!!!");
            showMessage("系统维护中,请稍后登陆");
         }

         // Leaves a diagnostic line in app.GameCanvas.statusText; every catch block below does the
         // same with its own prefix.
         app.GameCanvas.statusText = new StringBuffer("getLoginInfo:").append(e.getMessage()).toString();
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Sends a new nickname and shows the server's message. It returns true only for status "0"; a
    * missing reply or missing tag ends in the catch and returns false.
    */
   private static boolean updateNickName(String name) {
      try {
         String path = new StringBuffer("/op/games/").append(appId).append("/up_nick_name").toString();
         // The name goes in raw; encodeParams and buildSignedQuery split the query on `&` and `=`
         // later.
         String query = new StringBuffer("name=").append(name).toString();
         byte[] bytes = getBytes(path, query);
         String response = new String(bytes, "UTF-8");
         System.out.println(new StringBuffer("upNickName ").append(response).toString());
         showServerMessage(response);
         return extractStatus(response).equals("0");
      } catch (Exception e) {
         app.GameCanvas.statusText = new StringBuffer("upNickName:").append(e.getMessage()).toString();
         e.printStackTrace();
         return false;
      }
   }

   /**
    * Sends a message to a friend and shows the server's reply as a popup; failures are only
    * logged, since nothing is returned.
    */
   public static void sendMessage(String friendId, String message) {
      try {
         System.out.println("sending message to.......");
         String path = "/op/message/send_message";
         String query = new StringBuffer("friendId=").append(friendId).append("&message=").append(message).toString();
         byte[] bytes = getBytes(path, query);
         String response = new String(bytes, "UTF-8");
         System.out.println(new StringBuffer("sendMsgTo ").append(response).toString());
         showServerMessage(response);
      } catch (Exception e) {
         app.GameCanvas.statusText = new StringBuffer("sendMsgTo:").append(e.getMessage()).toString();
         e.printStackTrace();
      }

   }

   /**
    * Deletes a friend, shows the reply and returns true only when `<status>` is "0".
    */
   public static boolean deleteFriend(String friendId) {
      try {
         String path = "/op/friend_requests/friend_delete";
         String query = new StringBuffer("friendId=").append(friendId).toString();
         byte[] bytes = getBytes(path, query);
         String response = new String(bytes, "UTF-8");
         System.out.println(new StringBuffer("deleteUserFriend ").append(response).toString());
         showServerMessage(response);
         return extractStatus(response).equals("0");
      } catch (Exception e) {
         app.GameCanvas.statusText = new StringBuffer("deleteUserFriend:").append(e.getMessage()).toString();
         e.printStackTrace();
         return false;
      }
   }

   /**
    * Sends a friend request, shows the server's message and returns true for status "0".
    */
   public static boolean addFriend(String friendId) {
      try {
         String path = "/op/friend_requests/friend_add";
         String query = new StringBuffer("friendId=").append(friendId).toString();
         byte[] bytes = getBytes(path, query);
         String response = new String(bytes, "UTF-8");
         System.out.println(new StringBuffer("addFriend").append(response).toString());
         showServerMessage(response);
         return extractStatus(response).equals("0");
      } catch (Exception e) {
         app.GameCanvas.statusText = new StringBuffer("addFriend").append(e.getMessage()).toString();
         e.printStackTrace();
         return false;
      }
   }

   /**
    * Accepts a pending friend request; same request, popup and status pattern as addFriend.
    */
   public static boolean acceptFriend(String friendId) {
      try {
         String path = "/op/friend_requests/friend_accept";
         String query = new StringBuffer("friendId=").append(friendId).toString();
         byte[] bytes = getBytes(path, query);
         String response = new String(bytes, "UTF-8");
         System.out.println(new StringBuffer("addFriend").append(response).toString());
         showServerMessage(response);
         return extractStatus(response).equals("0");
      } catch (Exception e) {
         app.GameCanvas.statusText = new StringBuffer("addFriend").append(e.getMessage()).toString();
         e.printStackTrace();
         return false;
      }
   }

   /**
    * Ignores a pending friend request; true only for status "0".
    */
   public static boolean ignoreFriend(String friendId) {
      try {
         String path = "/op/friend_requests/friend_ignore";
         String query = new StringBuffer("friendId=").append(friendId).toString();
         byte[] bytes = getBytes(path, query);
         String response = new String(bytes, "UTF-8");
         System.out.println(new StringBuffer("ignoreFriend").append(response).toString());
         showServerMessage(response);
         return extractStatus(response).equals("0");
      } catch (Exception e) {
         app.GameCanvas.statusText = new StringBuffer("ignoreFriend").append(e.getMessage()).toString();
         e.printStackTrace();
         return false;
      }
   }

   /**
    * Submits a score to one leaderboard and returns a pair {code, text}: "0" with the server's
    * `<message>` on success, otherwise "999" with a fixed failure text. An exception also yields
    * the "999" pair, so callers never receive null.
    */
   public static String[] uploadScore(int score, String boardId) {
      try {
         String path = new StringBuffer("/op/games/").append(appId).append("/leaderboards/").toString();
         String query = new StringBuffer("leaderboard_id=").append(boardId).append("&score=").append(score).toString();
         byte[] bytes = getBytes(path, query);
         String response = new String(bytes, "UTF-8");
         System.out.println(new StringBuffer("uploadScore ").append(response).toString());
         String[] result;
         if (extractStatus(response).equals("0")) {
            result = new String[]{"0", extractMessage(response)};
         } else {
            result = new String[]{"999", "上传成绩失败，请稍后再试"};
         }

         System.out.println(new StringBuffer("+++++++++=+++++").append(result[0]).append(result[1]).toString());
         return result;
      } catch (Exception e) {
         app.GameCanvas.statusText = new StringBuffer("uploadScore:").append(e.getMessage()).toString();
         e.printStackTrace();
         return new String[]{"999", "上传成绩失败，请稍后再试"};
      }
   }

   /**
    * Stores one user setting as a config_id/config_value pair; returns true for status "0".
    */
   public static boolean updateUserSetting(String configId, String configValue) {
      try {
         String path = "/op/user/update_userCfg";
         String query = new StringBuffer("config_id=").append(configId).append("&config_value=").append(configValue).toString();
         byte[] bytes = getBytes(path, query);
         String response = new String(bytes, "UTF-8");
         System.out.println(new StringBuffer("updateUserSetting").append(response).toString());
         showServerMessage(response);
         return extractStatus(response).equals("0");
      } catch (Exception e) {
         app.GameCanvas.statusText = new StringBuffer("updateUserSetting").append(e.getMessage()).toString();
         e.printStackTrace();
         return false;
      }
   }

   /**
    * True whenever challengerId differs from the "-1" sentinel.
    */
   public static boolean hasChallenger() {
      return !challengerId.equals("-1");
   }

   public static void clearChallenger() {
      challengerId = "-1";
   }

   /**
    * Creates a one-person challenge with honor_use and challenger_type both fixed at 0. There are
    * three outcomes: status "0" gives a parsed ChallengeInfo whose status is "0" plus a success
    * popup; any other status gives a bare ChallengeInfo carrying that status and the server
    * message; an exception gives null.
    */
   public static ChallengeInfo sponsorChallenge(int attempts, String duration, String opponentUid, String boardId) {
      try {
         String path = new StringBuffer("/op/games/").append(appId).append("/challenger/user_sponsor_challenge").toString();
         String query = new StringBuffer("experiment_num=").append(attempts).append("&time_long=").append(duration).append("&people_num=").append(1).append("&honor_use=").append(0).append("&challenger_type=").append(0).append("&by_challenger_uid=").append(opponentUid).append("&g_leaderboard_id=").append(boardId).toString();
         byte[] bytes = getBytes(path, query);
         String response = new String(bytes, "UTF-8");
         System.out.println(new StringBuffer("sponsor_challenger ").append(response).toString());
         String status = extractStatus(response);
         if ("0".equals(status)) {
            // Reads the whole reply from its start with a new stream, so parseChallenger picks up
            // challenger fields wherever they sit before the first `</challenger>`.
            ChallengeInfo created = parseChallenger(newXmlReader(new ByteArrayInputStream(bytes)));
            // Status is forced to "0" because parseChallenger does not set it.
            created.status = "0";
            showMessage("创建挑战成功");
            return created;
         } else {
            ChallengeInfo failed;
            (failed = new ChallengeInfo()).status = status;
            failed.message = extractMessage(response);
            return failed;
         }
      } catch (Exception e) {
         app.GameCanvas.statusText = new StringBuffer("sponsor_challenger:").append(e.getMessage()).toString();
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Uploads a score for the active challenge and returns {code, text}. With status "0", the text
    * is assembled from the reply's tags. Any other status, or an exception, gives "999" with a
    * fixed failure text.
    */
   public static String[] uploadChallengerScore(int score) {
      try {
         String path = new StringBuffer("/op/games/").append(appId).append("/challenger/upload_challenge_score").toString();
         String query = new StringBuffer("challenger_id=").append(challengerId).append("&leaderboard_id=").append(leaderboardId).append("&challenge_score=").append(score).toString();
         byte[] bytes = getBytes(path, query);
         String response = new String(bytes, "UTF-8");
         System.out.println(new StringBuffer("uploadChallengerResult ").append(response).toString());
         String summary = "";
         String[] result;
         if (extractStatus(response).equals("0")) {
            String[] openTags = new String[]{"<message>", "<challengeScore>", "<challengeRank>"};
            String[] closeTags = new String[]{"</message>", "</challengeScore>", "</challengeRank>"};
            // Picks the long form whenever the substring "user" appears anywhere in the reply,
            // including inside a tag name. Example: a reply with
            // `<message>ok</message><challengeScore>120</challengeScore><challengeRank>3</challengeRank>`
            // yields "ok", then the score label with 120, then the rank label with 3.
            if (response.indexOf("user") != -1) {
               if (response.indexOf(openTags[0]) != -1) {
                  // Each tag is looked up only if its opening tag exists; the matching closing tag
                  // is assumed to follow, otherwise substring throws and the catch returns "999".
                  summary = new StringBuffer(String.valueOf(summary)).append(response.substring(response.indexOf(openTags[0]) + openTags[0].length(), response.indexOf(closeTags[0]))).toString();
               }

               if (response.indexOf(openTags[1]) != -1) {
                  summary = new StringBuffer(String.valueOf(summary)).append(" 您的擂台分数为:").toString();
                  summary = new StringBuffer(String.valueOf(summary)).append(response.substring(response.indexOf(openTags[1]) + openTags[1].length(), response.indexOf(closeTags[1]))).toString();
               }

               if (response.indexOf(openTags[2]) != -1) {
                  summary = new StringBuffer(String.valueOf(summary)).append(" 擂台排名为:").toString();
                  summary = new StringBuffer(String.valueOf(summary)).append(response.substring(response.indexOf(openTags[2]) + openTags[2].length(), response.indexOf(closeTags[2]))).toString();
               }

               result = new String[]{"0", summary};
            } else {
               // Without "user" in the reply, the text is just the `<message>` body, or empty if
               // there is none.
               if (response.indexOf(openTags[0]) != -1) {
                  summary = response.substring(response.indexOf(openTags[0]) + openTags[0].length(), response.indexOf(closeTags[0]));
               }

               result = new String[]{"0", summary};
            }
         } else {
            result = new String[]{"999", "上传游戏挑战成绩失败,请稍后再试"};
         }

         System.out.println(new StringBuffer("++++++++++++++").append(result[0]).append(result[1]).toString());
         return result;
      } catch (Exception e) {
         app.GameCanvas.statusText = new StringBuffer("uploadChallengerResult:").append(e.getMessage()).toString();
         e.printStackTrace();
         return new String[]{"999", "上传挑战成绩失败，请稍后再试"};
      }
   }

   /**
    * Deletes a challenge by id; shows the reply and returns true for status "0".
    */
   public static boolean deleteChallenger(String id) {
      try {
         String path = new StringBuffer("/op/games/").append(appId).append("/challenger/delete_challenger").toString();
         String query = new StringBuffer("challengerId=").append(id).toString();
         byte[] bytes = getBytes(path, query);
         String response = new String(bytes, "UTF-8");
         System.out.println(new StringBuffer("deleteChallenger ").append(response).toString());
         showServerMessage(response);
         return extractStatus(response).equals("0");
      } catch (Exception e) {
         app.GameCanvas.statusText = new StringBuffer("deleteChallenger:").append(e.getMessage()).toString();
         e.printStackTrace();
         return false;
      }
   }

   /**
    * Fetches the player's challenge record as four strings: victories, failures, ratio and honor
    * points, in that order. After an exception it returns a three-slot array of nulls instead.
    */
   public static String[] getUserChallenger() {
      try {
         String path = new StringBuffer("/op/games/").append(appId).append("/challenger/user_challenger").toString();
         byte[] bytes = getBytes(path, null);
         System.out.println(new StringBuffer("getUserChallenger:").append(new String(bytes, "UTF-8")).toString());
         ByteArrayInputStream input = new ByteArrayInputStream(bytes);
         return parseUserChallenger(input);
      } catch (Exception e) {
         app.GameCanvas.statusText = new StringBuffer("getUserChallenger:").append(e.getMessage()).toString();
         e.printStackTrace();
         return new String[3];
      }
   }

   /**
    * Fetches one page of friends' scores; parseList updates totalPages and currentPage, and any
    * failure, including a missing reply, gives an empty Vector.
    */
   public static Vector getFriendScores(int pageNo, int pageSize) {
      try {
         String path = new StringBuffer("/op/games/").append(appId).append("/leaderboards/friends_scores").toString();
         String query = new StringBuffer("pageNo=").append(pageNo).append("&pageSize=").append(pageSize).toString();
         byte[] bytes = getBytes(path, query);
         System.out.println(new StringBuffer("friends_scores").append(new String(bytes, "UTF-8")).toString());
         ByteArrayInputStream input = new ByteArrayInputStream(bytes);
         return parseList(input);
      } catch (Exception e) {
         app.GameCanvas.statusText = new StringBuffer("friends_scores:").append(e.getMessage()).toString();
         e.printStackTrace();
         return new Vector();
      }
   }

   /**
    * Fetches one page of the game's high scores with data_span fixed at 0; empty Vector on
    * failure.
    */
   public static Vector getHighScores(int pageNo, int pageSize) {
      try {
         String path = new StringBuffer("/op/games/").append(appId).append("/leaderboards/high_scores").toString();
         String query = new StringBuffer("data_span=").append(0).append("&pageNo=").append(pageNo).append("&pageSize=").append(pageSize).toString();
         byte[] bytes = getBytes(path, query);
         System.out.println(new StringBuffer("highScoresTop10").append(new String(bytes, "UTF-8")).toString());
         ByteArrayInputStream input = new ByteArrayInputStream(bytes);
         return parseList(input);
      } catch (Exception e) {
         app.GameCanvas.statusText = new StringBuffer("highScoresTop10:").append(e.getMessage()).toString();
         e.printStackTrace();
         return new Vector();
      }
   }

   /**
    * Same high_scores endpoint as getHighScores, narrowed by leaderboard_id and leaderboard_type.
    */
   public static Vector getBoardHighScores(String boardId, String boardType, int pageNo, int pageSize) {
      try {
         String path = new StringBuffer("/op/games/").append(appId).append("/leaderboards/high_scores").toString();
         String query = new StringBuffer("data_span=").append(0).append("&pageNo=").append(pageNo).append("&pageSize=").append(pageSize).append("&leaderboard_id=").append(boardId).append("&leaderboard_type=").append(boardType).toString();
         byte[] bytes = getBytes(path, query);
         System.out.println(new StringBuffer("highScoresTop10").append(new String(bytes, "UTF-8")).toString());
         ByteArrayInputStream input = new ByteArrayInputStream(bytes);
         return parseList(input);
      } catch (Exception e) {
         app.GameCanvas.statusText = new StringBuffer("highScoresTop10:").append(e.getMessage()).toString();
         e.printStackTrace();
         return new Vector();
      }
   }

   /**
    * Shows the text between `<message>` and `</message>` as a popup. When a tag is missing,
    * indexOf gives -1 and substring throws; that exception reaches the caller's catch before the
    * popup is shown.
    */
   private static void showServerMessage(String response) {
      String openTag = "<message>";
      String message = response.substring(response.indexOf(openTag) + openTag.length(), response.indexOf("</message>"));
      System.out.println(new StringBuffer("+++message:").append(message).toString());
      showMessage(message);
   }

   /**
    * Returns the `<message>` body as text, with no XML unescaping; throws under the same
    * missing-tag rule as showServerMessage.
    */
   private static String extractMessage(String response) {
      String openTag = "<message>";
      return response.substring(response.indexOf(openTag) + openTag.length(), response.indexOf("</message>"));
   }

   /**
    * Returns the `<status>` body as text; callers compare it with "0" for success. Example:
    * `<status>0</status>` gives "0". If the tags are absent, substring throws.
    */
   private static String extractStatus(String response) {
      String openTag = "<status>";
      return response.substring(response.indexOf(openTag) + openTag.length(), response.indexOf("</status>"));
   }

   /**
    * Searches players by nickname or phone. Each filter is trimmed and added only when neither
    * null nor empty, so with both absent the query holds just paging, as in
    * "pageNo=1&pageSize=10".
    */
   public static Vector findPlayers(String name, String phone, int pageNo, int pageSize) {
      try {
         String query = new StringBuffer("pageNo=").append(pageNo).append("&pageSize=").append(pageSize).toString();
         if (name != null && !"".equals(name)) {
            query = new StringBuffer(String.valueOf(query)).append("&name=").append(name.trim()).toString();
         }

         if (phone != null && !"".equals(phone)) {
            query = new StringBuffer(String.valueOf(query)).append("&tel=").append(phone.trim()).toString();
         }

         System.out.println(new StringBuffer("....................").append(query).toString());
         byte[] bytes = getBytes("/op/friend_requests/friend_query", query);
         System.out.println(new StringBuffer("findPlayers").append(new String(bytes, "UTF-8")).toString());
         ByteArrayInputStream input = new ByteArrayInputStream(bytes);
         return parseList(input);
      } catch (Exception e) {
         app.GameCanvas.statusText = new StringBuffer("findPlayers").append(e.getMessage()).toString();
         e.printStackTrace();
         return new Vector();
      }
   }

   /**
    * Fetches one page of the friend list; empty Vector on failure.
    */
   public static Vector getFriendList(int pageNo, int pageSize) {
      try {
         String path = "/op/friend_requests/friend_list";
         String query = new StringBuffer("pageNo=").append(pageNo).append("&pageSize=").append(pageSize).toString();
         byte[] bytes = getBytes(path, query);
         System.out.println(new StringBuffer("getFriendList").append(new String(bytes, "UTF-8")).toString());
         ByteArrayInputStream input = new ByteArrayInputStream(bytes);
         return parseList(input);
      } catch (Exception e) {
         app.GameCanvas.statusText = new StringBuffer("getFriendList").append(e.getMessage()).toString();
         e.printStackTrace();
         return new Vector();
      }
   }

   /**
    * Fetches one page of pending friend requests; empty Vector on failure.
    */
   public static Vector getFriendApplyList(int pageNo, int pageSize) {
      try {
         String path = "/op/friend_requests/friend_applyList";
         String query = new StringBuffer("pageNo=").append(pageNo).append("&pageSize=").append(pageSize).toString();
         byte[] bytes = getBytes(path, query);
         System.out.println(new StringBuffer("getFriendApplyList").append(new String(bytes, "UTF-8")).toString());
         ByteArrayInputStream input = new ByteArrayInputStream(bytes);
         return parseList(input);
      } catch (Exception e) {
         app.GameCanvas.statusText = new StringBuffer("getFriendApplyList").append(e.getMessage()).toString();
         e.printStackTrace();
         return new Vector();
      }
   }

   /**
    * Loads the leaderboard list and stores it according to the reply's root element. Unlike the
    * other fetchers, it does not swallow failures: every throwable, including one from a missing
    * reply or an unknown root, is rethrown unchecked through sneakyThrow.
    */
   public static void loadLeaderboardTypes() {
      try {
         // The numbered statusText markers show how far the method got before a failure.
         app.GameCanvas.statusText = ".....0";
         String path = new StringBuffer("/op/games/").append(appId).append("/leaderboards/game_type_leaderboard_list").toString();
         byte[] bytes = getBytes(path, null);
         app.GameCanvas.statusText = ".....00";
         System.out.println(new StringBuffer("getLeadBoardTypeList").append(new String(bytes, "UTF-8")).toString());
         ByteArrayInputStream input = new ByteArrayInputStream(bytes);
         InputStreamReader streamReader = new InputStreamReader(input, "UTF-8");
         XmlReader reader = new XmlReader(streamReader);
         app.GameCanvas.statusText = ".....1";
         // Two events are read, and the root start tag is expected at the second; the switch then
         // inspects that event.
         reader.next();
         reader.next();
         app.GameCanvas.statusText = new StringBuffer("++++++++").append(reader.getName()).toString();
         switch(reader.getEventType()) {
         case XmlReader.START_TAG:
            if (!reader.getName().equals("gameLeaderboardListResponse")) {
               // A plain leaderboard reply: the ranks go to RankScreen with their paging, busy is
               // cleared and pendingValue becomes 12.
               if (reader.getName().equals("leaderboardResponse")) {
                  app.GameCanvas.statusText = ".....rankdouble";
                  rankTypeMode = false;
                  busy = false;
                  // The bytes are parsed again from the start, so parseList sees the whole
                  // document and sets the paging that the next two lines copy.
                  RankScreen.topRanks = parseList(new ByteArrayInputStream(bytes));
                  RankScreen.topTotalPages = totalPages;
                  RankScreen.topPageNumber = RankScreen.topLoadedPage = currentPage;
                  instance.pendingValue = 12;
               } else {
                  // Any other root element aborts the load; the catch below rethrows it.
                  throw new Exception();
               }
            } else {
               app.GameCanvas.statusText = ".....ranktype";
               // A typed reply: all leaderboard entries go to RankPage.allEntries and rankTypeMode
               // stays true.
               rankTypeMode = true;
               RankPage.allEntries = parseList(new ByteArrayInputStream(bytes));
            }
         // Both root branches reach this return; the catch only sees thrown exceptions.
         default:
            return;
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Fetches the game's level list, parsed as `<levels>` records by parseList; empty Vector on
    * failure.
    */
   public static Vector getGameLevels() {
      try {
         String path = new StringBuffer("/op/games/").append(appId).append("/leaderboards/game_levels").toString();
         byte[] bytes = getBytes(path, null);
         System.out.println(new StringBuffer("getGameLevels").append(new String(bytes, "UTF-8")).toString());
         ByteArrayInputStream input = new ByteArrayInputStream(bytes);
         return parseList(input);
      } catch (Exception e) {
         app.GameCanvas.statusText = new StringBuffer("getGameLevels").append(e.getMessage()).toString();
         e.printStackTrace();
         return new Vector();
      }
   }

   /**
    * Fetches one page of game activity entries; empty Vector on failure.
    */
   public static Vector getGameMovements(int pageNo, int pageSize) {
      try {
         String path = new StringBuffer("/op/games/").append(appId).append("/game_movement").toString();
         String query = new StringBuffer("pageNo=").append(pageNo).append("&pageSize=").append(pageSize).toString();
         byte[] bytes = getBytes(path, query);
         System.out.println(new StringBuffer("getMovementList").append(new String(bytes, "UTF-8")).toString());
         ByteArrayInputStream input = new ByteArrayInputStream(bytes);
         return parseList(input);
      } catch (Exception e) {
         app.GameCanvas.statusText = new StringBuffer("getMovementList").append(e.getMessage()).toString();
         e.printStackTrace();
         return new Vector();
      }
   }

   /**
    * Fetches one page of friends' activity entries; empty Vector on failure.
    */
   public static Vector getFriendMovements(int pageNo, int pageSize) {
      try {
         String path = new StringBuffer("/op/games/").append(appId).append("/friend_movement").toString();
         String query = new StringBuffer("pageNo=").append(pageNo).append("&pageSize=").append(pageSize).toString();
         byte[] bytes = getBytes(path, query);
         System.out.println(new StringBuffer("getFriendMovementList").append(new String(bytes, "UTF-8")).toString());
         ByteArrayInputStream input = new ByteArrayInputStream(bytes);
         return parseList(input);
      } catch (Exception e) {
         app.GameCanvas.statusText = new StringBuffer("getMovementList").append(e.getMessage()).toString();
         e.printStackTrace();
         return new Vector();
      }
   }

   /**
    * Fetches one page of a given user's activity entries; empty Vector on failure.
    */
   public static Vector getUserMovements(String uid, int pageNo, int pageSize) {
      try {
         String path = new StringBuffer("/op/games/").append(appId).append("/user_movement").toString();
         String query = new StringBuffer("uid=").append(uid).append("&pageNo=").append(pageNo).append("&pageSize=").append(pageSize).toString();
         byte[] bytes = getBytes(path, query);
         System.out.println(new StringBuffer("getUserMovementList").append(new String(bytes, "UTF-8")).toString());
         ByteArrayInputStream input = new ByteArrayInputStream(bytes);
         return parseList(input);
      } catch (Exception e) {
         app.GameCanvas.statusText = new StringBuffer("getUserMovementList").append(e.getMessage()).toString();
         e.printStackTrace();
         return new Vector();
      }
   }

   /**
    * Fetches one page of the games a given user plays, parsed as `<userGame>` records; empty
    * Vector on failure.
    */
   public static Vector getUserGames(String uid, int pageNo, int pageSize) {
      try {
         String path = new StringBuffer("/op/games/").append(appId).append("/user_game_list").toString();
         String query = new StringBuffer("uid=").append(uid).append("&pageNo=").append(pageNo).append("&pageSize=").append(pageSize).toString();
         byte[] bytes = getBytes(path, query);
         System.out.println(new StringBuffer("getUserGameList").append(new String(bytes, "UTF-8")).toString());
         ByteArrayInputStream input = new ByteArrayInputStream(bytes);
         return parseList(input);
      } catch (Exception e) {
         app.GameCanvas.statusText = new StringBuffer("getUserMovementList").append(e.getMessage()).toString();
         e.printStackTrace();
         return new Vector();
      }
   }

   /**
    * Fetches the game's achievements for the current user; empty Vector on failure.
    */
   public static Vector getAchievements() {
      try {
         String path = new StringBuffer("/op/games/").append(appId).append("/achievements").toString();
         byte[] bytes = getBytes(path, null);
         System.out.println(new StringBuffer("getAchievementList").append(new String(bytes, "UTF-8")).toString());
         ByteArrayInputStream input = new ByteArrayInputStream(bytes);
         return parseList(input);
      } catch (Exception e) {
         app.GameCanvas.statusText = new StringBuffer("getAchievementList").append(e.getMessage()).toString();
         e.printStackTrace();
         return new Vector();
      }
   }

   /**
    * Fetches one page of the achievement ranking, with friend_flag passed through as given; empty
    * Vector on failure.
    */
   public static Vector getAchievementRanks(String friendFlag, int pageNo, int pageSize) {
      try {
         String path = new StringBuffer("/op/games/").append(appId).append("/achievement/achievement_leaderboard").toString();
         String query = new StringBuffer("friend_flag=").append(friendFlag).append("&pageNo=").append(pageNo).append("&pageSize=").append(pageSize).toString();
         byte[] bytes = getBytes(path, query);
         System.out.println(new StringBuffer("getAchievementRankList").append(new String(bytes, "UTF-8")).toString());
         ByteArrayInputStream input = new ByteArrayInputStream(bytes);
         return parseList(input);
      } catch (Exception e) {
         app.GameCanvas.statusText = new StringBuffer("getAchievementRankList").append(e.getMessage()).toString();
         e.printStackTrace();
         return new Vector();
      }
   }

   /**
    * Fetches one page of received messages through parseMessages, which also updates the paging
    * fields.
    */
   public static Vector getMessages(int pageNo, int pageSize) {
      try {
         String path = "/op/message/receive_messages";
         String query = new StringBuffer("pageNo=").append(pageNo).append("&pageSize=").append(pageSize).toString();
         byte[] bytes = getBytes(path, query);
         System.out.println(new StringBuffer("getMessageList").append(new String(bytes, "UTF-8")).toString());
         ByteArrayInputStream input = new ByteArrayInputStream(bytes);
         return parseMessages(input);
      } catch (Exception e) {
         app.GameCanvas.statusText = new StringBuffer("getMessageList").append(e.getMessage()).toString();
         e.printStackTrace();
         return new Vector();
      }
   }

   /**
    * Fetches system messages. With all false, no query is sent at all, so the request is just the
    * path; with all true it sends paging plus all_flag=1.
    */
   public static Vector getSysMessages(int pageNo, int pageSize, boolean all) {
      try {
         String query = null;
         if (all) {
            query = new StringBuffer("pageNo=").append(pageNo).append("&pageSize=").append(pageSize).append("&all_flag=").append(1).toString();
         }

         String path = "/op/message/user_sys_msgList";
         byte[] bytes = getBytes(path, query);
         System.out.println(new StringBuffer("getSysMessageList").append(new String(bytes, "UTF-8")).toString());
         ByteArrayInputStream input = new ByteArrayInputStream(bytes);
         return parseMessages(input);
      } catch (Exception e) {
         app.GameCanvas.statusText = new StringBuffer("getSysMessageList").append(e.getMessage()).toString();
         e.printStackTrace();
         return new Vector();
      }
   }

   /**
    * Deletes one message by id; shows the reply and returns true for status "0".
    */
   public static boolean deleteMessage(String messageId) {
      try {
         String path = "/op/message/delete_message";
         String query = new StringBuffer("msgid=").append(messageId).toString();
         byte[] bytes = getBytes(path, query);
         String response = new String(bytes, "UTF-8");
         System.out.println(new StringBuffer("deleteMessage ").append(response).toString());
         showServerMessage(response);
         return extractStatus(response).equals("0");
      } catch (Exception e) {
         app.GameCanvas.statusText = new StringBuffer("deleteMessage").append(e.getMessage()).toString();
         e.printStackTrace();
         return false;
      }
   }

   /**
    * Fetches one page of recommended games; empty Vector on failure.
    */
   public static Vector getMoreGames(int pageNo, int pageSize) {
      try {
         String path = new StringBuffer("/op/games/").append(appId).append("/gameStore/recommended_game_list").toString();
         String query = new StringBuffer("pageNo=").append(pageNo).append("&pageSize=").append(pageSize).toString();
         byte[] bytes = getBytes(path, query);
         System.out.println(new StringBuffer("getMoreGame").append(new String(bytes, "UTF-8")).toString());
         ByteArrayInputStream input = new ByteArrayInputStream(bytes);
         return parseList(input);
      } catch (Exception e) {
         app.GameCanvas.statusText = new StringBuffer("getMoreGame").append(e.getMessage()).toString();
         e.printStackTrace();
         return new Vector();
      }
   }

   /**
    * Fetches one page of the player's challenges; empty Vector on failure.
    */
   public static Vector getChallengerArena(int pageNo, int pageSize) {
      try {
         String path = new StringBuffer("/op/games/").append(appId).append("/challenger/my_challenge_list").toString();
         String query = new StringBuffer("pageNo=").append(pageNo).append("&pageSize=").append(pageSize).toString();
         byte[] bytes = getBytes(path, query);
         System.out.println(new StringBuffer("getChallengerArenaList").append(new String(bytes, "UTF-8")).toString());
         ByteArrayInputStream input = new ByteArrayInputStream(bytes);
         return parseList(input);
      } catch (Exception e) {
         app.GameCanvas.statusText = new StringBuffer("getChallengerArenaList").append(e.getMessage()).toString();
         e.printStackTrace();
         return new Vector();
      }
   }

   /**
    * Fetches one page of the player's challenge results; empty Vector on failure.
    */
   public static Vector getChallengerResults(int pageNo, int pageSize) {
      try {
         String path = new StringBuffer("/op/games/").append(appId).append("/challenger/my_challenge_exp").toString();
         String query = new StringBuffer("pageNo=").append(pageNo).append("&pageSize=").append(pageSize).toString();
         byte[] bytes = getBytes(path, query);
         System.out.println(new StringBuffer("getChallengerResultList").append(new String(bytes, "UTF-8")).toString());
         ByteArrayInputStream input = new ByteArrayInputStream(bytes);
         return parseList(input);
      } catch (Exception e) {
         app.GameCanvas.statusText = new StringBuffer("getChallengerResultList").append(e.getMessage()).toString();
         e.printStackTrace();
         return new Vector();
      }
   }

   /**
    * Fetches one page of participants in one challenge, parsed as `<challengeUser>` records; empty
    * Vector on failure.
    */
   public static Vector getChallengerSituation(int pageNo, int pageSize, String id) {
      try {
         String path = new StringBuffer("/op/games/").append(appId).append("/challenger/challenge_situation").toString();
         String query = new StringBuffer("pageNo=").append(pageNo).append("&pageSize=").append(pageSize).append("&challenger_id=").append(id).toString();
         byte[] bytes = getBytes(path, query);
         System.out.println(new StringBuffer("getChallengerSituationList").append(new String(bytes, "UTF-8")).toString());
         ByteArrayInputStream input = new ByteArrayInputStream(bytes);
         return parseList(input);
      } catch (Exception e) {
         app.GameCanvas.statusText = new StringBuffer("getChallengerResultList").append(e.getMessage()).toString();
         e.printStackTrace();
         return new Vector();
      }
   }

   /**
    * Fetches the user's setting entries as `<cfgDetails>` records; empty Vector on failure.
    */
   public static Vector getSettings() {
      try {
         String path = "/op/user/user_cfgDetails_list";
         byte[] bytes = getBytes(path, null);
         System.out.println(new StringBuffer("getSettingList").append(new String(bytes, "UTF-8")).toString());
         ByteArrayInputStream input = new ByteArrayInputStream(bytes);
         return parseList(input);
      } catch (Exception e) {
         app.GameCanvas.statusText = new StringBuffer("getSettingList").append(e.getMessage()).toString();
         e.printStackTrace();
         return new Vector();
      }
   }

   /**
    * Rebuilds the module flags. Every flag starts true, so a failed request leaves all features
    * on; the reply then overwrites only the flags it names. If no flag is left true, a popup
    * reports that the online features are not enabled.
    */
   public static void loadModules() {
      modulesEnabled = new boolean[8];

      for(int i = 0; i < modulesEnabled.length; ++i) {
         modulesEnabled[i] = true;
      }

      System.out.println("getModulesEnabled");

      try {
         String path = new StringBuffer("/op/games/").append(appId).append("/product_module_list").toString();
         byte[] bytes = getBytes(path, null);
         System.out.println(new StringBuffer("getModulesEnabled").append(new String(bytes, "UTF-8")).toString());
         parseModules(new ByteArrayInputStream(bytes));
      } catch (Exception e) {
         app.GameCanvas.statusText = new StringBuffer("getMoreGame").append(e.getMessage()).toString();
         e.printStackTrace();
      }

      // Used as a boolean: 1 until the first true flag is found.
      int allDisabled = 1;

      for(int i = 0; i < modulesEnabled.length; ++i) {
         if (modulesEnabled[i]) {
            allDisabled = 0;
            break;
         }
      }

      if (allDisabled != 0) {
         showMessage("弱联网功能未开启");
      }

   }

   /**
    * Sets a flag from each recognised element's text. After trimming, only "true" turns a flag on;
    * any other text turns it off. Unrecognised elements leave their flags as they were.
    */
   private static void parseModules(InputStream input) throws IOException {
      InputStreamReader streamReader = new InputStreamReader(input, "UTF-8");
      XmlReader reader = new XmlReader(streamReader);

      while(reader.next() != XmlReader.END_DOCUMENT) {
         switch(reader.getEventType()) {
         case XmlReader.START_TAG:
            if (reader.getName().equals("leaderboard")) {
               // Moves from the start tag to its content, which getText then reads; every
               // tag-value read in the parsers below uses this same pair of calls.
               reader.next();
               modulesEnabled[0] = "true".equals(reader.getText().trim());
            } else if (reader.getName().equals("achievement")) {
               reader.next();
               modulesEnabled[1] = "true".equals(reader.getText().trim());
            } else if (reader.getName().equals("challenger")) {
               reader.next();
               modulesEnabled[2] = "true".equals(reader.getText().trim());
            } else if (reader.getName().equals("friend")) {
               reader.next();
               modulesEnabled[3] = "true".equals(reader.getText().trim());
            } else if (reader.getName().equals("message")) {
               reader.next();
               modulesEnabled[5] = "true".equals(reader.getText().trim());
            } else if (reader.getName().equals("stroll")) {
               reader.next();
               modulesEnabled[6] = "true".equals(reader.getText().trim());
            } else if (reader.getName().equals("userAccount")) {
               reader.next();
               modulesEnabled[7] = "true".equals(reader.getText().trim());
            }
         }
      }

   }

   /**
    * Collects messages from `<message>` and `<sysMsgList>` elements, each parsed by parseMessage.
    * An element that fails to parse is logged and skipped, and the loop goes on. A `<messages>`
    * wrapper with at least two attributes supplies the paging; a non-numeric or missing value
    * there throws out of this method to the caller's catch.
    */
   private static Vector parseMessages(InputStream input) throws IOException {
      totalPages = 1;
      currentPage = 1;
      InputStreamReader streamReader = new InputStreamReader(input, "UTF-8");
      XmlReader reader = new XmlReader(streamReader);
      Vector items = new Vector();

      while(reader.next() != XmlReader.END_DOCUMENT) {
         switch(reader.getEventType()) {
         case XmlReader.START_TAG:
            if (reader.getName().equals("message")) {
               try {
                  items.addElement(parseMessage(reader));
               } catch (Exception e) {
                  e.printStackTrace();
               }
            } else {
               if (reader.getName().equals("messages")) {
                  if (reader.getAttributeCount() >= 2) {
                     totalPages = Integer.parseInt(reader.getAttributeValue("pagecount"));
                     currentPage = Integer.parseInt(reader.getAttributeValue("currentPage"));
                  }
                  continue;
               }

               if (reader.getName().equals("sysMsgList")) {
                  try {
                     items.addElement(parseMessage(reader));
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
            }
            break;
         case XmlReader.END_TAG:
            if (reader.getName().equals("messages")) {
               continue;
            }
         }
      }

      return items;
   }

   /**
    * Parses any list reply into a Vector by element name. A `<status>` other than "0" stops the
    * parse and returns what was collected so far. Wrapper elements carry paging, record elements
    * go to their parser, and other names are ignored. Each record parser reads on to an end tag it
    * recognises, so the elements it consumed never reach this loop. A record that throws is logged
    * and skipped.
    */
   private static Vector parseList(InputStream input) throws IOException {
      totalPages = 1;
      currentPage = 1;
      InputStreamReader streamReader = new InputStreamReader(input, "UTF-8");
      XmlReader reader = new XmlReader(streamReader);
      Vector items = new Vector();

      while(reader.next() != XmlReader.END_DOCUMENT) {
         switch(reader.getEventType()) {
         case XmlReader.START_TAG:
            if (reader.getName().equals("status")) {
               try {
                  reader.next();
                  // Only an exact "0" lets parsing continue; any other status returns the items
                  // gathered before it.
                  if ("0".equals(reader.getText())) {
                     continue;
                  }

                  return items;
               } catch (Exception e) {
                  app.GameCanvas.statusText = new StringBuffer("parseComment: ").append(e.getMessage()).toString();
                  e.printStackTrace();
               }
            } else {
               // `<user>` and `<highScore>` records are handled in the else branch far below,
               // through parseUser.
               if (!reader.getName().equals("user") && !reader.getName().equals("highScore")) {
                  if (reader.getName().equals("movement")) {
                     try {
                        items.addElement(parseMovement(reader));
                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                  } else if (reader.getName().equals("userGame")) {
                     try {
                        items.addElement(parseGame(reader));
                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                  } else if (reader.getName().equals("game")) {
                     try {
                        items.addElement(parseGame(reader));
                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                  } else if (reader.getName().equals("levels")) {
                     try {
                        items.addElement(parseLevels(reader));
                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                  } else if (reader.getName().equals("achievement")) {
                     try {
                        items.addElement(parseAchievement(reader));
                     } catch (Exception e) {
                        app.GameCanvas.statusText = new StringBuffer("parseAchievement: ").append(e.getMessage()).toString();
                        e.printStackTrace();
                     }
                  } else if (reader.getName().equals("gameInfo")) {
                     try {
                        items.addElement(parseGame(reader));
                     } catch (Exception e) {
                        app.GameCanvas.statusText = new StringBuffer("parseGameNesting: ").append(e.getMessage()).toString();
                        e.printStackTrace();
                     }
                  } else if (!reader.getName().equals("users") && !reader.getName().equals("highScores") && !reader.getName().equals("applyList") && !reader.getName().equals("comments") && !reader.getName().equals("challengers") && !reader.getName().equals("movements") && !reader.getName().equals("gameList")) {
                     if (reader.getName().equals("leaderboard")) {
                        try {
                           items.addElement(parseLeaderboardType(reader));
                        } catch (Exception e) {
                           app.GameCanvas.statusText = new StringBuffer("parseLeaderBoardType: ").append(e.getMessage()).toString();
                           e.printStackTrace();
                        }
                     } else if (reader.getName().equals("message")) {
                        try {
                           System.out.println("this is praseXMl");
                           items.addElement(parseMessage(reader));
                        } catch (Exception e) {
                           app.GameCanvas.statusText = new StringBuffer("parseMessageType: ").append(e.getMessage()).toString();
                           e.printStackTrace();
                        }
                     } else if (reader.getName().equals("challenger")) {
                        try {
                           System.out.println("this is praseXMl");
                           items.addElement(parseChallenger(reader));
                        } catch (Exception e) {
                           app.GameCanvas.statusText = new StringBuffer("parseChallengerInfo: ").append(e.getMessage()).toString();
                           e.printStackTrace();
                        }
                     } else if (reader.getName().equals("challengeUser")) {
                        try {
                           System.out.println("this is praseXMl");
                           items.addElement(parseChallengeUser(reader));
                        } catch (Exception e) {
                           app.GameCanvas.statusText = new StringBuffer("parseChallengerSituation: ").append(e.getMessage()).toString();
                           e.printStackTrace();
                        }
                     } else if (reader.getName().equals("cfgDetails")) {
                        try {
                           System.out.println("cfgDetails");
                           items.addElement(parseSetting(reader));
                        } catch (Exception e) {
                           app.GameCanvas.statusText = new StringBuffer("parseChallengerInfo: ").append(e.getMessage()).toString();
                           e.printStackTrace();
                        }
                     }
                  } else {
                     // list wrapper elements carry the paging attributes
                     if (reader.getAttributeCount() >= 2) {
                        // parseInt throws on a missing or non-numeric attribute; that is not
                        // caught here and reaches the caller's catch.
                        totalPages = Integer.parseInt(reader.getAttributeValue("pagecount"));
                        currentPage = Integer.parseInt(reader.getAttributeValue("currentPage"));
                     }
                     continue;
                  }
               } else {
                  try {
                     items.addElement(parseUser(reader));
                     continue;
                  } catch (Exception e) {
                     app.GameCanvas.statusText = new StringBuffer("parseHighScore: ").append(e.getMessage()).toString();
                     e.printStackTrace();
                  }
               }
               break;
            }
         case XmlReader.END_TAG:
            if (reader.getName().equals("users")) {
               continue;
            }

            if (reader.getName().equals("highScores")) {
               continue;
            }
         }
      }

      return items;
   }

   /**
    * Wraps a byte stream as UTF-8 text for XmlReader.
    */
   private static XmlReader newXmlReader(InputStream input) throws IOException {
      InputStreamReader streamReader = new InputStreamReader(input, "UTF-8");
      return new XmlReader(streamReader);
   }

   /**
    * Fills four slots: victoryNum, failureNum, ratio and honorPoints. It returns at
    * `</userChallengerResponse>` or the end of the document, and absent tags leave their slots
    * null.
    */
   private static String[] parseUserChallenger(InputStream input) throws IOException {
      String[] values = new String[4];
      InputStreamReader streamReader = new InputStreamReader(input, "UTF-8");
      XmlReader reader = new XmlReader(streamReader);

      while(reader.next() != XmlReader.END_DOCUMENT) {
         switch(reader.getEventType()) {
         case XmlReader.START_TAG:
            if (reader.getName().equals("victoryNum")) {
               reader.next();
               values[0] = reader.getText();
            } else if (reader.getName().equals("failureNum")) {
               reader.next();
               values[1] = reader.getText();
            } else if (reader.getName().equals("ratio")) {
               reader.next();
               values[2] = reader.getText();
            } else if (reader.getName().equals("honorPoints")) {
               reader.next();
               values[3] = reader.getText();
            }
            break;
         case XmlReader.END_TAG:
            if (reader.getName().equals("userChallengerResponse")) {
               return values;
            }
         }
      }

      return values;
   }

   /**
    * Reads one `<cfgDetails>` record into a SettingItem; description is read but not kept. It
    * stops at `</cfgDetails>`.
    */
   private static SettingItem parseSetting(XmlReader reader) throws IOException {
      SettingItem item = new SettingItem();

      while(reader.next() != XmlReader.END_DOCUMENT) {
         switch(reader.getEventType()) {
         case XmlReader.START_TAG:
            if (reader.getName().equals("configId")) {
               reader.next();
               item.configId = reader.getText();
            } else if (reader.getName().equals("configName")) {
               reader.next();
               item.configName = reader.getText();
            } else if (reader.getName().equals("description")) {
               reader.next();
               reader.getText();
            } else if (reader.getName().equals("configValue")) {
               reader.next();
               item.configValue = reader.getText();
            }
            break;
         case XmlReader.END_TAG:
            if (reader.getName().equals("cfgDetails")) {
               return item;
            }
         }
      }

      return item;
   }

   /**
    * Reads one `<movement>` record. Only the `<message>` text is stored; uid, name and picture URL
    * are consumed and dropped.
    */
   private static TextHolder parseMovement(XmlReader reader) throws IOException {
      TextHolder movement = new TextHolder();

      while(reader.next() != XmlReader.END_DOCUMENT) {
         switch(reader.getEventType()) {
         case XmlReader.START_TAG:
            if (reader.getName().equals("uid")) {
               reader.next();
               reader.getText();
            } else if (reader.getName().equals("name")) {
               reader.next();
               reader.getText();
            } else if (reader.getName().equals("profilePictureUrl")) {
               reader.next();
               reader.getText();
            } else if (reader.getName().equals("message")) {
               reader.next();
               movement.text = reader.getText();
            }
            break;
         case XmlReader.END_TAG:
            if (reader.getName().equals("movement")) {
               return movement;
            }
         }
      }

      return movement;
   }

   /**
    * Reads one `<achievement>` record. feint must be numeric or parseInt throws and parseList
    * skips the record; unlocked is true only for the exact text "true", with no trimming.
    */
   private static Achievement parseAchievement(XmlReader reader) throws IOException {
      Achievement achievement = new Achievement();

      while(reader.next() != XmlReader.END_DOCUMENT) {
         switch(reader.getEventType()) {
         case XmlReader.START_TAG:
            if (reader.getName().equals("iconUrl")) {
               reader.next();
               reader.getText();
            } else if (reader.getName().equals("title")) {
               reader.next();
               achievement.title = reader.getText();
            } else if (reader.getName().equals("description")) {
               reader.next();
               achievement.description = reader.getText();
            } else if (reader.getName().equals("feint")) {
               reader.next();
               achievement.feint = Integer.parseInt(reader.getText());
            } else if (reader.getName().equals("isUnlocked")) {
               reader.next();
               achievement.unlocked = "true".equals(reader.getText());
            } else if (reader.getName().equals("unlockDate")) {
               reader.next();
               achievement.unlockDate = reader.getText();
            }
            break;
         case XmlReader.END_TAG:
            if (reader.getName().equals("achievement")) {
               return achievement;
            }
         }
      }

      return achievement;
   }

   /**
    * Reads one `<challenger>` record, keeping id, content, challenger uid, type and leaderboard
    * id; the other known tags are read and dropped. A non-numeric challengerType throws.
    */
   private static ChallengeInfo parseChallenger(XmlReader reader) throws IOException {
      ChallengeInfo challenge = new ChallengeInfo();

      while(reader.next() != XmlReader.END_DOCUMENT) {
         switch(reader.getEventType()) {
         case XmlReader.START_TAG:
            if (reader.getName().equals("challengerId")) {
               reader.next();
               challenge.challengerId = reader.getText();
            } else if (reader.getName().equals("content")) {
               reader.next();
               challenge.content = reader.getText();
            } else if (reader.getName().equals("challengerUid")) {
               reader.next();
               challenge.challengerUid = reader.getText();
            } else if (reader.getName().equals("ratio")) {
               reader.next();
               reader.getText();
            } else if (reader.getName().equals("honorPoints")) {
               reader.next();
               reader.getText();
            } else if (reader.getName().equals("challengerType")) {
               reader.next();
               challenge.challengerType = Integer.parseInt(reader.getText());
            } else if (reader.getName().equals("participantNum")) {
               reader.next();
               reader.getText();
            } else if (reader.getName().equals("score")) {
               reader.next();
               reader.getText();
            } else if (reader.getName().equals("availableTime")) {
               reader.next();
               reader.getText();
            } else if (reader.getName().equals("startTime")) {
               reader.next();
               reader.getText();
            } else if (reader.getName().equals("experimentNum")) {
               reader.next();
               reader.getText();
            } else if (reader.getName().equals("leaderboardId")) {
               reader.next();
               challenge.leaderboardId = reader.getText();
            }
            break;
         case XmlReader.END_TAG:
            if (reader.getName().equals("challenger")) {
               return challenge;
            }
         }
      }

      return challenge;
   }

   /**
    * Reads one `<challengeUser>` record: name, uid, and challengeScore and challengeRank as
    * integers, which throw if non-numeric. It stops at `</challengeUser>`.
    */
   private static UserInfo parseChallengeUser(XmlReader reader) throws IOException {
      UserInfo user = new UserInfo();

      while(reader.next() != XmlReader.END_DOCUMENT) {
         switch(reader.getEventType()) {
         case XmlReader.START_TAG:
            if (reader.getName().equals("name")) {
               reader.next();
               user.userName = reader.getText();
            } else if (reader.getName().equals("uid")) {
               reader.next();
               user.account = reader.getText();
            } else if (reader.getName().equals("challengeScore")) {
               reader.next();
               user.score = Integer.parseInt(reader.getText());
            } else if (reader.getName().equals("challengeRank")) {
               reader.next();
               user.rank = Integer.parseInt(reader.getText());
            }
            break;
         case XmlReader.END_TAG:
            if (reader.getName().equals("challengeUser")) {
               return user;
            }
         }
      }

      return user;
   }

   /**
    * Reads one message record into a RankRecord with id, sender id, sender name, content, date and
    * numeric status. Several other tags are consumed and dropped. It returns at the first
    * `</message>` end tag it meets.
    */
   private static RankRecord parseMessage(XmlReader reader) throws IOException {
      RankRecord message = new RankRecord();

      while(reader.next() != XmlReader.END_DOCUMENT) {
         switch(reader.getEventType()) {
         case XmlReader.START_TAG:
            if (reader.getName().equals("msgid")) {
               reader.next();
               message.msgId = reader.getText();
            } else if (reader.getName().equals("msgfromid")) {
               reader.next();
               message.senderId = reader.getText();
            } else if (reader.getName().equals("msgfrom")) {
               reader.next();
               message.sender = reader.getText();
            } else if (reader.getName().equals("content")) {
               reader.next();
               message.content = reader.getText();
            } else if (reader.getName().equals("dateline")) {
               reader.next();
               message.date = reader.getText();
            } else if (reader.getName().equals("status")) {
               reader.next();
               message.status = Integer.parseInt(reader.getText());
            } else if (reader.getName().equals("msgTitle")) {
               reader.next();
               reader.getText();
            } else if (reader.getName().equals("message")) {
               reader.next();
               reader.getText();
            } else if (reader.getName().equals("type")) {
               reader.next();
               reader.getText();
            } else if (reader.getName().equals("createDate")) {
               reader.next();
               reader.getText();
            } else if (reader.getName().equals("subject")) {
               reader.next();
               reader.getText();
            }
            break;
         case XmlReader.END_TAG:
            if (reader.getName().equals("message")) {
               return message;
            }
         }
      }

      return message;
   }

   /**
    * Reads a user from either a `<user>` or a `<highScore>` record and stops at whichever of those
    * two end tags comes first. Both name and nickName fill userName, both gamerScore and score
    * fill score, and both gameFeint and feint fill gameFeint, so the later tag wins. `ub` is
    * stored as password and later sent as the UB header; `mood` is stored as signature.
    */
   private static UserInfo parseUser(XmlReader reader) throws IOException {
      UserInfo user = new UserInfo();

      while(reader.next() != XmlReader.END_DOCUMENT) {
         switch(reader.getEventType()) {
         case XmlReader.START_TAG:
            if (reader.getName().equals("uid")) {
               reader.next();
               user.account = reader.getText();
            } else if (reader.getName().equals("ub")) {
               reader.next();
               user.password = reader.getText();
            } else if (reader.getName().equals("gameFeint")) {
               reader.next();
               user.gameFeint = reader.getText();
            } else if (reader.getName().equals("rank")) {
               reader.next();
               // rank and score go through parseInt, so a non-numeric value aborts this record.
               user.rank = Integer.parseInt(reader.getText());
            } else if (reader.getName().equals("name") || reader.getName().equals("nickName")) {
               reader.next();
               user.userName = reader.getText();
            } else if (reader.getName().equals("gamerScore") || reader.getName().equals("score")) {
               reader.next();
               user.score = Integer.parseInt(reader.getText());
            } else if (reader.getName().equals("profilePictureUrl")) {
               reader.next();
               user.pictureUrl = reader.getText();
            } else if (reader.getName().equals("province")) {
               reader.next();
               user.province = reader.getText();
            } else if (reader.getName().equals("city")) {
               reader.next();
               user.city = reader.getText();
            } else if (reader.getName().equals("mood")) {
               reader.next();
               user.signature = reader.getText();
            } else if (reader.getName().equals("feint")) {
               reader.next();
               user.gameFeint = reader.getText();
            } else if (reader.getName().equals("completeDate")) {
               reader.next();
               user.completeDate = reader.getText();
            } else if (reader.getName().equals("achievementNum")) {
               reader.next();
               user.achieveCount = reader.getText();
            }
            break;
         case XmlReader.END_TAG:
            if (!reader.getName().equals("user")) {
               if (reader.getName().equals("highScore")) {
                  return user;
               }
            } else {
               return user;
            }
         }
      }

      return user;
   }

   /**
    * Reads a game record into a TipRecord, keeping name, image URL, player count and details URL;
    * the other known tags are consumed and dropped. It returns at `</gameInfo>` or `</userGame>`,
    * otherwise at the end of the document.
    */
   private static TipRecord parseGame(XmlReader reader) throws IOException {
      TipRecord game = new TipRecord();

      while(reader.next() != XmlReader.END_DOCUMENT) {
         switch(reader.getEventType()) {
         case XmlReader.START_TAG:
            if (reader.getName().equals("productName")) {
               reader.next();
               game.name = reader.getText();
            } else if (reader.getName().equals("productId")) {
               reader.next();
               reader.getText();
            } else if (reader.getName().equals("lastDate")) {
               reader.next();
               reader.getText();
            } else if (reader.getName().equals("typeName")) {
               reader.next();
               reader.getText();
            } else if (reader.getName().equals("gameImgUrl")) {
               reader.next();
               game.imageUrl = reader.getText();
            } else if (reader.getName().equals("userNum")) {
               reader.next();
               game.playerCount = reader.getText();
            } else if (reader.getName().equals("sharingNum")) {
               reader.next();
               reader.getText();
            } else if (reader.getName().equals("achievementNum")) {
               reader.next();
               reader.getText();
            } else if (reader.getName().equals("gameFeint")) {
               reader.next();
               reader.getText();
            } else if (reader.getName().equals("highestScore")) {
               reader.next();
               reader.getText();
            } else if (reader.getName().equals("rank")) {
               reader.next();
               reader.getText();
            } else if (reader.getName().equals("gameDetailsUrl")) {
               reader.next();
               game.detailsUrl = reader.getText();
            }
            break;
         case XmlReader.END_TAG:
            if (reader.getName().equals("gameInfo")) {
               return game;
            }

            if (reader.getName().equals("userGame")) {
               return game;
            }
         }
      }

      return game;
   }

   /**
    * Reads one `<leaderboard>` record. Its id and parent come from attributes, so they must be
    * read while the reader still sits on the start tag, before the loop advances it. Title and
    * type come from child elements, and it stops at `</leaderboard>`.
    */
   private static LabelRecord parseLeaderboardType(XmlReader reader) throws IOException {
      LabelRecord board = new LabelRecord();
      board.boardId = reader.getAttributeValue("leaderboardId");
      board.parentId = reader.getAttributeValue("parent");
      System.out.println("this is parseLeaderBoardFromXml");
      System.out.println(board.parentId);

      while(reader.next() != XmlReader.END_DOCUMENT) {
         switch(reader.getEventType()) {
         case XmlReader.START_TAG:
            if (reader.getName().equals("title")) {
               reader.next();
               board.title = reader.getText();
            } else if (reader.getName().equals("type")) {
               reader.next();
               board.type = reader.getText();
            } else if (reader.getName().equals("description")) {
               reader.next();
               reader.getText();
            } else if (reader.getName().equals("startTime")) {
               reader.next();
               reader.getText();
            } else if (reader.getName().equals("endTime")) {
               reader.next();
               reader.getText();
            }
            break;
         case XmlReader.END_TAG:
            if (reader.getName().equals("leaderboard")) {
               return board;
            }
         }
      }

      return board;
   }

   /**
    * Reads one `<levels>` record: title and leaderboardId as text. It stops at `</levels>`.
    */
   private static LabelRecord parseLevels(XmlReader reader) throws IOException {
      LabelRecord level = new LabelRecord();

      while(reader.next() != XmlReader.END_DOCUMENT) {
         switch(reader.getEventType()) {
         case XmlReader.START_TAG:
            if (reader.getName().equals("title")) {
               reader.next();
               level.title = reader.getText();
            } else if (reader.getName().equals("leaderboardId")) {
               reader.next();
               level.boardId = reader.getText();
            }
            break;
         case XmlReader.END_TAG:
            if (reader.getName().equals("levels")) {
               return level;
            }
         }
      }

      return level;
   }

   /**
    * Fetches once and, if that gives null, waits one second and fetches once more; a second null
    * is returned to the caller. The wait is at least the 1000 ms throttle interval, so the retry
    * of the same path and query is never refused as a repeat.
    */
   private static byte[] getBytes(String path, String query) {
      byte[] bytes;
      if ((bytes = fetchBytes(path, query)) == null) {
         try {
            Thread.sleep(1000L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }

         bytes = fetchBytes(path, query);
      }

      return bytes;
   }

   /**
    * Sends one GET request and returns the body, or null on any failure. An identical path and
    * query within requestCacheInterval of the last opened request gets no connection. Example:
    * addFriend("7") twice within half a second; the second call finds the same path and
    * "friendId=7", is refused, and getBytes retries it a second later. A null connection makes
    * openInputStream throw, and the catch returns null.
    */
   private static byte[] fetchBytes(String path, String query) {
      HttpConnection connection = null;
      InputStream stream = null;

      try {
         app.GameCanvas.statusText = "getHttpBytes_data:0";
         boolean repeated = false;
         if (System.currentTimeMillis() - lastRequestTime < requestCacheInterval) {
            if (query == null) {
               // A null query matches only when the previous request also had none.
               repeated = lastData == null && path.equals(lastUrl);
            } else {
               repeated = query.equals(lastData) && path.equals(lastUrl);
            }
         }

         HttpConnection opened;
         if (repeated) {
            System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
            System.out.println(new StringBuffer("url:").append(path).toString());
            System.out.println(new StringBuffer("url_last:").append(lastUrl).toString());
            System.out.println(new StringBuffer("data:").append(query).toString());
            System.out.println(new StringBuffer("data_last:").append(lastData).toString());
            System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
            // the same request again within the interval gets no connection and so fails
            opened = null;
         } else {
            // The request is recorded before opening, so even one that fails counts toward the
            // throttle.
            lastUrl = path;
            lastData = query;
            lastRequestTime = System.currentTimeMillis();
            String directUrl = new StringBuffer("http://service.example/cmgcenter").append(path).toString();
            if (query != null) {
               directUrl = new StringBuffer(String.valueOf(directUrl)).append("?").append(encodeParams(query)).toString();
            }

            HttpConnection request;
            // The URL points at the proxy address with the service path under `/cmgcenter`, and
            // the real service host travels in the X-Online-Host header. A query is URL-encoded
            // pair by pair through encodeParams.
            if (query == null) {
               System.out.println(new StringBuffer("http://").append(proxy).append("/").append("cmgcenter").append(path).toString());
               request = (HttpConnection)Connector.open(new StringBuffer("http://").append(proxy).append("/").append("cmgcenter").append(path).toString());
            } else {
               request = (HttpConnection)Connector.open(new StringBuffer("http://").append(proxy).append("/").append("cmgcenter").append(path).append("?").append(encodeParams(query)).toString());
            }

            request.setRequestProperty("X-Online-Host", "service.example");
            request.setRequestMethod("GET");
            // The signature covers the path and the sorted, unencoded query from buildSignedQuery,
            // not the encoded query placed in the URL.
            request.setRequestProperty("X-OF-Signature", signRequest(path, buildSignedQuery(query)));
            System.out.println(new StringBuffer(" sig  ").append(signRequest(path, query)).toString());
            request.setRequestProperty("X-OF-Key", appKey);
            request.setRequestProperty("Response-Type", "xml");
            if (callingLineId != null && !callingLineId.equals("")) {
               request.setRequestProperty("x-up-calling-line-id", callingLineId);
            }

            // User headers are added only after a login has stored currentUser, so auto_reg itself
            // goes out without UB and UID on the first session.
            if (currentUser != null && currentUser.password != null) {
               request.setRequestProperty("UB", currentUser.password);
            }

            if (currentUser != null && currentUser.account != null) {
               request.setRequestProperty("UID", currentUser.account);
            }

            request.setRequestProperty("OS_TYPE", "2");
            opened = request;
         }

         connection = opened;
         app.GameCanvas.statusText = "getHttpBytes_data:1";
         stream = ((InputConnection)connection).openInputStream();
         // Only a Content-Type containing application/octet-stream is accepted; any other type
         // gives null, and a missing header throws and also gives null.
         if (connection.getHeaderField("Content-Type").indexOf("application/octet-stream") == -1) {
            return null;
         }

         app.GameCanvas.statusText = "getHttpBytes_data:2";
         byte[] body = readAllBytes(stream);
         // status 1003 asks for a new login
         if ("1003".equals(extractStatus(new String(body, "UTF-8")))) {
            loginWithRetry();
         }

         return body;
      } catch (Exception e) {
         return null;
      } finally {
         // Runs on every exit path, including the early returns; nothing is closed when no
         // connection was opened.
         if (connection != null) {
            try {
               if (stream != null) {
                  stream.close();
               }
               connection.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }
   }

   /**
    * URL-encodes each `&`-separated piece as a whole and rejoins them with `&`. Example:
    * "pageNo=1&pageSize=10" sends "pageNo=1" and "pageSize=10" to UrlEncoder separately. A value
    * that itself contains `&` is split into separate pieces. Null or empty input gives an empty
    * string.
    */
   private static String encodeParams(String query) {
      if (query != null && !"".equals(query)) {
         String encoded = "";
         String[] pairs;
         int count = (pairs = GeometryUtil.split(query, "&")).length;

         for(int i = 0; i < count; ++i) {
            encoded = new StringBuffer(String.valueOf(encoded)).append(UrlEncoder.encode(pairs[i], "UTF-8")).append("&").toString();
         }

         // Drops the `&` appended after the last piece.
         return encoded.substring(0, encoded.length() - 1);
      } else {
         return "";
      }
   }

   /**
    * Rebuilds the query in the order set by ItemComparator, for signing. Each piece is split at
    * `=` into a key and a value, the pairs are sorted, and they are joined back as "key=value"
    * with `&`. Example: a two-pair query gives two Pair objects sorted by the comparator, then
    * "k=v&k=v". Null or empty input gives an empty string.
    */
   private static String buildSignedQuery(String query) {
      if (query != null && !"".equals(query)) {
         String[] parts = GeometryUtil.split(query, "&");
         Pair[] pairs = new Pair[parts.length];

         int i;
         Pair pair;
         for(i = 0; i < pairs.length; ++i) {
            String[] keyValue = GeometryUtil.split(parts[i], "=");
            (pair = new Pair()).setKey(keyValue[0]);
            // Reads the second element of the `=` split, so a piece without a value throws here;
            // fetchBytes catches that and returns null.
            pair.setValue(keyValue[1]);
            pairs[i] = pair;
         }

         ArrayUtil.sort(pairs, new ItemComparator());
         StringBuffer buffer = new StringBuffer();

         for(i = 0; i < pairs.length; ++i) {
            buffer.append(pairs[i].getKey());
            buffer.append("=");
            buffer.append(pairs[i].getValue());
            buffer.append("&");
         }

         String sorted = buffer.toString();
         return sorted.substring(0, sorted.length() - 1);
      } else {
         return "";
      }
   }

   public static Image getImage(String url) {
      return loadImage(url);
   }

   /**
    * Downloads an image through the proxy. GeometryUtil.parseImageUrl supplies the host (index 0),
    * sent as X-Online-Host, and the path (index 1), appended to the proxy address. An unparsable
    * URL, a network error or undecodable data all give null.
    */
   private static Image loadImage(String url) {
      String[] parts;
      if ((parts = GeometryUtil.parseImageUrl(url)) == null) {
         return null;
      } else {
         Image image = null;
         HttpConnection connection = null;
         InputStream stream = null;

         try {
            System.out.println(new StringBuffer("get img ").append(url).toString());
            System.out.println(new StringBuffer("http://").append(proxy).append(parts[1]).toString());
            System.out.println(parts[0]);
            connection = (HttpConnection)Connector.open(new StringBuffer("http://").append(proxy).append(parts[1]).toString());
            connection.setRequestProperty("X-Online-Host", parts[0]);
            connection.setRequestProperty("Accept", "*/*");
            byte[] bytes = readAllBytes(stream = ((InputConnection)connection).openInputStream());
            image = Image.createImage(bytes, 0, bytes.length);
         } catch (Exception e) {
            e.printStackTrace();
            return image;
         } finally {
            if (connection != null) {
               try {
                  if (stream != null) {
                     stream.close();
                  }
                  connection.close();
               } catch (IOException e) {
                  e.printStackTrace();
               }
            }

         }

         return image;
      }
   }

   /**
    * Reads the stream to its end in 256-byte chunks; the caller closes the stream.
    */
   private static byte[] readAllBytes(InputStream input) throws IOException {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      byte[] buffer = new byte[256];

      int read;
      while((read = input.read(buffer)) != -1) {
         output.write(buffer, 0, read);
      }

      return output.toByteArray();
   }

   /**
    * Builds path + "+" + encodeKey + "+GET+" + query and passes it, with encodeKey followed by `&`
    * as the key, to XmlReader.encodeSign; the MD5 of the result is the signature header. A null
    * query and an empty one both end the text with "+GET+".
    */
   private static String signRequest(String path, String query) {
      StringBuffer buffer;
      (buffer = new StringBuffer()).append(path);
      buffer.append("+");
      buffer.append(encodeKey);
      if (query != null) {
         buffer.append("+GET+");
         buffer.append(query);
      } else {
         buffer.append("+GET+");
      }

      String signed = XmlReader.encodeSign(buffer.toString(), new StringBuffer(String.valueOf(encodeKey)).append("&").toString());
      return Md5Util.md5(signed);
   }

   /**
    * Replaces the main layer; the popup layer is untouched.
    */
   public static void setMainScreen(BaseComponent screen) {
      screens[0] = screen;
   }

   /**
    * Switches screens by numeric id. 0 clears busy and shows mainScreen; 9 and 17 set the compose
    * screen's statics before building it, so the values are in place when the screen is
    * constructed. 16 and 52 build their screens directly. Most other listed ids only construct a
    * ResetTask with this instance and the id. Ids not listed do nothing.
    */
   public final void onStep(int screenId) {
      switch(screenId) {
      case 0:
         busy = false;
         screens[0] = this.mainScreen;
         return;
      case 1:
         new ResetTask(this, (byte)1);
         return;
      case 2:
         new ResetTask(this, (byte)2);
         return;
      case 3:
         new ResetTask(this, (byte)3);
         return;
      case 5:
         new ResetTask(this, (byte)5);
         return;
      case 6:
         new ResetTask(this, (byte)6);
         return;
      case 7:
         new ResetTask(this, (byte)7);
         return;
      case 8:
         new ResetTask(this, (byte)8);
         return;
      case 9:
         MessageComposeScreen.returnScreenId = 5;
         MessageComposeScreen.messageType = 9;
         screens[0] = new MessageComposeScreen();
         return;
      case 11:
         new ResetTask(this, (byte)11);
         return;
      case 12:
         new ResetTask(this, (byte)12);
         return;
      case 16:
         screens[0] = new MessageDetailScreen();
         return;
      case 17:
         MessageComposeScreen.messageType = 17;
         MessageComposeScreen.returnScreenId = 6;
         screens[0] = new MessageComposeScreen();
         return;
      case 32:
         new ResetTask(this, (byte)32);
         return;
      case 52:
         screens[0] = new AddFriendScreen();
         return;
      case 53:
         new ResetTask(this, (byte)53);
         return;
      case 99:
         // Blocks the calling thread, polling every 100 ms, until app.GameCanvas.height differs
         // from initialHeight; the new screen is built only after that change.
         do {
            try {
               Thread.sleep(100L);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         } while(app.GameCanvas.initialHeight == app.GameCanvas.height);

         BaseScreen backScreen = new BaseScreen();
         // A screen whose only menu entry is the second one, labelled as a return to the game.
         backScreen.menuItems = new String[]{"", "返回游戏"};
         screens[0] = backScreen;
         return;
      case 100:
         do {
            try {
               Thread.sleep(100L);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         } while(app.GameCanvas.initialHeight == app.GameCanvas.height);

         BaseScreen downloadScreen;
         (downloadScreen = new DownloadScreen(this)).menuItems[0] = "下载";
         downloadScreen.menuItems[1] = "返回游戏";
         screens[0] = downloadScreen;
         return;
      case 111:
         new ResetTask(this, (byte)111);
         break;
      case 112:
         new ResetTask(this, (byte)112);
         return;
      default:
         break;
      }
   }

   /**
    * Adds no drawing of its own to the base class's progress drawing.
    */
   protected final void drawProgress(Graphics graphics) {
      super.drawProgress(graphics);
   }

   /**
    * Paints the layers from index 0 upward, so a popup at index 1 covers the main screen, then
    * draws the busy square on top. The clip is reset before each layer because a layer's paint can
    * change it.
    */
   public final void drawContent(Graphics graphics) {
      graphics.setClip(0, 0, width, height);

      BaseComponent screen;
      for(int i = 0; i < screens.length; ++i) {
         if ((screen = screens[i]) != null) {
            if (screen.enabled) {
               graphics.setClip(0, 0, width, height);
               screen.paint(graphics);
            }
         }
      }

      if (busy) {
         // animated loading square in the middle of the screen
         graphics.setClip(0, 0, this.width, this.height);
         int color = graphics.getColor();
         graphics.setColor(13303664);
         int centerX = this.width >> 1;
         int x = 0;
         // The five positions are 20 and 10 pixels left of centre, the centre, and 10 and 20 to
         // the right, for flashCounter 0 to 4.
         if (this.flashCounter == 0) {
            x = centerX - 20;
         } else if (this.flashCounter == 1) {
            x = centerX - 10;
         } else if (this.flashCounter == 2) {
            x = centerX;
         } else if (this.flashCounter == 3) {
            x = centerX + 10;
         } else if (this.flashCounter == 4) {
            x = centerX + 20;
         }

         // The square grows with the position, from 5 pixels at step 0 to 9 at step 4, at half the
         // screen height.
         graphics.fillRect(x, this.height >> 1, 5 + this.flashCounter, 5 + this.flashCounter);
         graphics.setColor(color);
         // flashCounter advances only on even frames, so once running each position is shown for
         // two frames and a full sweep takes ten.
         if (this.frameCounter % 2 == 0) {
            ++this.flashCounter;
         }

         ++this.frameCounter;
         if (this.flashCounter >= 5) {
            this.flashCounter = 0;
         }
      }

   }

   /**
    * Puts the text in a new popup on layer 1, replacing any earlier popup; nothing happens while
    * isActive is false.
    */
   public static void showMessage(String text) {
      if (isActive) {
         TextPopup popup;
         (popup = new TextPopup()).showText(text);
         screens[1] = popup;
      }
   }

   /**
    * Per-tick work. On the first tick (tickCount 0) of state 99 or 100 it sets busy and starts the
    * matching loader thread. On every tick it checks whether that loader's screen has appeared; if
    * so, it clears busy and sets pendingValue to 0 or 7. While not busy, input goes to the topmost
    * enabled layer.
    */
   public final void onTick() {
      if (this.lastValue == 99) {
         if (this.tickCount == 0) {
            busy = true;
            (new StartupLoader(this)).start();
         }

         if (this.mainScreen != null) {
            System.out.println(".........base_Main_Page is not null.........1");
            busy = false;
            System.out.println(".........base_Main_Page is not null.........2");
            System.out.println(".........base_Main_Page is not null.........3");
            // 0 is the id that onStep turns into showing mainScreen.
            this.pendingValue = 0;
            System.out.println(".........base_Main_Page is not null.........4");
         }
      } else if (this.lastValue == 100) {
         if (this.tickCount == 0) {
            busy = true;
            (new RetryLoader(this)).start();
         }

         if (this.recommendScreen != null) {
            busy = false;
            this.pendingValue = 7;
         }
      }

      if (!busy) {
         int i;
         BaseComponent screen;
         // Searches from the top layer down; only the first enabled layer gets key handling, so an
         // open popup takes keys away from the main screen.
         for(i = screens.length - 1; i >= 0; --i) {
            if ((screen = screens[i]) != null) {
               if (screen.enabled) {
                  screen.handleKey();
                  if (screen instanceof BaseScreen) {
                     ((BaseScreen)screen).ensureFocus();
                  }
                  break;
               }
            }
         }

         // Pointer delivery runs only when a press or release is pending; neither flag is cleared
         // here.
         if (!app.GameCanvas.pressPending && !app.GameCanvas.releasePending) {
            return;
         }

         for(i = screens.length - 1; i >= 0; --i) {
            if ((screen = screens[i]) != null) {
               if (screen.enabled) {
                  // When both flags are pending, only the press is delivered this tick.
                  if (app.GameCanvas.pressPending) {
                     System.out.println("+++++++++++++RuoLianWang pointerPressed");
                     screen.onPointerPressed();
                  } else if (app.GameCanvas.releasePending) {
                     System.out.println("+++++++++++++RuoLianWang pointerReleased");
                     screen.onPointerReleased();
                  }
                  break;
               }
            }
         }
      }

   }

   /**
    * Creates the text box on first use, with the current instance as owner, and then always
    * returns that same object.
    */
   public static TextBoxScreen getTextBox() {
      if (textBox == null) {
         textBox = new TextBoxScreen(instance);
         textBox.owner = instance;
      }

      return textBox;
   }

   /**
    * Applies text typed in the shared text box, chosen by command. 1 validates and submits a
    * nickname; 3 and 6 copy the text into the add-friend phone or nickname field; 11, 13 and 14
    * copy the message field into the compose screen. Events from any other source are ignored.
    * Commands 3 to 14 assume screens[0] already holds the matching screen type, or the cast
    * throws.
    */
   public final void onAction(Object source, int command) {
      if (source == textBox) {
         String text = textBox.getTextField().getString();
         switch(command) {
         case 1:
            if (GeometryUtil.containsSpecialChars(text)) {
               showMessage("含有特殊字符");
               return;
            }

            // Length is measured by GeometryUtil.charLength and must lie between 4 and 16
            // inclusive. Example: a 2-character name skips this block and gets the length popup
            // below.
            if (GeometryUtil.charLength(text) <= 16 && GeometryUtil.charLength(text) >= 4) {
               if (GeometryUtil.charLength(text) == 0) {
                  showMessage("不能为空!");
                  return;
               }

               // The local name changes only after the server returns status "0"; the feed header
               // is rebuilt only when the main layer is a FeedScreen.
               if (updateNickName(text)) {
                  currentUser.userName = text;
                  if (screens[0] instanceof FeedScreen) {
                     FeedScreen feed;
                     (feed = (FeedScreen)screens[0]).children.removeElement(feed.headerPanel);
                     feed.buildHeader();
                     feed.addComponent(feed.headerPanel);
                     return;
                  }
               }

               return;
            }

            showMessage("输入的昵称长度请大于4,小于16");
            return;
         case 3:
            ((AddFriendScreen)screens[0]).phoneField.text = text;
            return;
         case 6:
            ((AddFriendScreen)screens[0]).nicknameField.text = text;
            return;
         case 11:
            ((MessageComposeScreen)screens[0]).contentField.setText(textBox.getMessageField().getString());
            return;
         case 13:
            ((MessageComposeScreen)screens[0]).contentField.setText(textBox.getMessageField().getString());
            return;
         case 14:
            ((MessageComposeScreen)screens[0]).contentField.setText(textBox.getMessageField().getString());
            break;
         default:
            break;
         }
      }

   }

   // Rethrows any throwable without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The unchecked cast to T is erased at run time, so the original throwable is thrown
      // unchanged without being wrapped or declared. The RuntimeException return type only lets
      // callers write `throw sneakyThrow(x)`.
      throw (T) thrown;
   }

   static {
      // Defaults before any session: empty keys, no challenge, one page of paging, and a 1000 ms
      // throttle window for identical requests.
      appKey = "";
      encodeKey = "";
      appId = 0;
      callingLineId = "";
      isActive = false;
      challengerId = "-1";
      leaderboardId = "";
      loggedIn = false;
      rankTypeMode = true;
      ownsLoader = true;
      started = false;
      totalPages = 1;
      currentPage = 1;
      lastUrl = "";
      lastData = "";
      lastRequestTime = 0L;
      requestCacheInterval = 1000L;
      achievementIcon = null;
      feintIcon = null;
      avatarIcon = null;
      titleLogo = null;
      // The sprite sheet is loaded inside the first crop's argument, so it must stay the first
      // crop; every later crop reads spriteSheet, each with its own coordinates and size.
      unlockedIcon = GeometryUtil.crop(spriteSheet = GeometryUtil.loadImage("/res/p.png"), 1, 1, 32, 32);
      lockedIcon = GeometryUtil.crop(spriteSheet, 70, 1, 32, 32);
      unreadIcon = GeometryUtil.crop(spriteSheet, 81, 37, 11, 8);
      spriteBanner = GeometryUtil.crop(spriteSheet, 1, 55, 100, 50);
      achievementIcon = GeometryUtil.crop(spriteSheet, 103, 17, 15, 15);
      feintIcon = GeometryUtil.crop(spriteSheet, 103, 1, 15, 15);
      avatarIcon = GeometryUtil.crop(spriteSheet, 34, 1, 35, 35);
      titleLogo = GeometryUtil.crop(spriteSheet, 1, 37, 80, 17);
   }
}
