/*
 * Shows a question that is made of sub-questions, for viewing and marking. Once the activity
 * exists it fills the base class's containers in order: a header with the title and creation time,
 * the answer statistics, the main HTML text, an optional audio player, and then one block per
 * Item00 child. It ends by loading student answers. Text, picture and voice results come back with
 * a child index, and each one replaces the matching child's answer or audit content before the
 * base class is told. onDestroy releases the player and any input views.
 */
package cn.evberel.comm.fragment2;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evberel.comm.model.Item00;
import cn.evberel.comm.model.Item0x;
import cn.evberel.comm.model.ItemBase;
import cn.evberel.comm.utils.URLImageGetter;
import cn.evberel.comm.view.ItemInputView;
import cn.evberel.comm.view.SndPlayer;
import cn.evberel.teacher.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class Item0xFragment extends ItemFragment {
    private Context context;
    private List<ItemInputView> v_answers = new ArrayList<>();
    private List<ItemInputView> v_audits = new ArrayList<>();
    private Item0x myItem;
    /**
     * Created only when the item has a sound file name, so it stays null otherwise; onDestroy
     * checks for that.
     */
    SndPlayer sndPlayer;

    /**
     * flag is a bitmask kept by the base class; when its SHOWRIGHTANSWER bit is set, the
     * right-answer section is built.
     */
    public Item0xFragment(int flag) {
        super(flag);
    }

    /**
     * The no-argument form, which the framework uses to re-create fragments, passes flag 0, so the
     * right-answer section stays hidden.
     */
    public Item0xFragment() {
        this(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so inflaterItemView can build a plain LinearLayout for each sub-question.
        context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        // attachToRoot is false, so container only supplies layout parameters and the framework
        // attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_item2, container, false);
        item_container_head = (LinearLayout) view.findViewById(R.id.item_container_head);
        item_container_stat = (LinearLayout) view.findViewById(R.id.item_container_stat);
        item_container_body = (LinearLayout) view
                .findViewById(R.id.item_container_body);
        item_container_rightanswer = (LinearLayout) view
                .findViewById(R.id.item_container_rightanswer);
        item_container_stusanswer = (LinearLayout) view
                .findViewById(R.id.item_container_stusanswer);
        // Keeps the soft keyboard hidden when this screen opens, even though it holds
        // input-related views.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Building happens here because onCreateView has already set the inflater and containers
        // and the activity is available. The base class's item must be an Item0x, or the cast in
        // inflaterItemView throws ClassCastException.
        inflaterItemView();
    }

    public void inflaterItemView() {
        myItem = (Item0x) item;
        //题目
        View v_title = inflater.inflate(R.layout.fragment_item_titletime, null);
        TextView tv_title = (TextView) v_title.findViewById(R.id.item_title);
        String title = "";
        // In answer type 1 a time-limit prefix is added, but only when the limit is positive. With
        // limit 30 and stype X the title is the limit text with 30, the rush suffix, then X and
        // the question suffix; any other answer type gives just X and the suffix.
        if (item.getAnswertype() == 1) {
            if (item.getLimitsecond() > 0)
                title += "限时" + item.getLimitsecond() + "秒";
            title += "抢答，";
        }
        title += item.getStype() + "题";
        tv_title.setText(title);
        TextView tv_time = (TextView) v_title.findViewById(R.id.item_time);
        tv_time.setText(item.getCreatetime());
        item_container_head.addView(v_title);
        //统计
        View v_stat = inflater.inflate(R.layout.fragment_item_stat, null);
        TextView tv_count = (TextView) v_stat.findViewById(R.id.item_count);
        tv_count.setText("参与：" + item.getStusfinished()
                + "/" + item.getStustotal());
        TextView tv_correct = (TextView) v_stat.findViewById(R.id.item_correct);
        // A NaN rate is shown as 0 percent. The percent format rounds to whole percents in the
        // default locale, so 0.756 becomes 76% in an English locale.
        double stucorrect = item.getStucorrect();
        if (Double.isNaN(stucorrect)) {
            stucorrect = 0;
        }
        tv_correct.setText("正确率：" + NumberFormat.getPercentInstance().format(stucorrect));
        TextView tv_answerobj = (TextView) v_stat.findViewById(R.id.item_answerobj);
        String answerobj = "答题对象：";
        // Values other than 0, 1 and 2 set no text, so the label keeps whatever the layout holds.
        if (item.getObjectusers() == 0) {
            tv_answerobj.setText(answerobj + "全班学生");
        } else if (item.getObjectusers() == 1) {
            tv_answerobj.setText(answerobj + "默认分组");
        } else if (item.getObjectusers() == 2) {
            tv_answerobj.setText(answerobj + "临时分组");
        }
        item_container_stat.addView(v_stat);
        //文本
        if (myItem.getC_content() != null && myItem.getC_content().length() > 0) {
            View v_body = inflater.inflate(R.layout.fragment_item_body, null);
            TextView tv_body = (TextView) v_body.findViewById(R.id.item_body);
            // The content is parsed as HTML, and URLImageGetter supplies the images for img tags
            // into tv_body.
            tv_body.setText(Html.fromHtml(myItem.getC_content(), new URLImageGetter(getActivity(), tv_body), null));
            item_container_body.addView(v_body);
        }
        //声音
        if (myItem.getC_filename() != null && myItem.getC_filename().length() > 0) {
            sndPlayer = new SndPlayer(getActivity(), myItem.getC_filepath(), myItem.getC_filename());
            item_container_body.addView(sndPlayer.getMdiaPlayerView());
        }
        //正确答案-标题
        if ((flag & SHOWRIGHTANSWER) > 0) {
            View v_title6 = inflater.inflate(R.layout.fragment_item_title, null);
            TextView tv_title6 = (TextView) v_title6.findViewById(R.id.item_title);
            tv_title6.setText(getActivity().getString(R.string.item_rightanser));
            item_container_rightanswer.addView(v_title6);
        }
        //子问题
        List<ItemBase> children = myItem.getChildren();
        // q grows for every child, Item00 or not, so labels follow the list position: children
        // [Item00, other, Item00] are labelled 1 and 3. This also matches the index that the
        // set*Result methods use.
        int q = 0;
        for (ItemBase subItem : children) {
            if (subItem instanceof Item00) {
                Item00 subItem00 = (Item00) subItem;
                //子问题
                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);
                //子问题文本
                if (subItem00.getC_content() != null && subItem00.getC_content().length() > 0) {
                    View v_body = inflater.inflate(R.layout.fragment_item_body, null);
                    TextView tv_body = (TextView) v_body.findViewById(R.id.item_body);
                    // Unlike the main content, sub-question text is set as plain text, so any HTML
                    // in it shows as literal tags.
                    tv_body.setText("第" + (q + 1) + "题. " + subItem00.getC_content());
                    layout.addView(v_body);
                }
                item_container_body.addView(layout);
                //正确答案
                if ((flag & SHOWRIGHTANSWER) > 0) {
                    item_container_rightanswer.setVisibility(View.VISIBLE);
                    //题号
                    if (q > -1) {
                        View v_text = inflater.inflate(R.layout.fragment_item_text, null);
                        TextView tv_text = (TextView) v_text.findViewById(R.id.item_text);
                        tv_text.setText("第" + (q + 1) + "题:");
                        item_container_rightanswer.addView(v_text);
                    }
                    //标准答案
                    if (subItem00.getC_answer() != null && subItem00.getC_answer().length() > 0) {
                        View v_text = inflater.inflate(R.layout.fragment_item_text, null);
                        TextView tv_text = (TextView) v_text.findViewById(R.id.item_text);
                        tv_text.setText(subItem00.getC_answer());
                        item_container_rightanswer.addView(v_text);
                    }
                    //关键字
                    if (subItem00.getC_tip2() != null && subItem00.getC_tip2().length() > 0) {
                        View v_text = inflater.inflate(R.layout.fragment_item_text, null);
                        TextView tv_text = (TextView) v_text.findViewById(R.id.item_text);
                        tv_text.setText(subItem00.getC_tip2());
                        item_container_rightanswer.addView(v_text);
                    }
                }
            }
            q++;
        }
        // Runs last, after every container has been filled.
        loadStusAnswer();
    }

    @Override
    public void setInputTextResult(int index, int type, String content) {
        // index is the child's position in the list, so an out-of-range index throws
        // IndexOutOfBoundsException. A child that is not Item00 is left unchanged, but super is
        // still called.
        ItemBase subitem = myItem.getChildren().get(index);
        if (subitem instanceof Item00) {
            Item00 subitem00 = (Item00) subitem;
            // Type 0 writes the student's answer fields; any other value writes the audit fields.
            // Setting the text clears the image and audio, so each slot holds only one kind of
            // content.
            if (type == 0) {
                subitem00.setA_text(content);
                subitem00.setA_img(null);
                subitem00.setA_audio(null);
                subitem00.onAnswerChanged();
            } else {
                subitem00.setP_text(content);
                subitem00.setP_img(null);
                subitem00.setP_audio(null);
                subitem00.onAuditChanged();
            }
        }
        super.setInputTextResult(index, type, content);
    }

    @Override
    public void setInputPictureResult(int index, int type, String imageUrl) {
        // Same slot rule as for text: a picture replaces any text or audio in the answer (type 0)
        // or audit slot.
        ItemBase subitem = myItem.getChildren().get(index);
        if (subitem instanceof Item00) {
            Item00 subitem00 = (Item00) subitem;
            if (type == 0) {
                subitem00.setA_text(null);
                subitem00.setA_img(imageUrl);
                subitem00.setA_audio(null);
                subitem00.onAnswerChanged();
            } else {
                subitem00.setP_text(null);
                subitem00.setP_img(imageUrl);
                subitem00.setP_audio(null);
                subitem00.onAuditChanged();
            }
        }
        super.setInputPictureResult(index, type, imageUrl);
    }

    @Override
    public void setInputVoiceResult(int index, int type, String voicUrl) {
        // A voice result clears the text and image of the chosen slot and notifies that slot's
        // change listener.
        ItemBase subitem = myItem.getChildren().get(index);
        if (subitem instanceof Item00) {
            Item00 subitem00 = (Item00) subitem;
            if (type == 0) {
                subitem00.setA_text(null);
                subitem00.setA_img(null);
                subitem00.setA_audio(voicUrl);
                subitem00.onAnswerChanged();
            } else {
                subitem00.setP_text(null);
                subitem00.setP_img(null);
                subitem00.setP_audio(voicUrl);
                subitem00.onAuditChanged();
            }
        }
        super.setInputVoiceResult(index, type, voicUrl);
    }

    @Override
    public void onDestroy() {
        // The player exists only when the item had a sound file. The input views are released
        // next, and super.onDestroy runs last.
        if (sndPlayer != null)
            sndPlayer.onDestroy();
        for (ItemInputView v_answer : v_answers)
            v_answer.onDestroy();
        for (ItemInputView v_audit : v_audits)
            v_audit.onDestroy();
        super.onDestroy();
    }
}
