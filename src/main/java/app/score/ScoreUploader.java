/*
 * Drives score upload and leaderboard access through modal Dialog prompts. A lazily created single
 * instance sets the soft-key codes and reads app keys from the /key.k resource when it is built.
 * Uploading asks the player, shows a wait message that no key can close, and runs
 * handleUploadResult on a new thread. That method sends through GameCanvas.uploadScore while the
 * static networkEnabled flag is true, and otherwise sends an SMS built from the static sessionKey.
 * In this class, askConnect's cancel is the one place that clears networkEnabled, and
 * startNetworkThread sets it again.
 */
package app.score;

import app.draw.DrawUtil;
import app.draw.ScreenSize;
import app.screens.GameScreen;
import app.screens.StageSelect;
import app.stage.GameController;
import game.GameMidlet;
import game.PlayerData;
import sdk.client.api.Network;
import ui.FeedScreen;
import ui.GameCanvas;
import ui.GeometryUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

public class ScoreUploader {
   private static ScoreUploader instance;
   /**
    * These copies are captured once, in the static block at class load. The prompts here use them,
    * except askConnect, which reads ScreenSize when it is called.
    */
   static final int screenWidth;
   static final int screenHeight;
   private String gameId;
   private String channelId;
   private String serverUrl;
   private int versionCode;
   private String appSecret;
   static String sessionKey;
   public static boolean networkEnabled;
   // a challenge accepted in the community plays its level: leaderboard id = chapter * 100 + level;
   // loaded as the menu's path loads it: the result panel's art, the level grid (the pause menu's font)
   private final sdk.client.api.Callback listener = new sdk.client.api.Callback() {
      // Example: "305" gives chapter 3, level 5. A non-numeric id throws NumberFormatException.
      public void startLevel(String levelId) {
         int id = Integer.parseInt(levelId);
         GameScreen.getInstance().loadResources();
         StageSelect.getInstance().loadChapter(id / 100);
         GameController.getInstance().start(id / 100, id % 100);
      }
   };

   /**
    * The object is created on the first call, so its constructor has already loaded the keys
    * before any later call returns it.
    */
   public static ScoreUploader getInstance() {
      if(instance == null) {
         instance = new ScoreUploader();
      }

      return instance;
   }

   private ScoreUploader() {
      // Soft key codes, swapped on devices whose soft keys are reversed.
      int leftKey;
      int rightKey;
      if(ScreenSize.swapSoftKeys) {
         leftKey = -7;
         rightKey = -6;
      } else {
         leftKey = -6;
         rightKey = -7;
      }

      // the community's "left" code is its back key (98): the menu key goes second
      GameCanvas.setSoftKeyCodes(rightKey, leftKey);
      // loadKeys must run before setAppKeys, which is passed the fields it fills. If loading
      // fails, those fields stay null and 0.
      this.loadKeys();
      GameCanvas.setAppKeys(this.versionCode, this.gameId, this.appSecret);
   }

   public void setSession(String session) {
      // storeSession keeps only the session; the other three values are passed but not stored.
      storeSession(session, this.versionCode, this.gameId, this.appSecret);
   }


   public void askConnect() {
      // Cancelling clears networkEnabled, so later uploads go through postScore's SMS path instead
      // of GameCanvas.uploadScore.
      Dialog.show("\\y6使用互动功能需要联网，是否立即联网？", ScreenSize.screenWidth, ScreenSize.screenHeight, (byte)1, (byte)2, new Callback() {
         public void onConfirm() {
              startNetworkThread();
         }
      }, new Callback() {
         public void onConfirm() {
              networkEnabled = false;
         }
      });
   }

   private void askContinue(final boolean upload) {
      // No cancel callback is given, but cancel key 2 is nonzero, so cancel still closes the
      // dialog. On confirm, login starts on its own thread and the upload or ranking request
      // follows at once, without waiting for login to finish.
      Dialog.show("\\y6您将使用的互动功能需要联网，是否继续？", screenWidth, screenHeight,
              (byte)1, (byte)2, new Callback() {
         public void onConfirm() {
            ScoreUploader.this.startNetworkThread();
            game.GameCanvas.getInstance().refreshSelector(); // the menu shows the community (8) again
            if(upload) {
               ScoreUploader.this.doUpload();
            } else {
               openRanking();
            }

         }
      }, null);
   }

