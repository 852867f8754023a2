/*
 * Base page for one question: onCreate reads the page position, the serialized item and the
 * display flag from the arguments, and subclasses bind the shared containers and read these fields
 * to build the page. The flag is a bit mask of the SHOW and CAN constants, tested with &. The
 * class also runs the picture flow for answers and audit notes: selectPicFromCamera or
 * selectPicFromLocal records which entry is being edited plus a Handler, and onActivityResult
 * sends the picked or shot image through a square crop. The cropped bitmap is saved as a JPEG
 * whose path goes back to that Handler. The setInput*Result methods route a change to the item's
 * answer or audit callback.
 */
package cn.evberel.comm.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.evberel.comm.model.ItemBase;
import cn.evberel.teacher.MyApplication;
import cn.evberel.teacher.R;
import cn.evberel.teacher.chat.utils.CommonUtils;

import com.easemob.util.PathUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ItemFragment extends Fragment {
    protected ItemBase item;
    /**
     * Page index from the "position" argument: 1 when there are no arguments, 0 when the arguments
     * lack the key.
     */
    protected int position;
    /**
     * Set by subclasses in onCreateView and used later to inflate rows.
     */
    LayoutInflater inflater;
    /**
     * Receives message what 0 with "picpath" once a cropped image is saved; the select methods set
     * it and the setInput methods clear it.
     */
    private Handler updateHandler;

    /**
     * Bit mask of the constants below, set by the constructor and replaced by a "flag" argument
     * when one is present.
     */
    protected int flag = 0;
    public static final int REQUEST_CODE_LOCAL = 0;
    public static final int REQUEST_CODE_CAMERA = 1;
    public static final int REQUEST_CODE_ZOOM = 2;

    /**
     * Crop output is 300 by 300 pixels; with aspect 1 the crop is square.
     */
    private static int outputXY = 300;
    private static int aspectXY = 1; //1:1 正方形

    /**
     * Bits combine: SHOWANSWER | SHOWRIGHTANSWER is 0x3, and a page tests one bit with flag & bit
     * > 0.
     */
    public static final int SHOWANSWER = 0x1; //显示答案
    public static final int SHOWRIGHTANSWER = 0x2; //显示正确答案
    public static final int SHOWAUDIT = 0x4;  //显示审核
    public static final int CANSUBMIT = 0x8; //是否可以提交修改
    public static final int CANAUDIT = 0x10; //是否可以审核


    protected LinearLayout item_container_head;
    protected LinearLayout item_container_body;
    protected LinearLayout item_container_answer;
    protected LinearLayout item_container_makesure;
    protected LinearLayout item_container_audit;
    protected LinearLayout item_container_rightanswer;

    public ItemFragment(int flag) {
        this.flag = flag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments() != null ? getArguments().getInt("position") : 1;
        // item is null when there are no arguments.
        item = (ItemBase) (getArguments() != null ? getArguments().getSerializable("item") : null);
        // Kept in the arguments too, for a page that the system re-creates with no arguments.
        flag = getArguments() != null ? getArguments().getInt("flag", flag) : flag;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private int currentEditIndex; //当前正在编辑的问题提序号，从0开始
    private int currentEditType; //从0开始表示答案,1表示审核内容  
    private File picFile;

    /**
     * The index, type and handler are stored before launching, so the later onActivityResult still
     * knows where to deliver the photo.
     */
    public void selectPicFromCamera(int i, int j, Handler update)
    {
        currentEditIndex = i;
        currentEditType = j;
        updateHandler = update;

        // Without external storage the camera has no place to write, so the method toasts and
        // returns without launching.
        if (!CommonUtils.isExitsSdcard()) {
            String st = getResources().getString(R.string.sd_card_does_not_exist);
            Toast.makeText(getActivity().getApplicationContext(), st, Toast.LENGTH_SHORT).show();
            return;
        }

        // The name is the user name plus the current time in milliseconds, so user "a" at 1000
        // gives "a1000.jpg". picFile keeps the file because the camera writes to EXTRA_OUTPUT and
        // returns no path.
        picFile = new File(PathUtil.getInstance().getImagePath(), MyApplication.getInstance().getUserName()
                + System.currentTimeMillis() + ".jpg");
        // Creates the image directory if needed, so the camera can write the file.
        picFile.getParentFile().mkdirs();
        startActivityForResult(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picFile)),
                REQUEST_CODE_CAMERA);
    }

    public void selectPicFromLocal(int i, int j, Handler updateHandler)
    {
        currentEditIndex = i;
        currentEditType = j;
        this.updateHandler = updateHandler;
        Intent intent;
        // Below API 19 a generic content picker filtered to images is used; from 19 on, the picker
        // lists the media store's external images directly.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        }
        startActivityForResult(intent, REQUEST_CODE_LOCAL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled pick, shot or crop leaves the state as
        // it was and sends nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_LOCAL: // 本地图片
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        // picFile becomes null when the path can't be found, yet the crop still
                        // starts from the URI itself.
                        picFile = getFileByUri(selectedImage);
                        startPicZoom(selectedImage);
                    }
                    break;
                case REQUEST_CODE_CAMERA: // 拍照
                    // The camera wrote to the picFile set in selectPicFromCamera, so this case
                    // needs that method to have run first.
                    startPicZoom(Uri.fromFile(picFile));
                    break;
                case REQUEST_CODE_ZOOM:
                    if (data != null) {
                        picFile = saveAndCompressImage(data);
                        if (picFile == null) // no picture came back, or it could not be saved
                            break;

                        Bundle bundle = new Bundle();
                        bundle.putString("picpath", picFile.getAbsolutePath());
                        // Message what 0 carries the saved path under "picpath"; updateHandler
                        // must have been set by a select method.
                        Message msg = updateHandler.obtainMessage(0);
                        msg.setData(bundle);
                        updateHandler.sendMessage(msg);
                    }
                    break;
            }
        }
    }

    public void setInputTextResult(int i, int j, String answer)
    {
        currentEditIndex = i;
        currentEditType = j;
        updateHandler = null;

        // j 0 means the answer changed, and any other value means the audit content changed.
        if (j == 0) {
            item.onAnswerChanged();
        } else {
            item.onAuditChanged();
        }
    }

    /**
     * Same bookkeeping and answer or audit dispatch on j as setInputTextResult.
     */
    public void setInputPictureResult(int i, int j, String picurl)
    {
        currentEditIndex = i;
        currentEditType = j;
        updateHandler = null;

        if (j == 0) {
            item.onAnswerChanged();
        } else {
            item.onAuditChanged();
        }
    }

    /**
     * Same bookkeeping and answer or audit dispatch on j as setInputTextResult.
     */
    public void setInputVoiceResult(int i, int j, String voicurl)
    {
        currentEditIndex = i;
        currentEditType = j;
        updateHandler = null;

        if (j == 0) {
            item.onAnswerChanged();
        } else {
            item.onAuditChanged();
        }
    }

    /**
     * 根据图库图片uri获取文件
     */
    private File getFileByUri(Uri selectedImage) {
        String picturePath = null;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        // Asks the content resolver for the file path column of the picked image.
        Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                filePathColumn, null, null, null);
        String st8 = getResources().getString(R.string.cant_find_pictures);

        File file = null;
        if (cursor != null) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            // Reads the path only when the query returned a row and has the column; otherwise the
            // path stays null.
            picturePath = cursor.getCount() > 0 && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
            cursor.close();
            // A null path or the text "null" is reported with a centered toast and yields no file.
            if (picturePath == null || picturePath.equals("null")) {
                Toast toast = Toast.makeText(getActivity(), st8, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return null;
            }
            file = new File(picturePath);
        } else {
            // With no cursor, the URI path is used directly; a missing file is toasted but still
            // returned.
            file = new File(selectedImage.getPath());
            if (!file.exists()) {
                Toast toast = Toast.makeText(getActivity(), st8, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
        return file;
    }

    /**
     * 裁剪图片方法实现
     */
    private void startPicZoom(Uri uri) {
        // The crop request asks for a square 300-pixel output returned inline as a bitmap, which
        // saveAndCompressImage reads from the "data" extra.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectXY);
        intent.putExtra("aspectY", aspectXY);
        intent.putExtra("outputX", outputXY);
        intent.putExtra("outputY", outputXY);
        // return-data为true时，会直接返回bitmap数据
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CODE_ZOOM);
    }

    /**
     * Saves the cropped bitmap as JPEG at quality 90 and returns the new file, or null when the
     * result has no bitmap or the file can't be written.
     */
    private File saveAndCompressImage(Intent picdata) {
        File file = null;
        Bundle extras = picdata.getExtras();
        if (extras != null && extras.getParcelable("data") != null) {
            Bitmap photo = extras.getParcelable("data");
            file = new File(PathUtil.getInstance().getImagePath(), MyApplication.getInstance().getUserName()
                    + System.currentTimeMillis() + ".jpg");
            file.getParentFile().mkdirs();
            // 把图片存为jpg格式
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                // Writes the bitmap as JPEG at quality 90 out of 100 into the open stream.
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Dropping the file when it can't be opened makes onActivityResult stop before
                // messaging the handler.
                file = null;
            } finally {
                // flush and close run whether or not writing succeeded; a failure here is only
                // printed, and the file is still returned.
                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return file;
    }
}
