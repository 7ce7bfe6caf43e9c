/*
 * Adapts the user's favourite shops to a ListView. Each row shows the shop name, the address after
 * a prefix, and a picture that Universal Image Loader loads with the display options built in the
 * constructor. Rows are recycled through a ViewHolder kept as the view tag, and every view that
 * getView returns is also added to VGList. setRecords replaces the contents of the caller's list
 * in place, addLogs extends it, and getShopJinCaiHuiListInfo exposes it.
 */
package com.torbenor.hsh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.torbenor.hsh.R;
import com.torbenor.hsh.entity.ShopJinCaiHuiListInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 我收藏的商户列表的适配列表
 */
public class CollectShopListAdapter extends BaseAdapter{
	//布局加载器
	private final LayoutInflater inflater;
	//商户信息的列表  点击收藏之后
	private List<ShopJinCaiHuiListInfo> shopJinCaiHuiListInfo;
	/**
	 * Returns the live list, not a copy, so changes made through it appear in the adapter once the
	 * view refreshes.
	 */
	public List<ShopJinCaiHuiListInfo> getShopJinCaiHuiListInfo() {
		return shopJinCaiHuiListInfo;
	}

	private int i =0;
	//显示ImageLoader
	private DisplayImageOptions options;
	private List<View> VGList = new ArrayList<View>();

	public CollectShopListAdapter(Context context, List<ShopJinCaiHuiListInfo> list) {
		inflater = LayoutInflater.from(context);
		this.shopJinCaiHuiListInfo = list;
		// Built once and reused for every image request, so all rows share the same placeholder,
		// failure and caching behaviour.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.loadpic)//设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.loadpic)//设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(android.R.drawable.ic_delete)//设置图片加载或解码过程中发生错误显示的图片
		.cacheInMemory()//设置下载的图片是否缓存在内存中
		.cacheOnDisc()//设置下载的图片是否缓存在SD卡中
		.displayer(new RoundedBitmapDisplayer(5))//设置成圆角图片	
		.build();//构建完成
	}
	//重写方法
	@Override
	public int getCount() {
		return shopJinCaiHuiListInfo.size();
	}

	@Override
	public Object getItem(int postion) {
		return shopJinCaiHuiListInfo.get(postion);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public void setRecords(List<ShopJinCaiHuiListInfo> list) {
		this.shopJinCaiHuiListInfo.clear();
		// Clears the list, then appends, so it ends up holding exactly the new records; e.g. 15
		// old and 8 new leave 8.
		this.shopJinCaiHuiListInfo.addAll(shopJinCaiHuiListInfo.size(),list);
	}
	
	public void addLogs(List<ShopJinCaiHuiListInfo> list) {
		// Appends after the current last record, so the size grows by list.size().
		this.shopJinCaiHuiListInfo.addAll(shopJinCaiHuiListInfo.size(),list);
	}
	//重写方法
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_collect_shop, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_shopPic = (ImageView)convertView.findViewById(R.id.iv_shopPic);
			viewHolder.tv_shopName = (TextView)convertView.findViewById(R.id.tv_shopName);
			viewHolder.tv_address = (TextView)convertView.findViewById(R.id.tv_address);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Each call appends the returned view, recycled or new, so VGList can hold the same view
		// more than once.
		VGList.add(convertView);
		// Name, address and image are reset on every call, so a recycled row shows the current
		// shop.
		bindViewDate(viewHolder, shopJinCaiHuiListInfo.get(position));
		return convertView;
	}
	//加载数据
	private void bindViewDate(ViewHolder view,ShopJinCaiHuiListInfo shopJinCaiHuiListInfo){
		//显示商户名称 
		view.tv_shopName.setText(shopJinCaiHuiListInfo.getShopName());
		//显示地址
		view.tv_address.setText("地址:"+shopJinCaiHuiListInfo.getAddress());
		//显示Image
		ImageLoader.getInstance().displayImage(shopJinCaiHuiListInfo.getPicURL(), view.iv_shopPic,options);
	}
	//视图控件
	private static class ViewHolder {
		/**
		 * Target view into which ImageLoader displays the shop picture.
		 */
		public ImageView iv_shopPic;
		public TextView tv_shopName,
						tv_address;
	}
	
}
