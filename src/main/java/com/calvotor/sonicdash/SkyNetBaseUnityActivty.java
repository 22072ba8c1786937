/*
 * Bridges a Unity game to the Skynet SDK and TalkingData analytics from an Android activity. Most
 * public methods copy their arguments into final locals and post a Runnable to mainThreadHandler,
 * so SDK calls run on the main thread. The private Func/Fuc methods then call Skynet and send
 * results back through sendUnityMessage, either to the default "SkyNetSDKController" object or to
 * a controller the caller names. initSkyNetSDK sets isSkyNetSDKInited once initialization
 * completes, and onResume checks that flag before handing this activity to Skynet again. Analytics
 * methods call TalkingData directly on the calling thread.
 */
package com.calvotor.sonicdash;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.dornero.android.Skynet;
import com.dornero.android.SkynetActivityInfo;
import com.dornero.android.SkynetSettings;
import com.dornero.android.SkynetUser;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SkyNetBaseUnityActivty extends UnityPlayerActivity
{
   private boolean isOperator = false;
   
   private boolean isDebugMode = true;
   
   /**
    * Set only in onSdkInitializeCompleted; until then onResume does not pass the activity to
    * Skynet.
    */
   private boolean isSkyNetSDKInited = false;
   
   private Dialog exitDialog = null;
   
   private String gameName = "Sonic_Dash_Normal";
   
   
   /**
    * Built during field initialization, so it is bound to the looper of the thread that constructs
    * the activity, which for an Android activity is the main thread; every post in this class runs
    * there.
    */
   protected Handler mainThreadHandler = new Handler();
   
   /**
    * Becomes true in onUserLoggedIn.
    */
   private boolean isLeDouLogged = false;
   
   /*****************************************SDK**********************************************************************************************/
   
   
   
   public void initSkyNetSDK(String gameCode,String channelCode){
      // Returns before the SDK is ready, because initialization happens later in sdkInit on the
      // main thread; the arguments are copied to finals so the Runnable can capture them.
      printDebugInfo("initSkyNetSDK() called!");
      final String key = gameCode;
      final String secret = channelCode;
      mainThreadHandler.post(new Runnable()
      {
         @Override
         public void run()
         {
            sdkInit(key, secret);
         }
      });
   }
   
   public void purchaseProduct(String productIdentifier, String callback){
      // callback names the Unity GameObject that receives onPurchaseSucceeded; the purchase itself
      // starts on the main thread in purchaseProductFuc.
      printDebugInfo("purchaseProduct() called!productIdentifier:"+productIdentifier+";callback:"+callback);
      final String finalProductIdentifier = productIdentifier;
      final String callBackController = callback;
      mainThreadHandler.post(new Runnable()
         {
            @Override
            public void run()
            {
               purchaseProductFuc(finalProductIdentifier, callBackController);
            }
            
         });

   }
   
   public void registerActivityInfo(String name, String phone, String callback){
      // Validation runs inside the posted Runnable, so a rejected input only shows a toast and
      // nothing reaches Unity.
      printDebugInfo("registerActivityInfo() called!name:"+name+";phone:"+phone+";callback:"+callback);
      final String username = name;
      final String phonenumber = phone; 
      final String callBackController = callback;
      mainThreadHandler.post(new Runnable()
         {
            @Override
            public void run()
            {
               // Checks run in order and stop at the first failure: an empty name, then an empty
               // phone, then any phone whose length is not exactly 11. For example, "1380013800"
               // has 10 characters and shows the third toast; only the length is checked, not
               // whether the characters are digits.
               if(username.equals("")){
                  showToast("请填写用户名");
               } else if(phonenumber.equals("")){
                  showToast("请填写手机号");
               } else if(phonenumber.length()!=11){
                  showToast("请填写正确手机号");
               } else{
                  registerActivityInfoFunc(username, phonenumber, callBackController);
               } 
            }
         });
   }
   
   public void reportActivityScore(float score, String leaderboardIdentifier){
      // Fire-and-forget: the score goes to Skynet on the main thread and no result is sent back to
      // Unity.
      printDebugInfo("reportActivityScore() called!score:"+score+";leaderboardidentifier:"+leaderboardIdentifier);
      final String identifier = leaderboardIdentifier;
      final float fscore = score;
      mainThreadHandler.post(new Runnable()
         {
            public void run()
            {
               reportActivityScoreFunc(fscore, identifier);
            }
         });
   }
   
   public void showRankPage() 
   {
     // Closing the rank page later reaches Unity as onRankPageDismiss on the default controller.
     mainThreadHandler.post(new Runnable()
         {
            public void run()
            {
               printDebugInfo("showRankPageFunc() called!");
               showRankPageFunc();
            }
         });
   }
   
   public void showRedeemView()
   {
      mainThreadHandler.post(new Runnable()
         {
            public void run()
            {
               // Redeem results come back asynchronously through showRedeemViewFuc's listener.
               showRedeemViewFuc();
            }
         });
   }
   
   public void getNoticeRequest(){
      mainThreadHandler.post(new Runnable()
         {
            public void run()
            {
            }
         });
   }
   
   public void getActivityInfo_2(){
      // Unlike the posted methods, this calls Skynet directly on the caller's thread.
      Skynet.getActivityInfo(new Skynet.OnActivityInfoCallBack()
         {
            @Override
            public void onFailed(String error){}
         
            @Override
            public void onSucceeded(boolean isSucessed, SkynetActivityInfo actInfo)
            {
               // Joins six fields with "|||" in a fixed order: activity_id, content, update_info,
               // leaderboard_url, name, phone_number. The Unity side must split the string in that
               // same order.
               String strActInfo = actInfo.activity_id + "|||" + actInfo.content + "|||" + actInfo.update_info + "|||"
                  + actInfo.leaderboard_url + "|||" + actInfo.name + "|||" + actInfo.phone_number;
               Log.e(gameName, "the NoticeRequestActivity is " + strActInfo); 
               // The string is logged on every successful callback, but it is forwarded to Unity
               // as getNoticeSuccessed only when isSucessed is true; onFailed sends nothing.
               if(isSucessed){
                  sendUnityMessage("getNoticeSuccessed", strActInfo);
               }
            }
         });
   }
   
   public void showExit(){
      mainThreadHandler.post(new Runnable()
         {
            public void run()
            {
               // The user's choice reaches Unity as onExitConfirmed or onExitCanceled; this class
               // does not finish the activity itself.
               showExitFuc();
            }
         });
   }
   
   public void sendWeixinMessage(byte[] image){
      // The array is captured by reference, so the caller must not change its contents before the
      // posted Runnable runs.
      final byte[] bImg = image;
      mainThreadHandler.post(new Runnable()
         {
            public void run()
            {
               sendWeixinMessageFunc(bImg);
            }
         });
   }
   
   private void sendWeixinMessageFunc(byte[] image){
      Log.d("Unity", "sendWeixinMessage start");
      // Fills a Skynet share message with a fixed title and description plus the given image
      // bytes; the numeric type fields are passed to the SDK as they are.
      Skynet.WeixinMessage weixinMsg = new Skynet.WeixinMessage();
      weixinMsg.msgType = 2; //int
      weixinMsg.msgShareType = 1; //int
      weixinMsg.msgTitle = "索尼克冲刺"; //string
      weixinMsg.msgDescription = "索尼克冲刺"; //string
      weixinMsg.image = image; //byte[]
      Skynet.sendWeixinMessage(weixinMsg);
      Log.d("Unity", "sendWeixinMessage end");
   }

      private void sendQQMessageFunc(String imageurl)
      {
         Log.d("Unity", "sendQQMessage start");
         // Builds a share message that uses imageurl as its image and a fixed target link, then
         // sends it with this activity as context.
         Skynet.QQShareMessage qqMsg = new Skynet.QQShareMessage();
         qqMsg.msgType = 5; //int
         qqMsg.msgTitle = "索尼克冲刺"; //string
         qqMsg.msgSummary = "索尼克冲刺"; //string
         qqMsg.msgTargetUrl = "http://dl.example/share/game.apk"; //string
         qqMsg.msgImgUrl = imageurl; //string

         Skynet.sendQQShareMessage(this, qqMsg);
         Log.d("Unity", "sendQQMessage end"); 
   }
   
      public void sendQQMessage(String imageurl)
      {
         mainThreadHandler.post(new Runnable()
            {
               public void run()
               {
                  Toast.makeText(getApplicationContext(),"QQ分享功能即将开放，敬请期待",Toast.LENGTH_LONG).show();
               }
            }
         );
      }

     public boolean isSoundEnabled()
     {
        Log.v("TAG","MusicState Call!");
        // Runs synchronously on the caller's thread and returns Skynet's sound setting straight to
        // the Unity caller.
        return Skynet.isSoundEnabled();
     }
   
   /*********************************************事件统计***************************************************************************************/
   //记录一个事件的发生
   public void onEvent(String eventId, Map<String, Object> parameters){
      // 遍历map输出所有key值和value值
      Iterator<Map.Entry<String, Object>> itmap = parameters.entrySet().iterator();
      // Logs every key and value before forwarding; parameters must not be null, because entrySet
      // is called on it directly.
      while(itmap.hasNext()){ 
         Map.Entry<String, Object> e = itmap.next();
         Log.d("talkData","key:"+e.getKey() + "; value:" +e.getValue());
      }
      TalkingDataGA.onEvent(eventId, parameters);
   }
   
   //记录一个事件的发生(String)
   public void onEvent_SimpleStr(String eventId,String label,String primitiveData)
   {
      // Wraps one label and value in a new map, so ("level", "3") becomes {level=3}; unlike
      // onEvent, nothing is logged.
      Map<String, Object> parameters = new HashMap<String, Object>();
      parameters.put(label, primitiveData);
      TalkingDataGA.onEvent(eventId, parameters);
   }
   
   //记录一个事件的发生(Int)
   public void onEvent_SimpleInt(String eventId,String label,int primitiveData)
   {
      // primitiveData is autoboxed to an Integer when it is put into the map.
      Map<String, Object> parameters = new HashMap<String, Object>();
      parameters.put(label, primitiveData);
      TalkingDataGA.onEvent(eventId, parameters);
   }

   public void onRecordMissionBegin(String missionId)
   {
      // Pass the same missionId here and to onRecordMissionCompleted so both calls refer to one
      // mission.
      TDGAMission.onBegin(missionId);
   }

   public void onRecordMissionCompleted(String missionId)
   {
      TDGAMission.onCompleted(missionId);
   }
   
   public void onRecordReward(double gain,String  reason )
   {
      TDGAVirtualCurrency.onReward(gain, reason);
   }

   public void onRecordPurchase(String name, int amount, double price)
   {
      TDGAItem.onPurchase(name, amount, price);
   }
   
   /**********************************************其他功能******************************************************************************************/

   
   protected void getDeviceId_2()
   {
      // Registers the TalkingData device id as an anonymous account. onResume calls this each time
      // the activity comes to the foreground.
      String id = TalkingDataGA.getDeviceId(this);
      TDGAAccount account = TDGAAccount.setAccount(id);
      account.setAccountType(TDGAAccount.AccountType.ANONYMOUS);
   }

   /**********************************************Acitivty基础******************************************************************************************/
   
   
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
   }
 
 
   
   @Override
   protected void onPause()
   {
      super.onPause();
      // Pairs with TalkingDataGA.onResume in onResume so the analytics session follows the
      // activity's lifecycle.
      TalkingDataGA.onPause( this );
   }
   
   
   @Override
   protected void onResume()
   {
      super.onResume();
      TalkingDataGA.onResume( this );
      // The anonymous account is set again on every resume, not only on the first launch.
      this.getDeviceId_2();
      
      // Before initialization completes, onSdkInitializeCompleted sets the current activity
      // instead; after that, each resume passes this instance to Skynet again.
      if(isSkyNetSDKInited){
         Skynet.setCurrentActivity(this);
      }
   }
   
   
   @Override
   protected void onDestroy()
   {
      super.onDestroy();
   }  
     
   
   /*********************************************辅助方法****************************************************************************************/
   
   protected void printDebugInfo(String Info){
      // Logs at error level under the gameName tag for every call.
      Log.e(gameName, Info);
   }
   
   public void showToast(final String toastInfo){
      // Posting lets callers on any thread show a toast. A call made from a Runnable that is
      // already on the main thread still shows the toast one message later.
      mainThreadHandler.post(new Runnable()
         {
            public void run()
            {
               Toast.makeText(SkyNetBaseUnityActivty.this, toastInfo, Toast.LENGTH_LONG).show();

            }
         });
   }

   public void sendUnityMessage(String function, String parameter)
   {
      // Used for results with no caller-supplied controller, such as purchase and register
      // failures, redeem, rank and exit events.
      UnityPlayer.UnitySendMessage("SkyNetSDKController", function, parameter);
   }

   public void sendUnityMessage(String cotroller, String function, String parameter)
   {
      UnityPlayer.UnitySendMessage(cotroller, function, parameter);
   }
   
   /**********************************************私有方法******************************************************************************************/
  
   private void sdkInit(String gameCode,String channelCode){
      // Wraps the two codes in SkynetSettings; the final true argument is passed through
      // unchanged. onUserLoggedIn records the login and calls getNoticeRequest, and
      // onSdkInitializeCompleted sets the flag and registers this activity with Skynet.
      Skynet.initialize(this, new SkynetSettings(gameCode,channelCode), new Skynet.SkynetInterface()
         {
            public void onUserLoggedIn(SkynetUser player)
            {
               super.onUserLoggedIn(player);
               printDebugInfo("user login success");
               isLeDouLogged = true;
               getNoticeRequest();
            }
         
            @Override
            public void onSdkInitializeCompleted()
            {
               isSkyNetSDKInited = true;
               printDebugInfo("skd init success");
               Skynet.setCurrentActivity(SkyNetBaseUnityActivty.this);
            }
         }, true);
   }
   
   private void purchaseProductFuc(String productIdentifier, final String callBackController){
       // Success goes to callBackController with the SDK's result string. Failure goes to the
       // default controller as "code:msg", so code "4" with msg "cancel" arrives as "4:cancel",
       // and Unity has to listen on both objects.
       Skynet.purchaseProduct(this, productIdentifier, new Skynet.PurchaseCallback()
         {
            public void onPurchaseSucceeded(String r)
            {
               printDebugInfo("onPurchaseSucceeded");
               sendUnityMessage(callBackController, "onPurchaseSucceeded", r);
            }
         
            @Override
            public void onPurchaseFailed(String code, String msg)
            {
               printDebugInfo("onPurchaseFailed,Callback:" + callBackController);
               sendUnityMessage("onPurchaseFailed", code + ":" + msg);
            }
         });
   }
   
   private void registerActivityInfoFunc(String username, String phonenumber, final String callBackController){
      // Same split as purchases: success sends an empty parameter to callBackController, and
      // failure sends the SDK's message to the default controller.
      Skynet.registerActivityInfo(username, phonenumber, new Skynet.CallBack()
         {
            @Override
            public void onSucceeded()
            {
               printDebugInfo("onRegisterSucceeded");
               sendUnityMessage(callBackController, "onRegisterSucceeded", "");
            }

            @Override
            public void onFailed(String arg0)
            {
               printDebugInfo("onRegisterFialed");
               sendUnityMessage("onRegisterFailed", arg0);
            }
         });
   }
   
   private void showRedeemViewFuc(){
      // Both outcomes pass the SDK's string unchanged to the default controller.
      Skynet.showRedeemView(this, new Skynet.RedeemListener()
         {

            @Override
            public void onRedeemSucceed(String arg0)
            {
               sendUnityMessage("onRedeemSucceed", arg0);
            }

            @Override
            public void onRedeemFail(String arg0)
            {
               sendUnityMessage("onRedeemFail", arg0);
            }
         });
   }
   
   private void showRankPageFunc(){
      // Only dismissal is reported back to Unity; the callback carries no data, so an empty string
      // is sent.
      Skynet.showRankPage(this, new Skynet.RankCallback()
         {
            @Override
            public void onDismiss()
            {
               sendUnityMessage("onRankPageDismiss", "");
            }
         });

   }
   
   private void showExitFuc(){
      // Each outcome sends an empty string to the default controller under a distinct method name.
      Skynet.showExit(this, new Skynet.ExitCallback()
         {

            @Override
            public void onExitConfirmed()
            {
               sendUnityMessage("onExitConfirmed", "");
            }
         
            @Override
            public void onExitCanceled()
            {
               sendUnityMessage("onExitCanceled", "");
            }
         });
   } 
   
   private void reportActivityScoreFunc(float score, String leaderboardIdentifier){
      // Passes the score straight to Skynet with no local checks and no callback.
      Skynet.reportActivityScore(score, leaderboardIdentifier);
   }
   
}
