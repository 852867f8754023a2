/*
 * Renders one question item read-only in a fragment. onCreateView inflates the layout and stores
 * its five section containers, then onActivityCreated calls inflaterItemView to fill the header,
 * statistics, body and, when the flag asks for it, the reference-answer section, before handing
 * off to loadStusAnswer. The containers must be set before inflaterItemView runs, which is why it
 * is called from onActivityCreated rather than from onCreate. An audio player is created only when
 * the item names a sound file; it is paused in onPause and released in onDestroy.
 */
package cn.evberel.comm.fragment2;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evberel.comm.model.Item00;
import cn.evberel.comm.utils.URLImageGetter;
import cn.evberel.comm.view.ItemInputView;
import cn.evberel.comm.view.SndPlayer;
import cn.evberel.teacher.R;

import java.text.NumberFormat;

public class Item00Fragment extends ItemFragment {

    /**
     * The flag bits decide which optional sections appear, for example the reference answer tested
     * against SHOWRIGHTANSWER.
     */
    public Item00Fragment(int flag) {
        super(flag);
    }

    /**
     * A flag of 0 clears every bit, so the reference-answer section stays hidden.
     */
    public Item00Fragment() {
        this(0);
    }
    private Item00 myItem;
    SndPlayer sndPlayer;
    ItemInputView v_answer, v_audit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflater is kept so that inflaterItemView can inflate the section layouts later,
        // after this method has returned.
        this.inflater = inflater;
        final View view = inflater.inflate(R.layout.fragment_item2, container, false);
        item_container_head = (LinearLayout) view.findViewById(R.id.item_container_head);
        item_container_stat = (LinearLayout) view.findViewById(R.id.item_container_stat);
        item_container_body = (LinearLayout) view.findViewById(R.id.item_container_body);
        item_container_rightanswer = (LinearLayout) view.findViewById(R.id.item_container_rightanswer);
        item_container_stusanswer = (LinearLayout) view.findViewById(R.id.item_container_stusanswer);
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        inflaterItemView();
    }

    public void inflaterItemView() {
        // The item must be an Item00, or this cast throws ClassCastException.
        myItem = (Item00)item;
        // 题头：答题时间
        View v_title = inflater.inflate(R.layout.fragment_item_titletime,null);
        TextView tv_title = (TextView)v_title.findViewById(R.id.item_title);
        String title = "";
        // With answer type 1, limit 30 and stype "X", the title becomes 限时30秒抢答，X题. With a limit
        // of 0 it becomes 抢答，X题.
        if (item.getAnswertype() == 1) {
            if (item.getLimitsecond() > 0)
                title += "限时" + item.getLimitsecond() + "秒";
            title += "抢答，";
        }
        title += item.getStype() + "题";
        tv_title.setText(title);
        TextView tv_time = (TextView)v_title.findViewById(R.id.item_time);
        tv_time.setText(item.getCreatetime());
        item_container_head.addView(v_title);

        // 统计：
        View v_stat = inflater.inflate(R.layout.fragment_item_stat,null);
        TextView tv_count = (TextView)v_stat.findViewById(R.id.item_count);
        //提交：
        tv_count.setText("参与：" + item.getStusfinished() + "/" + item.getStustotal());
        TextView tv_correct = (TextView)v_stat.findViewById(R.id.item_correct);
        double stucorrect = item.getStucorrect();
        // A NaN rate is shown as 0%; otherwise the percent formatter scales and rounds it, so 0.75
        // shows as 75%.
        if (Double.isNaN(stucorrect))
            stucorrect = 0;
        tv_correct.setText("正确率：" + NumberFormat.getPercentInstance().format(stucorrect));
        TextView tv_answerobj = (TextView)v_stat.findViewById(R.id.item_answerobj);
        String answerobj = "答题对象：";
        // Any objectusers value other than 0, 1 or 2 leaves the text the layout supplies.
        if (item.getObjectusers() == 0) {
            tv_answerobj.setText(answerobj + "全班学生");
        } else if (item.getObjectusers() == 1) {
            tv_answerobj.setText(answerobj + "默认分组");
        } else if (item.getObjectusers() == 2) {
            tv_answerobj.setText(answerobj + "临时分组");
        }
        item_container_stat.addView(v_stat);

        // 题体：
        if (myItem.getC_content() != null && myItem.getC_content().length() > 0) {
            View v_body = inflater.inflate(R.layout.fragment_item_body,null);
            TextView tv_body = (TextView)v_body.findViewById(R.id.item_body);
            // The content is parsed as HTML, and URLImageGetter supplies the drawables for its
            // image tags.
            tv_body.setText(Html.fromHtml(myItem.getC_content(), new URLImageGetter(getActivity(),tv_body), null));
            item_container_body.addView(v_body);
        }
        // The player is created only when a file name is present, so sndPlayer can be null and the
        // lifecycle methods check it.
        if (myItem.getC_filename() != null && myItem.getC_filename().length() > 0) {
            sndPlayer = new SndPlayer(getActivity(), myItem.getC_filepath(), myItem.getC_filename());
            item_container_body.addView(sndPlayer.getMdiaPlayerView());
        }

        // 正确答案
        if ((flag & SHOWRIGHTANSWER) > 0) {
            item_container_rightanswer.setVisibility(View.VISIBLE);
            // ----------- 参考答案
            View v_title6 = inflater.inflate(R.layout.fragment_item_title,null);
            TextView tv_title6 = (TextView)v_title6.findViewById(R.id.item_title);
            tv_title6.setText(getActivity().getString(R.string.item_rightanser));
            item_container_rightanswer.addView(v_title6);
            if (myItem.getC_answer() != null && myItem.getC_answer().length() > 0) {
                View v_text = inflater.inflate(R.layout.fragment_item_text,null);
                TextView tv_text = (TextView)v_text.findViewById(R.id.item_text);
                tv_text.setText(myItem.getC_answer());
                item_container_rightanswer.addView(v_text);
            }
            if (myItem.getC_tip2() != null && myItem.getC_tip2().length() > 0) {
                View v_text = inflater.inflate(R.layout.fragment_item_text,null);
                TextView tv_text = (TextView)v_text.findViewById(R.id.item_text);
                tv_text.setText(myItem.getC_tip2());
                item_container_rightanswer.addView(v_text);
            }
        }

        loadStusAnswer();
    }

    @Override
    public void onPause() {
        // Pausing here keeps audio from playing on while the fragment is no longer in front.
        if (sndPlayer != null) {
            sndPlayer.pause();
        }
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        // Each helper is released only if it was created, because the audio player depends on the
        // item having a file.
        if (sndPlayer != null) {
            sndPlayer.onDestroy();
        }
        if (v_answer != null) {
            v_answer.onDestroy();
        }
        if (v_audit != null) {
            v_audit.onDestroy();
        }
        super.onDestroy();
    }

}
