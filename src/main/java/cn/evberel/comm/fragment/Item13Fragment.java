/*
 * Displays a single Item13 question. The heading comes from the item type, the body is optional
 * HTML with images loaded by URLImageGetter, and the answer and confirm views come from the model.
 * onCreateView binds the containers and saves the inflater, and onActivityCreated then fills them,
 * so that order is required. When flag has the SHOWRIGHTANSWER bit, an extra section lists the
 * answer collection and the tip.
 */
package cn.evberel.comm.fragment;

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

public class Item13Fragment extends ItemFragment {
    /**
     * Set from the host activity in onCreate, before any view is filled.
     */
    private Context context;

    private Item13 myItem;

    /**
     * flag is a bitmask forwarded to the model's views and tested against SHOWRIGHTANSWER.
     */
    public Item13Fragment(int flag) {
        super(flag);
    }

    /**
     * With flag 0 the right-answer section is skipped.
     */
    public Item13Fragment() {
        this(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflater is stored because the rows are inflated later in inflaterItemView.
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_item, container, false);

        item_container_head = (LinearLayout) view.findViewById(R.id.item_container_head);
        item_container_body = (LinearLayout) view.findViewById(R.id.item_container_body);
        item_container_answer = (LinearLayout) view.findViewById(R.id.item_container_answer);
        item_container_makesure = (LinearLayout) view.findViewById(R.id.item_container_makesure);
        item_container_audit = (LinearLayout) view.findViewById(R.id.item_container_audit);
        item_container_rightanswer = (LinearLayout) view.findViewById(R.id.item_container_rightanswer);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Filling runs here so the activity is available for getActivity() string lookups.
        inflaterItemView();
    }

    //填充题目内容
    public void inflaterItemView() {

        // A non-Item13 item causes a ClassCastException at this cast.
        myItem = (Item13) item;

        /*********************填充子标题********************/
        View v_title = inflater.inflate(R.layout.fragment_item_title, null);
        TextView tv_title = (TextView) v_title.findViewById(R.id.item_title);
        tv_title.setText(item.getStype());
        item_container_head.addView(v_title);

        /*********************填充面板********************/
        //填充题目内容
        if (myItem.getC_content() != null && myItem.getC_content().length() > 0) {
            View v_body = inflater.inflate(R.layout.fragment_item_body, null);
            TextView tv_body = (TextView) v_body.findViewById(R.id.item_body);
            tv_body.setText(Html.fromHtml(myItem.getC_content(), new URLImageGetter(context, tv_body), null));
            item_container_body.addView(v_body);
        }

        //填充作答区
        item_container_answer.addView(myItem.getAnwserView(this, flag));

        //填充探测控件
        item_container_makesure.addView(myItem.getMakeSureView(context, flag));

        //生成正确答案 start
        if ((flag & SHOWRIGHTANSWER) > 0) {
            // The right-answer container is revealed only when the bit is set.
            item_container_rightanswer.setVisibility(View.VISIBLE);

            /*********************填充分隔线********************/
            View v_title6 = inflater.inflate(R.layout.fragment_item_title, null);
            TextView tv_title6 = (TextView) v_title6.findViewById(R.id.item_title);
            tv_title6.setText(getActivity().getString(R.string.item_rightanser));
            item_container_rightanswer.addView(v_title6);

            // The answer collection appears as a single row via its toString, and only when it is
            // non-empty.
            if (myItem.getC_answer() != null && myItem.getC_answer().size() > 0) {
                View v_text2 = inflater.inflate(R.layout.fragment_item_text, null);
                TextView tv_text2 = (TextView) v_text2.findViewById(R.id.item_text);
                tv_text2.setText(myItem.getC_answer().toString());
                item_container_rightanswer.addView(v_text2);
            }
            if (myItem.getC_tip2() != null && myItem.getC_tip2().length() > 0) {
                View v_text3 = inflater.inflate(R.layout.fragment_item_text, null);
                TextView tv_text3 = (TextView) v_text3.findViewById(R.id.item_text);
                tv_text3.setText(myItem.getC_tip2());
                item_container_rightanswer.addView(v_text3);
            }
        }
        //生成正确答案 end
    }

    /**
     * Adds nothing beyond the base onAttach.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
}
