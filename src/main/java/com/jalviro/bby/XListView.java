/*
 * Extends ListView with a pull-down header and a load-more footer, both driven from onTouchEvent.
 * The header is a container whose layout height is the visible pull; dragging at the top grows it
 * at 1/1.8 of finger travel. Releasing beyond mHeaderHeight sets mRefreshing, holds the header
 * open and calls onRefresh, until stopRefresh. The footer never changes height: mFooterPull tracks
 * upward pull at the list end, and passing the dp limit, or tapping the footer, sets mLoading and
 * calls onLoadMore, until stopLoadMore. mPullLoadEnable gates all footer behaviour and is switched
 * by setPullLoadEnable and mFootViewContentGone.
 */
package com.jalviro.bby;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 支持下拉刷新、上拉(或点击底部)加载更多的ListView。
 * 头部的可见高度随下拉距离变化，超过头部内容高度后松开即刷新，直到stopRefresh()。
 */
public class XListView extends ListView {

	/**
	 * 刷新与加载更多的回调，都在主线程中调用。
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Shared by header and footer: NORMAL shows the pull hint, READY the release hint, LOADING the
	 * progress bar.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	/** 手指移动距离与头部伸长距离之比 */
	private static final float OFFSET_RADIO = 1.8f;
	/** 上拉多少dp后松开即加载更多 */
	private static final int PULL_LOAD_MORE_DP = 50;

	private IXListViewListener mListener;
	/**
	 * -1 means no touch position is known yet, so the next move starts measuring from itself.
	 */
	private float mLastY = -1;

	private LinearLayout mHeaderView;
	private View mHeaderContainer;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * Pull threshold in pixels: the header must be dragged taller than this to trigger a refresh,
	 * and while refreshing it rests at this height.
	 */
	private int mHeaderHeight;
	private boolean mRefreshing = false;

	private View mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	private boolean mFooterAdded = false;
	private boolean mPullLoadEnable = false;
	private boolean mLoading = false;
	/**
	 * Damped upward pull in pixels, reset on each down and release; the footer view does not move
	 * with it.
	 */
	private float mFooterPull = 0;
	private int mFooterPullLimit;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// 头部：外层LinearLayout包住高度可变的容器，容器底部对齐，内容按下拉距离逐渐露出
		mHeaderView = new LinearLayout(context);
		mHeaderContainer = View.inflate(context, R.layout.xlistview_header, null);
		// Starting at height 0 keeps the header hidden until the user pulls.
		mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		View headerContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		// 布局中写死的内容高度(已换算成像素)
		mHeaderHeight = headerContent.getLayoutParams().height;
		addHeaderView(mHeaderView, null, false);

		mFooterView = View.inflate(context, R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setVisibility(View.GONE);
		// E.g. at density 2.0 the 50 dp limit becomes 100 px, which needs about 180 px of finger
		// travel given the 1.8 damping.
		mFooterPullLimit = (int) (PULL_LOAD_MORE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 加载更多的底部放在最后，且要在设置适配器之前加入
		if (!mFooterAdded) {
			mFooterAdded = true;
			// The flag adds the footer only once, so calling setAdapter again never duplicates it.
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/**
	 * @param layoutType 0为应用列表，其它为记录列表；列表的行为与它无关
	 */
	public void setXListViewListener(IXListViewListener l, int layoutType) {
		mListener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		if (enable) {
			// Clears a stale loading flag so that an unfinished earlier load cannot block new
			// ones.
			mLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			mFooterContent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			mFooterContent.setVisibility(View.GONE);
			mFooterContent.setOnClickListener(null);
		}
	}

	/**
	 * 没有更多数据时调用：底部只显示text，不再提供加载更多，直到再次setPullLoadEnable(true)。
	 */
	public void mFootViewContentGone(String text) {
		mPullLoadEnable = false;
		mLoading = false;
		mFooterContent.setOnClickListener(null);
		// The footer stays visible to show the text, but with the listener removed and
		// mPullLoadEnable false, neither taps nor pulls start a load.
		mFooterContent.setVisibility(View.VISIBLE);
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setVisibility(View.VISIBLE);
		mFooterHint.setText(text);
	}

	public void stopRefresh() {
		// Ignored unless a refresh is in progress, so extra calls leave the header untouched.
		if (mRefreshing) {
			mRefreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			// If loading was disabled in the meantime, the footer keeps what mFootViewContentGone
			// showed instead of the normal hint.
			if (mPullLoadEnable) {
				setFooterState(STATE_NORMAL);
			}
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mFooterPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// 按下事件可能被子项消费，此时从第一次移动开始计算
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Header pull applies only while the first row, the header, is shown and the header is
			// already open or the finger moves down; e.g. a 90 px downward move adds 50 px of
			// height.
			if (getFirstVisiblePosition() == 0 && (getVisibleHeight() > 0 || deltaY > 0)) {
				setVisibleHeight(getVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
				if (!mRefreshing) {
					setHeaderState(getVisibleHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
				}
				// Keeps the list pinned at the top, so the growing header pushes rows down instead
				// of scrolling.
				setSelection(0);
			} else if (mPullLoadEnable && !mLoading && getLastVisiblePosition() == getCount() - 1
					&& (mFooterPull > 0 || deltaY < 0)) {
				// deltaY is negative when the finger moves up, so subtracting it grows the pull;
				// clamping at 0 stops a move back down from making it negative.
				mFooterPull = Math.max(0, mFooterPull - deltaY / OFFSET_RADIO);
				setFooterState(mFooterPull > mFooterPullLimit ? STATE_READY : STATE_NORMAL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// Releasing past the threshold starts a refresh; resetHeaderHeight then trims the
				// header to mHeaderHeight instead of collapsing it.
				if (!mRefreshing && getVisibleHeight() > mHeaderHeight) {
					mRefreshing = true;
					setHeaderState(STATE_LOADING);
					resetHeaderHeight();
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					resetHeaderHeight();
				}
			}
			// A footer pull past the limit starts a load; otherwise any READY hint is cleared.
			if (mFooterPull > mFooterPullLimit && mPullLoadEnable && !mLoading) {
				startLoadMore();
			} else if (mPullLoadEnable && !mLoading) {
				setFooterState(STATE_NORMAL);
			}
			mFooterPull = 0;
			break;
		default:
			break;
		}
		// The superclass still gets every event, so normal scrolling and item clicks keep working
		// alongside the pull tracking.
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// Shared by tap and pull, so a second trigger while a load is pending does nothing.
		if (!mPullLoadEnable || mLoading) {
			return;
		}
		mLoading = true;
		setFooterState(STATE_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private int getVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
	}

	/**
	 * 松手后：刷新中停在头部内容高度，否则收起。
	 */
	private void resetHeaderHeight() {
		if (!mRefreshing) {
			setVisibleHeight(0);
		} else if (getVisibleHeight() > mHeaderHeight) {
			setVisibleHeight(mHeaderHeight);
		}
	}

	private void setHeaderState(int state) {
		if (state == STATE_LOADING) {
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.INVISIBLE);
			// 箭头朝下为下拉，转向朝上表示松开即刷新
			mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
			mHeaderHint.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
	}

	private void setFooterState(int state) {
		if (state == STATE_LOADING) {
			mFooterHint.setVisibility(View.INVISIBLE);
			mFooterProgress.setVisibility(View.VISIBLE);
		} else {
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}
}
