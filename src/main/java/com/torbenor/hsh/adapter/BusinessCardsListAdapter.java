/*
 * Adapts a list of business-card records to a ListView. Each row inflates listitem_business_cards
 * once and caches its seven text views in a ViewHolder kept as the view tag. bindViewDate then
 * fills them from the record at that position, putting captions before the contact, phone, email
 * and address lines. The adapter works on the list object passed to its constructor, so setRecords
 * and addLogs also change the caller's list, and the caller must call notifyDataSetChanged
 * afterwards for the rows to refresh.
 */
package com.torbenor.hsh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbenor.hsh.R;
import com.torbenor.hsh.entity.BusinessCardsListInfo;

import java.util.List;

/**
 * 名片列表的适配器
 */
public class BusinessCardsListAdapter extends BaseAdapter
{
	private final LayoutInflater inflater;
	
	private List<BusinessCardsListInfo> businessCardsListInfo;
	
	public BusinessCardsListAdapter(Context context,List<BusinessCardsListInfo> list)
	{
		inflater = LayoutInflater.from(context);
		this.businessCardsListInfo = list;
	}

	@Override
	public int getCount()
	{
		return businessCardsListInfo.size();
	}

	@Override
	public Object getItem(int postion)
	{
		return businessCardsListInfo.get(postion);
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0, so row ids cannot tell items apart.
		return 0;
	}

	public void setRecords(List<BusinessCardsListInfo> list)
	{
		// Empties the list first, so the addAll at index size() below inserts the new records from
		// position 0.
		this.businessCardsListInfo.clear();
		this.businessCardsListInfo.addAll(businessCardsListInfo.size(),list);
	}
	
	public void addLogs(List<BusinessCardsListInfo> list)
	{
		// Inserting at index size() appends; e.g. with 20 existing records, 10 new ones land at
		// positions 20 to 29.
		this.businessCardsListInfo.addAll(businessCardsListInfo.size(),list);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		// Recycled rows take the holder from their tag instead of searching the view tree again.
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.listitem_business_cards, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_companyName = (TextView)convertView.findViewById(R.id.tv_companyName);
			viewHolder.tv_userName = (TextView)convertView.findViewById(R.id.tv_userName);
			viewHolder.tv_position = (TextView)convertView.findViewById(R.id.tv_position);
			viewHolder.tv_cardPhone = (TextView)convertView.findViewById(R.id.tv_cardPhone);
			viewHolder.tv_email = (TextView)convertView.findViewById(R.id.tv_email);
			viewHolder.tv_companyAddress = (TextView)convertView.findViewById(R.id.tv_companyAddress);
			viewHolder.tv_companyTel = (TextView)convertView.findViewById(R.id.tv_companyTel);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}

		// All seven fields are rewritten on every call, so a recycled row keeps nothing from its
		// previous item.
		bindViewDate(viewHolder,businessCardsListInfo.get(position));
		return convertView;
	}
	
	private void bindViewDate(ViewHolder view,BusinessCardsListInfo businessCardsListInfo)
	{
		view.tv_companyName.setText(businessCardsListInfo.getCompanyName());
		view.tv_userName.setText(businessCardsListInfo.getUserName());
		view.tv_position.setText(businessCardsListInfo.getPosition());
		view.tv_cardPhone.setText("联系方式："+businessCardsListInfo.getCardPhone());
		view.tv_companyTel.setText("公司座机："+businessCardsListInfo.getCompanyTel());
		view.tv_email.setText("电子邮箱："+businessCardsListInfo.getEmail());
		view.tv_companyAddress.setText("公司地址："+businessCardsListInfo.getCompanyAddress());
	}
	
	
	/**
	 * Holds a row's text views so that each view is looked up only once per inflated row.
	 */
	private static class ViewHolder
	{
		public TextView tv_companyName,
						tv_userName,
						tv_position,
						tv_cardPhone,
						tv_email,
						tv_companyAddress,
						tv_companyTel;
	}

}
