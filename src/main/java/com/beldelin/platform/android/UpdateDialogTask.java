/*
 * Shows the update prompt on the UI thread, using the values parsed by handleResponse and the
 * updater's Activity and strings. The dialog cannot be dismissed, and each button reports through
 * updater.callback. A forced update exits the process on cancel, on a failed download, or after
 * the link is opened.
 */
package com.beldelin.platform.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.beldelin.platform.widget.BeldelinDialog;

final class UpdateDialogTask implements Runnable {
    private BeldelinUpdater updater;
	private final boolean forceUpdate;
	private final String notice;
	private final int updateType;
	private final String lastVersion;
	private final String updateUrl;
	UpdateDialogTask(BeldelinUpdater updater, final String updateNotice, final boolean forceUpdate, final int updateType, final String lastVersion, final String updateUrl) {
		this.updater = updater;
		this.notice = updateNotice;
		this.forceUpdate = forceUpdate;
		this.updateType = updateType;
		this.lastVersion = lastVersion;
		this.updateUrl = updateUrl;
	}
	
	@Override
	public void run() {
		BeldelinDialog updateDialog = new BeldelinDialog(updater.activityRef.get());
		updateDialog.setTitle(updater.lang.updateTitle());
		updateDialog.setMessage(notice);
		updateDialog
				.setCancelable(false);
		updateDialog.setNegativeButton(
				forceUpdate ? updater.lang.exitGame() : updater.lang.cancel(),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						// This handler runs on the UI thread, so runOnUiThread inside callback
						// runs the listener at once, before System.exit.
						if (forceUpdate) {
							updater.callback(-3, updater.lang.updateCancelled());
							System.exit(0);
						} else {
							// 稍后升级，继续游戏
							updater.callback(1, updater.lang.updateCancelled());
						}
					}
				});
		updateDialog.setPositiveButton(
				updater.lang.updateNow(),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						
						// 跳转
						if (updateType == 1) {
							// 下载并安装APK
							Beldelin.downloadApk(updater.activityRef.get(), lastVersion, updateUrl, false, new Beldelin.DownloadListener() {
								@Override
								public void onChangeStat(int stat, String errorMsg) {
									BeldelinUtil.logd(BeldelinUpdater.TAG, "downloadApk onChangeStat:" + stat + "|" + errorMsg);
									// Status -101 falls back to opening the update URL in an
									// external viewer. Because -101 is negative, the failure
									// report below runs as well.
									if (stat == -101) {
										if (updater.activityRef.get() != null) {
											// 使用程序中的更新地址
											Uri uri = Uri.parse(updateUrl);
											Intent intent = new Intent(Intent.ACTION_VIEW,
													uri);
											updater.activityRef.get().startActivity(intent);
										}
									}
									if (stat < 0){
										if (forceUpdate) {
											updater.callback(-4, updater.lang.downloadFailed());
											System.exit(0);
										} else {
											updater.callback(2, updater.lang.downloadFailed());
										}
									}
								}
							});
						} else {
							// Any updateType other than 1 opens the URL with ACTION_VIEW and
							// reports code 0 without waiting for an install.
							if (updater.activityRef.get() != null) {
								// 使用程序中的更新地址
								Uri uri = Uri.parse(updateUrl);
								Intent intent = new Intent(Intent.ACTION_VIEW,
										uri);
								updater.activityRef.get().startActivity(intent);
							}
							updater.callback(0, "");
							if (forceUpdate) 
								System.exit(0);
						}
					}
				});
		updateDialog.show();
	}
	
}
