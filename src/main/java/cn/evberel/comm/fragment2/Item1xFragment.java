/*
 * Shows a parent question with its child questions, building the whole display once the Activity
 * exists. The inherited item is cast to Item1x, then the title and time row, statistics, HTML stem
 * and an optional audio player are added. Each Item11 child is rendered as a numbered stem
 * followed by its own answer view. When SHOWRIGHTANSWER is set in flag, one heading is added, and
 * every Item11 child appends its number, answer and tip in the right-answer container. The audio
 * player, if one was created, is released in onDestroyView before the base class tears down the
 * view.
 */
package cn.evberel.comm.fragment2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evberel.comm.model.Item11;
import cn.evberel.comm.model.Item1x;
import cn.evberel.comm.model.ItemBase;
import cn.evberel.comm.utils.URLImageGetter;
import cn.evberel.comm.view.SndPlayer;
import cn.evberel.teacher.R;

import java.text.NumberFormat;
import java.util.List;

/**
 * 父-子题目
 */
@SuppressLint("ValidFragment")
public class Item1xFragment extends ItemFragment {

    private Item1x myItem;
    private List<Item1x> myItemAnswers;
    private Context context;
    /**
     * Set only when the item has an audio filename; onDestroyView relies on it staying null
     * otherwise.
     */
    SndPlayer sndPlayer;

    public Item1xFragment(int flag) {
        super(flag);
    }

    public Item1xFragment() {
        this(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach has already run by onCreate, so this is the attached Activity; URLImageGetter
        // and the per-child layouts use it.
        context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // inflaterItemView reuses this inflater for every row it adds.
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_item2, container, false);

        // Binds the inherited containers that inflaterItemView fills; fragment_item2 must define
        // every one of these ids.
        item_container_head = (LinearLayout) view.findViewById(R.id.item_container_head);
        item_container_body = (LinearLayout) view.findViewById(R.id.item_container_body);
        item_container_stat = (LinearLayout) view.findViewById(R.id.item_container_stat);
        item_container_selections = (LinearLayout) view.findViewById(R.id.item_container_selections);
        item_container_rightanswer = (LinearLayout)view.findViewById(R.id.item_container_rightanswer);
        item_container_stusanswer = (LinearLayout)view.findViewById(R.id.item_container_stusanswer);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called after both the view and the context are set up, the order inflaterItemView
        // depends on.
        inflaterItemView();
    }

