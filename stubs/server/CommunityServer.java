/*
 * Stand-in for the game's community server (the "cmgcenter" service that ui.GameCanvas talks to through
 * the CMWAP proxy). It answers every /cmgcenter/op/... endpoint the client calls, in the XML the client
 * reads, from in-memory state that lives while it runs. It binds on 127.0.0.1 only.
 * Start: java -cp target/classes server.CommunityServer [port]   (default 8080)
 */
package server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

public final class CommunityServer implements HttpHandler {
   static final String GAME = "奶牛人快跑";
   static final String[][] CONFIGS = {{"1", "允许陌生人给我发消息"}, {"2", "允许别人加我为好友"}, {"3", "允许别人向我发起挑战"}};
   static final String[] MODULES = {"leaderboard", "achievement", "challenger", "friend", "message", "stroll", "userAccount"};
   // id, title, description, points
   static final String[][] ACHIEVEMENTS = {{"1", "初来乍到", "登录游戏社区", "10"}, {"2", "初露锋芒", "上传第一个成绩", "10"},
         {"3", "千分达人", "单次成绩达到1000分", "20"}, {"4", "广交好友", "拥有一位好友", "10"},
         {"5", "敢于挑战", "发起一次挑战", "10"}, {"6", "旗开得胜", "赢得一次挑战", "20"}};
   static final int ARENA_DAYS = 30;

   static final class User {
      String uid, ub, name, tel, province = "广东", city = "深圳";
      Set<String> friends = new LinkedHashSet<String>(), requests = new LinkedHashSet<String>();
      Map<String, String> cfg = new LinkedHashMap<String, String>();
      Set<String> unlocked = new LinkedHashSet<String>();
      int victories, failures, honor, sponsored;
   }

   static final class Msg {
      String id, from, to, content;
      long time;
      boolean delivered;
   }

   static final class Board {
      String id, parent, title, type;
      Map<String, long[]> scores = new LinkedHashMap<String, long[]>(); // uid -> {score, time}
   }

   static final class Challenge {
      String id, sponsor, opponent, board;
      int type, attempts;
      long end;
      boolean done;
      Map<String, Integer> best = new LinkedHashMap<String, Integer>(), used = new LinkedHashMap<String, Integer>();
   }

   final Map<String, User> users = new LinkedHashMap<String, User>();
   final Map<String, Board> boards = new LinkedHashMap<String, Board>();
   final List<Msg> messages = new ArrayList<Msg>();
   final List<Challenge> challenges = new ArrayList<Challenge>();
   final List<String[]> movements = new ArrayList<String[]>(); // {uid, text, time}
   final Map<String, Boolean> modules = new LinkedHashMap<String, Boolean>();
   final Random random = new Random();
   final int port;
   int nextId = 1001;
   byte[] png;

   CommunityServer(int port) {
      this.port = port;
      for (String m : MODULES) modules.put(m, Boolean.TRUE);
      board("0", "-1", "积分排行", "0");
      for (int c = 1; c <= 3; c++) {
         board("" + c, "-1", "第" + c + "章", "0");
         for (int l = 1; l <= 18; l++) board("" + (c * 100 + l), "" + c, "第" + c + "章第" + l + "关", "1");
         Challenge arena = new Challenge();
         arena.id = "" + nextId++;
         arena.type = 5;
         arena.sponsor = "0";
         arena.board = "" + (c * 100 + 1);
         arena.attempts = Integer.MAX_VALUE;
         arena.end = System.currentTimeMillis() + ARENA_DAYS * 86400000L;
         challenges.add(arena);
      }
   }

   private void board(String id, String parent, String title, String type) {
      Board b = new Board();
      b.id = id;
      b.parent = parent;
      b.title = title;
      b.type = type;
      boards.put(id, b);
   }

   public static void main(String[] args) throws IOException {
      int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
      HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
      http.createContext("/", new CommunityServer(port));
      http.start();
      System.out.println("community stand-in on http://127.0.0.1:" + port + "/cmgcenter");
   }

