/*
 * Shows one question read-only: the inherited item is cast to Item13, and the containers from
 * fragment_item2 are filled with a title and time row, a participation and accuracy row, an HTML
 * stem, and the answer view that the model itself supplies. When the SHOWRIGHTANSWER bit is set in
 * flag, the correct answer and its tip are added too. onCreateView only binds the six inherited
 * containers and keeps the inflater. inflaterItemView then runs from onActivityCreated, once both
 * the view and the Activity context exist. It ends by calling loadStusAnswer after every other
 * container has been filled.
 */
package cn.evberel.comm.fragment2;

import android.annotation.SuppressLint;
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

import cn.evberel.comm.model.Item13;
import cn.evberel.comm.utils.URLImageGetter;
import cn.evberel.teacher.R;

import java.text.NumberFormat;

@SuppressLint("ValidFragment")
public class Item13Fragment extends ItemFragment {

    private Item13 myItem;
    private Context context;

    /**
     * The flag goes to ItemFragment, and inflaterItemView later tests it to choose the optional
     * sections; the no-argument constructor passes 0, so no optional bit is set.
     */
    public Item13Fragment(int flag) {
        super(flag);
    }

    public Item13Fragment() {
        this(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for URLImageGetter; onAttach has already run by onCreate, so getActivity() returns
        // the attached Activity here.
        context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stored on the inherited field because inflaterItemView, called later from
        // onActivityCreated, inflates every row with it.
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_item2, container, false);

        // These inherited container fields must be bound here, before inflaterItemView adds rows
        // to them; each lookup expects fragment_item2 to contain that id.
        item_container_head = (LinearLayout) view.findViewById(R.id.item_container_head);
        item_container_stat = (LinearLayout) view.findViewById(R.id.item_container_stat);
        item_container_body = (LinearLayout) view.findViewById(R.id.item_container_body);
        item_container_selections = (LinearLayout) view.findViewById(R.id.item_container_selections);
        item_container_rightanswer = (LinearLayout)view.findViewById(R.id.item_container_rightanswer);
        item_container_stusanswer = (LinearLayout)view.findViewById(R.id.item_container_stusanswer);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each call appends fresh rows to the containers bound in the latest onCreateView.
        inflaterItemView();
    }

    public void inflaterItemView() {
        // Throws ClassCastException if the inherited item is not an Item13; item and myItem refer
        // to the same object afterwards.
        myItem = (Item13) item;
        // 标题和时间
        View v_title = inflater.inflate(R.layout.fragment_item_titletime, null);
        TextView tv_title = (TextView) v_title.findViewById(R.id.item_title);
        // With answertype 1 and limitsecond 30, the title is the time-limit part with 30, then the
        // rush-answer part, then stype with the question suffix; any other answertype gives only
        // the stype part.
        String title = "";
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
        // A NaN accuracy is shown as 0% instead of the formatter's NaN text.
        if (Double.isNaN(corr)) {
            corr = 0;
        }
        // The percent formatter multiplies by 100 and rounds to a whole percent in the default
        // locale, so 0.756 is shown as 76%.
        tv_correct.setText("正确率：" + NumberFormat.getPercentInstance().format(corr));
        TextView tv_answerobj = (TextView) v_stat.findViewById(R.id.item_answerobj);
        String answerobj = "答题对象：";
        // Only codes 0, 1 and 2 set a label; any other value leaves the text that
        // fragment_item_stat gives.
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
            // Image tags are fetched through a URLImageGetter bound to this TextView; with a null
            // tag handler, Html ignores tags it does not support.
            tv_body.setText(
                    Html.fromHtml(myItem.getC_content(),
                            new URLImageGetter(context, tv_body), null));

            item_container_body.addView(v_body);
        }

        // 选项
        item_container_selections.addView(myItem.getAnwserView(this, flag));

        // 正确答案
        if ((flag & SHOWRIGHTANSWER) > 0) {
            // Only this branch changes the container's visibility, so without the flag it keeps
            // the visibility set in the layout.
            item_container_rightanswer.setVisibility(View.VISIBLE);

            View v_title6 = inflater.inflate(R.layout.fragment_item_title, null);
            TextView tv_title6 = (TextView) v_title6.findViewById(R.id.item_title);
            tv_title6.setText(getActivity().getString(R.string.item_rightanser));
            item_container_rightanswer.addView(v_title6);
            // The answer list is shown through its toString, and only when non-empty; the tip row
            // is checked separately, so either row can appear alone under the heading.
            if (myItem.getC_answer() != null && myItem.getC_answer().size() > 0) {
                View v_text = inflater.inflate(R.layout.fragment_item_text, null);
                TextView tv_text = (TextView) v_text.findViewById(R.id.item_text);
                tv_text.setText(myItem.getC_answer().toString());
                item_container_rightanswer.addView(v_text);
            }

            if (myItem.getC_tip2() != null && myItem.getC_tip2().length() > 0) {
                View v_text = inflater.inflate(R.layout.fragment_item_text, null);
                TextView tv_text = (TextView) v_text.findViewById(R.id.item_text);
                tv_text.setText(myItem.getC_tip2());
                item_container_rightanswer.addView(v_text);
            }
        }

        // 提取学生答案
        loadStusAnswer();

    }

    /**
     * Adds nothing to the base behavior; this class takes its context in onCreate instead.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
}
