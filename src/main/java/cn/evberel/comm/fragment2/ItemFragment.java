/*
 * Shows one question item and manages a student's answer media and the class's answers for it.
 * onCreate reads the item, position and flag from the arguments and registers for EventBus events.
 * A picture input runs in steps: selectPicFromCamera or selectPicFromLocal records the edit target
 * and a Handler, onActivityResult sends the image to a crop activity, and the cropped JPEG's path
 * is posted to that Handler. loadStusAnswer queues a background job whose reply is parsed, sorted
 * by end time and inflated into rows. An EvtUpdateItemFragment refreshes the statistics and
 * rebuilds the row of the one answer it names.
 */
package cn.evberel.comm.fragment2;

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
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evberel.comm.event.EvtUpdateItemFragment;
import cn.evberel.comm.model.ItemBase;
import cn.evberel.teacher.MyApplication;
import cn.evberel.teacher.R;
import cn.evberel.teacher.chat.utils.CommonUtils;
import cn.evberel.teacher.chat.utils.UserUtils;
import cn.evberel.teacher.job.LessonItemStuAnswersDataJob;

import com.easemob.util.PathUtil;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemFragment extends Fragment {

    /**
     * Request codes for startActivityForResult; onActivityResult tells the three results apart by
     * them, so each must stay distinct.
     */
    public final static int REQUEST_CODE_LOCAL = 0;
    public final static int REQUEST_CODE_CAMERA = 1;// 拍照
    public final static int REQUEST_CODE_ZOOM = 2; // 缩放
    /**
     * Passed to the crop intent as aspectX/aspectY and outputX/outputY, so the crop is square
     * (1:1) and 300 by 300 pixels.
     */
    private static int aspectXY = 1; // 裁剪保存宽高比
    private static int outputXY = 300;// 裁剪头像的绝对大小

    /**
     * Distinct bits written in octal (010 is 8, 020 is 16), so they can be OR-ed into flag;
     * SHOWANSWER | CANSUBMIT is 9.
     */
    public final static int SHOWANSWER = 01; // 显示答案
    public final static int SHOWRIGHTANSWER = 02; // 显示正确答案
    public final static int SHOWAUDIT = 04; // 显示评卷
    public final static int CANSUBMIT = 010; // 允许提交
    public final static int CANAUDIT = 020; // 允许评卷

    /**
     * Taken from the "item" argument; loadStusAnswer, the setInput*Result methods and
     * onEventMainThread all read it, so the arguments are expected to carry it.
     */
    protected ItemBase item;
    protected LinearLayout item_container_head;
    protected LinearLayout item_container_body;
    protected LinearLayout item_container_selections;
    protected LinearLayout item_container_rightanswer;
    protected LinearLayout item_container_stusanswer;
    protected LinearLayout item_container_stat;
    protected int position;
    protected int flag;
    /**
     * The image in the current pick-and-crop flow: first the camera's target file, then the file
     * resolved from a gallery URI, and finally the saved crop.
     */
    private File picFile;
    /**
     * Null until the first answer load, then kept in the order set by sortItems.
     */
    protected List<ItemBase> stuItemAnswers;

    /**
     * Used by updateStusAnswerUI to build each row; it must be set before the answers arrive, as
     * this code does not assign it.
     */
    LayoutInflater inflater;

    /**
     * The edit target recorded by every select and setInput call.
     */
    private int currentEditIndex;
    private int currentEditType;
    /**
     * Receives the cropped picture's path; the setInput*Result methods set it back to null.
     */
    private Handler updateHandler;

    /**
     * ItemFragmentManager calls this int constructor by reflection.
     */
    public ItemFragment(int flag) {
        this.flag = flag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy; while registered, onEventMainThread receives
        // EvtUpdateItemFragment.
        EventBus.getDefault().register(this);
        // Without arguments the position defaults to 1 and item stays null.
        position = getArguments() != null ? getArguments().getInt("position")
                : 1;
        item = (ItemBase) (getArguments() != null ? getArguments()
                .getSerializable("item") : null);
        // Kept in the arguments too, for a page that the system re-creates with no arguments.
        flag = getArguments() != null ? getArguments().getInt("flag", flag) : flag;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * The target, type and handler are stored before the SD card check, so they stay set even when
     * no camera is launched.
     */
    public void selectPicFromCamera(int index, int type, Handler updateHandler) {
        this.currentEditIndex = index;
        this.currentEditType = type;
        this.updateHandler = updateHandler;
        if (!CommonUtils.isExitsSdcard()) {
            String st = getResources().getString(R.string.sd_card_does_not_exist);
            Toast.makeText(getActivity().getApplicationContext(), st, Toast.LENGTH_SHORT).show();
            return;
        }
        // Named from the user name and the current millisecond, so repeated shots get separate
        // files; picFile is kept because the camera result does not name the file.
        picFile = new File(PathUtil.getInstance().getImagePath(), MyApplication.getInstance().getUserName() + System.currentTimeMillis() + ".jpg");
        // Creates the image directory so the camera can write to EXTRA_OUTPUT.
        picFile.getParentFile().mkdirs();
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picFile)), REQUEST_CODE_CAMERA);
    }

    public void selectPicFromLocal(int index, int type, Handler updateHandler) {
        this.currentEditIndex = index;
        this.currentEditType = type;
        this.updateHandler = updateHandler;
        Intent intent;
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

        } else {
            intent = new Intent(
                    Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        }
        startActivityForResult(intent, REQUEST_CODE_LOCAL);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results fall through and leave picFile and the handler as they were.
        if (resultCode == Activity.RESULT_OK) {
            // Each result moves the flow on: a gallery or camera image goes to cropping, and the
            // cropped image is saved and handed to the handler.
            switch (requestCode) {
                case REQUEST_CODE_LOCAL: // 本地图片
                    if (data != null) {
                        Uri uri = data.getData();
                        // picFile may be null here, but cropping still starts from the URI itself.
                        picFile = getFileByUri(uri);
                        startPicZoom(uri);
                    }
                    break;
                case REQUEST_CODE_CAMERA: // 拍照图片
                    // The camera wrote to picFile through EXTRA_OUTPUT, so data is not read.
                    startPicZoom(Uri.fromFile(picFile));
                    break;
                case REQUEST_CODE_ZOOM:
                    if (data != null) {
                        picFile = saveAndCompressImage(data);
                        if (picFile == null) // no picture came back, or it could not be saved
                            break;
                        Bundle bundle = new Bundle();
                        bundle.putString("picpath", picFile.getAbsolutePath());
                        // Uses the handler from the select call; what is 0 and the bundle key is
                        // "picpath".
                        Message msg = updateHandler.obtainMessage(0);
                        msg.setData(bundle);
                        updateHandler.sendMessage(msg);
                    }
                    break;
            }
        }
    }

    /**
     * Type 0 marks an answer edit and notifies onAnswerChanged; any other type goes to
     * onAuditChanged. content is not stored here.
     */
    public void setInputTextResult(int index, int type, String content) {
        this.currentEditIndex = index;
        this.currentEditType = type;
        this.updateHandler = null;
        if(type == 0)
            item.onAnswerChanged();
        else
            item.onAuditChanged();
    }

    /**
     * Same steps as setInputTextResult; imageUrl is not stored here.
     */
    public void setInputPictureResult(int index, int type, String imageUrl) {
        this.currentEditIndex = index;
        this.currentEditType = type;
        this.updateHandler = null;
        if(type == 0)
            item.onAnswerChanged();
        else
            item.onAuditChanged();
    }

    /**
     * Same steps as setInputTextResult; voicUrl is not stored here.
     */
    public void setInputVoiceResult(int index, int type, String voicUrl) {
        this.currentEditIndex = index;
        this.currentEditType = type;
        this.updateHandler = null;
        if(type == 0)
            item.onAnswerChanged();
        else
            item.onAuditChanged();
    }

    /**
     * Resolves a content URI to a file through the media DATA column.
     */
    private File getFileByUri(Uri selectedImage) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                filePathColumn, null, null, null);
        String message = getResources().getString(R.string.cant_find_pictures);

        File file;
        // A null cursor means the provider could not resolve the URI, so its path is taken as a
        // file path, which is returned even when the toast warns. A row without a path gives null.
        if (cursor != null) {
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            // An empty cursor or a missing DATA column gives a null path instead of an exception.
            String picturePath = cursor.getCount() > 0 && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
            cursor.close();

            // The literal string "null" is also treated as no path.
            if (picturePath == null || picturePath.equals("null")) {
                Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return null;
            }
            file = new File(picturePath);
        } else {
            file = new File(selectedImage.getPath());
            if (!file.exists()) {
                Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            }
        }
        return file;
    }


    /**
     * return-data asks the crop activity for the bitmap in the "data" extra, which
     * saveAndCompressImage reads.
     */
    private void startPicZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectXY);
        intent.putExtra("aspectY", aspectXY);
        intent.putExtra("outputX", outputXY);
        intent.putExtra("outputY", outputXY);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CODE_ZOOM);
    }

    /**
     * Writes the cropped bitmap to a new file named as in selectPicFromCamera.
     */
    private File saveAndCompressImage(Intent picdata) {
        Bundle extras = picdata.getExtras();
        File file = null;
        // Returns null when the crop result has no bitmap or the file can't be written.
        if (extras != null && extras.getParcelable("data") != null) {
            Bitmap photo = extras.getParcelable("data");
            file = new File(PathUtil.getInstance().getImagePath(), MyApplication.getInstance().getUserName()
                    + System.currentTimeMillis() + ".jpg");
            file.getParentFile().mkdirs();
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                // JPEG at quality 90; the finally block flushes and closes the stream even when
                // opening failed.
                photo.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                file = null;
            } finally {
                if (fos != null) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return file;
    }

    /**
     * Loads the answers of item's object users; the reply arrives on stusAnswerLoadHandler.
     */
    protected void loadStusAnswer(){
        MyApplication.getInstance().getJobManager().addJob(new LessonItemStuAnswersDataJob(item.getId(), item.getObjectusers(), stusAnswerLoadHandler));
    }

    /**
     * what 0 means success, with the answers as a JSON array string under "DATA"; anything else
     * shows a toast.
     */
    private Handler stusAnswerLoadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                String stusanswer = msg.getData().getString("DATA");
                updateStusAnswer(stusanswer);
            } else {
                Toast.makeText(getActivity(), "加载学生答案失败!", Toast.LENGTH_SHORT).show();
            }
        }

    };

    /**
     * Builds a new list on each call and then draws it.
     */
    private void updateStusAnswer(String json) {
        try {
            JSONArray answers = new JSONArray(json);
            stuItemAnswers = new ArrayList<>();
            for(int i = 0; i < answers.length(); i++){
                try {
                    JSONObject j = answers.getJSONObject(i);
                    // Each answer gets this item's typeId and content, so getInstance builds the
                    // same question type carrying the student's answer.
                    j.put("typeId", item.getTypeId());
                    j.put("content", item.getContent());
                    ItemBase o = ItemBase.getInstance(j, 0,null);
                    if(o != null)
                        stuItemAnswers.add(o);
                }catch(JSONException e){
                    // A bad element is skipped, and so is a null result; a bad array makes the
                    // outer catch show a toast.
                    continue;
                }
            }
            sortItems();
            updateStusAnswerUI();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "加载学生答案数据有误!", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * Appends one row per answer to item_container_stusanswer; onEventMainThread clears the rows
     * before it calls this again.
     */
    private void updateStusAnswerUI(){
        try{
            for(ItemBase b : stuItemAnswers) {
                View view = inflater.inflate(R.layout.row_lessonitemstuanswer, null);
                ImageView avatar = (ImageView)view.findViewById(R.id.avatar);
                TextView name = (TextView)view.findViewById(R.id.name);
                TextView endtime = (TextView)view.findViewById(R.id.endtime);
                TextView correct = (TextView)view.findViewById(R.id.correct);
                TextView groupname = (TextView)view.findViewById(R.id.groupname);
                LinearLayout answer = (LinearLayout)view.findViewById(R.id.answer);
                UserUtils.setUserAvatar(getActivity(), b.getName(), avatar);
                name.setText(b.getTruename());
                endtime.setText(b.getEndtime());
                // NaN becomes 0; the value is formatted by the default locale's percent format, so
                // 0.75 shows as 75%.
                double correct0 = b.getCorrect();
                if(Double.isNaN(correct0))
                    correct0 = 0.0;
                correct.setText("正确率：" + NumberFormat.getPercentInstance().format(correct0));
                groupname.setText(b.getGroupname());
                // An "x" after the first character marks an item with children, so "1x2" lists its
                // children while "x1" does not.
                if(b.getTypeId().indexOf("x") > 0) {
                    int q = 0;
                    List<ItemBase> subs = b.getChildren();
                    for(ItemBase c : subs){
                        q++;
                        View v_text0 = inflater.inflate(R.layout.fragment_item_text, null);
                        TextView tv_text0 = (TextView) v_text0.findViewById(R.id.item_text);
                        tv_text0.setText("第" + q + "题:");
                        answer.addView(v_text0);
                        // Children whose typeId starts with "0" draw their own answer view; the
                        // others show "答：" and the answer text.
                        if (c.getTypeId().startsWith("0")) {
                            answer.addView(c.getAnwserView(this, 0));
                            continue;
                        }
                        View v_text = inflater.inflate(R.layout.fragment_item_text, null);
                        TextView tv_text = (TextView) v_text.findViewById(R.id.item_text);
                        tv_text.setText("答：" + c.genUseranswer());
                        answer.addView(v_text);
                    }
                }else{
                    if (b.getTypeId().startsWith("0")) {
                        answer.addView(b.getAnwserView(this, 0));
                    }else{
                        View v_text = inflater.inflate(R.layout.fragment_item_text, null);
                        TextView tv_text = (TextView) v_text.findViewById(R.id.item_text);
                        tv_text.setText("答：" + b.genUseranswer());
                        answer.addView(v_text);
                    }
                }
                item_container_stusanswer.addView(view);

            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "加载学生答案数据有误!", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    public void onEventMainThread(EvtUpdateItemFragment e) {
        // Events for other items are ignored.
        String itemId = e.getParams().optString("itemId");
        if(!item.getId().equals(itemId))
            return;
        // The statistics are refreshed only when the stat container exists.
        if(item_container_stat != null) {
            TextView tv_count = (TextView) item_container_stat.findViewById(R.id.item_count);
            TextView tv_correct = (TextView) item_container_stat.findViewById(R.id.item_correct);
            tv_count.setText("参与：" + item.getStusfinished() + "/" + item.getStustotal());
            double stucorrect = item.getStucorrect();
            if(Double.isNaN(stucorrect))
                stucorrect = 0.0;
            tv_correct.setText("正确率：" + NumberFormat.getPercentInstance().format(stucorrect));
        }

        // scoreId must be numeric; optString gives "" when it is absent, and Integer.valueOf then
        // throws.
        int scoreId = Integer.valueOf(e.getParams().optString("scoreId"));
        boolean find = false;
        // Before the answers have loaded there is no row to rebuild; the load brings the new answer.
        for(int i = 0; stuItemAnswers != null && i < stuItemAnswers.size(); i++){
            ItemBase b = stuItemAnswers.get(i);
            if(b.getScoreId() == scoreId){
                // The row is rebuilt from the new answer, as updateStusAnswer builds it, so it shows
                // the new useranswer, correct and endtime.
                try {
                    // Copies the event params and adds the item's type and content plus the
                    // student's name, truename and groupname kept from the old row.
                    JSONObject j = new JSONObject(e.getParams().toString()).put("typeId", item.getTypeId())
                            .put("content", item.getContent()).put("name", b.getName())
                            .put("truename", b.getTruename()).put("groupname", b.getGroupname());
                    stuItemAnswers.set(i, ItemBase.getInstance(j, 0, null));
                    find = true;
                } catch (JSONException ex) {
                }
                // Only the first row with this scoreId is replaced.
                break;
            }
        }
        if(find){
            sortItems();
            // Removes index 0 as many times as there are rows, which clears all of them before
            // every row is redrawn in sorted order.
            int size = item_container_stusanswer.getChildCount();
            for(int i = 0; i < size; i++){
                item_container_stusanswer.removeViewAt(0);
            }
            updateStusAnswerUI();
        }
    }

    /**
     * Sorts by endtime string, ascending, with null or empty times last: "10:05", "" and "09:30"
     * become "09:30", "10:05", "". The order is by string comparison, so it follows time only when
     * the times share one format.
     */
    private void sortItems(){
        Comparator<ItemBase> comparator = new Comparator<ItemBase>() {

            @Override
            public int compare(ItemBase o1, ItemBase o2) {
                if (o1.getEndtime()==null || o1.getEndtime().length() == 0)
                    if(o2.getEndtime()==null || o2.getEndtime().length() == 0)
                        return 0;
                    else
                        return 1;
                else{
                    if(o2.getEndtime()==null || o2.getEndtime().length() == 0)
                        return -1;
                    else
                        return o1.getEndtime().compareTo(o2.getEndtime());
                }
            }
        };
        Collections.sort(stuItemAnswers, comparator);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
