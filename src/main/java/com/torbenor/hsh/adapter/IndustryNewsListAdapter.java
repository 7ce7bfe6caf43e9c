/*
 * Feeds a list view with news rows, each showing a publish time, a title and a picture. The
 * adapter keeps one list. The constructors set it, setRecords replaces its contents and addLogs
 * extends it. getView reuses recycled row views through ViewHolder and hands each row's item to
 * bindViewDate, which colours the title from a lookup in SqlitrDBHelp and loads the picture with
 * the shared ImageLoader only while a network is active.
 */
package com.torbenor.hsh.adapter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import com.torbenor.hsh.common.SqlitrDBHelp;
import com.torbenor.hsh.entity.IndustryNewsListInfo;

import java.util.ArrayList;
import java.util.List;

public class IndustryNewsListAdapter extends BaseAdapter {

    /**
     * Starts empty for the two-argument constructor. The three-argument constructor replaces it
     * with the caller's own list, not a copy, so later setRecords and addLogs calls change that
     * list too.
     */
    private List<IndustryNewsListInfo> industryNewsListInfo = new ArrayList<IndustryNewsListInfo>();
    private final LayoutInflater inflater;
    private DisplayImageOptions options;// DisplayImageOptions是用于设置图片显示的类
    private SqlitrDBHelp sqlitrDBHelp;
    private Context context;

    public IndustryNewsListAdapter(Context context, SqlitrDBHelp sqlitrDBHelp) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.sqlitrDBHelp = sqlitrDBHelp;
        // Shows loadpic while loading and for an empty URI, and the platform delete icon when
        // loading fails. Pictures are cached in memory and on disc, and corners are rounded with
        // radius 5.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.loadpic).showImageForEmptyUri(R.drawable.loadpic).showImageOnFail(android.R.drawable.ic_delete)
                .cacheInMemory().cacheOnDisc().displayer(new RoundedBitmapDisplayer(5)).build();
    }

    public IndustryNewsListAdapter(Context context, SqlitrDBHelp sqlitrDBHelp, List<IndustryNewsListInfo> list) {
        this.industryNewsListInfo = list;
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.sqlitrDBHelp = sqlitrDBHelp;
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.loadpic).showImageForEmptyUri(R.drawable.loadpic).showImageOnFail(android.R.drawable.ic_delete)
                .cacheInMemory().cacheOnDisc().displayer(new RoundedBitmapDisplayer(5)).build();
    }

    @Override
    public int getCount() {
        return industryNewsListInfo.size();
    }

    @Override
    public IndustryNewsListInfo getItem(int postion) {
        return industryNewsListInfo.get(postion);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Clears and then appends, so passing the list object the adapter already holds, such as the
     * one from getIndustryNewsListInfo, leaves it empty. Neither this method nor addLogs notifies
     * the view, so notifyDataSetChanged has to follow them.
     */
    public void setRecords(List<IndustryNewsListInfo> datas) {
        industryNewsListInfo.clear();
        industryNewsListInfo.addAll(industryNewsListInfo.size(), datas);
    }

    /**
     * Inserting at index size() appends, the same as a plain addAll.
     */
    public void addLogs(List<IndustryNewsListInfo> addDatas) {
        industryNewsListInfo.addAll(industryNewsListInfo.size(), addDatas);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // 定义一个ViewHolder对象
        final ViewHolder viewHolder;
        // A new row view gets its three child views looked up once and stored as its tag. A
        // recycled view skips the lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_industry_news, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_newsTitle = (TextView) convertView.findViewById(R.id.tv_newsTitle);
            viewHolder.iv_newsPic = (ImageView) convertView.findViewById(R.id.iv_newsPic);
            viewHolder.tv_publishTime = (TextView) convertView.findViewById(R.id.tv_publishTime);
            convertView.setTag(viewHolder);
        } else {
            // 如果有缓存，直接从缓存中拿
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 将数据绑定到对象中
        bindViewDate(viewHolder, industryNewsListInfo.get(position));

        return convertView;
    }

    /**
     * 设置视图上的数据
     *
     * @param view
     * @param industryNewsListInfo
     */
    private void bindViewDate(ViewHolder view, IndustryNewsListInfo industryNewsListInfo) {

        // Any exception is only printed. The steps after the failing one are skipped, and the row
        // keeps whatever a recycled view showed before.
        try {
            view.tv_publishTime.setText(industryNewsListInfo.getPublishTime());
            // Uses getTitle when it is non-null and falls back to getNewsTitle otherwise.
            view.tv_newsTitle.setText(industryNewsListInfo.getTitle() == null ? industryNewsListInfo.getNewsTitle() : industryNewsListInfo.getTitle());

            // The id is turned into a string for the lookup. True greys the title and false makes
            // it black. Both branches set a colour, so a recycled row never keeps the previous
            // item's colour.
            boolean examine = sqlitrDBHelp.getExamine(industryNewsListInfo.getId() + "");
            if (examine) {
                view.tv_newsTitle.setTextColor(context.getResources().getColor(R.color.gray));
            } else {
                view.tv_newsTitle.setTextColor(context.getResources().getColor(R.color.black));
            }
            // Closes the helper's database after the lookup, once for every bound row.
            sqlitrDBHelp.db.close();

            ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cManager.getActiveNetworkInfo();
            // With no active network no image load is started: an empty URI cancels the row's
            // pending load and shows the placeholder instead of the picture of the row's last item.
            if (info != null && info.isAvailable()) {
                ImageLoader.getInstance().displayImage(industryNewsListInfo.getPicURL(), view.iv_newsPic, options);
            } else {
                ImageLoader.getInstance().displayImage(null, view.iv_newsPic, options);
            }
        } catch (Exception e) {
            //出现异常就打印
            e.printStackTrace();
        }
    }

    /**
     * Returns the live list that the adapter uses, not a copy.
     */
    public List<IndustryNewsListInfo> getIndustryNewsListInfo() {
        return industryNewsListInfo;
    }

    // 通过内部类定义每个条目的元素
    private static class ViewHolder {
        public TextView tv_newsTitle;   //新闻标题
        public ImageView iv_newsPic;    //新闻图片
        public TextView tv_publishTime; //发布时间
    }
}
