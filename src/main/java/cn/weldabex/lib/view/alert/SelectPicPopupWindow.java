package cn.weldabex.lib.view.alert;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.weldabex.lib.R;

/**
 * 选择图片弹窗: take a photo, pick from the album or cancel; all three buttons go to the caller's
 * listener (which dismisses the window). A touch above the panel closes it.
 * It holds its PopupWindow rather than extending it, so that showAtLocation(findViewById(id), ...)
 * has one meaning (PopupWindow also takes an IBinder there, and findViewById is generic).
 */
public class SelectPicPopupWindow {

	private final PopupWindow mWindow;

	public SelectPicPopupWindow(Context context, View.OnClickListener itemsOnClick) {
		final View menuView = LayoutInflater.from(context).inflate(R.layout.picpopupwindow, null);
		menuView.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.btn_album).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.btn_cancel).setOnClickListener(itemsOnClick);
		// Fills the screen and is focusable, so the window gets every touch and the back key while
		// it is showing.
		mWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		mWindow.setAnimationStyle(R.style.AnimBottom);
		// With the window filling the screen, this translucent black is what dims everything
		// around the panel.
		mWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		menuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only a release above the panel's top closes the window. The y is in menuView's
				// coordinates, and it matches pop_layout's top only while pop_layout is a direct
				// child of menuView.
				if (event.getAction() == MotionEvent.ACTION_UP
						&& event.getY() < menuView.findViewById(R.id.pop_layout).getTop()) {
					dismiss();
				}
				// Every touch is consumed, so nothing behind the window ever gets it.
				return true;
			}
		});
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		mWindow.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		mWindow.dismiss();
	}
}
