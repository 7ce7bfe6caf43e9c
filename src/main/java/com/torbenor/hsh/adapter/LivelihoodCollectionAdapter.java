/*
 * Shows collected activities as rows of title, publish time and a rounded picture loaded through
 * the shared ImageLoader. Callers replace or extend the held list with setCollects and
 * addCollects, and getView binds the entry at each position through bindViewDate, reusing a holder
 * stored in the row's tag.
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
import com.torbenor.hsh.entity.ActivityCollectInfo;

import java.util.ArrayList;
import java.util.List;

public class LivelihoodCollectionAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private DisplayImageOptions options;
    private List<ActivityCollectInfo> list=new ArrayList<ActivityCollectInfo>();

    public LivelihoodCollectionAdapter(Context context) {
        super();
        inflater = LayoutInflater.from(context);

        // While loading and for an empty URI the row shows loadpic, and a failed load or decode
        // shows the platform ic_delete icon; pictures are cached in memory and on disk and drawn
        // with corners rounded by a radius of 5.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.loadpic)// 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.loadpic)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(android.R.drawable.ic_delete)// 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory()// 设置下载的图片是否缓存在内存中
                .cacheOnDisc()// 设置下载的图片是否缓存在SD卡中
                .displayer(new RoundedBitmapDisplayer(5))// 设置成圆角图片
                .build();

    }

    public void setCollects(List<ActivityCollectInfo> collects) {
        list.clear();
        // Right after clear, list.size() is 0, so this inserts at the start and the call is a
        // plain replace.
        list.addAll(list.size(), collects);
    }
    public void addCollects(List<ActivityCollectInfo> collects) {
        // Inserting at list.size() appends after the entries already held.
        list.addAll(list.size(), collects);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ActivityCollectInfo getItem(int postion) {
        return list.get(postion);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listitem_industry_news, null);
            holder.tv_newsTitle = (TextView) convertView.findViewById(R.id.tv_newsTitle);
            holder.iv_newsPic = (ImageView) convertView.findViewById(R.id.iv_newsPic);
            holder.tv_publishTime = (TextView) convertView.findViewById(R.id.tv_publishTime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        this.bindViewDate(holder, list.get(position));

        return convertView;
    }

    private void bindViewDate(ViewHolder view, ActivityCollectInfo activityCollectInfo) {

        try {
            // A null entry sets nothing, so a recycled row keeps the previous entry's texts and
            // picture; any exception while binding is printed and the row is still returned.
            if (activityCollectInfo != null) {
                view.tv_publishTime.setText(activityCollectInfo.getPublishTime());
                view.tv_newsTitle.setText(activityCollectInfo.getActivityTitle());

                ImageLoader.getInstance().displayImage(activityCollectInfo.getPicURL(), view.iv_newsPic, options);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Returns the held list itself, not a copy, so a caller that changes it changes what the rows
     * show and must then have the list view refreshed.
     */
    public List<ActivityCollectInfo> getList() {
        return list;
    }

    private static class ViewHolder {
        public TextView tv_newsTitle, tv_publishTime;
        public ImageView iv_newsPic;
    }

}
