/*
 * Returns the fixed texts used by the updater and the loading dialog. The Chinese text is chosen
 * when the default locale's language is zh and the English text otherwise. The locale is read on
 * every call, so a language change is picked up without restarting.
 */
package com.beldelin.platform.android;

import java.util.Locale;

/**
 * The updater's words, in Chinese or English by the device language.
 */
public class BeldelinLang {
	private static final BeldelinLang INSTANCE = new BeldelinLang();

	public static BeldelinLang getInstance() {
		return INSTANCE;
	}

	private String say(String chinese, String english) {
		return "zh".equals(Locale.getDefault().getLanguage()) ? chinese : english;
	}

	public String loading() {
		return say("加载中……", "Loading...");
	}

	public String updateTitle() {
		return say("发现新版本", "New version available");
	}

	public String updateNow() {
		return say("立即更新", "Update now");
	}

	public String cancel() {
		return say("取消", "Cancel");
	}

	public String exitGame() {
		return say("退出游戏", "Exit game");
	}

	public String updateCancelled() {
		return say("已取消更新", "Update cancelled");
	}

	public String downloadFailed() {
		return say("下载失败", "Download failed");
	}
}
