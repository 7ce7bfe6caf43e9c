/*
 * Shows one category of industry news as a paged pull-to-refresh list. On creation it registers
 * with the IndustryNewsActivity found in CommonValues.mapActivity as that screen's third category
 * and search listener, and registers itself as its own list-change listener. A category change, a
 * search, a pull-down or reaching the last row each request a page through newsByJournalism, using
 * the shared classifyId, pageNum and keyWords. Results arrive in onListChange, which marks hot
 * items, caches the first page and hands the rows to the adapter.
 */
package com.torbenor.hsh.industry;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torbenor.hsh.R;
import com.torbenor.hsh.common.BaseFragment;
import com.torbenor.hsh.common.CommonAdapter;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.common.ViewHolder;
import com.torbenor.hsh.entity.Journalism;

import java.util.List;

public class ViewPointFragment extends BaseFragment implements BaseFragment.OnListChangeListener, PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener, IndustryNewsActivity.OnDataChangeListener, IndustryNewsActivity.OnSearchChangeListener {
	private String classifyId;
	/**
	 * Zero-based page index. A new category, a search or a pull-down resets it to 0, and only
	 * reaching the last row while online advances it.
	 */
	private int pageNum;
	private CommonAdapter<Journalism> adapter;
	private PullToRefreshListView mListView;
	/**
	 * Null until a search arrives, so search passes no keyword before then.
	 */
	private String keyWords;
	private ImageView iv_refresh;
	/** 离线时显示的分类 */
	protected int offlineClassify = 1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.policy, container, false);
		getData();
		// Must come before initEvnet, which sets the adapter and listeners on mListView.
		findViews(rootView);
		initEvnet();
		// Offline, the cached records of offlineClassify are shown, whatever category was chosen.
		if (!isNetAviliable()) {
			this.classifyId = String.valueOf(offlineClassify);
			List<Journalism> records = getCacheData(offlineClassify);
			setAdapterData(pageNum, adapter, mListView, records);
		}
		return rootView;
	}
	private void initEvnet() {
		adapter = new CommonAdapter<Journalism>(getActivity(),R.layout.listitem_journalism){
			@Override
			public void convert(ViewHolder helper, Journalism item) {
				try {
					helper.setVisible(R.id.rl_listData, View.VISIBLE);
					helper.setVisible(R.id.rl_gupiaoData, View.GONE);
					helper.setVisible(R.id.rl_gupiao, View.GONE);		
					if(item.getState()==1){
						helper.setVisible(R.id.hot, View.VISIBLE);
					}else{
						helper.setVisible(R.id.hot, View.GONE);
					}
					helper.setText(R.id.tv_newsTitle, item.getTitle());
					// String.valueOf on a null clickNum yields "null", which is shown as "0阅读"; a
					// clickNum of "25" shows "25阅读".
					helper.setText(R.id.tv_read, (String.valueOf(item.getClickNum()).equals("null")?"0阅读":item.getClickNum()+"阅读"));
					helper.setText(R.id.tv_comment_num, String.valueOf(item.getCommentNum()));
					// publishTime is parsed with formatter1 and printed again with formatter. A
					// parse failure jumps to the catch below, so the image for this row is not
					// loaded.
					helper.setText(R.id.tv_time,formatter.format(formatter1.parse(item.getPublishTime())));
					ImageLoader.getInstance()
					.displayImage(item.getPicURL(), (ImageView)helper.getView(R.id.iv_newsPic), options);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		mListView.setAdapter(adapter);
		mListView.setOnLastItemVisibleListener(this);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		
		
	}
	private void getData() {
		 IndustryNewsActivity indus = (IndustryNewsActivity) CommonValues.mapActivity.get("IndustryNewsActivity");
		if(indus!=null){
			register(indus);
			
		}
		setListChangeListener(this);
	}

	/** 登记为第三个标签的分类和搜索监听 */
	protected void register(IndustryNewsActivity indus) {
		indus.setDataChangeListener3(this);
		indus.setOnSearchChangeListener3(this);
	}
	private void findViews(View view) {
		mListView = (PullToRefreshListView) view.findViewById(R.id.listRecords);
		iv_refresh = (ImageView) view.findViewById(R.id.iv_refresh);
		iv_refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // Scrolls the inner list to position 1 and hides this button until onListChange
				 // shows it again.
				 mListView.getRefreshableView().setSelection(1);
				v.setVisibility(View.GONE);
			}
		});
	}
	@Override
	public void onDataChange(String classifyId) {
		this.classifyId = classifyId;
		// A new category starts again from page 0.
		this.pageNum = 0;
		// The stored keyWords is left unchanged, so later paging through search still filters by
		// it.
		super.newsByJournalism(classifyId, pageNum,null);
		
	}
	@Override
	public void onLastItemVisible() {
		if(isNetAviliable()){
			// The page only advances when a request is sent, so scrolling while offline does not
			// skip pages.
			pageNum++;
			search();
		}
		System.gc();
		
	}
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if(isNetAviliable()){
			pageNum = 0;
			search();
			
		}else{
			// No request is made while offline, so the pull-down indicator is closed here
			// directly.
			mListView.onRefreshComplete();
		}
		
	}
	private void search() {
		if(keyWords==null){
			newsByJournalism(classifyId, pageNum,null);
		}else{
			newsByJournalism(classifyId, pageNum, keyWords);
		}
		
	}
	@Override
	public void onListChange(List<Journalism> records) {
		// The scroll-back button appears once pageNum reaches 5, that is, from the sixth page
		// loaded.
		if(pageNum>=5){
			iv_refresh.setVisibility(View.VISIBLE);
		}else{
			iv_refresh.setVisibility(View.GONE);
		}
		if(pageNum==0){//是否是第一页
			// Only the first two records can be marked hot (state 1), and only with more than 10
			// clicks. A missing clickNum is not hot.
			if (records.size() > 0) {
				Journalism record0 = records.get(0);
				if (record0.getClickNum()!=null && Integer.parseInt(record0.getClickNum())>10) {
					record0.setState(1);
				}
			}
			if (records.size() > 1) {
				Journalism record1 = records.get(1);
				if (record1.getClickNum()!=null && Integer.parseInt(record1.getClickNum())>10) {
					record1.setState(1);
				}
			}
			 // Only a first page replaces the category's stored rows: the old rows are deleted,
			 // then each fresh record is inserted with its hot mark. classifyId must be numeric
			 // here.
			 deleteIndustry(Integer.parseInt(classifyId));
			for (int i = 0; i < records.size(); i++) {
				insertIndustry(records.get(i));
			}
		}
		setAdapterData(pageNum, adapter, mListView, records);
		
	}
	@Override
	public void onSearchChange(String keyWords) {
		this.keyWords = keyWords;
		this.pageNum = 0;
		// The current category is kept; only the keyword and the page change.
		newsByJournalism(classifyId, pageNum, this.keyWords);
		
	}

	
}