   private boolean isNetworkReady() {
      return Network.isConnected();
   }

   private void startNetworkThread() {
      // The flag is set before the thread starts, so an upload begun right after sees
      // networkEnabled true even while login is still running.
      networkEnabled = true;
      Runnable connectTask = new Runnable() {
         public void run() {
            GameCanvas.loginWithRetry();
         }
      };
      (new Thread(connectTask)).start();
   }

   public void onUploadClick() {
      if(this.isNetworkReady()) {
         this.doUpload();
      } else {
         this.askContinue(true);
      }

   }

   private void doUpload() {
      GameCanvas.start2(GameMidlet.getInstance(), listener);
   }

   // the community, moved on to its leaderboards (screen 1) once the feed is up
   private void openRanking() {
      // The polling thread checks every 100 ms. It ends when GameCanvas.isActive turns false or
      // the first screen becomes a FeedScreen, and writes pendingValue only in the second case.
      GameCanvas.start2(GameMidlet.getInstance(), listener);
      (new Thread() {
         public void run() {
            while(GameCanvas.isActive && !(GameCanvas.screens[0] instanceof FeedScreen)) {
               GeometryUtil.sleep(100L);
            }
            if(GameCanvas.isActive) {
               GameCanvas.instance.pendingValue = 1;
            }
         }
      }).start();
   }

   public void onRankClick() {
      if(this.isNetworkReady()) {
         openRanking();
      } else {
         this.askContinue(false);
      }

   }

   public void promptUploadScore(final int score) {
      Dialog.show("\\y6您当前积分为：" + score + "分\n是否上传积分？", screenWidth, screenHeight, (byte)1,
              (byte)2, new Callback() {
                 public void onConfirm() {
                    uploadScore(score);
                 }
              }, new Callback() {
                 public void onConfirm() {
                 }
              });
   }

   private void promptRetryUpload(final int score) {
      Dialog.show("\\y6是否重新上传积分？", screenWidth, screenHeight, (byte)1, (byte)2, new Callback() {
         public void onConfirm() {
        	 uploadScore(score);
         }
      }, new Callback() {
         public void onConfirm() {
         }
      });
   }

   private void uploadScore(final int score) {
      if(!networkEnabled) {
         // Both keys 0 mean this wait message stays until handleUploadResult shows its result
         // dialog. The first two branches behave the same; only an enabled but unconnected network
         // makes the player confirm first.
         Dialog.show("\\y6积分上传中，请等待...", screenWidth, screenHeight, (byte)0, (byte)0, null, null);
         Runnable uploadTask = new Runnable() {
            public void run() {
               handleUploadResult(score);
            }
         };
         (new Thread(uploadTask)).start();
      } else if(this.isNetworkReady()) {
         Dialog.show("\\y6积分上传中，请等待...", screenWidth, screenHeight, (byte)0, (byte)0, null, null);
         Runnable uploadTask = new Runnable() {
            public void run() {
               handleUploadResult(score);
            }
         };
         (new Thread(uploadTask)).start();
      } else {
         // Confirm starts the login and upload threads together. handleUploadResult then sees
         // networkEnabled already true and takes the network path.
         Dialog.show("\\y6使用互动功能需要联网，是否立即联网？", screenWidth, screenHeight,
                 (byte)1, (byte)2, new Callback() {
            public void onConfirm() {
               startNetworkThread();
               Runnable uploadTask = new Runnable() {
                  public void run() {
                     handleUploadResult(score);
                  }
               };
               (new Thread(uploadTask)).start();
            }
         }, new Callback() {
            public void onConfirm() {
            }
         });
      }

   }