   public synchronized void handle(HttpExchange ex) throws IOException {
      String path = ex.getRequestURI().getRawPath();
      Map<String, String> q = query(ex.getRequestURI().getRawQuery());
      byte[] body;
      String type = "application/octet-stream";
      if (path.startsWith("/img/")) {
         body = image();
         type = "image/png";
      } else {
         String xml;
         try {
            xml = answer(path.startsWith("/cmgcenter") ? path.substring(10) : path, q, ex.getRequestHeaders());
         } catch (RuntimeException e) {
            e.printStackTrace();
            xml = act("errorResponse", 1, "服务器错误", "");
         }
         System.out.println(ex.getRequestMethod() + " " + path + " " + q + " -> " + xml);
         body = xml.getBytes("UTF-8");
      }
      ex.getResponseHeaders().set("Content-Type", type);
      ex.sendResponseHeaders(200, body.length);
      OutputStream out = ex.getResponseBody();
      out.write(body);
      out.close();
   }

   private static Map<String, String> query(String raw) throws IOException {
      Map<String, String> q = new LinkedHashMap<String, String>();
      if (raw == null) return q;
      for (String pair : raw.split("&")) {
         int eq = pair.indexOf('=');
         if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      }
      return q;
   }

   private byte[] image() throws IOException {
      if (png == null) {
         BufferedImage img = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
         Graphics2D g = img.createGraphics();
         g.setColor(new Color(0x59a9de));
         g.fillRect(0, 0, 40, 40);
         g.dispose();
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         ImageIO.write(img, "png", out);
         png = out.toByteArray();
      }
      return png;
   }

   String answer(String path, Map<String, String> q, Headers h) {
      String op = path;
      if (path.startsWith("/op/games/")) {
         int slash = path.indexOf('/', 10);
         op = slash < 0 ? "" : path.substring(slash);
      }
      if (op.equals("/auto_reg")) return autoReg(h);
      if (op.equals("/gameStore/recommended_game_list")) return games("gameInfo", true, q);
      User me = users.get(h.getFirst("UID"));
      if (me == null || !me.ub.equals(h.getFirst("UB"))) return act("loginResponse", 1003, "请重新登录", "");
      String res = call(op, me, q);
      for (User u : users.values()) award(u);
      return res;
   }

   private String call(String op, User me, Map<String, String> q) {
      String other = q.get("friendId");
      if (op.equals("/up_nick_name")) return nickName(me, q.get("name"));
      if (op.equals("/product_module_list")) {
         StringBuilder b = new StringBuilder();
         for (String m : MODULES) el(b, m, modules.get(m));
         return "<productModuleListResponse><status>0</status>" + b + "</productModuleListResponse>";
      }
      if (op.equals("/leaderboards/")) return upload(me, q.get("leaderboard_id"), num(q.get("score"), 0));
      if (op.equals("/leaderboards/high_scores")) return scores(me, q.containsKey("leaderboard_id") ? q.get("leaderboard_id") : "0", false, q);
      if (op.equals("/leaderboards/friends_scores")) return scores(me, "0", true, q);
      if (op.equals("/leaderboards/game_type_leaderboard_list")) return boardTree();
      if (op.equals("/leaderboards/game_levels")) return levels();
      if (op.equals("/achievements")) return achievements(me);
      if (op.equals("/achievement/achievement_leaderboard")) return achievementRanks(q);
      if (op.equals("/game_movement")) return movements(null, q);
      if (op.equals("/friend_movement")) return movements(me.friends, q);
      if (op.equals("/user_movement")) return movements(Collections.singleton(q.get("uid")), q);
      if (op.equals("/user_game_list")) return games("userGame", users.containsKey(q.get("uid")), q);
      if (op.equals("/challenger/user_challenger")) return record(me);
      if (op.equals("/challenger/my_challenge_list")) return challengeList(me, false, q);
      if (op.equals("/challenger/my_challenge_exp")) return challengeList(me, true, q);
      if (op.equals("/challenger/challenge_situation")) return situation(q);
      if (op.equals("/challenger/user_sponsor_challenge")) return sponsor(me, q);
      if (op.equals("/challenger/upload_challenge_score")) return challengeScore(me, q);
      if (op.equals("/challenger/delete_challenger")) return deleteChallenge(me, q.get("challengerId"));
      if (op.equals("/op/friend_requests/friend_add")) return friendAdd(me, users.get(other));
      if (op.equals("/op/friend_requests/friend_accept")) return friendAccept(me, users.get(other), true);
      if (op.equals("/op/friend_requests/friend_ignore")) return friendAccept(me, users.get(other), false);
      if (op.equals("/op/friend_requests/friend_delete")) return friendDelete(me, users.get(other));
      if (op.equals("/op/friend_requests/friend_list")) return userList("friendListResponse", "users", me.friends, q);
      if (op.equals("/op/friend_requests/friend_applyList")) return userList("friendApplyListResponse", "applyList", me.requests, q);
      if (op.equals("/op/friend_requests/friend_query")) return query(me, q);
      if (op.equals("/op/message/send_message")) return send(me, users.get(other), q.get("message"));
      if (op.equals("/op/message/receive_messages")) return inbox(me, false, q);
      if (op.equals("/op/message/user_sys_msgList")) return inbox(me, true, q);
      if (op.equals("/op/message/delete_message")) return deleteMessage(me, q.get("msgid"));
      if (op.equals("/op/user/user_cfgDetails_list")) return settings(me);
      if (op.equals("/op/user/update_userCfg")) return updateSetting(me, q.get("config_id"), q.get("config_value"));
      return act("errorResponse", 1, "未知接口", "");
   }

