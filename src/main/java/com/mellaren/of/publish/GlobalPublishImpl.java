/*
 * Adds the global-market channel's behaviour on top of AbstractPublishImpl. initlize fills the
 * Adjust event tokens and a table from guide step ids to analytics event names. Each overridden
 * trigger method calls the base version, then forwards the event to extra analytics and
 * ad-reporting libraries. Naver Glink is set up lazily on the first openNaverCafe call, and
 * onScreenShot only hands an image to Glink after that setup. Purchase-history queries are posted
 * to the UI thread, and Glink screenshot clicks are posted to the GL thread.
 */
package com.mellaren.of.publish;

import android.util.Log;

import com.mellaren.of.kings.EmpireActivity;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.nanigans.android.sdk.NanigansEventManager;
import com.naver.glink.android.sdk.Glink;
import com.parse.ParseAnalytics;
import com.parse.ParseInstallation;

import it.partytrack.sdk.Track;

import java.io.File;
import java.util.HashMap;

import org.cocos2dx.ext.Native;
import org.hcg.IF.IF;
import org.hcg.stac.empire.publish.AbstractPublishImpl;
import org.hcg.util.GameContext;

public class GlobalPublishImpl extends AbstractPublishImpl
{
	/**
	 * Maps guide step ids, as decimal strings, to the event names that triggerEventGuide sends; it
	 * is filled only in initlize, so lookups before that find nothing.
	 */
	private HashMap<String, String> m_hashMapGuide = new HashMap<String, String>();
	/**
	 * Becomes true once openNaverCafe has initialised Glink; it stops a repeated init and gates
	 * onScreenShot.
	 */
	private boolean mIsInitGlink = false;
	@Override
	public void initlize()  
	{
		// The base initialisation runs first, and the assignments below then overwrite the static
		// fields of AdjustEventConfig.
		super.initlize();
		
		AdjustEventConfig.two_days_login = "em276o";
		AdjustEventConfig.purchase = "wdvijg";
		AdjustEventConfig.reach_level_4 = "n5nykw";
		AdjustEventConfig.reach_level_5 = "sfysj2";
		AdjustEventConfig.reach_level_6 = "kuk6xd";
		AdjustEventConfig.reach_level_8 = "wx96yr";
		AdjustEventConfig.login = "1zlgx4";
		
		AdjustEventConfig.first_pay = "9bcqdp"; 
		AdjustEventConfig.tutorial_over ="8q7zqt";
		
		// Ids come in pairs ending in 01 and 02, naming the start and end of one guide step, e.g.
		// "3401101" and "3401102".
		m_hashMapGuide.put("3401101", "guide_Deliver_Letters_Start");
		m_hashMapGuide.put("3401102", "guide_Deliver_Letters_End");
		m_hashMapGuide.put("3030201", "guide_Click_IntoWorld_Start");
		m_hashMapGuide.put("3030202", "guide_Click_IntoWorld_End");
		m_hashMapGuide.put("3405101", "guide_Click_Monster_Start");
		m_hashMapGuide.put("3405102", "guide_Click_Monster_End");
		m_hashMapGuide.put("3405201", "guide_Click_ATTMonster_Start");
		m_hashMapGuide.put("3405202", "guide_Click_ATTMonster_End");
		m_hashMapGuide.put("3405301", "guide_Click_Setout_ATT_Start");
		m_hashMapGuide.put("3405302", "guide_Click_Setout_ATT_End");
		m_hashMapGuide.put("3405601", "guide_Click_BackCity_Start");
		m_hashMapGuide.put("3405602", "guide_Click_BackCity_End");
		m_hashMapGuide.put("3405901", "guide_Click_PrepareUp_Start");
		m_hashMapGuide.put("3405902", "guide_Click_PrepareUp_End");
		m_hashMapGuide.put("3406001", "guide_Click_Upgrade_Start");
		m_hashMapGuide.put("3406002", "guide_Click_Upgrade_End");
		m_hashMapGuide.put("3406301", "guide_Click_WorldForDEF_Start");
		m_hashMapGuide.put("3406302", "guide_Click_WorldForDEF_End");
		m_hashMapGuide.put("3406701", "guide_Click_BackForDEF_Start");
		m_hashMapGuide.put("3406702", "guide_Click_BackForDEF_End");
		m_hashMapGuide.put("3407001", "guide_Click_FindWarfort_Start");
		m_hashMapGuide.put("3407002", "guide_Click_FindWarfort_End");
		m_hashMapGuide.put("3407101", "guide_Click_SelWarfort_Start");
		m_hashMapGuide.put("3407102", "guide_Click_SelWarfort_End");
		m_hashMapGuide.put("3407201", "guide_Click_BuiWarfort_Start");
		m_hashMapGuide.put("3407202", "guide_Click_BuiWarfort_End");
		m_hashMapGuide.put("3407601", "guide_Click_BuildTrap_Start");
		m_hashMapGuide.put("3407602", "guide_Click_BuildTrap_End");
		m_hashMapGuide.put("3407701", "guide_Click_MakeTrap_Start");
		m_hashMapGuide.put("3407702", "guide_Click_MakeTrap_End");
		m_hashMapGuide.put("3407901", "guide_Click_GetTrap_Start");
		m_hashMapGuide.put("3407902", "guide_Click_GetTrap_End");
		m_hashMapGuide.put("3408101", "guide_Click_World_DEgg_Start");
		m_hashMapGuide.put("3408102", "guide_Click_World_DEgg_End");
		m_hashMapGuide.put("3408501", "guide_Click_BackSeeDEgg_Start");
		m_hashMapGuide.put("3408502", "guide_Click_BackSeeDEgg_End");
	}
	public String getPublishChannel()
	{
		return "market_global";
	}
	@Override
	public void triggerEventLoginComplete(String userId, String userName, String userLevel, String cokfbad) 
	{
		super.triggerEventLoginComplete(userId, userName, userLevel, cokfbad);

		// After the base handling, an extra analytics event is sent through EmpireActivity.
		EmpireActivity.postFirebaseAnalyticsEvents("login_complete");
	}
	@Override
	public void triggerEventCompletedRegistration() 
	{
		super.triggerEventCompletedRegistration();
	}
	@Override
	public void triggerEventAchievedLevel(int level)  
	{
		super.triggerEventAchievedLevel(level);
		// Only levels 3 and 6 produce a Track event; any other level gets just the base handling.
		if(level == 3)
		{
			Track.event(47736);
		}
		if(level == 6)
		{
			Track.event(47735);
		}
	}
	@Override
	public void triggerEventPromotion(String logType, String promoCode) 
	{
		super.triggerEventPromotion(logType, promoCode);
		if("google".equals(logType))
		{
			
		}
	}
	@Override
	public void triggerEventPromotionForAdwords(String logValue, boolean isRepeat) 
	{
		super.triggerEventPromotionForAdwords(logValue, isRepeat);
		// Reports logValue as the conversion label with a fixed amount of "0.00" and passes
		// isRepeat through.
		AdWordsConversionReporter.reportWithConversionId(IF.getInstance().getApplicationContext(), 
				"YOUR_ADWORDS_CONVERSION_ID", logValue, "0.00", isRepeat);
	}
	@Override
	public void triggerEventPurchase(String cost, String itemId,
			String orderId, String userId) 
	{
		super.triggerEventPurchase(cost, itemId, orderId, userId);
		// cost must parse as a decimal number; otherwise NumberFormatException is thrown here and
		// none of the reports below are sent.
		float itemPrice = Float.parseFloat(cost);
		// The price is reported in USD with a quantity of 1.
		Track.payment(itemId, itemPrice, "USD", 1);
		
		// The amount is the price times 100, so cost "4.99" gives about 499; the raw cost string
		// goes in as the second argument.
		NanigansEventManager.getInstance().trackPurchase(itemPrice * 100, cost, 1d);
		AdWordsConversionReporter.reportWithConversionId(IF.getInstance().getApplicationContext(), 
				"YOUR_ADWORDS_CONVERSION_ID", "YOUR_ADWORDS_PURCHASE_LABEL", cost, true);
		
		// Also passes the purchase to native code as a "google_purchase" log carrying the cost
		// string.
		Native.nativePostEventLog("google_purchase", cost);
	}
	