   private void handleUploadResult(final int score) {
      String[] result = null;
      // With networkEnabled false, the score goes by SMS and postScore shows its own result
      // dialog, so the network handling below is skipped.
      if(!networkEnabled) {
         this.uploadLocal(score);
         return;
      }

      result = GameCanvas.uploadScore(score, "0");
      // The challenger score is sent after the main upload, whatever that upload returned. The
      // dialog below reflects only result[0].
      if(GameCanvas.hasChallenger()) {
         // a challenge is on one level: its own score, not the running total
         GameCanvas.uploadChallengerScore(PlayerData.getCell(GameController.getInstance().stage, GameController.getInstance().index).score);
         GameCanvas.clearChallenger();
      }

      // A first element "0" counts as success. Any other value shows the failure dialog, whose
      // confirm leads to promptRetryUpload and from there back into uploadScore.
      if(result[0].equals("0")) {
         Dialog.show("\\y6积分上传成功！", screenWidth, screenHeight, (byte)1, (byte)0, new Callback() {
            public void onConfirm() {
            }
         }, null);
      } else {
         Dialog.show("\\y6积分上传失败！", screenWidth, screenHeight, (byte)1, (byte)0, new Callback() {
            public void onConfirm() {
               promptRetryUpload(score);
            }
         }, null);
      }

   }

   private void uploadLocal(int score) {
      this.postScore(score);
   }

   private static void storeSession(String session, int version, String id, String secret) {
      sessionKey = session;
   }


   // Sends the score as a "#session#score#" message.
   private void postScore(final int score) {

      String number="1065000000";

      StringBuffer message = null;
      String separator = "#";
      message = new StringBuffer();
      // Example: session "abc" and score 120 give "#abc#120#". A null sessionKey is appended as
      // the text "null".
      message.append(separator).append(sessionKey).append(separator).append(score).append(separator);

      try {
          // Success is shown as soon as sendSms returns. Any exception it throws shows the failure
          // dialog instead.
          DrawUtil.sendSms(number, message.toString());
          Dialog.show("\\y6积分上传成功！", ScoreUploader.screenWidth,
                  ScoreUploader.screenHeight, (byte)1, (byte)0, new Callback() {
             public void onConfirm() {
             }
          }, null);
       }
       catch (Exception e) {
          Dialog.show("\\y6积分上传失败！", ScoreUploader.screenWidth,
                  ScoreUploader.screenHeight, (byte)1, (byte)0, new Callback() {
             public void onConfirm() {
                promptRetryUpload(score);
             }
          }, null);
       }

   }

   private void loadKeys() {
      try {
         InputStream resource = (new Object()).getClass().getResourceAsStream("/key.k");
         DataInputStream keyStream = new DataInputStream(resource);
         // The leading short gives the payload length. A negative value throws and lands in the
         // catch below.
         byte[] data = new byte[keyStream.readShort()];
         byte[] raw = new byte[300];
         // A single read fills at most 300 bytes; any it does not fill stay 0.
         keyStream.read(raw);
         keyStream.close();
         int count = 0;

         // Only the even-indexed bytes carry the key data.
         for(int index = 0; index < raw.length; ++index) {
            // Example: a length of 4 takes raw[0], raw[2], raw[4] and raw[6]. At most 150 bytes
            // come from raw, so a longer length leaves the tail of data as zeros.
            if(index % 2 == 0 && count < data.length) {
               data[count] = raw[index];
               count++;
            }
         }

         ByteArrayInputStream dataBytes = new ByteArrayInputStream(data);
         DataInputStream dataStream = new DataInputStream(dataBytes);
         // Five modified-UTF strings follow in this order, and the fourth is parsed as a decimal
         // int.
         this.gameId = dataStream.readUTF();
         this.channelId = dataStream.readUTF();
         this.serverUrl = dataStream.readUTF();
         this.versionCode = Integer.parseInt(dataStream.readUTF());
         this.appSecret = dataStream.readUTF();
         System.out.println("11111111111");
         System.out.println(this.gameId);
         System.out.println(this.channelId);
         System.out.println(this.serverUrl);
         System.out.println(this.versionCode);
         System.out.println("11111111111");
         dataStream.close();
      } catch (Exception e) {
         // On failure, fields not yet read stay null or 0, and construction continues.
         e.printStackTrace();
      }

   }

   static {
      // networkEnabled starts true, so uploads use the network path until a player declines in
      // askConnect.
      screenWidth = ScreenSize.screenWidth;
      screenHeight = ScreenSize.screenHeight;
      networkEnabled = true;
   }
}