   // ---- sign-in, profile, settings

   private String autoReg(Headers h) {
      String line = h.getFirst("x-up-calling-line-id");
      User u = null;
      if (line != null && line.length() > 0) {
         for (User each : users.values()) if (line.equals(each.tel)) u = each;
      } else {
         u = users.get(h.getFirst("UID"));
         if (u != null && !u.ub.equals(h.getFirst("UB"))) u = null;
      }
      if (u == null) {
         u = new User();
         u.uid = "" + nextId++;
         u.ub = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
         u.name = "玩家" + u.uid;
         u.tel = line != null && line.length() > 0 ? line : "1390000" + u.uid;
         for (String[] c : CONFIGS) u.cfg.put(c[0], "1");
         users.put(u.uid, u);
         move(u, "加入了" + GAME);
         system(u, "欢迎来到" + GAME + "游戏社区!");
      }
      award(u);
      return act("autoRegResponse", 0, "登录成功", "<user><ub>" + u.ub + "</ub>" + userFields(u) + "</user>");
   }

   private String nickName(User me, String name) {
      if (name == null || name.trim().length() == 0) return act("upNickNameResponse", 1, "昵称不能为空", "");
      for (User u : users.values()) if (u != me && u.name.equals(name)) return act("upNickNameResponse", 1, "该昵称已被使用", "");
      move(me, "把昵称改为了" + name);
      me.name = name;
      return act("upNickNameResponse", 0, "修改昵称成功", "");
   }

   private String settings(User me) {
      StringBuilder b = new StringBuilder("<userCfgDetailsResponse><status>0</status>");
      for (String[] c : CONFIGS) {
         b.append("<cfgDetails>");
         el(b, "configId", c[0]);
         el(b, "configName", c[1]);
         el(b, "configValue", me.cfg.get(c[0]));
         b.append("</cfgDetails>");
      }
      return b.append("</userCfgDetailsResponse>").toString();
   }

   private String updateSetting(User me, String id, String value) {
      if (!me.cfg.containsKey(id) || !("0".equals(value) || "1".equals(value))) return act("updateUserCfgResponse", 1, "设置项不存在", "");
      me.cfg.put(id, value);
      return act("updateUserCfgResponse", 0, "设置已保存", "");
   }

   // ---- friends

