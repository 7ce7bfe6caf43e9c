/*
 * Shows product entries as rows with title, release date, industry label and validity range. The
 * visibility value fixed at construction chooses which divider each row shows. The adapter owns
 * its list: setRecords replaces it, addLogs appends to it, and getProductListInfo exposes the same
 * list for callers to read or change; getView binds each position through bindViewDate with a
 * holder kept in the row's tag.
 */
package com.torbenor.hsh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbenor.hsh.R;
import com.torbenor.hsh.entity.ProductListInfo;

import java.util.ArrayList;
import java.util.List;

public class ProductListAdapter extends BaseAdapter {
	private List<ProductListInfo> productListInfo = new ArrayList<ProductListInfo>();
	private final LayoutInflater inflater;
	/**
	 * 1 shows line01 and hides line02; 0 shows line02, hides line01 and also drops layout_item01's
	 * background and sets 10 px side padding; any other value changes none of these views.
	 */
	private int visibility ;
	public ProductListAdapter(Context context,int visibility) {
		inflater = LayoutInflater.from(context);
		this.visibility = visibility;

	}
	
	/**
	 * Returns the live list, not a copy, so edits by the caller show up in the rows once the list
	 * view is refreshed.
	 */
	public List<ProductListInfo> getProductListInfo(){
		return productListInfo;
	}

	public void productListClear(){
		// Only empties the data; the rows already drawn stay until the list view is told of the
		// change.
		productListInfo.clear();
	}
	@Override
	public int getCount() {
		return productListInfo.size();
	}

	@Override
	public Object getItem(int postion) {
		return productListInfo.get(postion);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	public void setRecords(List<ProductListInfo> logs) {
		productListInfo.clear();
		// Right after clear the insert index is 0, so the given entries replace the old ones.
		productListInfo.addAll(productListInfo.size(), logs);
	}

	public void addLogs(List<ProductListInfo> logs) {
		// Inserting at the current size appends after the held entries.
		productListInfo.addAll(productListInfo.size(), logs);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_product,
					null);
			holder = new ViewHolder();
			holder.tv_productTitle = (TextView) convertView
					.findViewById(R.id.tv_productTitle);
			holder.tv_releaseTime = (TextView) convertView
					.findViewById(R.id.tv_releaseTime);
			holder.tv_industryClassify = (TextView) convertView
					.findViewById(R.id.tv_industryClassify);

			holder.tv_effDate = (TextView) convertView.findViewById(R.id.tv_effDate);
			holder.layout_item01 = (RelativeLayout) convertView.findViewById(R.id.layout_item01);
			holder.line01 = (RelativeLayout) convertView.findViewById(R.id.line01);
			holder.line02 = (RelativeLayout) convertView.findViewById(R.id.line02);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 对应的值
		bindViewDate(holder, productListInfo.get(position));
		return convertView;
	}

	private void bindViewDate(ViewHolder view, ProductListInfo productListInfo) {
		view.tv_productTitle.setText(productListInfo.getTitle());
		view.tv_releaseTime.setText("发布日期: "+productListInfo.getRelDate());
		if(visibility == 1){
			view.line01.setVisibility(View.VISIBLE);
			view.line02.setVisibility(View.GONE);
		}else if(visibility == 0){
			view.layout_item01.setBackground(null);
			view.layout_item01.setPadding(10,0,10,0);
			view.line01.setVisibility(View.GONE);
			view.line02.setVisibility(View.VISIBLE);
		}
		// Maps codes 0 to 12 to fixed industry labels, e.g. code 1 gives 所属行业:金融业; a code outside
		// that range matches no case and leaves the text the recycled row already had.
		switch (productListInfo.getIndistryClassify()) {
		case 0:view.tv_industryClassify.setText("所属行业:IT|通信|电子|互联网");break;
		case 1:view.tv_industryClassify.setText("所属行业:金融业");break;
		case 2:view.tv_industryClassify.setText("所属行业:房地产|建筑业");break;
		case 3:view.tv_industryClassify.setText("所属行业:商业服务");break;
		case 4:view.tv_industryClassify.setText("所属行业:贸易|批发|零售|租赁");break;
		case 5:view.tv_industryClassify.setText("所属行业:文体教育|工艺美术");break;
		case 6:view.tv_industryClassify.setText("所属行业:生产|加工|制造");break;
		case 7:view.tv_industryClassify.setText("所属行业:交通|运输|物流|仓储");break;
		case 8:view.tv_industryClassify.setText("所属行业:服务业");break;
		case 9:view.tv_industryClassify.setText("所属行业:文化|传媒|娱乐|体育");break;
		case 10:view.tv_industryClassify.setText("所属行业:能源|矿产|环保");break;
		case 11:view.tv_industryClassify.setText("所属行业:政府|非盈利机构");break;
		case 12:view.tv_industryClassify.setText("所属行业:农|林|牧|渔|其他");break;
		}

		// The release date also serves as the start of the validity range, followed by a hyphen
		// and the expiry date.
		view.tv_effDate.setText("有效日期:"+productListInfo.getRelDate()+"-"+productListInfo.getExpDate());
	}

	private static class ViewHolder {
		public TextView tv_productTitle, tv_releaseTime,tv_industryClassify,tv_effDate;
		public RelativeLayout layout_item01;
		public RelativeLayout line01,line02;
	}
}
