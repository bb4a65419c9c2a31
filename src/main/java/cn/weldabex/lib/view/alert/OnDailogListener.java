/*
 * Button callbacks for CustomAlterDialog and CustomDateTimeDialog, called after dismissal.
 */
package cn.weldabex.lib.view.alert;

/**
 * 对话框按钮回调
 */
public interface OnDailogListener {
	void onPositiveButton();

	void onNegativeButton();
}
