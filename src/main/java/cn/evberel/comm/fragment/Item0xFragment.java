/*
 * Renders a composite question whose children are sub-questions. onCreateView binds the layout
 * containers and onActivityCreated then fills them through inflaterItemView, so the containers and
 * inflater must exist before filling starts. The parent gets a heading from its type, an optional
 * HTML body with images fetched by URLImageGetter, and an optional sound player. Each Item00 child
 * gets its own vertical block with a numbered prompt, an answer input and, when flagged, an audit
 * input; when flagged, a numbered right-answer list is also built. The input callbacks write
 * results back into the child chosen by index, and onDestroy releases the player and every input
 * view.
 */
package cn.evberel.comm.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evberel.comm.model.Item00;
import cn.evberel.comm.model.Item0x;
import cn.evberel.comm.model.ItemBase;
import cn.evberel.comm.utils.URLImageGetter;
import cn.evberel.comm.view.ItemInputView;
import cn.evberel.comm.view.SndPlayer;
import cn.evberel.teacher.R;

import java.util.ArrayList;
import java.util.List;

public class Item0xFragment extends ItemFragment {

    /**
     * Set from the host activity in onCreate; later used for the HTML image getter and for the
     * per-child LinearLayout blocks.
     */
    private Context context;

    private Item0x myItem;

    /**
     * Created only when the item has a sound filename, so it stays null otherwise and onDestroy
     * checks for that.
     */
    SndPlayer sndPlayer;

    /**
     * Holds every answer input view built for an Item00 child so each can be released in
     * onDestroy.
     */
    private List<ItemInputView> v_answers = new ArrayList<>();

    /**
     * Filled only when the SHOWAUDIT bit is set, so it is empty in other modes.
     */
    private List<ItemInputView> v_audits = new ArrayList<>();

    /**
     * flag is a bitmask; inflaterItemView tests it against SHOWRIGHTANSWER and SHOWAUDIT and
     * passes it on to the model's view factories.
     */
    public Item0xFragment(int flag) {
        super(flag);
    }

    /**
     * With flag 0 neither bit test passes, so no audit inputs and no right-answer section are
     * built.
     */
    public Item0xFragment() {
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
        // Kept in the inherited field because inflaterItemView runs later, from onActivityCreated,
        // and inflates all its rows with it.
        this.inflater = inflater;

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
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

        // Filling waits until the activity exists, since it needs getActivity() for string
        // resources and the sound player.
        inflaterItemView();
    }

    //填充题目内容
    public void inflaterItemView() {

        // The item assigned to this fragment must be an Item0x, otherwise this cast throws
        // ClassCastException.
        myItem = (Item0x) item;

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
            // The content is parsed as HTML, and images it references are loaded by URLImageGetter
            // into this TextView.
            tv_body.setText(Html.fromHtml(myItem.getC_content(), new URLImageGetter(context, tv_body), null));
            item_container_body.addView(v_body);
        }

        //填充发音器
        if (myItem.getC_filename() != null && myItem.getC_filename().length() > 0) {
            sndPlayer = new SndPlayer(getActivity(), myItem.getC_filepath(), myItem.getC_filename());
            item_container_body.addView(sndPlayer.getMdiaPlayerView());
        }

        //生成正确答案 start
        if ((flag & SHOWRIGHTANSWER) > 0) {
            /*********************填充分隔线********************/
            View v_title6 = inflater.inflate(R.layout.fragment_item_title, null);
            TextView tv_title6 = (TextView) v_title6.findViewById(R.id.item_title);
            tv_title6.setText(getActivity().getString(R.string.item_rightanser));
            item_container_rightanswer.addView(v_title6);
        }
        //生成正确答案 end


        List<ItemBase> children = myItem.getChildren();
        // Question counter advanced for every child, not only Item00 ones, so labels follow list
        // position: children [Item00, other, Item00] are numbered 1 and 3.
        int q = 0;

