/*
 * Lets the user rate an order, write a comment and attach photos, then posts the review. onCreate
 * reads the OrderInfo passed as "extra_data", shows its image and name, and seeds mRequestData
 * with the order id and a default star of 5. The rating bar and the confirm dialog fill in the
 * rest of the request. Tapping a photo button records its slot in mWhichImage and opens the picker
 * popup, and onActivityResult stores the returned path in that slot of mImageInfoList. On submit,
 * each slot with a path is uploaded as action 1001; onProcessUiResult counts the replies down in
 * mCountImage and, at zero, sends the review as action 4010, which closes the screen on success.
 */
package com.app.taozhihang.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.weldabex.lib.loader.BaseImageLoader;
import cn.weldabex.lib.loader.DefaultImageLoader;
import cn.weldabex.lib.loader.ImageType;
import cn.weldabex.lib.logic.Request;
import cn.weldabex.lib.logic.Response;
import cn.weldabex.lib.ui.BaseActivity;
import cn.weldabex.lib.utils.StringUtil;
import cn.weldabex.lib.view.alert.CustomAlterDialog;
import cn.weldabex.lib.view.alert.CustomProgressDialog;
import cn.weldabex.lib.view.alert.OnDailogListener;
import cn.weldabex.lib.view.alert.SelectPicPopupWindow;