   private String friendAdd(User me, User to) {
      String r = "friendAddResponse";
      if (to == null) return act(r, 1, "用户不存在", "");
      if (to == me) return act(r, 1, "不能添加自己为好友", "");
      if (me.friends.contains(to.uid)) return act(r, 1, "你们已经是好友了", "");
      if (me.requests.contains(to.uid)) return friendAccept(me, to, true);
      if ("0".equals(to.cfg.get("2"))) return act(r, 1, "对方拒绝被添加为好友", "");
      if (!to.requests.add(me.uid)) return act(r, 1, "已发送过好友请求,请等待对方确认", "");
      system(to, me.name + "请求加你为好友");
      return act(r, 0, "好友请求已发送", "");
   }

   private String friendAccept(User me, User from, boolean accept) {
      String r = accept ? "friendAcceptResponse" : "friendIgnoreResponse";
      if (from == null || !me.requests.remove(from.uid)) return act(r, 1, "没有该好友请求", "");
      if (!accept) return act(r, 0, "已忽略该请求", "");
      from.requests.remove(me.uid);
      me.friends.add(from.uid);
      from.friends.add(me.uid);
      system(from, me.name + "接受了你的好友请求");
      move(me, "和" + from.name + "成为了好友");
      return act(r, 0, "已添加为好友", "");
   }

   private String friendDelete(User me, User other) {
      if (other == null || !me.friends.remove(other.uid)) return act("friendDeleteResponse", 1, "对方不是你的好友", "");
      other.friends.remove(me.uid);
      return act("friendDeleteResponse", 0, "已删除好友", "");
   }

   private String query(User me, Map<String, String> q) {
      String name = q.get("name"), tel = q.get("tel");
      List<String> found = new ArrayList<String>();
      for (User u : users.values()) {
         if (u != me && (name == null || u.name.indexOf(name) >= 0) && (tel == null || u.tel.equals(tel))) found.add(u.uid);
      }
      return userList("friendQueryResponse", "users", found, q);
   }

   private String userList(String root, String wrap, Iterable<String> uids, Map<String, String> q) {
      List<String> items = new ArrayList<String>();
      for (String uid : uids) items.add("<user>" + userFields(users.get(uid)) + "</user>");
      return page(root, wrap, items, q);
   }

   private String userFields(User u) {
      StringBuilder b = new StringBuilder();
      el(b, "uid", u.uid);
      el(b, "name", u.name);
      el(b, "province", u.province);
      el(b, "city", u.city);
      return b.toString();
   }

   // ---- messages

   private String send(User me, User to, String text) {
      String r = "sendMessageResponse";
      if (to == null) return act(r, 1, "用户不存在", "");
      if (text == null || text.trim().length() == 0) return act(r, 1, "消息内容不能为空", "");
      if (!to.friends.contains(me.uid) && "0".equals(to.cfg.get("1"))) return act(r, 1, "对方只接收好友的消息", "");
      Msg m = new Msg();
      m.id = "" + nextId++;
      m.from = me.uid;
      m.to = to.uid;
      m.content = text;
      m.time = System.currentTimeMillis();
      messages.add(m);
      return act(r, 0, "消息发送成功", "");
   }

   private void system(User to, String text) {
      Msg m = new Msg();
      m.id = "" + nextId++;
      m.to = to.uid;
      m.content = text;
      m.time = System.currentTimeMillis();
      messages.add(m);
   }

   private String inbox(User me, boolean system, Map<String, String> q) {
      List<Msg> mine = new ArrayList<Msg>();
      for (int i = messages.size() - 1; i >= 0; i--) {
         Msg m = messages.get(i);
         if (me.uid.equals(m.to) && system == (m.from == null) && (!system || q.containsKey("all_flag") || mine.size() < 3)) mine.add(m);
      }
      int[] range = range(mine.size(), q);
      List<String> items = new ArrayList<String>();
      for (int i = 0; i < mine.size(); i++) {
         Msg m = mine.get(i);
         StringBuilder b = new StringBuilder("<message>");
         el(b, "msgid", m.id);
         el(b, "msgfromid", system ? "0" : m.from);
         el(b, "msgfrom", system ? "系统" : users.get(m.from).name);
         el(b, "content", m.content);
         el(b, "dateline", date(m.time));
         el(b, "status", m.delivered ? "0" : "1");
         m.delivered |= i >= range[2] && i < range[3];
         items.add(b.append("</message>").toString());
      }
      return page(system ? "sysMsgListResponse" : "receiveMessagesResponse", "messages", items, q);
   }