        for (ItemBase subItem : children) {
            if (subItem instanceof Item00) {

                Item00 subItem00 = (Item00) subItem;

                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);

                if (subItem00.getC_content() != null && subItem00.getC_content().length() > 0) {
                    View v_body = inflater.inflate(R.layout.fragment_item_body, null);
                    TextView tv_body = (TextView) v_body.findViewById(R.id.item_body);
                    // For q = 0 this shows "第1题. " followed by the child's content as plain text,
                    // unlike the parent body, which is parsed as HTML.
                    tv_body.setText("第" + (q + 1) + "题. " + subItem00.getC_content());

                    layout.addView(v_body);
                }
                // The view the child model returns must be an ItemInputView; it is recorded so it
                // can be destroyed with the fragment.
                ItemInputView v_answer = (ItemInputView) subItem00.getAnwserView(this, flag);
                v_answers.add(v_answer);
                layout.addView(v_answer);

                // If the child already holds any answer (text, image or audio), the separator line
                // inside the answer container is shown; nothing here hides it again.
                if (subItem00.getA_text() != null || subItem00.getA_img() != null || subItem00.getA_audio() != null) {
                    View line = item_container_answer.findViewById(R.id.item_container_answer_line);
                    line.setVisibility(View.VISIBLE);
                }

                //填充批复意见
                if ((flag & SHOWAUDIT) > 0) {

                    View v_title5 = inflater.inflate(R.layout.fragment_item_title, null);
                    TextView tv_title5 = (TextView) v_title5.findViewById(R.id.item_title);
                    tv_title5.setText(getActivity().getString(R.string.item_audit));
                    layout.addView(v_title5);

                    //填充检查框
                    ItemInputView v_audit = (ItemInputView) subItem00.getAuditView(this, flag);
                    v_audits.add(v_audit);
                    layout.addView(v_audit);
                }

                item_container_answer.addView(layout);


                //生成正确答案 start
                if ((flag & SHOWRIGHTANSWER) > 0) {
                    // Setting visibility on every pass is harmless; the section only becomes
                    // visible once a child is actually listed.
                    item_container_rightanswer.setVisibility(View.VISIBLE);

                    // Each listed child starts with a numbered label, for example 第2题: when q = 1,
                    // followed by its answer and tip if they are non-empty.
                    if (q > -1) {
                        View v_text1 = inflater.inflate(R.layout.fragment_item_text, null);
                        TextView tv_text1 = (TextView) v_text1.findViewById(R.id.item_text);
                        tv_text1.setText("第" + (q + 1) + "题:");
                        item_container_rightanswer.addView(v_text1);
                    }
                    if (subItem00.getC_answer() != null && subItem00.getC_answer().length() > 0) {
                        View v_text2 = inflater.inflate(R.layout.fragment_item_text, null);
                        TextView tv_text2 = (TextView) v_text2.findViewById(R.id.item_text);
                        tv_text2.setText(subItem00.getC_answer());
                        item_container_rightanswer.addView(v_text2);
                    }
                    if (subItem00.getC_tip2() != null && subItem00.getC_tip2().length() > 0) {
                        View v_text3 = inflater.inflate(R.layout.fragment_item_text, null);
                        TextView tv_text3 = (TextView) v_text3.findViewById(R.id.item_text);
                        tv_text3.setText(subItem00.getC_tip2());
                        item_container_rightanswer.addView(v_text3);
                    }
                }
                //生成正确答案 end
            }

            // Incremented outside the instanceof check, so non-Item00 children still use up a
            // number.
            q++;
        }

        //探测控件
        item_container_makesure.addView(myItem.getMakeSureView(getActivity(), flag));
    }

    //回调方法：用于处理文本输入
    @Override
    public void setInputTextResult(int index, int type, String content) {

        // index selects the child directly, so a value outside the children list throws
        // IndexOutOfBoundsException; a child that is not an Item00 is skipped, but super is still
        // called.
        ItemBase subitem = myItem.getChildren().get(index);

        if (subitem instanceof Item00) {
            Item00 subitem00 = (Item00) subitem;
            // type 0 writes the answer fields (a_*) and any other value writes the audit fields
            // (p_*); the other two media fields are cleared so only the newest kind of input is
            // kept.
            if (type == 0) {
                subitem00.setA_text(content);
                subitem00.setA_img(null);
                subitem00.setA_audio(null);
                // The listener is notified only after all three fields are set, so it sees a
                // consistent answer.
                subitem00.onAnswerChanged();
            } else {
                subitem00.setP_text(content);
                subitem00.setP_img(null);
                subitem00.setP_audio(null);
                subitem00.onAuditChanged();
            }
        }

        // The base class handles the callback after the model has been updated.
        super.setInputTextResult(index, type, content);
    }

    //回调方法：用于处理图片输入
    @Override
    public void setInputPictureResult(int index, int type, String imageUrl) {

        // Same scheme as the text callback: the image URL replaces any text or audio held for that
        // side.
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

    //回调方法：用于处理语音输入
    @Override
    public void setInputVoiceResult(int index, int type, String voicUrl) {
        // Same scheme again: the voice URL becomes the only media kept for the answer or the audit
        // side.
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
        // The player is null when the item had no sound file.
        if (sndPlayer != null) sndPlayer.onDestroy();

        // Input views are released before super.onDestroy tears down the fragment.
        for (ItemInputView v_answer : v_answers) {
            v_answer.onDestroy();
        }
        for (ItemInputView v_audit : v_audits) {
            v_audit.onDestroy();
        }
        super.onDestroy();
    }
}
