package cn.weldabex.lib.view.alert;

/**
 * 带选择结果的对话框回调; data is what the dialog picked (for lists, the row index as Integer).
 */
public interface OnWithDataDailogListener {
	/**
	 * Callers cast data to what their dialog passes, e.g. (Integer) for lists.
	 */
	void onPositiveButton(Object data);

	void onNegativeButton();
}