   private String deleteMessage(User me, String id) {
      for (Msg m : messages) {
         if (m.id.equals(id) && me.uid.equals(m.to)) {
            messages.remove(m);
            return act("deleteMessageResponse", 0, "消息已删除", "");
         }
      }
      return act("deleteMessageResponse", 1, "消息不存在", "");
   }

   // ---- leaderboards and achievements

   private String upload(User me, String boardId, int score) {
      Board b = boards.get(boardId);
      if (b == null || (!b.id.equals("0") && !b.type.equals("1"))) return act("uploadScoreResponse", 1, "排行榜不存在", "");
      return act("uploadScoreResponse", 0, score(me, b, score) ? "上传成绩成功,刷新了最好成绩" : "上传成绩成功,未超过最好成绩", "");
   }

   private boolean score(User me, Board b, int score) {
      long[] old = b.scores.get(me.uid);
      if (old != null && old[0] >= score) return false;
      b.scores.put(me.uid, new long[]{score, System.currentTimeMillis()});
      move(me, "在" + b.title + "中取得了" + score + "分");
      return true;
   }

   private int best(User u) {
      long best = 0;
      for (Board b : boards.values()) if (b.scores.containsKey(u.uid)) best = Math.max(best, b.scores.get(u.uid)[0]);
      return (int) best;
   }

   private String scores(User me, String boardId, boolean friends, Map<String, String> q) {
      Board b = boards.get(boardId);
      List<Map.Entry<String, long[]>> rows = new ArrayList<Map.Entry<String, long[]>>();
      if (b != null) {
         for (Map.Entry<String, long[]> e : b.scores.entrySet()) {
            if (!friends || e.getKey().equals(me.uid) || me.friends.contains(e.getKey())) rows.add(e);
         }
      }
      Collections.sort(rows, (x, y) -> x.getValue()[0] != y.getValue()[0] ? Long.compare(y.getValue()[0], x.getValue()[0]) : Long.compare(x.getValue()[1], y.getValue()[1]));
      List<String> items = new ArrayList<String>();
      for (Map.Entry<String, long[]> e : rows) {
         StringBuilder s = new StringBuilder("<highScore>");
         el(s, "rank", items.size() + 1);
         el(s, "uid", e.getKey());
         el(s, "name", users.get(e.getKey()).name);
         el(s, "score", e.getValue()[0]);
         el(s, "completeDate", date(e.getValue()[1]));
         items.add(s.append("</highScore>").toString());
      }
      return page("highScoresResponse", "highScores", items, q);
   }

   private String boardTree() {
      StringBuilder s = new StringBuilder("<response><gameLeaderboardListResponse><status>0</status>");
      for (Board b : boards.values()) {
         s.append("<leaderboard leaderboardId=\"").append(b.id).append("\" parent=\"").append(b.parent).append("\">");
         el(s, "title", b.title);
         el(s, "type", b.type);
         s.append("</leaderboard>");
      }
      return s.append("</gameLeaderboardListResponse></response>").toString();
   }

   private String levels() {
      StringBuilder s = new StringBuilder("<gameLevelsResponse><status>0</status>");
      for (Board b : boards.values()) {
         if (!b.type.equals("1")) continue;
         s.append("<levels>");
         el(s, "title", b.title);
         el(s, "leaderboardId", b.id);
         s.append("</levels>");
      }
      return s.append("</gameLevelsResponse>").toString();
   }

   private void award(User u) {
      boolean[] rule = {true, best(u) > 0, best(u) >= 1000, u.friends.size() > 0, u.sponsored > 0, u.victories > 0};
      for (int i = 0; i < ACHIEVEMENTS.length; i++) {
         if (rule[i] && u.unlocked.add(ACHIEVEMENTS[i][0])) {
            move(u, "获得了成就「" + ACHIEVEMENTS[i][1] + "」");
         }
      }
   }

