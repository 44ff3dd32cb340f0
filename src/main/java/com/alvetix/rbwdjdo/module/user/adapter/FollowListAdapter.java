/*
 * Binds each user to a row with avatar, nickname and a status button, and sends a message to the
 * handler when the button is tapped. The button label and the message what come from followStatus:
 * 1 gives 226, 3 gives 228, and any other value gives 227. Each message carries the user as obj.
 */
package com.alvetix.rbwdjdo.module.user.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alvetix.rbwdjdo.R;
import com.alvetix.rbwdjdo.bean.User;
import com.alvetix.rbwdjdo.utils.ClickThrottle;
import com.facebook.drawee.view.SimpleDraweeView;

import frame.base.BaseListAdapter;
import frame.base.bean.PageList;

/**
 * 关注/粉丝列表
 */
public class FollowListAdapter extends BaseListAdapter<User> {

	/**
	 * This is the same list object handed to the base adapter, kept public for callers.
	 */
	public PageList<User> userList;
	private Handler handler;

	public FollowListAdapter(Context context, PageList<User> userList, Handler handler, String key) {
		super(context, userList);
		this.userList = userList;
		this.handler = handler;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.yh_follow_list_item, parent, false);
		}
		final User user = getItemData(position);
		((SimpleDraweeView) convertView.findViewById(R.id.follow_item_head_img))
				.setImageURI(Uri.parse(ClickThrottle.formatUrl(user.getAvatar())));
		((TextView) convertView.findViewById(R.id.follow_item_name_tx)).setText(user.getNickname());
		Button statusBtn = (Button) convertView.findViewById(R.id.follow_item_status_btn);
		// Final so the click listener can capture it. For followStatus 2, for example, the default
		// branch applies, giving label 关注 and what 227.
		final int what;
		switch (user.getFollowStatus()) {
			case 1:// 我关注了他
				statusBtn.setText("已关注");
				what = 226;// 取消关注
				break;
			case 3:// 互相关注
				statusBtn.setText("好友");
				what = 228;
				break;
			default:// 0 或 他关注了我
				statusBtn.setText("关注");
				what = 227;
				break;
		}
		statusBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.obtainMessage(what, user).sendToTarget();
			}
		});
		return convertView;
	}
}
