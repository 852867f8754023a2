/*
 * Shows a composite question whose passage contains "___" blanks, each turned into a clickable
 * span, while the answer views of its children are stacked in one container and revealed one at a
 * time. onCreateView binds the layout, then onActivityCreated fills it through inflaterItemView,
 * using the item, position and flag that the base class read from the arguments. Tapping blank j
 * posts a sticky EvtItem1x0Refresh carrying this page's position and j. The fragment is registered
 * for that event between onStart and onStop, and onEventMainThread then shows only child view j,
 * with a numbered label, in the bottom panel. The close button hides that panel again, and
 * onDestroyView releases the audio player.
 */
package cn.evberel.comm.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evberel.comm.event.EvtItem1x0Refresh;
import cn.evberel.comm.model.Item11;
import cn.evberel.comm.model.Item1x0;
import cn.evberel.comm.model.ItemBase;
import cn.evberel.comm.view.SndPlayer;
import cn.evberel.teacher.R;

import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class Item1x0Fragment extends ItemFragment {

    /**
     * Receives one answer view per child, in the children's list order, so a child's index here
     * equals the blank index j that onEventMainThread compares against.
     */
    protected LinearLayout item_container_item_item1x0;

    /**
     * Panel made visible by a blank tap and made INVISIBLE by the close button; INVISIBLE keeps
     * its space in the layout, unlike GONE.
     */
    protected LinearLayout item_container_bottom;
    protected TextView item_container_item_index;

    /**
     * Created only when the item names an audio file and null otherwise, which onDestroyView
     * checks before releasing it.
     */
    SndPlayer sndPlayer;

    private Item1x0 myItem;
    /**
     * Set in onAttach, which runs before onActivityCreated passes it to the confirm view.
     */
    private Context context;

    public Item1x0Fragment(int flag) {
        super(flag);
    }

    /**
     * The no-argument form passes flag 0, so no display bits are set unless the arguments supply
     * "flag" in the base onCreate.
     */
    public Item1x0Fragment() {
        this(0);
    }

    @Override
    public void onAttach(Activity activity) {
        context = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_item, container, false);
        item_container_head = (LinearLayout) view.findViewById(R.id.item_container_head);
        item_container_body = (LinearLayout) view.findViewById(R.id.item_container_body);
        item_container_answer = (LinearLayout) view.findViewById(R.id.item_container_answer);
        item_container_makesure = (LinearLayout) view.findViewById(R.id.item_container_makesure);
        item_container_audit = (LinearLayout) view.findViewById(R.id.item_container_audit);
        item_container_rightanswer = (LinearLayout) view.findViewById(R.id.item_container_rightanswer);

        item_container_bottom = (LinearLayout) view.findViewById(R.id.item_container_bottom);
        item_container_item_index = (TextView) view.findViewById(R.id.item_index);
        item_container_item_item1x0 = (LinearLayout) view.findViewById(R.id.item1x0);

        Button btn_close = (Button) view.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item_container_bottom.setVisibility(View.INVISIBLE);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The containers bound in onCreateView must exist before inflaterItemView adds views to
        // them.
        inflaterItemView();
    }

    public void inflaterItemView() {
        // The cast expects the base class to have loaded an Item1x0 from the "item" argument; any
        // other ItemBase type throws ClassCastException here.
        myItem = (Item1x0) item;
        View v_title = inflater.inflate(R.layout.fragment_item_title, null);
        TextView tv_title = (TextView) v_title.findViewById(R.id.item_title);
        tv_title.setText(item.getStype());
        item_container_head.addView(v_title);

        List<ItemBase> list = myItem.getChildren();
        if (list != null) {
            // Every child's answer view is added and starts out visible, until the first refresh
            // event hides all but one.
            for (ItemBase child : list) {
                View view = child.getAnwserView(this, flag);
                item_container_item_item1x0.addView(view);
            }
        }

        if (myItem.getC_content() != null && myItem.getC_content().length() > 0) {
            View v_body = inflater.inflate(R.layout.fragment_item_body, null);
            TextView tv_body = (TextView) v_body.findViewById(R.id.item_body);

            // Each "___" blank becomes a highlighted, clickable span
            String myText = myItem.getC_content();
            SpannableString msp = new SpannableString(myText);
            String pattern = "___";
            // For "A ___ B ___" the loop finds index 2 and then 8, giving spans 2 to 5 with j=0
            // and 8 to 11 with j=1; the search resumes after each match, so "______" counts as two
            // blanks, not four overlapping ones.
            int myStartIndex = myText.indexOf(pattern);
            int j = 0;
            while (myStartIndex > -1) {
                msp.setSpan(new BackgroundColorSpan(0xFF00FFFF), myStartIndex, myStartIndex + pattern.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // position is the base-class page index, so each registered page can tell in
                // onEventMainThread whether the tap came from its own text.
                msp.setSpan(new MyClickableSpan(position, j), myStartIndex, myStartIndex + pattern.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                myStartIndex = myText.indexOf(pattern, myStartIndex + pattern.length());

                j++;
            }
            tv_body.setText(msp);
            // Without LinkMovementMethod the TextView would not route touches to the
            // ClickableSpan.
            tv_body.setMovementMethod(LinkMovementMethod.getInstance());
            item_container_body.addView(v_body);
        }

        if (myItem.getC_filename() != null && myItem.getC_filename().length() > 0) {
            sndPlayer = new SndPlayer(getActivity(), myItem.getC_filepath(), myItem.getC_filename());
            item_container_body.addView(sndPlayer.getMdiaPlayerView());
        }


        // Bit test on the display mask: with flag 0x3, 0x3 & 0x2 = 2, so the right-answer heading
        // is added; with 0x1 the result is 0 and the section is not filled.
        if ((flag & SHOWRIGHTANSWER) > 0) {
            View v_title6 = inflater.inflate(R.layout.fragment_item_title, null);
            TextView tv_title6 = (TextView) v_title6.findViewById(R.id.item_title);
            tv_title6.setText(getActivity().getString(R.string.item_rightanser));
            item_container_rightanswer.addView(v_title6);
        }

        // Falls back to an empty list, so this loop is skipped when the item has no children,
        // matching the null check above.
        List<ItemBase> children = list != null ? list : new ArrayList<ItemBase>();
        // q counts every child, not just Item11 ones, so labels follow list position: a non-Item11
        // child at index 0 makes the first Item11 read "第2题:".
        int q = 0;
        for (ItemBase subItem : children) {
            q++;
            if (subItem instanceof Item11) {
                Item11 subItem11 = (Item11) subItem;

                if ((flag & SHOWRIGHTANSWER) > 0) {
                    item_container_rightanswer.setVisibility(View.VISIBLE);
                    if (q > 0) {
                        View v_text = inflater.inflate(R.layout.fragment_item_text, null);
                        TextView tv_text = (TextView) v_text.findViewById(R.id.item_text);
                        tv_text.setText("第" + q + "题:");
                        item_container_rightanswer.addView(v_text);
                    }

                    if (subItem11.getC_answer() != null && subItem11.getC_answer().size() > 0) {
                        View v_text = inflater.inflate(R.layout.fragment_item_text, null);
                        TextView tv_text = (TextView) v_text.findViewById(R.id.item_text);
                        // The answer list is shown in its toString form.
                        tv_text.setText(subItem11.getC_answer().toString());
                        item_container_rightanswer.addView(v_text);
                    }
                    if (subItem11.getC_tip2() != null && subItem11.getC_tip2().length() > 0) {
                        View v_text = inflater.inflate(R.layout.fragment_item_text, null);
                        TextView tv_text = (TextView) v_text.findViewById(R.id.item_text);
                        tv_text.setText(subItem11.getC_tip2());
                        item_container_rightanswer.addView(v_text);
                    }
                }
            }
        }

        // The confirm view is added last, built by the item from the context captured in onAttach
        // and the same flag.
        item_container_makesure.addView(myItem.getMakeSureView(context, flag));
    }

    @Override
    public void onStart() {
        super.onStart();
        // registerSticky also hands over the last posted EvtItem1x0Refresh at once, so a page that
        // restarts reapplies the most recent blank selection when its position matches.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop stops events from reaching a stopped page; the sticky
        // event stays posted for the next onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        if (sndPlayer != null) {
            sndPlayer.onDestroy();
        }
        super.onDestroyView();
    }

    /**
     * Runs on the main thread for each EvtItem1x0Refresh, and pages whose position differs ignore
     * it. With subIdx 1 the label reads "第2题:", child view 1 stays VISIBLE and the rest become
     * GONE; a subIdx beyond the child count hides every view.
     */
    public void onEventMainThread(EvtItem1x0Refresh event) {

        try {
            if (position == event.getPosition()) {
                item_container_item_index.setText("第" + (event.getSubIdx() + 1) + "题:");

                int count = item_container_item_item1x0.getChildCount();
                for (int i = 0; i < count; i++) {
                    View view = item_container_item_item1x0.getChildAt(i);
                    if (i == event.getSubIdx())
                        view.setVisibility(View.VISIBLE);
                    else
                        view.setVisibility(View.GONE);
                }

                item_container_bottom.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            // Any exception from updating the views is printed and swallowed, so the event handler
            // itself never throws.
            ex.printStackTrace();
        }

    }

    /**
     * Span that remembers which page and which blank it belongs to; onClick only posts the sticky
     * event and leaves every view change to onEventMainThread.
     */
    class MyClickableSpan extends ClickableSpan {
        int itemPosition = 0;
        int subIdx = 0;

        public MyClickableSpan(int itemPosition, int subIdx) {
            this.itemPosition = itemPosition;
            this.subIdx = subIdx;
        }

        @Override
        public void onClick(View widget) {

            EventBus.getDefault().postSticky(new EvtItem1x0Refresh(this.itemPosition, this.subIdx));
        }
    }
}