   private int points(User u) {
      int sum = 0;
      for (String[] a : ACHIEVEMENTS) if (u.unlocked.contains(a[0])) sum += Integer.parseInt(a[3]);
      return sum;
   }

   private String achievements(User me) {
      StringBuilder s = new StringBuilder("<achievementsResponse><status>0</status>");
      for (String[] a : ACHIEVEMENTS) {
         s.append("<achievement>");
         el(s, "title", a[1]);
         el(s, "description", a[2]);
         el(s, "feint", a[3]);
         el(s, "isUnlocked", me.unlocked.contains(a[0]));
         s.append("</achievement>");
      }
      return s.append("</achievementsResponse>").toString();
   }

   private String achievementRanks(Map<String, String> q) {
      List<User> rows = new ArrayList<User>(users.values());
      Collections.sort(rows, (x, y) -> points(y) - points(x));
      List<String> items = new ArrayList<String>();
      for (User u : rows) {
         StringBuilder s = new StringBuilder("<user>");
         el(s, "uid", u.uid);
         el(s, "name", u.name);
         el(s, "achievementNum", u.unlocked.size());
         el(s, "gameFeint", points(u));
         items.add(s.append("</user>").toString());
      }
      return page("achievementLeaderboardResponse", "users", items, q);
   }

   // ---- feed and games

   private void move(User u, String text) {
      movements.add(new String[]{u.uid, text, "" + System.currentTimeMillis()});
   }

   private String movements(Set<String> of, Map<String, String> q) {
      List<String> items = new ArrayList<String>();
      for (int i = movements.size() - 1; i >= 0; i--) {
         String[] m = movements.get(i);
         if (of != null && !of.contains(m[0])) continue;
         StringBuilder s = new StringBuilder("<movement>");
         el(s, "message", users.get(m[0]).name + m[1] + " " + date(Long.parseLong(m[2])));
         items.add(s.append("</movement>").toString());
      }
      return page("movementResponse", "movements", items, q);
   }

   private String games(String tag, boolean plays, Map<String, String> q) {
      StringBuilder s = new StringBuilder("<" + tag + ">");
      el(s, "productName", GAME);
      el(s, "gameImgUrl", "http://127.0.0.1:" + port + "/img/game.png");
      el(s, "userNum", users.size());
      el(s, "gameDetailsUrl", "http://127.0.0.1:" + port + "/cmgcenter/game/detail");
      List<String> items = new ArrayList<String>();
      if (plays) items.add(s.append("</" + tag + ">").toString());
      return page("gameListResponse", "gameList", items, q);
   }

   // ---- challenges

   private String record(User me) {
      int games = me.victories + me.failures;
      StringBuilder s = new StringBuilder("<userChallengerResponse><status>0</status>");
      el(s, "ratio", (games == 0 ? 0 : me.victories * 100 / games) + "%");
      el(s, "honorPoints", me.honor);
      return s.append("</userChallengerResponse>").toString();
   }

   private Challenge challenge(String id) {
      for (Challenge c : challenges) if (c.id.equals(id)) return c;
      return null;
   }

   private int used(Challenge c, String uid) {
      Integer n = c.used.get(uid);
      return n == null ? 0 : n.intValue();
   }

   private String challengeList(User me, boolean results, Map<String, String> q) {
      List<String> items = new ArrayList<String>();
      for (int i = challenges.size() - 1; i >= 0; i--) {
         Challenge c = challenges.get(i);
         settle(c);
         boolean mine = c.type == 5 || me.uid.equals(c.sponsor) || me.uid.equals(c.opponent);
         boolean played = c.type == 5 ? c.best.containsKey(me.uid) : c.done || used(c, me.uid) >= c.attempts;
         if (mine && (results ? played : c.type == 5 || !played)) items.add(challengeXml(c, me));
      }
      return page("challengeListResponse", "challengers", items, q);
   }