	public void queryHistoryPurchase()
	{
		Log.d("COK", "COK queryPurchaseOrder start");
		// The query is posted to the UI thread, so this method returns before it runs.
		IF.getInstance().runOnUiThread(new Runnable(){
			@Override
			public void run() {
		        try {
		        	// If m_payment is null nothing is queried, but the finish line is still
		        	// logged; any exception is printed and not rethrown.
		        	if(IF.getInstance().m_payment != null)
		        	{
		        		IF.getInstance().m_payment.queryPurchaseOrder();
		        	}
					Log.d("COK", "COK queryPurchaseOrder finish");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void loginSNS(String pf)
	{
        // Only logs the platform name; no login is performed here.
        Log.d("COK", "loginPlatform " + pf);
	}
	
	public void logoutSNS(String pf)
	{
        Log.d("COK", "logoutPlatform " + pf);
	}

	@Override
	public void parseInit() 
	{
		//Parse.com
		try 
		{
			//Get token for parse.com
			ParseInstallation data = ParseInstallation.getCurrentInstallation();
			// The installation id becomes the inherited parseNotifyToken before the installation
			// is saved in the background; any exception or error is printed and swallowed.
			parseNotifyToken = data.getInstallationId();
			data.saveInBackground();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Records an app open through Parse, using the intent of the current activity from
	 * GameContext.
	 */
	@Override
	public void parseTrackAppOpened() 
	{
		//Track parse.com
		ParseAnalytics.trackAppOpenedInBackground(GameContext.getActivityInstance().getIntent());
	}
	
	@Override
	public void openNaverCafe() 
	{
		Log.d("COK", "openNaverCafe");
		// Setup runs once per instance; later calls go straight to opening the Glink home screen.
		if (!mIsInitGlink)
		{
			// 글링 초기화
			Glink.init(IF.getInstance(), "YOUR_NAVER_CLIENT_ID", "YOUR_NAVER_CLIENT_SECRET", 27612483);
			// A screenshot click from the widget is handed to native code on the GL thread, where
			// exceptions are printed and swallowed.
			Glink.setOnWidgetScreenshotClickListener(new Glink.OnWidgetScreenshotClickListener() {
				@Override
				public void onScreenshotClick() 
				{
					IF.getInstance().runOnGLThread(new Runnable(){
						@Override
						public void run() {
							try {
								org.cocos2dx.ext.Native.nativePostScreenShotMsg();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			});
			// Set only after both init and listener registration have returned.
			mIsInitGlink = true;
		}
		// 글링 열기
		Glink.startHome(IF.getInstance());
	}
	
	public void triggerEventGuide(String strIndex)
	{
		Log.d("COK", "triggerEventGuide " + strIndex);
		super.triggerEventGuide(strIndex);
		// After the base handling, unknown ids are ignored; e.g. "3030201" sends
		// "guide_Click_IntoWorld_Start".
		if(m_hashMapGuide.containsKey(strIndex))
		{
			String strEvent = m_hashMapGuide.get(strIndex);
			EmpireActivity.postFirebaseAnalyticsEvents(strEvent);
			Log.d("COK", "triggerEventGuide ok " + strEvent);
		}
    }

    public void onScreenShot(String strFilePath)
    {
		Log.d("COK", "onScreenShot");
    	// Needs Glink already initialised by openNaverCafe and a non-empty path; strFilePath must
    	// be non-null, since length() is called on it.
    	if(mIsInitGlink && strFilePath.length() > 0)
    	{
    		{
		    	File file = new File(strFilePath);
				if(file.exists())
				{
					
					// The image is passed to Glink as the URI string from File.toURI, with -1 and
					// two empty strings for the other arguments.
					String strURI = file.toURI().toString();
					Log.d("COK", "Glink startImageWrite");
					// 글링 글쓰기로 이미지를 넘기고 싶은 경우
					Glink.startImageWrite(IF.getInstance(), -1, "", "", strURI);
				}
    		}
    	}
    }
}