import com.app.taozhihang.R;
import com.app.taozhihang.bean.ImageInfo;
import com.app.taozhihang.bean.OrderInfo;
import com.app.taozhihang.logic.FileHttpProcessor;
import com.app.taozhihang.logic.OrderProcessor;
import com.app.taozhihang.util.EnvUtil;
import com.app.taozhihang.util.ImageTools;
import com.app.taozhihang.view.PickImageActivity.PickImageAction;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EvaluationActivity extends BaseActivity implements View.OnClickListener, RatingBar.OnRatingBarChangeListener{
	ImageView mImgView;
	TextView mTitle;
	RatingBar mRatingBar;
	EditText mContent;
	ImageView mAdd1;
	ImageView mAdd2;
	ImageView mAdd3;
	OrderInfo mOrderInfo;
	HashMap<String, String> mRequestData;
	SelectPicPopupWindow mSelPicWindow;
	/**
	 * Index of the slot the picker was opened for, 0, 1 or 2 from the three add buttons;
	 * onActivityResult reads it again so the picked image lands in the same slot.
	 */
	private int mWhichImage;
	/**
	 * One ImageInfo per photo slot, holding the local path, the server path and an isUpload flag
	 * that marks a file sent but not yet answered; onCreate creates two entries.
	 */
	private List<ImageInfo> mImageInfoList = null;
	/**
	 * 记录选了多少张照片上传服务器
	 */
	int mCountImage;
	/**
	 *为弹出窗口实现监听类
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		// The popup is dismissed first, then the picker opens in camera or album mode; the mode
		// doubles as the request code so onActivityResult can tell which picker answered.
		public void onClick(View v) {
			mSelPicWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				Intent intent = new Intent("com.app.taozhihang.action.SETTING_IMG");
				intent.putExtra("com.app.taozhihang.extra.MODE", PickImageAction.MODE_CAMERA);
				startActivityForResult(intent,PickImageAction.MODE_CAMERA);
				break;
			case R.id.btn_album:
				Intent intent1 = new Intent("com.app.taozhihang.action.SETTING_IMG");
				intent1.putExtra("com.app.taozhihang.extra.MODE", PickImageAction.MODE_ALBUM);
				startActivityForResult(intent1,PickImageAction.MODE_ALBUM);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_evaluation);
		TextView title = (TextView) findViewById(R.id.title);
		Button lBtn = (Button) findViewById(R.id.LButton);
		lBtn.setOnClickListener(this);
		Button rBtn = (Button)findViewById(R.id.RButton);
		rBtn.setVisibility(View.VISIBLE);
		rBtn.setText(R.string.create);
		rBtn.setOnClickListener(this);
		title.setText(R.string.evaluation);
		
		mImgView = (ImageView)findViewById(R.id.img);
		mTitle = (TextView)findViewById(R.id.name);
		mRatingBar = (RatingBar)findViewById(R.id.score);
		mContent = (EditText)findViewById(R.id.content);
		mAdd1 = (ImageView)findViewById(R.id.add1);
		mAdd2 = (ImageView) findViewById(R.id.add2);
		mAdd3 = (ImageView) findViewById(R.id.add3);

		mRatingBar.setOnRatingBarChangeListener(this);
		mAdd1.setOnClickListener(this);
		mAdd2.setOnClickListener(this);
		mAdd3.setOnClickListener(this);

		// One popup is reused for all three slots, and itemsOnClick receives its camera and album
		// buttons.
		mSelPicWindow = new SelectPicPopupWindow(this, itemsOnClick);
		
		mImageInfoList = new ArrayList<ImageInfo>();
		mImageInfoList.add(new ImageInfo());
		mImageInfoList.add(new ImageInfo());
		
		mImageLoader = new DefaultImageLoader(
				new BaseImageLoader.LoaderConfig(R.drawable.listpic_default, 1,
						ImageType.AVATAR_IMG,
						false, 0));
		// The launching intent must carry an OrderInfo under "extra_data"; the thumbnail, name and
		// order id below all come from it.
		mOrderInfo = (OrderInfo) getIntent().getExtras().get("extra_data");
		// The order's image path is relative and is appended to the upload base URL.
		mImageLoader.loadImage(mImgView,
				"http://www.shop-images.example/Public/upload/" + mOrderInfo.imgUrl);
		mTitle.setText(mOrderInfo.name);
		mRequestData = new HashMap<String,String>();
		mRequestData.put("orderid", Integer.toString(mOrderInfo.id));
		// The star field starts at 5, so a review sent without touching the bar still carries a
		// rating; onRatingChanged overwrites it.
		mRequestData.put("star", "5");
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.LButton:
				finish();
				break;
			case R.id.RButton:
				// The count is taken when the confirm dialog opens; it picks which branch submits
				// and how many upload replies onProcessUiResult waits for.
				mCountImage = countUploadImage();
				CustomAlterDialog.createDailog(EvaluationActivity.this,
						new OnDailogListener() {

							@Override
							public void onPositiveButton() {
								mRequestData.put("comment",
										mContent.getText().toString());
								
								// Both image fields are reset to empty on every confirm;
								// onProcessUiResult replaces them only with server paths that came
								// back non-empty.
								mRequestData.put("image1", "");

								mRequestData.put("image2", "");
								if(mCountImage!=0){
									mDialog = CustomProgressDialog
										.createDialog(
												EvaluationActivity.this,
												false,
												getResources()
														.getString(
																R.string.creating));
									mDialog.show();
								
									// Each slot with a local path is flagged isUpload, compressed
									// to bytes and sent as its own action 1001, so two photos mean
									// two separate requests.
									for (int i = 0; i < mImageInfoList.size(); i++) {
										if (mImageInfoList.get(i).path != null) {
											mImageInfoList.get(i).isUpload = true;
											byte[] data = ImageTools
													.getCompressionImgToByte(mImageInfoList
															.get(i).path);
											processAction(
													FileHttpProcessor
															.getInstance(),
													1001,
													data);
											new Runnable() {

												@Override
												public void run() {
													try {
														wait(50l);
													} catch (InterruptedException e) {
														e.printStackTrace();
													}
												}
											}; 
										}
									}	
								}else{
									// With no photos the upload step is skipped and the review
									// goes straight out as action 4010.
									mDialog = CustomProgressDialog
											.createDialog(
													EvaluationActivity.this,
													false,
													getResources()
															.getString(
																	R.string.creating));
										mDialog.show();
									processAction(
											OrderProcessor.getInstance(), 4010,
											mRequestData);
								}
							}

							@Override
							public void onNegativeButton() {
								
							}
						}, "发布评论","确认提交该评论？", getResources().getString(R.string.ok),
						getResources().getString(R.string.cancel), true);
				break;
			case R.id.add1:
				mWhichImage = 0;
				// All three add buttons anchor the popup at the bottom of the screen through the
				// content field; only mWhichImage differs between them.
				mSelPicWindow.showAtLocation(findViewById(R.id.content),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			
			case R.id.add2:
				mWhichImage = 1;
				mSelPicWindow.showAtLocation(findViewById(R.id.content),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.add3:
				mWhichImage = 2;
				mSelPicWindow.showAtLocation(findViewById(R.id.content),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
		}
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// The float rating is truncated toward zero, so 3.5 stars is sent as "3".
		mRequestData.put("star", Integer.toString((int)rating));	
	}
	
	@Override
	protected void onProcessUiResult(Request request, Response response) {
		super.onProcessUiResult(request, response);
		// Any failing response, upload or submit, shows the server's message and closes the
		// progress dialog, and the flow stops there.
		if(response.getResultCode() == 0)
		{
			switch(request.getActionId())
			{
				case 1001:
					// Each upload reply goes to the first slot still flagged isUpload, and
					// clearing the flag moves the next reply on; with slots 0 and 1 pending, the
					// first reply fills slot 0 and the second fills slot 1. Replies are matched by
					// sending order, not by request.
					if(mCountImage>0){
						String picString = (String) response.getResultData();
						for (int i = 0; i < mImageInfoList.size(); i++) {
							if(mImageInfoList.get(i).isUpload){
								mImageInfoList.get(i).serverPath = picString;
								mImageInfoList.get(i).isUpload = false;
								break;
							}
						}
						mCountImage--;
					}
					
					// Once every upload has answered, the non-empty server paths replace the empty
					// image fields and the review is sent as action 4010 while the progress dialog
					// stays open.
					if(mCountImage==0){
						if(!StringUtil.isNullOrEmpty(mImageInfoList.get(0).serverPath))
							mRequestData.put("image1",
								mImageInfoList.get(0).serverPath);
						if(!StringUtil.isNullOrEmpty(mImageInfoList.get(1).serverPath))
							mRequestData.put("image2",
								mImageInfoList.get(1).serverPath);
						processAction(OrderProcessor.getInstance(), 4010, mRequestData);
					}
					break;
				case 4010:
					// The dialog opened on submit closes here; on success a message is shown and
					// the screen finishes.
					mDialog.dismiss();
					if(response.getResultCode() == 0)
					{
						show("评价成功");
						finish();
					}
					break;
			}
		}else{
			show(response.getResultDesc());
			mDialog.dismiss();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers leave the slot unchanged.
		if (RESULT_OK == resultCode) {
			File imageFile;
			switch (requestCode) {
			case PickImageAction.MODE_ALBUM:
				// Both picker modes need external storage; without it a message is shown and the
				// slot is left as it was.
				if (!EnvUtil.isExitSDCard()) {
					show(R.string.sdcard_no_exit);
					break;
				}
				if (data != null) {
					String imagePath = data
							.getStringExtra("com.app.taozhihang.extra.IMAGE_PATH");
					if (!StringUtil.isNullOrEmpty(imagePath)) {
						imageFile = new File(imagePath);
						// Only a path naming an existing file is stored. The preview shows a
						// compressed bitmap, while the slot keeps the original path, which is
						// compressed again at upload time.
						if (imageFile.exists()) {
							setImageBitMap(mWhichImage,
									ImageTools.getCompressionImg(imagePath),
									imagePath);
						}
					}
				}
				break;
			case PickImageAction.MODE_CAMERA:
				if (!EnvUtil.isExitSDCard()) {
					show(R.string.sdcard_no_exit);
					break;
				}
				if (data != null) {
					String imagePath = data
							.getStringExtra("com.app.taozhihang.extra.IMAGE_PATH");
					if (!StringUtil.isNullOrEmpty(imagePath)) {
						imageFile = new File(imagePath);
						if (imageFile.exists()) {
							setImageBitMap(mWhichImage,
									ImageTools.getCompressionImg(imagePath),
									imagePath);
						}
					}
				}
			}
		}
	}
	/**
	 * Stores the local path in the chosen slot and shows the preview on that slot's button;
	 * filling the first slot makes the second add button visible.
	 */
	private void setImageBitMap(int whichImage, Bitmap bitmap,
			String localPath) {
		switch (whichImage) {
		case 0:
			mImageInfoList.get(0).path = localPath;
			mAdd1.setImageBitmap(bitmap);
			mAdd2.setVisibility(View.VISIBLE);
			break;
		case 1:
			mImageInfoList.get(1).path = localPath;
			mAdd2.setImageBitmap(bitmap);
			break;
		case 2:
			mImageInfoList.get(2).path = localPath;
			mAdd3.setImageBitmap(bitmap);
			break;
		default:
			break;
		}
	}
	/**
	 * 统计一次需要上传的图片张数
	 */
	private int countUploadImage() {
		// A slot counts once it has a local path, so slot 0 filled and slot 1 empty gives 1.
		int count = 0;
		for (int i = 0; i < mImageInfoList.size(); i++) {
			if (mImageInfoList.get(i).path != null)
				count++;
		}
		return count;
	}
}