   private String challengeXml(Challenge c, User me) {
      Board b = boards.get(c.board);
      String text;
      if (c.type == 5) {
         text = b.title + "擂台赛, " + c.best.size() + "人参加" + (c.best.containsKey(me.uid) ? ", 我的成绩" + c.best.get(me.uid) : "");
      } else {
         User s = users.get(c.sponsor), o = users.get(c.opponent);
         text = s.name + "向" + o.name + "发起挑战: " + b.title + ", 限" + c.attempts + "次, " + date(c.end) + "截止";
         String you = me.uid.equals(c.sponsor) ? c.sponsor : c.opponent, them = you.equals(c.sponsor) ? c.opponent : c.sponsor;
         if (c.best.containsKey(you)) text += ", 我的成绩" + c.best.get(you);
         if (c.done) text += ", 对手成绩" + (c.best.containsKey(them) ? "" + c.best.get(them) : "无") + ", " + outcome(c, you);
         else if (used(c, you) >= c.attempts) text += ", 等待对手应战";
      }
      StringBuilder s = new StringBuilder("<challenger>");
      el(s, "challengerId", c.id);
      el(s, "content", text);
      el(s, "challengerUid", c.sponsor);
      el(s, "challengerType", c.type);
      el(s, "leaderboardId", c.board);
      return s.append("</challenger>").toString();
   }

   private String winner(Challenge c) {
      int s = c.best.containsKey(c.sponsor) ? c.best.get(c.sponsor) : -1, o = c.best.containsKey(c.opponent) ? c.best.get(c.opponent) : -1;
      return s == o ? null : s > o ? c.sponsor : c.opponent;
   }

   private String outcome(Challenge c, String uid) {
      String w = winner(c);
      return w == null ? "平局" : w.equals(uid) ? "挑战胜利" : "挑战失败";
   }

   private void settle(Challenge c) {
      if (c.type != 0 || c.done) return;
      if (System.currentTimeMillis() < c.end && (used(c, c.sponsor) < c.attempts || used(c, c.opponent) < c.attempts)) return;
      c.done = true;
      String w = winner(c);
      for (String uid : new String[]{c.sponsor, c.opponent}) {
         User u = users.get(uid);
         if (w != null && w.equals(uid)) {
            u.victories++;
            u.honor += 10;
         } else if (w != null) {
            u.failures++;
         }
         system(u, boards.get(c.board).title + "的挑战结束: " + outcome(c, uid));
      }
      if (w != null) move(users.get(w), "在" + boards.get(c.board).title + "的挑战中获胜");
   }

   private String sponsor(User me, Map<String, String> q) {
      String r = "sponsorChallengeResponse";
      User to = users.get(q.get("by_challenger_uid"));
      Board b = boards.get(q.get("g_leaderboard_id"));
      int attempts = num(q.get("experiment_num"), 1), hours = num(q.get("time_long"), 24);
      if (to == null) return act(r, 1, "用户不存在", "");
      if (to == me) return act(r, 1, "不能向自己发起挑战", "");
      if (b == null || !b.type.equals("1")) return act(r, 1, "请选择关卡", "");
      if (attempts < 1 || hours < 1) return act(r, 1, "挑战次数和时长须大于0", "");
      if ("0".equals(to.cfg.get("3"))) return act(r, 1, "对方拒绝接受挑战", "");
      Challenge c = new Challenge();
      c.id = "" + nextId++;
      c.type = 0;
      c.sponsor = me.uid;
      c.opponent = to.uid;
      c.board = b.id;
      c.attempts = attempts;
      c.end = System.currentTimeMillis() + hours * 3600000L;
      challenges.add(c);
      me.sponsored++;
      system(to, me.name + "向你发起了挑战: " + b.title);
      move(me, "向" + to.name + "发起了" + b.title + "的挑战");
      return act(r, 0, "创建挑战成功", "");
   }