    public void inflaterItemView() {
        // A non-Item1x item throws ClassCastException here.
        myItem = (Item1x) item;
        View v_title = inflater.inflate(R.layout.fragment_item_titletime, null);
        TextView tv_title = (TextView) v_title.findViewById(R.id.item_title);
        String title = "";
        // An answertype of 1 prefixes the rush-answer part, and also the time limit when
        // limitsecond is positive, before stype and the question suffix.
        if (item.getAnswertype() == 1) {
            if (item.getLimitsecond() > 0) {
                title += "限时" + item.getLimitsecond() + "秒";
            }
            title += "抢答，";
        }
        title += item.getStype() + "题";

        tv_title.setText(title);
        TextView tv_time = (TextView) v_title.findViewById(R.id.item_time);
        tv_time.setText(item.getCreatetime());
        item_container_head.addView(v_title);

        // 参与人数/正确率等统计数据
        View v_stat = inflater.inflate(R.layout.fragment_item_stat, null);
        TextView tv_count = (TextView) v_stat.findViewById(R.id.item_count);
        tv_count.setText("参与：" + item.getStusfinished() + "/" + item.getStustotal());
        TextView tv_correct = (TextView) v_stat.findViewById(R.id.item_correct);
        double corr = item.getStucorrect();
        // NaN accuracy is replaced by 0 so the row reads 0%.
        if (Double.isNaN(corr)) {
            corr = 0;
        }
        // Rounds to a whole percent, so 0.333 is shown as 33%.
        tv_correct.setText("正确率：" + NumberFormat.getPercentInstance().format(corr));
        TextView tv_answerobj = (TextView) v_stat.findViewById(R.id.item_answerobj);
        String answerobj = "答题对象：";
        // Codes other than 0, 1 and 2 leave the layout's default text.
        if (item.getObjectusers() == 0) {
            tv_answerobj.setText(answerobj + "全班学生");
        } else if (item.getObjectusers() == 1) {
            tv_answerobj.setText(answerobj + "默认分组");
        } else if (item.getObjectusers() == 2) {
            tv_answerobj.setText(answerobj + "临时分组");
        }
        item_container_stat.addView(v_stat);

        // 题干
        if (myItem.getC_content() != null && myItem.getC_content().length() > 0) {
            View v_body = inflater.inflate(R.layout.fragment_item_body, null);
            TextView tv_body = (TextView) v_body.findViewById(R.id.item_body);
            tv_body.setText(
                    Html.fromHtml(myItem.getC_content(),
                            new URLImageGetter(context, tv_body), null));
            item_container_body.addView(v_body);
        }

        // 播放音频
        if (myItem.getC_filename() != null && myItem.getC_filename().length()>0){
            sndPlayer = new SndPlayer(getActivity(), myItem.getC_filepath(), myItem.getC_filename());
            item_container_body.addView(sndPlayer.getMdiaPlayerView());
        }
        // 正确答案
        if ((flag & SHOWRIGHTANSWER) > 0) {
            // The heading is added once, before any child rows; visibility is changed only inside
            // the loop, when an Item11 child exists.
            View v_title6 = inflater.inflate(R.layout.fragment_item_title, null);
            TextView tv_title6 = (TextView) v_title6.findViewById(R.id.item_title);
            tv_title6.setText(getActivity().getString(R.string.item_rightanser));
            item_container_rightanswer.addView(v_title6);
        }

        // 选项
        int q = 0;
        // getChildren() must return a non-null list here, since iterating a null one throws
        // NullPointerException.
        for (ItemBase subItem : myItem.getChildren()) {
            // The counter rises for every child, including non-Item11 ones, so for [Item11, other,
            // Item11] the shown numbers are 1 and 3.
            q++;
            if (subItem instanceof Item11) {
                Item11 subItem11 = (Item11) subItem;
                // Each child gets its own vertical layout holding its stem row and then its answer
                // view.
                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);

                View v_body = inflater.inflate(R.layout.fragment_item_body, null);
                TextView tv_body = (TextView) v_body.findViewById(R.id.item_body);
                // Plain text, not HTML; a null child stem leaves only the number prefix.
                tv_body.setText("第" + q + "题. " +  (subItem11.getC_content() == null ? "" : subItem11.getC_content()));
                layout.addView(v_body);

                layout.addView(subItem11.getAnwserView(this, flag));

                item_container_selections.addView(layout);

                if ((flag & SHOWRIGHTANSWER) > 0) {
                    // Only reached for an Item11 child while the flag bit is set.
                    item_container_rightanswer.setVisibility(View.VISIBLE);

                    // 题号
                    if (q > 0) {
                        View v_text = inflater.inflate(R.layout.fragment_item_text, null);
                        TextView tv_text = (TextView) v_text.findViewById(R.id.item_text);
                        tv_text.setText("第" + q + "题:");
                        item_container_rightanswer.addView(v_text);
                    }
                    // 正确答案
                    if (subItem11.getC_answer() != null && subItem11.getC_answer().size()>0) {
                        View v_text = inflater.inflate(R.layout.fragment_item_text, null);
                        TextView tv_text = (TextView) v_text.findViewById(R.id.item_text);
                        tv_text.setText(subItem11.getC_answer().toString());
                        item_container_rightanswer.addView(v_text);
                    }
                    // 正确答案解释
                    if (subItem11.getC_tip2() != null && subItem11.getC_tip2().length()>0) {
                        View v_text = inflater.inflate(R.layout.fragment_item_text, null);
                        TextView tv_text = (TextView) v_text.findViewById(R.id.item_text);
                        tv_text.setText(subItem11.getC_tip2());
                        item_container_rightanswer.addView(v_text);
                    }
                }
            }
        }

        // 提取学生答案
        loadStusAnswer();

    }

    @Override
    public void onDestroyView() {
        // Null when no audio file was named; otherwise the player is shut down before super
        // destroys the view tree holding its player view.
        if (sndPlayer != null) {
            sndPlayer.onDestroy();
        }
        super.onDestroyView();
    }
}
