/*
 * Supplies the rows of an Android list of released project records, each row built from one
 * RecordReleaseProListInfo. getView inflates a row layout once, caches its child views in a
 * ViewHolder stored as the row's tag, and hands it to bindViewDate. bindViewDate turns numeric
 * codes for industry, need type, investment state and currency into labelled text. The backing
 * list is the object passed to the constructor, and setRecords and addLogs change it in place, so
 * the caller shares those changes.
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
import com.torbenor.hsh.entity.RecordReleaseProListInfo;

import java.util.List;

public class RecordReleaseProListAdapter extends BaseAdapter{
	
	private final LayoutInflater inflater;
	/**
	 * Holds the caller's list object itself, not a copy, so edits made here or by the caller are
	 * seen by both.
	 */
	private List<RecordReleaseProListInfo> recordReleaseProListInfo;
	
	public RecordReleaseProListAdapter(Context context, List<RecordReleaseProListInfo> list) {
		inflater = LayoutInflater.from(context);
		recordReleaseProListInfo = list;
	}

	@Override
	public int getCount() {
		// The row count follows the list size, so an empty list shows no rows.
		return recordReleaseProListInfo.size();
	}

	@Override
	public Object getItem(int postion) {
		return recordReleaseProListInfo.get(postion);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * After clear the size is 0, so addAll inserts at index 0 and the list ends up holding exactly
	 * the given items, in their order. Nothing here notifies the list view, so the caller must
	 * call notifyDataSetChanged to redraw it.
	 */
	public void setRecords(List<RecordReleaseProListInfo> list) {
		recordReleaseProListInfo.clear();
		recordReleaseProListInfo.addAll(recordReleaseProListInfo.size(), list);
	}
	
	/**
	 * Appends after the last item: 20 existing items plus 10 new ones fill positions 20 to 29. The
	 * caller again has to notify the view.
	 */
	public void addLogs(List<RecordReleaseProListInfo> list) {
		recordReleaseProListInfo.addAll(recordReleaseProListInfo.size(), list);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a newly inflated row pays for the eleven findViewById lookups; storing the holder
		// as the tag lets a recycled row skip them.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_record_release_pro, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_proTitle = (TextView) convertView.findViewById(R.id.tv_proTitle);
			viewHolder.tv_companyName = (TextView) convertView.findViewById(R.id.tv_companyName);
			viewHolder.tv_industryClassify = (TextView) convertView.findViewById(R.id.tv_industryClassify);
			viewHolder.tv_needMoneyOrPro = (TextView) convertView.findViewById(R.id.tv_needMoneyOrPro);
			viewHolder.tv_investState = (TextView) convertView.findViewById(R.id.tv_investState);
			viewHolder.layout_investStateDetail = (RelativeLayout) convertView.findViewById(R.id.layout_investStateDetail);
			viewHolder.tv_investTime = (TextView) convertView.findViewById(R.id.tv_investTime);
			viewHolder.tv_investScale = (TextView) convertView.findViewById(R.id.tv_investScale);
			viewHolder.tv_currency = (TextView) convertView.findViewById(R.id.tv_currency);
			viewHolder.tv_connectWay = (TextView) convertView.findViewById(R.id.tv_connectWay);
			viewHolder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
			convertView.setTag(viewHolder);
		} else {  
			viewHolder = (ViewHolder) convertView.getTag();  
        }
		// Binding runs for both new and recycled rows, so each view is refreshed from the record
		// at this position.
		bindViewDate(viewHolder, recordReleaseProListInfo.get(position));
		return convertView;
	}
	
	private void bindViewDate(ViewHolder view, RecordReleaseProListInfo recordReleaseProListInfo) {
		view.tv_proTitle.setText(recordReleaseProListInfo.getProTitle());
		view.tv_companyName.setText("公司名称:" + recordReleaseProListInfo.getCompanyName());
		// Codes 0 to 12 each pick one industry label after the fixed prefix; for example, code 2
		// gives the real-estate and construction label.
		switch (recordReleaseProListInfo.getFirstIndustryClassify()) {
		case 0:
			view.tv_industryClassify.setText("所属行业:"+"IT|通信|电子|互联网");
			break;
		case 1:
			view.tv_industryClassify.setText("所属行业:"+"金融业");
			break;
		case 2:
			view.tv_industryClassify.setText("所属行业:"+"房地产|建筑业");
			break;
		case 3:
			view.tv_industryClassify.setText("所属行业:"+"商业服务");
			break;
		case 4:
			view.tv_industryClassify.setText("所属行业:"+"贸易|批发|零售|租赁");
			break;
		case 5:
			view.tv_industryClassify.setText("所属行业:"+"文体教育|工艺美术");
			break;
		case 6:
			view.tv_industryClassify.setText("所属行业:"+"生产|加工|制造");
			break;
		case 7:
			view.tv_industryClassify.setText("所属行业:"+"交通|运输|物流|仓储");
			break;
		case 8:
			view.tv_industryClassify.setText("所属行业:"+"服务业");
			break;
		case 9:
			view.tv_industryClassify.setText("所属行业:"+"文化|传媒|娱乐|体育");
			break;
		case 10:
			view.tv_industryClassify.setText("所属行业:"+"能源|矿产|环保");
			break;
		case 11:
			view.tv_industryClassify.setText("所属行业:"+"政府|非盈利机构");
			break;
		case 12:
			view.tv_industryClassify.setText("所属行业:"+"农|林|牧|渔|其他");
			break;
		default:
			break;
		}
		
		// Code 0 shows that the project needs funds, and code 1 shows that it seeks a project to
		// pair with.
		switch (recordReleaseProListInfo.getMoneyOrProduct()) {
		case 0:
			view.tv_needMoneyOrPro.setText("项目需求:"+"资金");
			break;
		case 1:
			view.tv_needMoneyOrPro.setText("项目需求:"+"对接项目");
			break;
		default:
			break;
		}
		
		// The investment code sets visibility: 0 hides the detail block, and 1 shows it and fills
		// in time, scale and currency.
		switch (recordReleaseProListInfo.getHasInvest()) {
		case 0:
			view.tv_investState.setText("投资状况:"+"暂无");
			view.layout_investStateDetail.setVisibility(View.GONE);
			break;
		case 1:
			view.tv_investState.setText("投资状况:"+"已有");
			view.layout_investStateDetail.setVisibility(View.VISIBLE);
			// The investment time shown here is read from getInsertTime.
			view.tv_investTime.setText("投资时间:"+recordReleaseProListInfo.getInsertTime());
			view.tv_investScale.setText("投资规模:"+recordReleaseProListInfo.getInvestScale());
			// Currency code 0 shows renminbi, and code 1 shows US dollars.
			switch (recordReleaseProListInfo.getInvestCurrency()) {
			case 0:
				view.tv_currency.setText("投资币种:"+"人民币");
				break;
			case 1:
				view.tv_currency.setText("投资币种:"+"美元");
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		// Contact and remark text are set for every record, whatever its codes.
		view.tv_connectWay.setText("联系方式:"+recordReleaseProListInfo.getContactWay());
		view.tv_comment.setText("备注:"+recordReleaseProListInfo.getComment());
	}
	
	/**
	 * Keeps the lookups of one inflated row so that recycling it needs no further findViewById
	 * calls.
	 */
	private static class ViewHolder {
		public TextView tv_proTitle;
		public TextView tv_companyName;
		public TextView tv_industryClassify;
		public TextView tv_needMoneyOrPro;
		public TextView tv_investState;
		public RelativeLayout layout_investStateDetail;
		public TextView tv_investTime;
		public TextView tv_investScale;
		public TextView tv_currency;
		public TextView tv_connectWay;
		public TextView tv_comment;
	}

}