   private String challengeScore(User me, Map<String, String> q) {
      String r = "challengeScoreResponse";
      Challenge c = challenge(q.get("challenger_id"));
      int score = num(q.get("challenge_score"), 0);
      if (c != null) settle(c);
      if (c == null || (c.type == 0 && !me.uid.equals(c.sponsor) && !me.uid.equals(c.opponent))) return act(r, 1, "挑战不存在", "");
      if (c.done || System.currentTimeMillis() > c.end) return act(r, 1, "挑战已结束", "");
      if (used(c, me.uid) >= c.attempts) return act(r, 1, "挑战次数已用完", "");
      c.used.put(me.uid, used(c, me.uid) + 1);
      if (!c.best.containsKey(me.uid) || c.best.get(me.uid) < score) c.best.put(me.uid, score);
      score(me, boards.get(c.board), score);
      if (c.type == 5) {
         int rank = 1;
         for (int s : c.best.values()) if (s > c.best.get(me.uid)) rank++;
         return act(r, 0, "擂台成绩已提交", "<user><challengeScore>" + c.best.get(me.uid) + "</challengeScore><challengeRank>" + rank + "</challengeRank></user>");
      }
      settle(c);
      return act(r, 0, c.done ? outcome(c, me.uid) : "成绩已提交,等待对手应战", "");
   }

   private String situation(Map<String, String> q) {
      Challenge c = challenge(q.get("challenger_id"));
      List<Map.Entry<String, Integer>> rows = new ArrayList<Map.Entry<String, Integer>>();
      if (c != null) rows.addAll(c.best.entrySet());
      Collections.sort(rows, (x, y) -> y.getValue() - x.getValue());
      List<String> items = new ArrayList<String>();
      for (Map.Entry<String, Integer> e : rows) {
         StringBuilder s = new StringBuilder("<challengeUser>");
         el(s, "name", users.get(e.getKey()).name);
         el(s, "challengeScore", e.getValue());
         el(s, "challengeRank", items.size() + 1);
         items.add(s.append("</challengeUser>").toString());
      }
      return page("challengeSituationResponse", "challengers", items, q);
   }

   private String deleteChallenge(User me, String id) {
      String r = "deleteChallengerResponse";
      Challenge c = challenge(id);
      if (c == null || c.type != 0 || c.done || !(me.uid.equals(c.sponsor) || me.uid.equals(c.opponent))) return act(r, 1, "无法删除该挑战", "");
      challenges.remove(c);
      if (me.uid.equals(c.sponsor)) return act(r, 0, "挑战已删除", "");
      system(users.get(c.sponsor), me.name + "拒绝了你的挑战: " + boards.get(c.board).title);
      return act(r, 0, "已拒绝该挑战", "");
   }

   // ---- XML

   private static String act(String root, int status, String message, String extra) {
      return "<" + root + "><status>" + status + "</status><message>" + esc(message) + "</message>" + extra + "</" + root + ">";
   }

   // {pagecount, currentPage, first index, end index} of a list of n items for the query's pageNo / pageSize
   private static int[] range(int n, Map<String, String> q) {
      int size = Math.max(1, num(q.get("pageSize"), 10));
      int count = Math.max(1, (n + size - 1) / size);
      int no = Math.min(Math.max(1, num(q.get("pageNo"), 1)), count);
      return new int[]{count, no, (no - 1) * size, Math.min(n, no * size)};
   }

   private static String page(String root, String wrap, List<String> items, Map<String, String> q) {
      int[] r = range(items.size(), q);
      StringBuilder s = new StringBuilder("<" + root + "><status>0</status><" + wrap + " pagecount=\"" + r[0] + "\" currentPage=\"" + r[1] + "\">");
      for (int i = r[2]; i < r[3]; i++) s.append(items.get(i));
      return s.append("</" + wrap + "></" + root + ">").toString();
   }

   // Elements carry text right after the start tag: empty values are left out, as the client reads next() then getText().
   private static void el(StringBuilder s, String tag, Object value) {
      if (value != null && value.toString().length() > 0) s.append('<').append(tag).append('>').append(esc(value.toString())).append("</").append(tag).append('>');
   }

   private static String esc(String s) {
      return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
   }

   private static int num(String s, int fallback) {
      try {
         return Integer.parseInt(s.trim());
      } catch (RuntimeException e) {
         return fallback;
      }
   }

   private static String date(long time) {
      return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
   }
}
