/*
 * A screen with no views of its own that reads a mode from its launch extras and hands off to the
 * system gallery picker or to the camera. It returns the image path to its caller through
 * setResult, and for camera shots it also returns the File. The mode value doubles as the request
 * code, so onActivityResult switches on the same constants. Cancels, errors and unknown modes all
 * end in finishActivity with RESULT_CANCELED. The camera's target file is kept in mImageFile and
 * saved with the instance state, so it survives the activity being recreated while the camera is
 * open.
 */
package com.app.taozhihang.view;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import cn.weldabex.lib.log.Logger;
import cn.weldabex.lib.ui.BaseActivity;
import cn.weldabex.lib.utils.DateUtil;
import cn.weldabex.lib.utils.FilePathUtil;
import cn.weldabex.lib.utils.StringUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 选择图片
 *
 */
public class PickImageActivity extends BaseActivity {

    private static final String TAG = "PickImageActivity";

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String KEY_IMAGE_FILE = "imageFile";
    private static final String KEY_PHOTO_BYTES = "photoBytes";
    /**
     * Same action string as MediaStore.ACTION_IMAGE_CAPTURE.
     */
    private static final String IMAGE_CAPTURE_ACTION = "android.media.action.IMAGE_CAPTURE";

    /**
     * Mode from the launch extras, also used as the request code.
     */
    private int mType;
    /**
     * File the camera is told to write to; stays null outside camera mode.
     */
    private File mImageFile;
    private byte[] mPhotoBytes;
    /**
     * A result with this request code is passed through to the caller unchanged.
     */
    private static final int PHOTO_RESOULT = 100;

    /**
     * Constants shared with callers: the launch action, the extra keys for mode and results, and
     * the mode values.
     */
    public interface PickImageAction {
        String ACTION = "com.app.taozhihang.action.SETTING_IMG";

        String EXTRA_MODE = "com.app.taozhihang.extra.MODE";
        String EXTRA_IMAGE_FILE = "com.app.taozhihang.extra.IMAGE_FILE";
        String EXTRA_IMAGE_PATH = "com.app.taozhihang.extra.IMAGE_PATH";
        String EXTRA_IMAGE_BYTES = "com.app.taozhihang.extra.IMAGE_BYTES";

        /**
         * 相册获取
         */
        int MODE_ALBUM = 1001;
        /**
         * 相机获取
         */
        int MODE_CAMERA = 1002;
        /**
         * 裁剪图片
         */
        int CROP_IMG = 1003;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh start launches the picker; after recreation the request is already running,
        // so only the saved state is restored.
        if (savedInstanceState == null) {
            dispatch(getIntent().getExtras());
        } else {
            mImageFile = (File) savedInstanceState.getSerializable(KEY_IMAGE_FILE);
            mPhotoBytes = savedInstanceState.getByteArray(KEY_PHOTO_BYTES);
        }
    }

