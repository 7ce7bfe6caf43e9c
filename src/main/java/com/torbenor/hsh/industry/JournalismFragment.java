/*
 * Shows a pull-to-refresh news list for one category, topped by an auto-scrolling banner header,
 * an optional row holding a paged strip of recommended stories, and a row with three stock index
 * quotes. The hosting activity sends category changes and searches through listener callbacks, and
 * each one restarts at page 0; scrolling to the end asks for the next page. Pages handed to
 * onListChange get hot marks, rebuild the banner and, on a first load, replace the local cache.
 * When the network is down, news rows and index quotes are read from the local database instead. A
 * background task fetches the quotes into marketJsonModel, where the market row picks them up when
 * rows are redrawn.
 */
package com.torbenor.hsh.industry;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torbenor.hsh.CirclePageIndicator;
import com.torbenor.hsh.NewChildViewPager;
import com.torbenor.hsh.R;
import com.torbenor.hsh.adapter.BannerAdapter;
import com.torbenor.hsh.common.BaseFragment;
import com.torbenor.hsh.common.CommonAdapter;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.common.ViewHolder;
import com.torbenor.hsh.entity.HengSheng;
import com.torbenor.hsh.entity.Journalism;
import com.torbenor.hsh.entity.Market;
import com.torbenor.serverside.JuheRest;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class JournalismFragment extends BaseFragment implements
		IndustryNewsActivity.OnDataChangeListener,
		PullToRefreshBase.OnLastItemVisibleListener,
		PullToRefreshBase.OnRefreshListener<ListView>,
		BaseFragment.OnListChangeListener,
		NewChildViewPager.OnSingleTouchListener,
		IndustryNewsActivity.OnSearchChangeListener {

	/**
	 * Category id as text; it is parsed to an int for the database calls, so it must hold digits
	 * before any offline load or first-page cache refresh.
	 */
	private String classifyId;
	private PullToRefreshListView mListView;
	/**
	 * Zero-based page index: reset to 0 by refresh, category change and search, and raised by one
	 * each time the last item shows while online.
	 */
	private int pageNum;
	private CommonAdapter<Journalism> adapter;
	private ProgressBar pb_Progress;
	/**
	 * Latest index quotes, written only in the download task's onPostExecute on the main thread;
	 * the market row reads this field, not the copy held by its list item, so a redraw shows
	 * quotes that arrived later.
	 */
	private MarketJsonModel marketJsonModel;
	/**
	 * Search words; null means no search. A category change leaves them in place, so paging and
	 * refresh afterwards still send the last words.
	 */
	private String keyWords;
	private ImageView iv_refresh;
	private LayoutInflater inflater;
	private MyAdapter adapterViewpage;
	/**
	 * One dot per recommended story, rebuilt on every pager binding and indexed by page position
	 * in the page change listener.
	 */
	private ImageView[] indicator_imgs;
	/**
	 * Recommended stories shared by the pager row, its pages and onSingleTouch; the shown code
	 * only adds to it, so once it holds any story, later page-0 loads take the second path in
	 * onListChange.
	 */
	private List<Journalism> viewPageList = new ArrayList<Journalism>();
	private ImageView image;
	private View item;
	private BannerAdapter bannerAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.journalism, container, false);
		// findViews must run first, since initEvnet and the listeners use mListView, pb_Progress
		// and iv_refresh.
		findViews(view);
		pb_Progress.setVisibility(View.VISIBLE);
		// The market download runs in the background; the market row is drawn again when it ends.
		new JuheDownLoad().execute();
		getData();
		// initEvnet creates the banner adapter and list adapter that the offline branch below and
		// later callbacks rely on.
		initEvnet();

		// Offline start shows category 3 from the cache: rows with recommend == 1 get their
		// picture URL rewritten and go into the pager list, and the list becomes the pager row,
		// the market row, then all cached rows.
		if (!isNetAviliable()) {
			classifyId = "3";

			List<Journalism> cacheData = getCacheData(3);

			for (int i = 0; i < cacheData.size(); i++) {
				if (cacheData.get(i).getRecommend() == 1) {
					String picURL = cacheData.get(i)
							.getPicURL().replaceAll("default", "large");
					cacheData.get(i).setPicURL(picURL);
					viewPageList.add(cacheData.get(i));
				}
			}

			// Rows of type 1 and 2 are markers for the pager and market rows; convert chooses the
			// layout from the type alone.
			List<Journalism> list = new ArrayList<Journalism>();
			Journalism j = new Journalism();
			j.setType(1);
			j.setListChildren(viewPageList);
			list.add(j);

			Journalism j1 = new Journalism();
			j1.setType(2);
			j1.setJsonModel(marketJsonModel);
			list.add(j1);

			list.addAll(cacheData);

			setAdapterData(pageNum, adapter, mListView, list);
			pb_Progress.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Builds the list header: an auto-scrolling pager that changes page every 5000 ms, tied to a
	 * dot indicator; its adapter stays empty until setupBannerData fills it.
	 */
	private View initBannerView() {
		View view = View.inflate(getActivity(), R.layout.view_news_banner,
				null);
		AutoScrollViewPager viewPager = (AutoScrollViewPager) view
				.findViewById(R.id.viewPager);
		CirclePageIndicator indicator = (CirclePageIndicator) view
				.findViewById(R.id.indiator);
		bannerAdapter = new BannerAdapter();
		viewPager.setAdapter(bannerAdapter);
		viewPager.startAutoScroll();
		viewPager.setInterval(5000);
		viewPager.setBorderAnimation(true);
		indicator.setViewPager(viewPager);
		return view;
	}

	private void initEvnet() {

		// convert picks one of three layouts by type: 1 shows the pager of recommended stories, 2
		// the index quotes, anything else a news row. Each branch sets the visibility of all three
		// containers, so the row shows only the chosen layout whatever state its view had before.
		adapter = new CommonAdapter<Journalism>(getActivity(),
				R.layout.listitem_journalism) {
			@Override
			public void convert(ViewHolder helper, Journalism item) {
				try {
					if (item.getType() == 1) {
						helper.setVisible(R.id.rl_listData, View.GONE);
						helper.setVisible(R.id.rl_gupiaoData, View.VISIBLE);
						helper.setVisible(R.id.rl_gupiao, View.GONE);
						ViewGroup viewGroup = (ViewGroup) helper
								.getView(R.id.viewGroup);
						NewChildViewPager mViewPager = (NewChildViewPager) helper
								.getView(R.id.viewPager);
						// Rebuilds the pager and its dots from viewPageList on every binding, not
						// from the item's own children list.
						initViewPage(mViewPager, (LinearLayout) viewGroup);
					} else if (item.getType() == 2) {
						helper.setVisible(R.id.rl_listData, View.GONE);
						helper.setVisible(R.id.rl_gupiaoData, View.GONE);
						helper.setVisible(R.id.rl_gupiao, View.VISIBLE);

						MarketJsonModel jsonModel = marketJsonModel;
						// The market row is hidden until the market task has written the model, and
						// unless all three indexes are present.
						if (jsonModel == null || jsonModel.getHSI() == null
								|| jsonModel.getShanghai() == null
								|| jsonModel.getShenzhen() == null) {
							helper.setVisible(R.id.rl_gupiao, View.GONE);
						} else {
							setDataShangHaiOrShenZhen(jsonModel.getShanghai(),
									(TextView) helper
											.getView(R.id.shanghaiIndex),
									(TextView) helper
											.getView(R.id.shanghaiRise),
									(TextView) helper
											.getView(R.id.shanghaiPercent));
							setDataShangHaiOrShenZhen(
									jsonModel.getShenzhen(),
									(TextView) helper.getView(R.id.shenzhenIndex),
									(TextView) helper.getView(R.id.shenzhenRise),
									(TextView) helper.getView(R.id.shenzhenPercent));
							setHengShengData(jsonModel.getHSI(),
									(TextView) helper
											.getView(R.id.hangsengIndex),
									(TextView) helper.getView(R.id.hangsengRise),
									(TextView) helper
											.getView(R.id.hangsengPercent));
						}

					} else {
						helper.setVisible(R.id.rl_listData,
								View.VISIBLE);
						helper.setVisible(R.id.rl_gupiaoData, View.GONE);
						helper.setVisible(R.id.rl_gupiao, View.GONE);
						// State 1 is set by onListChange for items whose click count exceeds 10.
						if (item.getState() == 1) {
							helper.setVisible(R.id.hot, View.VISIBLE);
						} else {
							helper.setVisible(R.id.hot, View.GONE);
						}
						helper.setText(R.id.tv_newsTitle, item.getTitle());
						// A null click count prints as "null" through String.valueOf, which this
						// check turns into a zero count.
						helper.setText(
								R.id.tv_read,
								String.valueOf(item.getClickNum()).equals(
										"null") ? "0阅读" : item.getClickNum()
										+ "阅读");
						helper.setText(R.id.tv_comment_num,
								String.valueOf(item.getCommentNum()));
						// The publish time is parsed with formatter1 and written back with
						// formatter; a parse failure lands in the catch below and leaves the
						// picture of this row unloaded.
						helper.setText(
								R.id.tv_time,
								formatter.format(formatter1.parse(item
										.getPublishTime())));

						ImageLoader.getInstance().displayImage(
								item.getPicURL(),
								(ImageView) helper.getView(R.id.iv_newsPic),
								options);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		mListView.getRefreshableView().addHeaderView(initBannerView());
		mListView.setAdapter(adapter);
		mListView.setOnLastItemVisibleListener(this);
		mListView.setOnRefreshListener(this);
		// Passing this routes row taps to an item click handler inherited from BaseFragment.
		mListView.setOnItemClickListener(this);
	}

	/**
	 * Builds one banner page for a story: the picture stretched to fill the frame, the title text,
	 * and a tap that opens OneNewsAct with the same two extras onSingleTouch sends.
	 */
	private View getBannerView(final Journalism banner) {
		View v = View.inflate(getActivity(), R.layout.view_news_banner_text,
				null);
		ImageView bannerImg = (ImageView) v.findViewById(R.id.iv_news_banner);
		TextView bannerText = (TextView) v.findViewById(R.id.tv_news_text);
		bannerImg.setScaleType(ImageView.ScaleType.FIT_XY);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		bannerImg.setLayoutParams(layoutParams);
		String bannerUrl = banner.getPicURL().replaceAll("default", "large");
		// Id and comment count are copied into finals so the click listener keeps this story's
		// values.
		final int id = banner.getId();
		final int commentNum = banner.getCommentNum();
		bannerText.setText(banner.getTitle());
		ImageLoader.getInstance().displayImage(bannerUrl, bannerImg);
		bannerImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent=new Intent(getActivity(), OneNewsAct.class);
				intent.putExtra("IndustryNewsId", id);
				intent.putExtra("CommentNum", commentNum);
				startActivity(intent);
			}
		});
		return v;
	}

	/**
	 * Registers this fragment for category and search changes with the activity stored under
	 * "IndustryNewsActivity" in CommonValues.mapActivity; if none is stored, only the list change
	 * listener is set and those changes never reach this fragment.
	 */
	private void getData() {
		IndustryNewsActivity activity = (IndustryNewsActivity) CommonValues.mapActivity
				.get("IndustryNewsActivity");
		if (activity != null) {
			activity.setDataChangeListener1(JournalismFragment.this);
			activity.setOnSearchChangeListener1(JournalismFragment.this);
		}
		setListChangeListener(JournalismFragment.this);
	}

	private void findViews(View v) {

		mListView = (PullToRefreshListView) v.findViewById(R.id.listRecords);
		pb_Progress = (ProgressBar) v.findViewById(R.id.pb_Progress);
		iv_refresh = (ImageView) v.findViewById(R.id.iv_refresh);
		iv_refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Jumps the list to position 1 and hides the button; onListChange shows it again
				// once pageNum reaches 5.
				mListView.getRefreshableView().setSelection(1);
				v.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Fills the header banner from the first three stories of the list, whether recommended or
	 * not; a shorter list gives fewer pages. The new views replace the adapter's previous list,
	 * and bannerAdapter must already exist, so initBannerView has to run first.
	 */
	public void setupBannerData(List<Journalism> upBannerData) {
		List<View> imageViews = new ArrayList<View>();
		/* 添加元素后刷新 */
		int len = upBannerData.size();
		for (int i = 0; i < len; i++) {
			if (i == 3) {
				break;
			}
			imageViews.add(getBannerView(upBannerData.get(i)));
		}
		bannerAdapter.setDataList(imageViews);
	}

	@Override
	public void onDataChange(String classifyId) {
		this.classifyId = classifyId;
		// A new category starts again from page 0.
		this.pageNum = 0;
		if (!isNetAviliable()) {
			// Offline: reads cached rows of the category and builds the list with the market row
			// first and no pager row; cursor and database are closed after the loop.
			Cursor cursor = getIndustryByClassify(Integer.parseInt(classifyId));
			List<Journalism> list = new ArrayList<Journalism>();

			Journalism j1 = new Journalism();
			j1.setType(2);
			j1.setJsonModel(marketJsonModel);
			list.add(j1);
			Journalism j;
			while (cursor.moveToNext()) {
				j = new Journalism();
				j.setId(cursor.getInt(cursor.getColumnIndex("id")));
				j.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				j.setPicURL(cursor.getString(cursor.getColumnIndex("picURL")));
				j.setNewsURL(cursor.getString(cursor.getColumnIndex("newsURL")));
				j.setPublishTime(cursor.getString(cursor
						.getColumnIndex("publishTime")));
				j.setClickNum(cursor.getString(cursor.getColumnIndex("clickNum")));
				j.setShareNum(cursor.getInt(cursor.getColumnIndex("shareNum")));
				j.setCommentNum(cursor.getInt(cursor
						.getColumnIndex("commentNum")));
				j.setClassify(cursor.getInt(cursor.getColumnIndex("classify")));
				j.setRecommend(cursor.getInt(cursor.getColumnIndex("recommend")));
				list.add(j);
			}
			cursor.close();
			db.close();
			setAdapterData(this.pageNum, adapter, mListView, list);
		} else {

			// Online: asks for page 0 of the category with no keywords.
			newsByJournalism(this.classifyId, this.pageNum, null);
		}
	}

	@Override
	public void onLastItemVisible() {
		if (isNetAviliable()) {
			// The page is raised before the request, so the first end-of-list asks for page 1.
			// Offline nothing is loaded and the page stays as it is.
			++pageNum;
			search();
		}
		System.gc();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {

		if (isNetAviliable()) {
			// Offline the refresh only ends the pull animation, so the header does not stay
			// spinning.
			pageNum = 0;
			search();
		} else {
			mListView.onRefreshComplete();
		}
	}

	private void search() {
		// Both branches pass the current keywords, null when no search is active.
		if (keyWords == null) {
			newsByJournalism(this.classifyId, this.pageNum, null);
		} else {
			newsByJournalism(this.classifyId, this.pageNum, this.keyWords);
		}
	}

	@Override
	public void onListChange(List<Journalism> list) {

		 // The jump button appears from page 5 on and hides again on earlier pages.
		 if (pageNum >= 5) {
		      iv_refresh.setVisibility(View.VISIBLE);
		    } else {
		      iv_refresh.setVisibility(View.GONE);
		}

		// On the first page, the first two items are marked hot when their click count exceeds 10.
		// A missing click count is not hot; a page of one item checks that item twice.
		if (pageNum == 0) {
			Journalism journalism0 = list.get(0);
			Journalism journalism1 = list.get(list.size() > 1 ? 1 : 0);
			if (journalism0.getClickNum() != null && Integer.parseInt(journalism0.getClickNum()) > 10) {
				journalism0.setState(1);
			}
			if (journalism1.getClickNum() != null && Integer.parseInt(journalism1.getClickNum()) > 10) {
				journalism1.setState(1);
			}
		}
		// First load, or any page-0 load while no recommended story has been kept: clears the
		// category's cache, stores each item again, and collects recommended items with rewritten
		// picture URLs. The rows become the pager row (only if anything was recommended), the
		// market row, then the page; a page of 10 with 2 recommended gives 12 rows.
		if (pageNum == 0 && viewPageList.size() == 0) {
			deleteIndustry(Integer.parseInt(classifyId));
			// 轮播条
			for (int i = 0; i < list.size(); i++) {

				Journalism journalism = list.get(i);
				if (journalism.getRecommend() == 1) {
					String picURL = journalism.getPicURL().replaceAll(
							"default", "large");
					journalism.setPicURL(picURL);
					viewPageList.add(journalism);
				}
				insertIndustry(journalism);
			}

			Journalism j = new Journalism();
			j.setType(1);
			j.setListChildren(viewPageList);

			Journalism j1 = new Journalism();
			j1.setType(2);
			j1.setJsonModel(marketJsonModel);

			List<Journalism> li = new ArrayList<Journalism>();
			if (viewPageList.size() != 0) {
				li.add(j);
			}
			li.add(j1);
			li.addAll(list);

			// The banner gets the first three items of the raw page, not the recommended list.
			setupBannerData(list);

			setAdapterData(pageNum, adapter, mListView, li);

		} else {

			// A later reload of page 0 refills the header banner and keeps the two leading rows
			// already in the adapter, but only if the adapter has more than two items. Later pages
			// leave the banner as it is.
			if (pageNum == 0) {
				setupBannerData(list);
				List<Journalism> l = new ArrayList<Journalism>();
				if (adapter.getCount() > 2) {
					l.add(adapter.getItem(0));
					l.add(adapter.getItem(1));
				}
				l.addAll(list);
				list = l;
			}

			setAdapterData(pageNum, adapter, mListView, list);
		}
		pb_Progress.setVisibility(View.GONE);
	}

	/**
	 * currentItem is a pager position; pages were built from viewPageList in order, so it indexes
	 * that list directly.
	 */
	@Override
	public void onSingleTouch(int currentItem) {
		Journalism crd = viewPageList.get(currentItem);

		Intent intent = new Intent(getActivity(), OneNewsAct.class);
		intent.putExtra("IndustryNewsId", crd.getId());
		intent.putExtra("CommentNum", crd.getCommentNum());
		startActivity(intent);
	}

	/**
	 * Pager adapter over prebuilt views whose order matches viewPageList.
	 */
	private class MyAdapter extends PagerAdapter {

		private List<View> mList;
		/**
		 * After notifyDataSetChanged it holds the page count, and getItemPosition answers
		 * POSITION_NONE that many times so the pager drops and rebuilds every page; later calls
		 * get the default answer.
		 */
		private int mChildCount = 0;

		public MyAdapter(List<View> list) {
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mList.get(position));
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so identity is the match.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = mList.get(position);
			// Loads the picture of the story at the same position, so mList and viewPageList must
			// have the same length and order.
			image = (ImageView) view.findViewById(R.id.iv_pic);
			ImageLoader.getInstance().displayImage(
					viewPageList.get(position).getPicURL(), image, options);
			container.addView(mList.get(position));
			return mList.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			int i = 0;
			if (mChildCount > 0) {
				mChildCount--;
				i = POSITION_NONE;
			} else {
				i = super.getItemPosition(object);
			}
			return i;
		}

		@Override
		public void notifyDataSetChanged() {
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}
	}

	private class MyListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// Resets every dot to small, then enlarges the selected one; indicator_imgs must hold
			// a dot for every page.
			for (int i = 0; i < indicator_imgs.length; i++) {
				indicator_imgs[i].setBackgroundResource(R.drawable.circle_small);
			}
			indicator_imgs[position]
					.setBackgroundResource(R.drawable.circle_big);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	}

	private void initViewPage(NewChildViewPager mViewPager,
			LinearLayout viewGroup) {

		// Old dots are cleared first, so rebinding the row does not add a second set.
		viewGroup.removeAllViews();

		List<View> list = new ArrayList<View>();
		if (inflater == null) {
			inflater = LayoutInflater.from(getActivity());
		}

		indicator_imgs = new ImageView[viewPageList.size()];
		for (int i = 0; i < viewPageList.size(); i++) {
			item = inflater.inflate(R.layout.item_viewpage, null);
			((TextView) item.findViewById(R.id.tv_title)).setText(viewPageList
					.get(i).getTitle());
			list.add(item);
		}

		adapterViewpage = new MyAdapter(list);
		mViewPager.setAdapter(adapterViewpage);
		mViewPager.setOnPageChangeListener(new MyListener());
		mViewPager.setOnSingleTouchListener(this);
		initIndicator(viewGroup);
	}

	/**
	 * Adds one 15 by 15 pixel dot per recommended story, with 7 pixel side and 10 pixel top and
	 * bottom margins; the first dot starts big to match page 0. initViewPage must size
	 * indicator_imgs before this runs.
	 */
	private void initIndicator(LinearLayout viewGroup) {
		for (int i = 0; i < viewPageList.size(); i++) {
			ImageView imgView = new ImageView(getActivity());
			LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(
					15, 15);
			params_linear.setMargins(7, 10, 7, 10);
			imgView.setLayoutParams(params_linear);

			indicator_imgs[i] = imgView;
			if (i == 0) {
				indicator_imgs[i]
						.setBackgroundResource(R.drawable.circle_big);
			} else {
				indicator_imgs[i]
						.setBackgroundResource(R.drawable.circle_small);
			}
			viewGroup.addView(indicator_imgs[i]);
		}
	}

	private class JuheDownLoad extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Null when offline, which makes onPostExecute read the stored quotes instead.
			return isNetAviliable() ? JuheRest.request() : null;
		}

		@Override
		protected void onPostExecute(String request) {
			try {
				if (request != null) {
					// The reply nests JSON inside a string: retData holds text that is parsed
					// again, and its market field is mapped by Gson onto MarketJsonModel.
					String code = new JSONObject(request).getString("retData");
					String market = new JSONObject(code).getString("market");
					Type listType = new TypeToken<MarketJsonModel>() {
					}.getType();
					MarketJsonModel model = gson.fromJson(market, listType);
					marketJsonModel = model;
					Market shenzhen = model.getShenzhen();
					Market shanghai = model.getShanghai();
					HengSheng hsi = model.getHSI();
					// Stored index rows are replaced by exactly three fresh rows on every online
					// fetch. A JSON error before this point leaves the old rows in place; an answer
					// that lacks an index stops at that index, and the row binding hides the row.
					deleteGuPiaoAll();
					insertGuPiao(shanghai.getCurdot(), shanghai.getRate(),
							shanghai.getCurprice(), shanghai.getName());
					insertGuPiao(shenzhen.getCurdot(), shenzhen.getRate(),
							shenzhen.getCurprice(), shenzhen.getName());
					insertGuPiao(hsi.getCurdot(), hsi.getRate(),
							hsi.getGrowth(), hsi.getName());
				} else {
					// Offline: rebuilds the model from stored rows matched by their name column;
					// rows with other names are skipped, and an index without a row stays null,
					// which hides the market row. The percent column fills curprice for the two
					// Market entries and growth for the HengSheng entry.
					Cursor cursor = getGuPiao();
					MarketJsonModel model = new MarketJsonModel();
					while (cursor.moveToNext()) {
						String name = cursor.getString(cursor
								.getColumnIndex("name"));
						if (name.equals("上证指数")) {
							Market market = new Market();
							market.setCurdot(cursor.getDouble(cursor
									.getColumnIndex("curdot")));
							market.setRate(cursor.getDouble(cursor
									.getColumnIndex("rise")));
							market.setCurprice(cursor.getDouble(cursor
									.getColumnIndex("percent")));
							market.setName(cursor.getString(cursor
									.getColumnIndex("name")));
							model.setShanghai(market);
						} else if (name.equals("深证成指")) {
							Market market = new Market();
							market.setCurdot(cursor.getDouble(cursor
									.getColumnIndex("curdot")));
							market.setRate(cursor.getDouble(cursor
									.getColumnIndex("rise")));
							market.setCurprice(cursor.getDouble(cursor
									.getColumnIndex("percent")));
							market.setName(cursor.getString(cursor
									.getColumnIndex("name")));
							model.setShenzhen(market);
						} else if (name.equals("恒生指数")) {
							HengSheng hs = new HengSheng();
							hs.setCurdot(cursor.getDouble(cursor
									.getColumnIndex("curdot")));
							hs.setRate(cursor.getDouble(cursor
									.getColumnIndex("rise")));
							hs.setGrowth(cursor.getDouble(cursor
									.getColumnIndex("percent")));
							hs.setName(cursor.getString(cursor
									.getColumnIndex("name")));
							model.setHSI(hs);
						}
					}
					// The model is stored even when no row matched, so the market row stays
					// hidden.
					marketJsonModel = model;
					cursor.close();
					db.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 行情到达后重绘行情行
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Holds the three quotes; Gson fills the fields by their names shenzhen, shanghai and HSI from
	 * the market object, and the offline path fills them through the setters.
	 */
	public class MarketJsonModel {

		private Market shenzhen;
		private Market shanghai;
		private HengSheng HSI;

		public Market getShanghai() {
			return shanghai;
		}

		public void setShanghai(Market shanghai) {
			this.shanghai = shanghai;
		}

		public Market getShenzhen() {
			return shenzhen;
		}

		public void setShenzhen(Market shenzhen) {
			this.shenzhen = shenzhen;
		}

		public HengSheng getHSI() {
			return HSI;
		}

		public void setHSI(HengSheng hSI) {
			HSI = hSI;
		}

	}

	/**
	 * Colors the views by the rate, then writes curdot, rate and curprice into the index, percent
	 * and rise views through setText.
	 */
	private void setDataShangHaiOrShenZhen(Market mk, TextView index,
			TextView rise, TextView percent) {
		setTextColor(mk.getRate(), index, rise, percent);
		setText(index, rise, percent, mk.getCurdot(), mk.getRate(),
				mk.getCurprice());
	}

	/**
	 * Same as the Market version, with growth in place of curprice.
	 */
	private void setHengShengData(HengSheng hs, TextView index, TextView rise,
			TextView percent) {
		setTextColor(hs.getRate(), index, rise, percent);
		setText(index, rise, percent, hs.getCurdot(), hs.getRate(),
				hs.getGrowth());
	}

	/**
	 * The index is rounded by formatScale; the percent view gets calculation plus "%", so -0.52
	 * gives "-0.52%", and the rise view gets calculationRise unrounded.
	 */
	private void setText(TextView index, TextView rise, TextView percent,
			double nowpri, double calculation, double calculationRise) {
		index.setText(String.valueOf(formatScale(nowpri)));
		percent.setText(calculation + "%");
		rise.setText(String.valueOf(calculationRise));
	}

	private void setTextColor(double calculation, TextView index,
			TextView rise, TextView percent) {
		// The sign is read from the text form, so -0.0 also counts as negative. A value without a
		// minus leaves the views' current color unchanged.
		boolean contains = String.valueOf(calculation).contains("-");
		if (contains) {
			int color = getActivity().getResources().getColor(R.color.green);
			index.setTextColor(color);
			percent.setTextColor(color);
			rise.setTextColor(color);
		}
	}

	// 对double类型数据进行取两位小数处理
	private double formatScale(double p) {
		// First cuts the value to at most three decimals, then rounds half up to two. For example,
		// 3021.4567 becomes "3021.457" and then 3021.46. The text is read back by BigDecimal, so it
		// is written with a point whatever the device's locale.
		DecimalFormat df = new DecimalFormat("#.###", new DecimalFormatSymbols(Locale.US));
		return new BigDecimal(df.format(p))
				.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * Keeps the words for later paging and refresh, and asks for page 0 of the current category
	 * with them; no offline check is made here.
	 */
	@Override
	public void onSearchChange(String keyWords) {
		this.keyWords = keyWords;
		this.pageNum = 0;
		newsByJournalism(this.classifyId, this.pageNum, this.keyWords);
	}

}
