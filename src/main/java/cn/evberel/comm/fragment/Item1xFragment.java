/*
 * Shows a question group whose passage and Item11 sub-questions are all laid out at once, each
 * sub-question as its numbered text followed by its answer view. onCreateView binds the layout,
 * and inflaterItemView, called from onActivityCreated, fills it using the item and flag that the
 * base class reads in onCreate. The passage is rendered as HTML with images resolved through
 * URLImageGetter, and an audio player is added when the item names a file. When the
 * SHOWRIGHTANSWER bit is set, each sub-question's answers and tip are also listed. onDestroyView
 * releases the audio player.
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

import cn.evberel.comm.model.Item11;
import cn.evberel.comm.model.Item1x;
import cn.evberel.comm.model.ItemBase;
import cn.evberel.comm.utils.URLImageGetter;
import cn.evberel.comm.view.SndPlayer;
import cn.evberel.teacher.R;

import java.util.List;

public class Item1xFragment extends ItemFragment {

  /**
   * Present only when the item names an audio file and null otherwise, which onDestroyView checks.
   */
  SndPlayer sndPlayer;
  private Item1x myItem;   //还有 item 也是基类调用
  /**
   * Taken from getActivity in onCreate, which runs before onActivityCreated needs it for HTML
   * images, the wrappers and the confirm view.
   */
  private Context context;


  public Item1xFragment(int flag) {
    super(flag);
  }

  /**
   * Flag 0 means no display bits are set unless the arguments carry "flag".
   */
  public Item1xFragment() {
    this(0);
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = getActivity();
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
    return view;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    inflaterItemView();
  }

  public void inflaterItemView() {
    // The item must be an Item1x, or this cast throws ClassCastException.
    myItem = (Item1x) item;
    View v_title = inflater.inflate(R.layout.fragment_item_title, null);
    TextView tv_title = (TextView) v_title.findViewById(R.id.item_title);
    tv_title.setText(item.getStype());
    item_container_head.addView(v_title);

    if (myItem.getC_content() != null && myItem.getC_content().length() > 0) {
      View v_body = inflater.inflate(R.layout.fragment_item_body, null);
      TextView tv_body = (TextView) v_body.findViewById(R.id.item_body);
      // Html.fromHtml turns the content markup into styled text, and image sources in it go to a
      // URLImageGetter built with this context and tv_body.
      tv_body.setText(Html.fromHtml(myItem.getC_content(), new URLImageGetter(context, tv_body), null));
      item_container_body.addView(v_body);
    }

    if (myItem.getC_filename() != null && myItem.getC_filename().length() > 0) {
      sndPlayer = new SndPlayer(getActivity(), myItem.getC_filepath(), myItem.getC_filename());
      item_container_body.addView(sndPlayer.getMdiaPlayerView());
    }

    // Same bit test as the base constants: flag 0x2 or 0x6 gives a non-zero result and adds the
    // heading.
    if ((flag & SHOWRIGHTANSWER) > 0) {
      View v_title6 = inflater.inflate(R.layout.fragment_item_title, null);
      TextView tv_title6 = (TextView) v_title6.findViewById(R.id.item_title);
      tv_title6.setText(getActivity().getString(R.string.item_rightanser));
      item_container_rightanswer.addView(v_title6);
    }

    // q counts every child, so numbering follows list position even when a non-Item11 child is
    // skipped; the first child is 1.
    int q = 0;
    List<ItemBase> children = myItem.getChildren();
    for (ItemBase subItem : children) {
      q++;
      if (subItem instanceof Item11) {
        Item11 subItem11 = (Item11) subItem;
        // Each sub-question gets its own vertical wrapper, so its text and answer view stay
        // together inside item_container_answer.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        if (subItem11.getC_content() != null && subItem11.getC_content().length() > 0) {
          View v_body = inflater.inflate(R.layout.fragment_item_body, null);
          TextView tv_body = (TextView) v_body.findViewById(R.id.item_body);
          // The third child with content "x" reads "第3题. x"; this text is set as plain text,
          // unlike the HTML passage.
          tv_body.setText("第" + q + "题. " + subItem11.getC_content());
          layout.addView(v_body);
        }

        // The answer view is added even when the sub-question has no text.
        layout.addView(subItem11.getAnwserView(this, flag));
        item_container_answer.addView(layout);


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

    // The confirm view goes last, after all sub-questions.
    item_container_makesure.addView(myItem.getMakeSureView(context, flag));
  }

  @Override
  public void onDestroyView() {
    if (sndPlayer != null) {
      sndPlayer.onDestroy();
    }
    super.onDestroyView();
  }
}
