/*
 * Adapts feedback messages to a chat-style ListView. Each row shows a question with its submit
 * time, and the answer block appears only when the message's question state is 1. setList adds one
 * message and addList adds many to the list given to the constructor, and getView reads that list
 * by position. Messages therefore appear in insertion order once the caller refreshes the view.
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
import com.torbenor.hsh.moreOper.chat.ChatActivity.FeedbackInfo;

import java.util.List;

public class ChattingAdapter extends BaseAdapter 
{
	private Context context;
	private final LayoutInflater inflater;

	private List<FeedbackInfo> list;
	
	public ChattingAdapter(Context context,List<FeedbackInfo> list)
	{
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}
	
	public void setList(FeedbackInfo feedbackInfo)
	{
		this.list.add(feedbackInfo);
	}
	
	public void addList(List<FeedbackInfo> list)
	{
		this.list.addAll(list);
	}
	
	@Override
	public int getCount() 
	{
		return list.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// The position serves as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		FeedbackInfo msg = list.get(position);
		ViewHolder viewHolder;
		if(convertView == null)
		{
			// Every row uses the same layout; rows are recycled through the holder kept in the
			// view's tag.
			convertView = inflater.inflate(R.layout.chatting_item_from, null);
			
			viewHolder = new ViewHolder();
			viewHolder.submitTime = (TextView)convertView.findViewById(R.id.submitTime);
			viewHolder.question = (TextView)convertView.findViewById(R.id.question);
			viewHolder.answerTime = (TextView)convertView.findViewById(R.id.answerTime);
			viewHolder.answer = (TextView)convertView.findViewById(R.id.answer);
			viewHolder.rl_answer = (RelativeLayout)convertView.findViewById(R.id.rl_answer);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		viewHolder.submitTime.setText(msg.getSubmitTime());
		viewHolder.question.setText(msg.getQuestion());
		// The else branch must hide the block, because a recycled row may still show an answer
		// from an earlier answered message.
		if(msg.getQuestionState() == 1)
		{
			viewHolder.answer.setText(msg.getAnswer());
			viewHolder.answerTime.setText(msg.getAnswerTime());
			viewHolder.rl_answer.setVisibility(View.VISIBLE);
		}// 只有状态为1的问题才显示回复
		else{
			viewHolder.rl_answer.setVisibility(View.GONE);
		}
		return convertView;
	}

	private static class ViewHolder
	{
		//问题提交时间
		public TextView submitTime;
		//问题内容
		public TextView question;
		//答案时间
		public TextView answerTime;
		//答案内容
		public TextView answer;
		/**
		 * Container for the answer and its time, shown or hidden as one unit.
		 */
		public RelativeLayout rl_answer;
	}
	
}
