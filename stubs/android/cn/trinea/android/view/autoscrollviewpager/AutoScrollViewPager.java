// Stand-in for Trinea's AutoScrollViewPager: a support-v4 ViewPager that turns to the next page on a timer.
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Unlike Trinea's AutoScrollViewPager, which by default pauses turning while the user touches it,
 * this stub keeps its timer running through a touch.
 */
public class AutoScrollViewPager extends ViewPager {
	private long interval = 1500;
	private boolean borderAnimation = true;
	private boolean autoScroll;
	private final Handler handler = new Handler();
	private final Runnable turn = new Runnable() {
		public void run() {
			int count = getAdapter() == null ? 0 : getAdapter().getCount();
			if (count > 1) {
				int next = getCurrentItem() + 1;
				// 到最后一页后回到第一页
				if (next >= count) {
					setCurrentItem(0, borderAnimation);
				} else {
					setCurrentItem(next, true);
				}
			}
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 翻页间隔（毫秒），自动翻页中设置时从现在起按新间隔计时 */
	public void setInterval(long interval) {
		this.interval = interval;
		if (autoScroll) {
			startAutoScroll();
		}
	}

	public void startAutoScroll() {
		autoScroll = true;
		handler.removeCallbacks(turn);
		handler.postDelayed(turn, interval);
	}

	/** 从最后一页回到第一页时是否滑动过去 */
	public void setBorderAnimation(boolean borderAnimation) {
		this.borderAnimation = borderAnimation;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoScroll) {
			startAutoScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(turn);
		super.onDetachedFromWindow();
	}
}