    private void dispatch(Bundle extras) {
        // getInt gives 0 when the mode is absent, which falls to the default case and cancels.
        mType = extras.getInt(PickImageAction.EXTRA_MODE);
        Intent intent = new Intent();
        switch (mType) {
            case PickImageAction.MODE_ALBUM:
                intent.setAction(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // The mode is the request code, so the result comes back to the matching case in
                // onActivityResult.
                startActivityForResult(intent, mType);
                break;
            case PickImageAction.MODE_CAMERA:
                if (Environment.getExternalStorageState()
                        .equals(Environment.MEDIA_MOUNTED)) {

                    String imgName = DateUtil.getCurrentDateString() + ".jpg";
                    // 以日期命名图片
                    String path = FilePathUtil.getLocalStorageCacheDir();
                    // An empty cache directory path is treated as lack of space and cancels.
                    if (StringUtil.isNullOrEmpty(path)) {
                        show("SD卡剩余空间不足…");
                        finishActivity();
                        // Returning here keeps the camera from being launched after the activity
                        // has finished.
                        return;
                    }

                    File picDir = new File(path);
                    mImageFile = new File(picDir, imgName);

                    intent.setAction(IMAGE_CAPTURE_ACTION);
                    // With EXTRA_OUTPUT the camera writes the full image to mImageFile, which is
                    // why the camera result falls back to that file when no URI comes back.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(mImageFile));
                    intent.putExtra("orientation", 0);
                    startActivityForResult(intent, mType);
                } else {
                    show("请插入SD卡并重试");
                    finishActivity();
                }
                break;
            default:
                finishActivity();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult requestCode: " + requestCode
                + " resultCode:" + resultCode);
        // Any result other than RESULT_OK, including a user cancel, cancels this activity too.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case PickImageAction.MODE_ALBUM:
                    Uri selectedImage = data.getData();

                    String imagePath;
                    if (selectedImage.toString().startsWith("content")) {
                        // The provider's path is plain text; encoded like the file URI's, the
                        // decode below gives it back as it was, '+' and '%' included.
                        imagePath = Uri.encode(getPath(selectedImage), "/");
                    } else {
                        imagePath = selectedImage.toString().substring(
                                selectedImage.toString().indexOf(":") + 3);
                    }

                    try {
                        // The fallback uses the older decode overload, which relies on the
                        // platform default charset.
                        imagePath = URLDecoder.decode(imagePath, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        imagePath = URLDecoder.decode(imagePath);
                    }

                    // A "%2B" can only remain if the path was encoded twice: "%252B" decodes to
                    // "%2B" and is turned into "+" here.
                    if (imagePath.contains("%2B")) {
                        imagePath = imagePath.replace("%2B", "+");
                    }

                    Intent albumData = new Intent();
                    albumData.putExtra(PickImageAction.EXTRA_IMAGE_PATH,
                            imagePath);
                    setResult(RESULT_OK, albumData);
                    finish();
                    break;
                case PickImageAction.MODE_CAMERA:
                    // Some camera apps return a content URI, which is resolved to a path;
                    // otherwise the file given through EXTRA_OUTPUT is returned.
                    if (data != null && data.getData() != null) {
                        String camImagePath = getPath(data.getData());

                        Intent camData = new Intent();
                        camData.putExtra(PickImageAction.EXTRA_IMAGE_PATH,
                                camImagePath);
                        Logger.d(TAG, "imagePath:" + camImagePath);
                        setResult(RESULT_OK, camData);

                        finish();
                    } else {
                        if (mImageFile != null) {
                            Intent fileData = new Intent();
                            // The file is sent both as a Serializable and as its absolute path
                            // under separate keys.
                            fileData.putExtra(PickImageAction.EXTRA_IMAGE_FILE,
                                    mImageFile);
                            fileData.putExtra(PickImageAction.EXTRA_IMAGE_PATH,
                                    mImageFile.getAbsolutePath());

                            setResult(RESULT_OK, fileData);
                            finish();
                        }
                    }
                    break;
                case PHOTO_RESOULT:
                    if (data != null) {
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        finishActivity();
                    }
                    break;
                default:
                    break;
            }
        } else {
            finishActivity();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns "" when the query yields no cursor, no file path column, no row or no path;
     * managedQuery leaves the cursor to the activity, and on SDK 14 and later it is not closed here.
     */
    private String getPath(Uri uri) {
        // Only the file-path column is requested.
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        String retPath = "";

        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA);
            // getColumnIndex returns -1 when the column is absent, and that case is skipped.
            if (column_index >= 0 && cursor.moveToFirst() && cursor.getString(column_index) != null) {
                retPath = cursor.getString(column_index);
            }
            // Build.VERSION.SDK is the API level as a string, for example "14", hence parseInt.
            if (Integer.parseInt(Build.VERSION.SDK) < 14) {
                cursor.close();
            }
        }
        return retPath;
    }

    @Override
    public void onBackPressed() {
        // Back leaves through the same cancel path, so the caller gets RESULT_CANCELED.
        finishActivity();
    }

    private void finishActivity() {
        // Every cancel path ends here, handing the caller RESULT_CANCELED with an empty intent.
        Intent data = new Intent();
        setResult(RESULT_CANCELED, data);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the camera target across recreation; onCreate reads it back.
        outState.putSerializable(KEY_IMAGE_FILE, mImageFile);
        outState.putByteArray(KEY_PHOTO_BYTES, mPhotoBytes);
        super.onSaveInstanceState(outState);
    }

}
