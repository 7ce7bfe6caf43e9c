/*
 * Shows policy news rows (title, publish time, picture) and downloads each row's picture itself
 * with an AsyncTask on every bind. The adapter holds the list given to its constructor, which
 * setRecords and addLogs change in place. getView binds a position, bindViewDate starts a
 * ShowImageTask for that row's ImageView, and the task's onPostExecute places the decoded bitmap
 * only if the view still carries that task as its tag.
 */
package com.torbenor.hsh.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbenor.hsh.R;
import com.torbenor.hsh.entity.PolicyNewsListInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class PolicyNewsListAdapter extends BaseAdapter {
	private List<PolicyNewsListInfo> policyNewsListInfo;
	private final LayoutInflater inflater;
	private ShowImageTask showImageTask = null;
	private ImageView showIcon;

	public PolicyNewsListAdapter(Context context,List<PolicyNewsListInfo> policyNewsListInfo) {
		inflater = LayoutInflater.from(context);
		// Kept by reference, so it is shared with the caller and must be non-null for getCount.
		this.policyNewsListInfo = policyNewsListInfo;
	}

	@Override
	public int getCount() {
		return policyNewsListInfo.size();
	}

	@Override
	public Object getItem(int postion) {
		return policyNewsListInfo.get(postion);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	public void setRecords(List<PolicyNewsListInfo> logs) {
		policyNewsListInfo.clear();
		// Right after clear the insert index is 0, so this replaces the contents.
		policyNewsListInfo.addAll(policyNewsListInfo.size(), logs);
	}

	public void addLogs(List<PolicyNewsListInfo> logs) {
		policyNewsListInfo.addAll(policyNewsListInfo.size(), logs);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_policy_news, null);
			holder = new ViewHolder();
			holder.tv_newsTitle = (TextView) convertView.findViewById(R.id.tv_newsTitle);
			holder.iv_newsPic = (ImageView) convertView.findViewById(R.id.iv_newsPic);
			holder.tv_publishTime = (TextView) convertView.findViewById(R.id.tv_publishTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		bindViewDate(holder, policyNewsListInfo.get(position));

		return convertView;
	}

	private void bindViewDate(ViewHolder view, PolicyNewsListInfo policyNewsListInfo) {
		view.tv_publishTime.setText(policyNewsListInfo.getPublishTime());
		view.tv_newsTitle.setText(policyNewsListInfo.getTitle());
		// Every bind starts a new download for this row's own picture view, and tags the view with
		// it, so only the row's latest download places its picture. showImageTask refers only to the
		// most recently started task.
		showImageTask = new ShowImageTask(view.iv_newsPic);
		view.iv_newsPic.setTag(showImageTask);
		showImageTask.execute(policyNewsListInfo.getPicURL());
	}

	private static class ViewHolder {
		public TextView tv_newsTitle, tv_publishTime;
		public ImageView iv_newsPic;
	}
	/**
	 * Fetches one URL over HttpURLConnection on a background thread and hands the bitmap back on
	 * the UI thread. Nothing is cached, so a row scrolled back into view downloads its picture
	 * again.
	 */
	private class ShowImageTask extends AsyncTask<String, Void, Bitmap> {
		private final ImageView newsPic;

		ShowImageTask(ImageView newsPic) {
			this.newsPic = newsPic;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			showImageTask = null;
			URL myFileUrl = null;
			try {
				// A malformed URL leaves myFileUrl null and the task returns a null bitmap, which
				// onPostExecute then sets, clearing the picture.
				myFileUrl = new URL(params[0]);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			if (myFileUrl == null) {
				return null;
			}
			try {
				HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				// decodeStream returns null for data it cannot decode; an IOException is printed
				// and the bitmap decoded so far, or null, is returned.
				bitmap = BitmapFactory.decodeStream(is);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				if (bitmap != null) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
				}
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			showImageTask = null;
			// A view rebound to another row since this download started is left alone. A null
			// bitmap clears the image.
			if (newsPic.getTag() == this) {
				newsPic.setImageBitmap(bitmap);
			}
		}

		@Override
		protected void onCancelled() {
			showImageTask = null;
		}
	}
}
