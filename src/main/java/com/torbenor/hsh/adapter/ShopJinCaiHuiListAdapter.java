/*
 * Supplies the rows of an Android list of shops, each bound from one ShopJinCaiHuiListInfo.
 * getView inflates a row once, keeps its child views in a ViewHolder on the row's tag, and passes
 * it to bindViewDate. That method fills in the shop name, the discount badges, the per-capita
 * price, the region and the category. It also shows a shop picture decoded at reduced size from a
 * local file path, with rounded corners. The backing list is the caller's own object, and
 * setRecords and addLogs change it in place.
 */
package com.torbenor.hsh.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbenor.hsh.R;
import com.torbenor.hsh.common.BaseUIActivity;
import com.torbenor.hsh.entity.ShopJinCaiHuiListInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ShopJinCaiHuiListAdapter extends BaseAdapter{
	
	private final LayoutInflater inflater;
	/**
	 * The caller's list object, kept without copying, so changes made through this adapter reach
	 * the caller too.
	 */
	private List<ShopJinCaiHuiListInfo> shopJinCaiHuiListInfo;
	private ShowImageTask showImageTask = null;
	private ImageView showIcon;
	private int i = 0;
	private List<View> VGList = new ArrayList<View>();
	
	public ShopJinCaiHuiListAdapter(Context context, List<ShopJinCaiHuiListInfo> list) {
		inflater = LayoutInflater.from(context);
		shopJinCaiHuiListInfo = list;
	}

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
		return 0;
	}

	/**
	 * Once clear has run, size() is 0, so the given items become the whole list in their order.
	 * The caller must then call notifyDataSetChanged.
	 */
	public void setRecords(List<ShopJinCaiHuiListInfo> list) {
		shopJinCaiHuiListInfo.clear();
		shopJinCaiHuiListInfo.addAll(shopJinCaiHuiListInfo.size(), list);
	}
	
	/**
	 * Appends at the current end; 15 items plus 5 new ones fill positions 15 to 19.
	 */
	public void addLogs(List<ShopJinCaiHuiListInfo> list) {
		shopJinCaiHuiListInfo.addAll(shopJinCaiHuiListInfo.size(), list);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A fresh row is inflated and its eight views are looked up once, then the holder is
		// stored as the tag for reuse.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_shop_jincaihui, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_shopPic = (ImageView) convertView.findViewById(R.id.iv_shopPic);
			viewHolder.iv_discountPic = (ImageView) convertView.findViewById(R.id.iv_discountPic);
			viewHolder.iv_conerNewPic = (ImageView) convertView.findViewById(R.id.iv_conerNewPic);
			viewHolder.tv_shopName = (TextView) convertView.findViewById(R.id.tv_shopName);
			viewHolder.tv_perCaptia = (TextView) convertView.findViewById(R.id.tv_perCaptia);
			viewHolder.tv_disInfo = (TextView) convertView.findViewById(R.id.tv_disInfo);
			viewHolder.tv_region = (TextView) convertView.findViewById(R.id.tv_region);
			viewHolder.tv_classify = (TextView) convertView.findViewById(R.id.tv_classify);
			convertView.setTag(viewHolder);
		} else {  
			viewHolder = (ViewHolder) convertView.getTag();  
        }
		VGList.add(convertView);
		bindViewDate(viewHolder, shopJinCaiHuiListInfo.get(position));
		return convertView;
	}
	
	private void bindViewDate(ViewHolder view, ShopJinCaiHuiListInfo shopJinCaiHuiListInfo) {
		view.tv_shopName.setText(shopJinCaiHuiListInfo.getShopName());
		// Only a flag of exactly 1 picks the new-discount drawables; any other value uses the
		// common badge.
		if(shopJinCaiHuiListInfo.getNewDiscount() == 1){
			view.iv_discountPic.setBackgroundResource(R.drawable.new_hui);
			view.iv_conerNewPic.setBackgroundResource(R.drawable.new_hui_coner);
		} else {
			view.iv_discountPic.setBackgroundResource(R.drawable.common_hui);
			// An ARGB color with alpha 00 is fully transparent, so no corner badge shows.
			view.iv_conerNewPic.setBackgroundColor(Color.parseColor("#00000000"));
		}
		view.tv_disInfo.setText(shopJinCaiHuiListInfo.getBestDiscount());
		// A positive value is shown, for example 80 as "人均:80/人"; zero or less hides the view
		// entirely.
		if (shopJinCaiHuiListInfo.getPerCapita() > 0) {
			view.tv_perCaptia.setVisibility(View.VISIBLE);
			view.tv_perCaptia.setText("人均:"+String.valueOf(shopJinCaiHuiListInfo.getPerCapita())+"/人");
		} else {
			view.tv_perCaptia.setVisibility(View.GONE);
		}
		view.tv_region.setText(shopJinCaiHuiListInfo.getRegion());
		view.tv_classify.setText(shopJinCaiHuiListInfo.getClassifyName());
		
		// An inSampleSize of 2 decodes at half the width and height, so a 400x300 file becomes
		// 200x150 with a quarter of the pixels.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		// getPicURL is read as a local file path here; decodeFile returns null if the file is
		// missing or cannot be decoded.
		Bitmap bm = BitmapFactory.decodeFile(shopJinCaiHuiListInfo.getPicURL(), options);
		
		// The picture is only rounded and set when decoding succeeds; 5 is the value passed to
		// imageToRoundCorner.
		if(bm!=null){  
			bm = BaseUIActivity.imageToRoundCorner(bm, 5); 
			view.iv_shopPic.setImageBitmap(bm);  
		}
	}
	
	/**
	 * Caches one row's child views so that a recycled row is bound without new lookups.
	 */
	private static class ViewHolder {
		public ImageView iv_shopPic;
		public ImageView iv_discountPic;
		public ImageView iv_conerNewPic;
		public TextView tv_shopName;
		public TextView tv_perCaptia;
		public TextView tv_disInfo;
		public TextView tv_region;
		public TextView tv_classify;
	}
	
	private class ShowImageTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			URL myFileUrl = null;
			Bitmap bitmap = null;
			try{
				myFileUrl = new URL(params[0]);
			} catch (MalformedURLException e){
				e.printStackTrace();
			}
			try{
				HttpURLConnection conn = (HttpURLConnection)myFileUrl.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
				is.close();
			} catch(IOException e){
				e.printStackTrace();
			}
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			showImageTask = null;
			ImageView shopPic = (ImageView) VGList.get(i).findViewById(R.id.iv_shopPic);
			shopPic.setImageBitmap(bitmap);
			i++;
		}
		
		@Override
		protected void onCancelled() {
			showImageTask = null;
		}
		
	}

}
