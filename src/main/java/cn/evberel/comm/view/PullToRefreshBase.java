package cn.evberel.comm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A view that asks its listener for data when the user pulls down at its top or up at its end.
 * Its first row is a header that shows the state and the last update.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		/** Pull down at the top or pull up at the end. */
		BOTH,
		/** Pull up at the end only. */
		PULL_UP_TO_REFRESH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** The header row's texts. */
	public class LoadingLayout {
		private CharSequence lastUpdated = "";

		public void setLastUpdatedLabel(CharSequence label) {
			lastUpdated = label;
			showState();
		}
	}

	/** Distance in pixels a pull has to cover. */
	private static final int PULL_DISTANCE = 60;

	private final T mRefreshableView;
	protected final TextView mHeader;
	private final LoadingLayout mLoadingLayout = new LoadingLayout();
	private Mode mMode = Mode.BOTH;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private boolean mRefreshing;
	private float mDownY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeader = new TextView(context);
		mHeader.setPadding(0, 8, 0, 8);
		mHeader.setGravity(android.view.Gravity.CENTER);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mRefreshableView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mDownY = event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_UP && !mRefreshing) {
					float distance = event.getY() - mDownY;
					if (distance > PULL_DISTANCE && mMode == Mode.BOTH && isReadyForPullDown()) {
						startRefresh(true);
					} else if (distance < -PULL_DISTANCE && isReadyForPullUp()) {
						startRefresh(false);
					}
				}
				return false;
			}
		});
		showState();
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the first row shows in full. */
	protected abstract boolean isReadyForPullDown();

	/** True when the last row shows in full. */
	protected abstract boolean isReadyForPullUp();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	public final LoadingLayout getLoadingLayoutProxy() {
		return mLoadingLayout;
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		showState();
	}

	private void startRefresh(boolean pullDown) {
		mRefreshing = true;
		showState();
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null && pullDown) {
			mOnRefreshListener2.onPullDownToRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			mOnRefreshListener2.onPullUpToRefresh(this);
		}
	}

	private void showState() {
		String state = mRefreshing ? "正在加载..." : (mMode == Mode.BOTH ? "下拉刷新，上拉加载更多" : "上拉加载更多");
		mHeader.setText(mLoadingLayout.lastUpdated.length() == 0 ? state : state + "\n" + mLoadingLayout.lastUpdated);
	}
}
