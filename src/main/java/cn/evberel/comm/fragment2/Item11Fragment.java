/*
 * Shows a single question whose choices come from the model, for viewing and marking. onCreateView
 * finds the containers, including the selections container. onActivityCreated then fills them:
 * header and statistics, HTML body, the view returned by the model's getAnwserView, and, when flag
 * has SHOWRIGHTANSWER, the correct answers and keyword text. It finishes by loading student
 * answers. The base class's item must be an Item11.
 */
package cn.evberel.comm.fragment2;

import android.app.Activity;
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
import cn.evberel.comm.utils.URLImageGetter;
import cn.evberel.teacher.R;

import java.text.NumberFormat;

public class Item11Fragment extends ItemFragment {
    private Context context;
    private Item11 myItem;

    /**
     * flag is the bitmask kept by the base class; the no-argument form passes 0, so no right
     * answers are shown.
     */
    public Item11Fragment(int flag) {
        super(flag);
    }

    public Item11Fragment() {
        this(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the HTML image getter in inflaterItemView.
        context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        // The view is inflated without attaching it to container; the framework adds the returned
        // view.
        View view = inflater.inflate(R.layout.fragment_item2, container, false);
        item_container_head = (LinearLayout) view.findViewById(R.id.item_container_head);
        item_container_stat = (LinearLayout) view.findViewById(R.id.item_container_stat);
        item_container_body = (LinearLayout) view
                .findViewById(R.id.item_container_body);
        item_container_selections = (LinearLayout) view
                .findViewById(R.id.item_container_selections);
        item_container_rightanswer = (LinearLayout) view
                .findViewById(R.id.item_container_rightanswer);
        item_container_stusanswer = (LinearLayout) view
                .findViewById(R.id.item_container_stusanswer);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the view and activity exist, because inflaterItemView needs the inflater, the
        // containers and getActivity.
        inflaterItemView();
    }

    public void inflaterItemView() {
        myItem = (Item11) item;
        //题目
        View v_title = inflater.inflate(R.layout.fragment_item_titletime, null);
        TextView tv_title = (TextView) v_title.findViewById(R.id.item_title);
        String title = "";
        // Only answer type 1 gets the rush prefix, with a seconds limit inserted when the limit is
        // above 0. stype and the question suffix always follow.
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
        // NaN becomes 0, and the percent format rounds, for example 0.5 shows as 50%.
        double stucorrect = item.getStucorrect();
        if (Double.isNaN(stucorrect)) {
            stucorrect = 0;
        }
        tv_correct.setText("正确率：" + NumberFormat.getPercentInstance().format(stucorrect));
        TextView tv_answerobj = (TextView) v_stat.findViewById(R.id.item_answerobj);
        String answerobj = "答题对象：";
        // Codes outside 0 to 2 set no text on the target label.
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
            // Parsed as HTML, with img tags loaded into tv_body by URLImageGetter.
            tv_body.setText(Html.fromHtml(myItem.getC_content(), new URLImageGetter(context, tv_body), null));
            item_container_body.addView(v_body);
        }
        //选项
        item_container_selections.addView(myItem.getAnwserView(this, flag));
        //正确答案-标题
        if ((flag & SHOWRIGHTANSWER) > 0) {
            // The container is revealed only in this branch, so with flag 0 it keeps its layout
            // visibility.
            item_container_rightanswer.setVisibility(View.VISIBLE);
            View v_title6 = inflater.inflate(R.layout.fragment_item_title, null);
            TextView tv_title6 = (TextView) v_title6.findViewById(R.id.item_title);
            tv_title6.setText(getActivity().getString(R.string.item_rightanser));
            item_container_rightanswer.addView(v_title6);
            //标准答案
            if (myItem.getC_answer() != null && myItem.getC_answer().size() > 0) {
                View v_text = inflater.inflate(R.layout.fragment_item_text, null);
                TextView tv_text = (TextView) v_text.findViewById(R.id.item_text);
                tv_text.setText(myItem.getC_answer().toString());
                item_container_rightanswer.addView(v_text);
            }
            //关键字
            if (myItem.getC_tip2() != null && myItem.getC_tip2().length() > 0) {
                View v_text = inflater.inflate(R.layout.fragment_item_text, null);
                TextView tv_text = (TextView) v_text.findViewById(R.id.item_text);
                tv_text.setText(myItem.getC_tip2());
                item_container_rightanswer.addView(v_text);
            }
        }
        // Loaded last, after the question and answers are in place.
        loadStusAnswer();
    }
    @Override
    public void onAttach(Activity activity) {
        // Does nothing beyond the superclass.
        super.onAttach(activity);
    }

}
