/*
 * Shows a list of products handed over by the launching screen and opens a detail screen for the
 * product the user taps. onCreate looks up the list view, reads the products from the intent, and
 * then builds an adapter that draws each row. Each row shows the name, the share count, the last
 * value date and value, a "new" marker and an image. Pull-to-refresh is turned off, and onRefresh
 * does nothing.
 */
package com.torbenor.hsh.moreOper.products;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torbenor.hsh.R;
import com.torbenor.hsh.common.BaseUIActivity;
import com.torbenor.hsh.common.CommonAdapter;
import com.torbenor.hsh.common.ViewHolder;
import com.torbenor.hsh.entity.MySimuProduct;

import java.io.File;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class PrivateProduct extends BaseUIActivity implements PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * 产品ListView
	 */
	private PullToRefreshListView listRecords;
	/**
	 * 页面需要的数据
	 */
	private ArrayList<MySimuProduct> mySimuProduct = null;
	/**
	 * 格式化类
	 */
	private DecimalFormat df = new DecimalFormat("#####0.0000");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.private_product);

		// listRecordEvent uses both listRecords and mySimuProduct, so findViews and getIntentData
		// must run before it.
		findViews();
		getIntentData();
		listRecordEvent();
	}

	/**
	 * 接收前一页面发送的数据
	 */
	private void getIntentData() {
		mySimuProduct = getIntent().getParcelableArrayListExtra(
				"mySimuProduct");
	}

	/**
	 * 列表数据填充
	 */
	private void listRecordEvent() {
		CommonAdapter<MySimuProduct> adapter = new CommonAdapter<MySimuProduct>(
				getApplicationContext(), R.layout.listitem_private_product) {

			@Override
			public void convert(ViewHolder helper, MySimuProduct item) {
				try {
					
					String name = item.getProName();
					String name1;
					String name2;
					// Names longer than 10 characters are broken after the tenth character, e.g. a
					// 14-character name shows as 10 characters, a line break, then the last 4.
					if(name.length()>10){
						name1=name.substring(0,10)+"\n";
						name2 = name.substring(10,name.length());
						helper.setText(R.id.tv_proName,name1+name2);
					}else{
						helper.setText(R.id.tv_proName, item.getProName());
					}
					helper.setText(R.id.tv_totalPart, item.getTotalPart()+"份");
					helper.setText(R.id.tv_lastCDate, item.getLastCDate());
					helper.setText(R.id.tv_lastCValue,
							df.format(item.getLastCValue()));
					helper.setImageBorderColor(R.id.proImgURL);
					// Only the value 1 shows the marker. INVISIBLE hides it but keeps its space,
					// so rows keep the same layout.
					if (item.getHasLastReport() == 1) {
						helper.setVisible(R.id.tv_new, View.VISIBLE);
						helper.setVisible(R.id.iv_new, View.VISIBLE);
					} else {
						helper.setVisible(R.id.tv_new, View.INVISIBLE);
						helper.setVisible(R.id.iv_new, View.INVISIBLE);
					}
					//url为中文时，进行转码
					File tempFile =new File(item.getProImgURL());
					// Only the last path segment is URL-encoded, so the slashes in the directory
					// part survive; e.g. "a b.png" becomes "a+b.png".
					String fileName=URLEncoder.encode(tempFile.getName(), "UTF-8");
					// The prefix keeps everything up to and including the last "/". With no "/" it
					// is empty, and only the encoded name is loaded.
					String file=item.getProImgURL().substring(0,item.getProImgURL().lastIndexOf(
			                   "/") + 1);
					helper.setImageByUrl(R.id.proImgURL,file+fileName);
				} catch (Exception e) {
					// A failure on any field stops filling the rest of that row, but the other
					// rows are still drawn.
					e.printStackTrace();
				}
			}

		};
		adapter.setmDatas(mySimuProduct);
		listRecords.setAdapter(adapter);
		listRecords.setMode(PullToRefreshBase.Mode.DISABLED);
		listRecords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MySimuProduct my = (MySimuProduct) parent.getAdapter().getItem(
						position);
				Intent intent = new Intent(PrivateProduct.this,
						PrivateProductDetails.class);
				// The detail screen reads the product back with this same "mySimuProduct" key.
				intent.putExtra("mySimuProduct",my);
				startActivity(intent);
			}
		});
	}

	/**
	 * 获取相关控件
	 */
	private void findViews() {
		listRecords = (PullToRefreshListView) findViewById(R.id.listRecords);
	}
	
	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void returnBack(View view) {
		finish();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// No mode has a case, so a refresh event has no effect; the list is also built with
		// refresh disabled.
		switch (refreshView.getCurrentMode()) {
		default:
			break;
		}
	}
}
