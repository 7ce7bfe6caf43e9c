/*
 * Shows a pull-to-refresh list of shops, filtered by a classify picked from three buttons or a
 * spinner. Menu classifies come from a local table or, when it is empty, from GetShopClassify,
 * which also fills that table. Each load runs in PullFromStartTask. The task reads either the
 * stored shops or one server page, saves missing shop images as JPEG files, and posts the page
 * through handler to handleMessage and loadData on the main thread. The fields classify, pageNum,
 * isFromLocal, isFirstLoad and isPullFromStart choose what the next task loads, so they must be
 * set before initNoteList, pullFromStart or pullFromEnd starts it.
 */
package com.torbenor.hsh.HuiLife;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torbenor.hsh.R;
import com.torbenor.hsh.VerifyMemberSelectActivity;
import com.torbenor.hsh.adapter.ShopJinCaiHuiListAdapter;
import com.torbenor.hsh.common.BaseUIActivity;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.entity.ShopJinCaiHuiListInfo;
import com.torbenor.hsh.mycontrol.ToastControl;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 
 *惠生活-> 精彩活动 Screen
 */
public class HuiLifeJinCaiAct extends BaseUIActivity implements
		OnRefreshListener<ListView>, OnItemClickListener, Handler.Callback {

	/**
	 * Rebuilt empty by each initNoteList call; loadData then gives it either the whole list or one
	 * new page.
	 */
	private ShopJinCaiHuiListAdapter adapter;
	private PullToRefreshListView lvRecords;	
	private ProgressBar pb_Progress;
	private ShopJinCaiHuiListInfo crd;
	/**
	 * Set while a DownloadImageTask runs; its onPostExecute and onCancelled both reset it to null.
	 */
	private DownloadImageTask downloadImage;
	/**
	 * Task of the current load; pullFromStart cancels it before starting another, and it is reset
	 * to null when the task ends.
	 */
	private PullFromStartTask pullFromStartTask = null;
	/**
	 * Built in onCreate with this activity as callback, so messages sent from task threads reach
	 * handleMessage on the main thread.
	 */
	private Handler handler;
	/**
	 * Every record shown, in display order; onItemClick indexes it by row, so it must stay in step
	 * with the adapter's rows.
	 */
	private List<ShopJinCaiHuiListInfo> list = new ArrayList<ShopJinCaiHuiListInfo>();
	/**
	 * Bundle key of a page that replaces the adapter's records; loadData compares keys to this
	 * literal by reference.
	 */
	private final String newLogBundleKey = "newLogs";
	/**
	 * Bundle key of a page appended to the adapter through addLogs.
	 */
	private final String addLogBundleKey = "addLogs";
	private RelativeLayout layout_approAlert;//用户认证提示条
	
	/**
	 * Result code of the last task: 100 on success, 999 when the request or parsing throws,
	 * otherwise the server's code, which onPostExecute passes to getServerStateCode with
	 * errorInfo.
	 */
	private int state = 0;
	private String errorInfo = "数据返回失败,请检查";
	/**
	 * Page index sent as PageNum: reset to 0 by pullFromStart and raised by one on each
	 * pullFromEnd.
	 */
	private int pageNum = 0;
	/**
	 * Size of the last page loaded; loadData treats 0 as no data and shows a toast instead of
	 * touching the list.
	 */
	private int returnLength = 0;
	
	private ArrayAdapter<String> classifyAdapter; 
	private GetShopClassify getShopClassify = null;
	/**
	 * ib_menu01 selects all shops and ib_menu02 to ib_menu04 carry the three stored classify
	 * titles; ib_menu05 lists the remaining classifies.
	 */
	private Button ib_menu01, ib_menu02, ib_menu03  ,ib_menu04;
	private Spinner ib_menu05 ;
	
	private String menuTitle01, menuTitle02, menuTitle03  ;//菜单分类名称
	private int menuClassify01, menuClassify02, menuClassify03  ;//菜单分类下的分类序列号
	/**
	 * Spinner titles and their classify ids; both are appended in pairs, so equal indexes belong
	 * together.
	 */
	private ArrayList<String> menuMoreTitle = new ArrayList<String>();
	private ArrayList<Integer> menuMoreId = new ArrayList<Integer>();
	private JSONArray getShopJinCaiHuiJSONArray;
	private JSONArray getShopMoreClassifyJSONArray;
	/**
	 * Classify id sent with each server request; 0 means all shops, otherwise a button or spinner
	 * id.
	 */
	private int classify = 0;
	
	private boolean isPullFromStart = false;//是否下拉刷新
	/**
	 * Together with isFirstLoad, makes the next task read the stored shops instead of asking the
	 * server.
	 */
	private boolean isFromLocal = false;//信息是否从本地读取显示
	private boolean isFirstLoad = false;//是否第一次载入
	
		
    
	/**
	 * Wires the views, fills the menus from the stored classifies or, when none are stored,
	 * through GetShopClassify, then starts the first load.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hui_life_jincai);	
		
		ib_menu01 = (Button) findViewById(R.id.bt_menu01);
		ib_menu02 = (Button) findViewById(R.id.ib_menu02);
		ib_menu03  = (Button) findViewById(R.id.ib_menu03) ;
		ib_menu04  = (Button) findViewById(R.id.ib_menu04) ;
		ib_menu05  = (Spinner) findViewById(R.id.ib_menu05);
		pb_Progress = (ProgressBar) findViewById(R.id.pb_Progress);
		layout_approAlert = (RelativeLayout)findViewById(R.id.layout_approAlert);
		handler = new Handler(this);
		getUserAproState();//查询用户是否通过认证
		
		//处理商家分类菜单
		Cursor cursor = getShopClassifyRecord();//获取商家分类信息表信息
	    // With no stored classifies the buttons and spinner are filled later in
	    // GetShopClassify.onPostExecute; the list load below still starts at once.
	    if(cursor.getCount() == 0){
	    	//数据库无记录，必须从服务器获取最新
	    	pb_Progress.setVisibility(View.VISIBLE);
	    	getShopClassify = new GetShopClassify ();
	    	getShopClassify.execute((Void) null);
	    }else{
	    	cursor = getShopClassifyRecord();
	    	ArrayList<String> menuTitle = new ArrayList<String>();
	    	ArrayList<Integer> menuId = new ArrayList<Integer>();
	    	
	    	cursor.moveToFirst() ;
	    	// The first three stored rows become the three buttons, so at least three rows must
	    	// exist here; column 1 holds the title and column 2 the classify id.
	    	for(int i = 0; i < 3; i ++){
	    		menuTitle.add(cursor.getString(1));
	    		menuId.add(cursor.getInt(2));
	    		cursor.moveToNext();
	    	}
	    	// i starts at 3 only to count the remaining rows; the cursor is already on row 3. With
	    	// 5 rows, rows 3 and 4 become spinner positions 0 and 1.
	    	for(int i = 3; i < cursor.getCount(); i ++){
	    		menuMoreTitle.add(cursor.getString(1));
	    		menuMoreId.add(cursor.getInt(2));
	    		cursor.moveToNext();
	    	}
	    	
	    	menuTitle01 = menuTitle.get(0);
	        menuTitle02 = menuTitle.get(1);
	        menuTitle03  = menuTitle.get(2) ;//菜单分类名称
	        menuClassify01 = menuId.get(0);
	        menuClassify02 = menuId.get(1) ;
	        menuClassify03 = menuId.get(2)  ;//菜单分类下的分类序列号
	        
	        classifyAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, this.menuMoreTitle);
			classifyAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// 设置下拉列表的风格
			ib_menu05.setAdapter( classifyAdapter) ;
			// 添加事件Spinner事件监听
			ib_menu05.setOnItemSelectedListener(new SpinnerSelectedListener());
	        
			ib_menu02.setText(menuTitle01);
	        ib_menu03 .setText(menuTitle02);
	        ib_menu04  .setText(menuTitle03);	        
	    }
		
		// With stored shops the first load shows them; with none the first page comes from the
		// server.
		isFirstLoad = true;
		//判断本地商家表是否有商家记录
		if(getShopRecord().getCount() == 0){
			isFromLocal = false;
		}else{
			isFromLocal = true;
		}
		initNoteList();
	    
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		getLocalUserInfo();//获取本地用户信息		
	}
	
	//初始化信息记录列表显示
	private void initNoteList() {
		// Every menu choice calls this again: each call gives the list a new empty adapter and
		// pulls from the start, so the screen shows page 0 of the current classify.
		lvRecords = (PullToRefreshListView) findViewById(R.id.listRecords);
		// 设置支持下来和上推两种事件
		lvRecords.setMode(Mode.BOTH);
		lvRecords.setOnRefreshListener(this);
		lvRecords.getRefreshableView().setOnItemClickListener(this);

		List<ShopJinCaiHuiListInfo> notelist = new ArrayList<ShopJinCaiHuiListInfo>();
		adapter = new ShopJinCaiHuiListAdapter(getApplicationContext(), notelist);
		lvRecords.getRefreshableView().setAdapter(adapter);
		// 手动显示刷新
		pb_Progress.setVisibility(View.VISIBLE);
		pullFromStart();
	}
	
	// 从头部读取记录，最新记录
	private void pullFromStart() {
		// The approval alert is refreshed before each reload.
		getUserAproState();//查询用户是否通过认证
		isPullFromStart = true;
		this.setProgressBarIndeterminateVisibility(true);
		// list is cleared before the task starts; loadData adds the task's page to it. A load still
		// running belongs to the cleared list, so it is cancelled and handleMessage drops its page.
		if (pullFromStartTask != null) {
			pullFromStartTask.cancel(false);
		}
		list.clear();
		pageNum = 0;
		// Offline, both flags are forced, so the task shows the stored shops instead of a server
		// page, whatever classify is set.
		if(!IsNetAviliable()){
			isFromLocal = true;
			isFirstLoad = true;
		}
		pullFromStartTask = new PullFromStartTask();
		pullFromStartTask.execute((Void) null);
	}
		
	// 从尾部读取记录，较早一些的记录
	private void pullFromEnd() {
		// With isPullFromStart false, a server page never rewrites the shop table and
		// DownloadImageTask is not started.
		isPullFromStart = false;
		// pageNum is raised before the request: after page 0, the first pull from the end asks for
		// page 1. list is kept, so the new page lands after those shown; offline, the stored shops
		// replace the whole list instead.
		pageNum = pageNum + 1;
		if(!IsNetAviliable()){
			isFromLocal = true;
			isFirstLoad = true;
		}
		pullFromStartTask = new PullFromStartTask();
		pullFromStartTask.execute((Void) null);
	}
	
	/**
	 * 上下拉数据处理监听
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Mode.BOTH enables both edges, so getCurrentMode tells which edge the user pulled.
		switch (refreshView.getCurrentMode()) {
		case PULL_FROM_START:
			pullFromStart();
			break;
		case PULL_FROM_END:
			pullFromEnd();
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Runs on the main thread. Returning false lets the Handler run its own handleMessage as
		// well, which does nothing for a Handler built from a callback.
		switch (msg.what) {
		// 上拉加载数据
		case R.string.pull_from_end_loadMsg: {
			// A page sent with this code is appended through adapter.addLogs.
			loadData(addLogBundleKey, msg);
			break;
		}
			// 下拉加载数据
		case R.string.pull_from_start_loadMsg: {
			if (!((PullFromStartTask) msg.obj).isCancelled()) {
				loadData(newLogBundleKey, msg);
			}
		}
			break;
		}
		return false;
	}

	private void loadData(String key, Message msg) {
		// returnLength is written by the task before it sends the message. A value of 0, as for an
		// empty server page, only shows a toast and ends the refresh, leaving list and adapter
		// unchanged.
		if (returnLength == 0) {
			ToastControl.showToast(getApplicationContext(), getResources()
					.getString(R.string.no_information),  CommonValues.ToastShowTime);
			this.setProgressBarIndeterminateVisibility(false);
			lvRecords.onRefreshComplete();
		} else {
			Bundle bundle = msg.getData();
			List<ShopJinCaiHuiListInfo> lst = bundle
					.<ShopJinCaiHuiListInfo> getParcelableArrayList(key);
			// The page joins list here, on the main thread; the stored shops replace the whole list.
			if (msg.arg1 == 1) {
				list.clear();
			}
			list.addAll(lst);
			// Compared by reference; this matches newLogBundleKey because both are the same string
			// literal.
			if (key == "newLogs") {
				adapter.setRecords(list);
				adapter.notifyDataSetChanged();
			} else {
				// Only the new page is passed, so the adapter appends it after its current rows.
				adapter.addLogs(lst);
			}
			this.setProgressBarIndeterminateVisibility(false);
			lvRecords.onRefreshComplete();
		}
	}
	
	/**
	 * 转向验证会员信息
	 * 
	 * @param v
	 */
	public void gotoVerigy(View v) {

		Intent intent = new Intent(getApplicationContext(),
				VerifyMemberSelectActivity.class);
		intent.putExtra("fromPage", 2);
		startActivity(intent);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list view counts one row before the first record, so position 1 maps to list index
		// 0; a position that falls outside list throws, and the catch leaves the click with no
		// effect.
		try {
			crd = list.get(position  - 1);
			Intent intent = new Intent(getApplicationContext(),
					OneShopJCHAct.class);
			// The record's fields travel to OneShopJCHAct as extras; picURL here is the local JPEG
			// path the task set, not the server address.
			intent.putExtra("FromPlace", 0);
			intent.putExtra("shopId", crd.getId());//商家ID
			intent.putExtra("shopName", crd.getShopName());//商家名称
			intent.putExtra("address",      crd.getAddress());			
			
			intent.putExtra("description",   crd.getDescription());
			intent.putExtra("tel",   crd.getTel());
			intent.putExtra("perCapita",   crd.getPerCapita());
			intent.putExtra("openTime",   crd.getOpenTime());
			
			intent.putExtra("region",   crd.getRegion());
			intent.putExtra("classify",   crd.getClassify());
			intent.putExtra("picURL",   crd.getPicURL());
			intent.putExtra("productURL",   crd.getProductURL());
			intent.putExtra("peInfo",   crd.getPeInfo());
			intent.putExtra("showPE",  crd.getShowPE());
			startActivity(intent);
		} catch (Exception ex) {
		}
	}
	
	/**
	 * 查询用户认证状态
	 */
	public void getUserAproState(){
		getLocalUserInfo();//获取本地用户信息
		
		if (CommonValues.ApproState == 0) {
			layout_approAlert.setVisibility(View.VISIBLE);
		} else {
			layout_approAlert.setVisibility(View.GONE);
		}

	}
	/**************************************/
	/*
	 * 下列方法为菜单控制
	 */
	
	/**
	 * 全部商家
	 * @param v
	 */
	public void allShop(View v){
		// Unlike the other menu handlers, this clears list and resets both flags, so when shops
		// are stored the stored copy is shown again rather than a server page.
		classify = 0;		
		list.clear();
		isFirstLoad = true;
		//判断本地商家表是否有商家记录
		Cursor cursor = getShopRecord();
		if (cursor.getCount() == 0) {
			isFromLocal = false;
		} else {
			isFromLocal = true;
		}
		ib_menu01.setTextColor(Color.parseColor("#FF7F00"));
		ib_menu02.setTextColor(Color.parseColor("#000000"));
		ib_menu03.setTextColor(Color.parseColor("#000000"));
		ib_menu04 .setTextColor(Color.parseColor("#000000"));
		// Replacing the adapter resets the spinner to position 0, a selection that
		// SpinnerSelectedListener ignores for a new adapter, so this does not start a second load.
		classifyAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, this.menuMoreTitle);
		classifyAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 设置下拉列表的风格
		ib_menu05.setAdapter(classifyAdapter);
		initNoteList();
	}
		
	/**
	 * 加载第1菜单属下分类数据
	 * @param v
	 */
	public void menu02Shop(View v){
		// Online, once the first stored load is done, this asks the server for page 0 of the first
		// button's classify. Because classify is not 0, that page never rewrites the shop table.
		classify = menuClassify01;		
		ib_menu01.setTextColor(Color.parseColor("#000000"));
		ib_menu02 .setTextColor(Color.parseColor("#FF7F00"));
		ib_menu03.setTextColor(Color.parseColor("#000000"));
		ib_menu04 .setTextColor(Color.parseColor("#000000"));
		classifyAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, menuMoreTitle);
		classifyAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// A new adapter makes the spinner's next automatic selection of position 0 be ignored by
		// SpinnerSelectedListener.
		ib_menu05.setAdapter(classifyAdapter );		 
		initNoteList();
	}
	
	/**
	 * 加载第2菜单属下分类数据
	 * @param v
	 */
	public void menu03Shop(View v){
		// Same steps as menu02Shop, for the second button's classify.
		classify = menuClassify02;		
		ib_menu01.setTextColor(Color.parseColor("#000000"));
		ib_menu02 .setTextColor(Color.parseColor("#000000"));
		ib_menu03.setTextColor(Color.parseColor("#FF7F00"));
		ib_menu04 .setTextColor(Color.parseColor("#000000"));
		classifyAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, menuMoreTitle);
		classifyAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ib_menu05.setAdapter(classifyAdapter);
		initNoteList();
	}
	
	/**
	 * 加载第3菜单属下分类数据
	 * @param v
	 */
	public void menu04Shop(View v){
		// Same steps as menu02Shop, for the third button's classify.
		classify = menuClassify03;		
		ib_menu01.setTextColor(Color.parseColor("#000000"));
		ib_menu02 .setTextColor(Color.parseColor("#000000"));
		ib_menu03.setTextColor(Color.parseColor("#000000"));
		ib_menu04 .setTextColor(Color.parseColor("#FF7F00"));
		classifyAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, menuMoreTitle);
		classifyAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ib_menu05.setAdapter(classifyAdapter);
		initNoteList();
	}
	
	//返回上层菜单
	public void returnBack(View v){
		finish();
	}
	/*
	 * ************结束********************
	 */	
		
	/**
	 * 数据库有商家记录，下载商家图片文件
	 */
	private class DownloadImageTask extends AsyncTask<Void, Void, Bitmap> {
		/**
		 * Downloads the image of every stored shop from column 15 and overwrites the JPEG named by
		 * its id, even when one exists; updateShopPicURL then records that path. One try covers
		 * the whole loop, so the first failure ends it and later shops keep their previous picture
		 * path.
		 */
		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bitmap = null;
			try {
				Cursor cursor = getShopRecord();					
				cursor.moveToFirst() ;
				for(int i = 0; i < cursor.getCount(); i++){
					String newsId = String.valueOf(cursor.getInt(0));
					String picURL = cursor.getString(15);
					URL url = new URL(picURL);
					InputStream is = url.openStream();
					bitmap = BitmapFactory.decodeStream(is);
					// mkdir creates only the last directory of the path, so the parent of
					// ShopTemoLocalPath must already exist.
					File dirFile = new File(CommonValues.ShopTemoLocalPath);
					if (!dirFile.exists()) {
						dirFile.mkdir();
					}				
					File myCaptureFile = new File(CommonValues.ShopTemoLocalPath + newsId + ".jpg");					
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(myCaptureFile));
					// JPEG quality 20 on the 0 to 100 scale.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 20, bos);
					
					bos.flush();
					bos.close();
					is.close();	
					
					//图片保存成功后，修改本地数据库，并记录本地图片地址
					updateShopPicURL(CommonValues.ShopTemoLocalPath + newsId + ".jpg", Integer.parseInt(newsId));
					
					cursor.moveToNext();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// The last decoded bitmap, or null if nothing was read; onPostExecute only clears the
			// task reference.
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			downloadImage = null;
		}

		@Override
		protected void onCancelled() {
			downloadImage = null;
		}
	}
	
	/**
	 * 上下拉刷新执行线程
	 */
	private class PullFromStartTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * Runs one load off the main thread and reports it twice: the page goes through handler to
		 * handleMessage, and the state code comes back to onPostExecute.
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			// The page is built in a list of its own, which stands for the screen's list in this
			// method; loadData adds it to the screen's list on the main thread.
			List<ShopJinCaiHuiListInfo> list = new ArrayList<ShopJinCaiHuiListInfo>();
			Message handlerMessage = new Message();
			handlerMessage.obj = this;
			// Both pull directions send this same code and the "newLogs" key. A pull from the end
			// does not clear the screen's list, so the page is added after every page so far, and
			// the adapter's records are replaced with the whole list.
			handlerMessage.what = R.string.pull_from_start_loadMsg;						
			// Stored shops are read only while isFirstLoad is set; this branch clears it, so later
			// pulls go to the server unless the network is down.
			if(isFromLocal && isFirstLoad){
				handlerMessage.arg1 = 1;//本地商家记录替换整个列表
				Cursor cursor = getShopRecord();					
				ShopJinCaiHuiListInfo oneNew = new ShopJinCaiHuiListInfo();
				// Columns 0 to 14 fill the record fields in this order; column 15 holds the image
				// address used below.
				cursor.moveToFirst() ;
				for(int i = 0; i < cursor.getCount(); i++){					
					oneNew = new ShopJinCaiHuiListInfo();
					oneNew.setId(cursor.getInt(0));
					oneNew.setShopName(cursor.getString(1));		
					oneNew.setDescription(cursor.getString(2));					
					oneNew.setAddress(cursor.getString(3));
					oneNew.setTel(cursor.getString(4));
					oneNew.setPerCapita(cursor.getInt(5));
					oneNew.setOpenTime(cursor.getString(6));					
					oneNew.setRegion(cursor.getString(7));					
					oneNew.setClassify(cursor.getInt(8));
					oneNew.setPicURL(cursor.getString(9));						
					oneNew.setNewDiscount(cursor.getInt(10));
					oneNew.setProductURL(cursor.getString(11));					
					oneNew.setBestDiscount(cursor.getString(12));
					oneNew.setPeInfo(cursor.getString(13));
					oneNew.setShowPE(cursor.getInt(14));			
										
					String newId = String.valueOf(cursor.getInt(0));
					String picfile = CommonValues.ShopTemoLocalPath + newId + ".jpg";
					File file =  new File(picfile);
					// Is the file exists,if not, download form network.
					if (!file.exists()) {
						try {
							URL url = new URL(cursor.getString(15));
							InputStream is = url.openStream();
							Bitmap bitmap = BitmapFactory.decodeStream(is);
							File dirFile = new File(CommonValues.ShopTemoLocalPath);
							if (!dirFile.exists()) {
								dirFile.mkdir();
							}		
							File myCaptureFile = new File(CommonValues.ShopTemoLocalPath + newId + ".jpg");
							BufferedOutputStream bos = new BufferedOutputStream(
									new FileOutputStream(myCaptureFile));
							bitmap.compress(Bitmap.CompressFormat.JPEG, 20, bos);							 
							bos.flush();
							bos.close();	
							is.close();							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// picURL is set to the local path even when the download above failed and no
					// file exists.
					oneNew.setPicURL(CommonValues.ShopTemoLocalPath + newId + ".jpg");
										
					// Column 1 of the classify record is its name; moveToFirst expects the shop's
					// classify id to be stored in the classify table.
					Cursor cur = getShopOneClassifyRecord(String.valueOf(cursor.getInt(8)));
					cur.moveToFirst();
					oneNew.setClassifyName(cur.getString(1));
					cur.close();					
					
					list.add(oneNew);				
					cursor.moveToNext();					
				}//cursor for loop
				cursor.close();				
				db.close();
				
				//list数据有数据，state为默认值100
				state = 100;
				// returnLength is the number of stored shops, so loadData shows them rather than
				// the empty toast.
				returnLength = list.size();				
				isFirstLoad = false;
			}else{//数据库无数据，读取网络数据				
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httpRequest = new HttpPost(
						CommonValues.AppUrl + "Shop/AllJinCaiHuiList");
				
				// Body of the request: the user's phone and token, the page index, and the
				// classify, with 0 for all shops.
				JSONObject jsonObject0 = new JSONObject();
				try{					
					jsonObject0.put("UserPhone", CommonValues.UserPhone);
					jsonObject0.put("Token", CommonValues.Token);										
					jsonObject0.put("PageNum", pageNum);
					jsonObject0.put("Classify", classify);//0为全部商家
					StringEntity se = new StringEntity(jsonObject0.toString(),
							HTTP.UTF_8);
					se.setContentEncoding(HTTP.UTF_8);
					se.setContentType("application/json");

					httpRequest.setEntity(se);

					HttpResponse httpResponse = httpclient.execute(httpRequest);
					String retSrc = EntityUtils.toString(httpResponse
							.getEntity());
					JSONObject result = new JSONObject(retSrc);
					state = result.getInt("state");
					errorInfo = result.getString("errorInfo");
					if (state == 100) {
						getShopJinCaiHuiJSONArray = new JSONArray(
								result.getString("getAllJinCaiHuiList"));
						int jsonIndex = 0;
						JSONObject eachNewsListInfo;
						ShopJinCaiHuiListInfo oneNewsList;
						while (jsonIndex < getShopJinCaiHuiJSONArray
								.length()) {
							eachNewsListInfo = (JSONObject) getShopJinCaiHuiJSONArray
									.get(jsonIndex);
							
							oneNewsList = new ShopJinCaiHuiListInfo();
							oneNewsList.setId(eachNewsListInfo.getInt("id"));
							oneNewsList.setShopName(eachNewsListInfo.getString("shopName"));
							oneNewsList.setAddress(eachNewsListInfo.getString("address"));							
							oneNewsList.setDescription(eachNewsListInfo.getString("shopDescription"));							
							oneNewsList.setTel(eachNewsListInfo.getString("tel"));
							oneNewsList.setPerCapita(eachNewsListInfo.getInt("perCapita"));
							oneNewsList.setOpenTime(eachNewsListInfo.getString("openTime"));
							
							oneNewsList.setRegion(eachNewsListInfo.getString("region"));
							oneNewsList.setClassify(eachNewsListInfo.getInt("classify"));							
							oneNewsList.setPicURL(eachNewsListInfo.getString("picURL"));			
							oneNewsList.setProductURL(eachNewsListInfo.getString("productURL"));
							oneNewsList.setNewDiscount(eachNewsListInfo.getInt("newDiscount"));
							oneNewsList.setBestDiscount(eachNewsListInfo.getString("bestDiscount"));
							oneNewsList.setShowPE(eachNewsListInfo.getInt("showPE"));							
							// picURL is replaced below by the local file path, while picURL1 keeps
							// the server address that is written to the shop table.
							oneNewsList.setPicURL1(eachNewsListInfo.getString("picURL"));
							// With showPE 0 the response's peInfo is not read at all.
							if(eachNewsListInfo.getInt("showPE") == 0){
								oneNewsList.setPeInfo("");
							}else{
								oneNewsList.setPeInfo(eachNewsListInfo.getString("peInfo"));
							}
							//提取商家类型
							Cursor cur = getShopOneClassifyRecord(String.valueOf(eachNewsListInfo.getInt("classify")));							
							cur.moveToFirst();
							oneNewsList.setClassifyName(cur.getString(1));							
							
							String newId = String.valueOf(eachNewsListInfo.getInt("id"));
							String picfile = CommonValues.ShopTemoLocalPath + newId + ".jpg";
							File file =  new File(picfile);
							// Is the file exists,if not, download form network.
							if (!file.exists()) {								
								// Each image download has its own catch, as for the stored shops, so a
								// picture that cannot be fetched or decoded does not stop the page.
								try {
									URL url = new URL(eachNewsListInfo.getString("picURL"));
									InputStream is = url.openStream();
									Bitmap bitmap = BitmapFactory.decodeStream(is);
									File dirFile = new File(CommonValues.ShopTemoLocalPath);
									if (!dirFile.exists()) {
										dirFile.mkdir();
									}		
									File myCaptureFile = new File(CommonValues.ShopTemoLocalPath + newId + ".jpg");
									BufferedOutputStream bos = new BufferedOutputStream(
											new FileOutputStream(myCaptureFile));
									bitmap.compress(Bitmap.CompressFormat.JPEG, 20, bos);
								
									bos.flush();
									bos.close();	
									is.close();
								
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							oneNewsList.setPicURL(CommonValues.ShopTemoLocalPath + newId + ".jpg");
							
							list.add(oneNewsList);
							jsonIndex++;
						}//while
						// returnLength counts the whole response array, which equals the records
						// added when no item threw.
						returnLength = getShopJinCaiHuiJSONArray.length();
						// Only a pull from the start of all shops, which is page 0, clears and
						// refills the shop table, and that table is what the next stored load and
						// DownloadImageTask read.
						if(isPullFromStart && classify == 0){
							//初始化或清理shop表
							clearShopTable();
							//插入数据到shop表
							for(int i = 0; i < list.size(); i ++){
								// Each shop is stored with the local image path as picURL and the
								// server address as the last value.
								insertShopInfo(list.get(i).getId(), 
										list.get(i).getShopName(), 										
										list.get(i).getDescription(), 										
										list.get(i).getAddress(), 	
										list.get(i).getTel(),
										list.get(i).getPerCapita(),
										list.get(i).getOpenTime(),										
										list.get(i).getRegion(), 
										list.get(i).getClassify(), 										
										list.get(i).getPicURL(),										
										list.get(i).getNewDiscount(),
										list.get(i).getProductURL(),
										list.get(i).getBestDiscount(),
										list.get(i).getPeInfo(),
										list.get(i).getShowPE(),
										list.get(i).getPicURL1());
							}
						}
					}
				
				}catch(Exception ex){
					// State 999 reaches onPostExecute and getServerStateCode; the page message
					// below is still sent.
					state = 999;
				}
			}
			// The message goes out on every path, a failure included, so loadData can end the
			// refresh animation; a cancelled task's page is dropped and the newer task ends it
			// instead.
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("newLogs",
					(ArrayList<ShopJinCaiHuiListInfo>) list);
			handlerMessage.setData(bundle);
			handler.sendMessage(handlerMessage);
		
			return state;

		}
		/**
		 * Runs on the main thread after doInBackground has already queued the page message.
		 */
		@Override
		protected void onPostExecute(final Integer state) {
			setProgressBarIndeterminateVisibility(false);
			pb_Progress.setVisibility(View.GONE);
			pullFromStartTask = null;
			if (state == 100) {				
				// Same condition that rewrote the shop table, so the image refresh also runs after
				// a stored load of all shops, because that branch returns 100 too.
				if(isPullFromStart && classify == 0){
					downloadImage = new DownloadImageTask();
					downloadImage.execute((Void) null);
				}
			} else {
				getServerStateCode(state, errorInfo);
			}
		}

		/**
		 * Clears the reference only if no newer task has replaced it, since pullFromStart starts
		 * the next task right after cancelling this one.
		 */
		@Override
		protected void onCancelled() {
			if (pullFromStartTask == this) {
				pullFromStartTask = null;
			}
		}
		
	}
	
	/**
	 * 获取商家分类数据
	 */	
	private class GetShopClassify extends AsyncTask<Void, Void, Integer> {
		/**
		 * Asks the server for the three button classifies and the spinner list under menu04, and
		 * appends the spinner entries to menuMoreTitle and menuMoreId. Every classify is then
		 * stored in the order onCreate reads them back: the three buttons first, then the spinner
		 * entries.
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpRequest = new HttpPost(
					CommonValues.AppUrl + "Classify/GetShopClassify");
					
			JSONObject jsonObject0 = new JSONObject();			
			try {
				jsonObject0.put("UserPhone", CommonValues.UserPhone);
				jsonObject0.put("Token", CommonValues.Token);				
				
				StringEntity se = new StringEntity(jsonObject0.toString(), HTTP.UTF_8);
				se.setContentEncoding(HTTP.UTF_8);
				se.setContentType("application/json");

				httpRequest.setEntity(se);

				HttpResponse httpResponse = httpclient.execute(httpRequest);
				String retSrc = EntityUtils.toString(httpResponse.getEntity());

				JSONObject result = new JSONObject(retSrc);
				state = result.getInt("state");
				errorInfo = result.getString("errorInfo");
				if (state == 100) {
					//商家分类信息初始化数据
					menuTitle01 = result.getString("menuTitle01");
			        menuTitle02 = result.getString("menuTitle02");
			        menuTitle03  = result.getString("menuTitle03") ;
			        menuClassify01 = result.getInt("menuId01");
			        menuClassify02 = result.getInt("menuId02");
			        menuClassify03 = result.getInt("menuId03");
			        
			        getShopMoreClassifyJSONArray = new JSONArray(result.getString("menu04"));
			        int jsonIndex = 0;
					JSONObject eachClassifyListInfo;
					while(jsonIndex < getShopMoreClassifyJSONArray.length()){
						eachClassifyListInfo = (JSONObject) getShopMoreClassifyJSONArray
								.get(jsonIndex);
						menuMoreTitle.add(eachClassifyListInfo.getString("moreTitle"));
						menuMoreId.add(eachClassifyListInfo.getInt("moreId"));
						jsonIndex++;
					}//while
					
					//把商家分类信息加入数据库
			        insertShopClassifyInfo(menuTitle01, menuClassify01);
			        insertShopClassifyInfo(menuTitle02, menuClassify02);
			        insertShopClassifyInfo(menuTitle03, menuClassify03);
			        for(int i = 0; i < menuMoreTitle.size(); i ++){
			        	
			        	insertShopClassifyInfo(menuMoreTitle.get(i), menuMoreId.get(i));
			        }

				}//if(state == 100)分类信息已更新				
	        }catch (Exception ex) {
				state = 999;//返回代码为999时，表示POST或GET数据格式不对, 或为非网络出错			
			}
			return state;
		}
		

		@Override
		protected void onPostExecute(final Integer state) {
			getShopClassify = null;			

			// The spinner gets its adapter and listener here, because onCreate skips that step
			// when no classifies are stored.
			if (state == 100) {
				classifyAdapter = new ArrayAdapter<String>(HuiLifeJinCaiAct.this,
						android.R.layout.simple_spinner_item, menuMoreTitle);
				classifyAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// 设置下拉列表的风格
				ib_menu05.setAdapter(classifyAdapter);
				// 添加事件Spinner事件监听
				ib_menu05.setOnItemSelectedListener(new SpinnerSelectedListener());
				
				ib_menu02.setText(menuTitle01);
		        ib_menu03 .setText(menuTitle02);
		        ib_menu04  .setText(menuTitle03);
			} else {
				getServerStateCode(state, errorInfo);
			}
		}
		
		@Override
		protected void onCancelled() {
			getShopClassify = null;
		}		
	}
	
	// 更多分类下拉列表选择监听，新列表自动选中第0项时不触发加载
	private class SpinnerSelectedListener implements OnItemSelectedListener {
		/**
		 * Adapter whose automatic first selection has been seen; it starts null, so the first
		 * adapter's own selection is skipped.
		 */
		private Object shownAdapter;
		
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {	
			// A new adapter selects position 0 by itself when the spinner is laid out, and that
			// must not start a load; every later selection is the user's, position 0 included.
			if(parent.getAdapter() != shownAdapter){
				shownAdapter = parent.getAdapter();
			}else{
				// menuMoreId and menuMoreTitle are always filled together, so a spinner position
				// maps straight to its classify id.
				classify = menuMoreId.get(position);		
				ib_menu01.setTextColor(Color.parseColor("#000000"));
				ib_menu02.setTextColor(Color.parseColor("#000000"));
				ib_menu03.setTextColor(Color.parseColor("#000000"));
				ib_menu04 .setTextColor(Color.parseColor("#000000"));
				// 设置颜色		
				TextView tv = (TextView) view;
				tv.setTextColor(Color.parseColor("#FF7F00"));
				
				initNoteList();
			}
		}
		
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	}
	
}
