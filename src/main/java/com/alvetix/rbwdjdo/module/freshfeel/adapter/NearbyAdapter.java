/*
 * Renders each User in a paged list as a nearby-people row and sends taps to a profile screen.
 * getView reuses row views through a NearbyViewHolder kept as the view's tag. It then refills
 * every field from getItemData(position), because a recycled row still shows the previous user. A
 * tap first writes the user's id to Prefs, then picks HomeActivity when nobody is logged in,
 * MeHomeActivity for the user's own id, or OthersHomeActivity. The last three methods give the
 * paging base class its string keys.
 */
package com.alvetix.rbwdjdo.module.freshfeel.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alvetix.rbwdjdo.R;
import com.alvetix.rbwdjdo.bean.User;
import com.alvetix.rbwdjdo.module.base.activity.HomeActivity;
import com.alvetix.rbwdjdo.module.user.activity.MeHomeActivity;
import com.alvetix.rbwdjdo.module.user.activity.OthersHomeActivity;
import com.alvetix.rbwdjdo.utils.ActivityJumper;
import com.alvetix.rbwdjdo.utils.ClickThrottle;
import com.alvetix.rbwdjdo.utils.MyApplication;

import frame.base.PageListAdapter;
import frame.base.bean.PageList;
import frame.storage.Prefs;

import java.text.DecimalFormat;

public class NearbyAdapter extends PageListAdapter<User> {

	private LayoutInflater inflater;

	public NearbyAdapter(Context context, PageList<User> users) {
		super(context, users);
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		NearbyViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.yh_nearby_list_item, null);
			holder = new NearbyViewHolder();
			holder.container = (LinearLayout) convertView
					.findViewById(R.id.nearby_list_item_ll);
			holder.avatar = (SimpleDraweeView) convertView
					.findViewById(R.id.nearby_listitem_userhead_img);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.nearby_listitem_name_text);
			holder.vipIcon = (ImageView) convertView
					.findViewById(R.id.nearby_listitem_vip_img);
			holder.womanAgeLayout = (RelativeLayout) convertView
					.findViewById(R.id.nearby_listitem_womanage_rl);
			holder.womanAgeText = (TextView) convertView
					.findViewById(R.id.nearby_listitem_womanage_text);
			holder.manAgeLayout = (RelativeLayout) convertView
					.findViewById(R.id.nearby_listitem_manage_rl);
			holder.manAgeText = (TextView) convertView
					.findViewById(R.id.nearby_listitem_manage_text);
			holder.pointText = (TextView) convertView
					.findViewById(R.id.nearby_listitem_piont_text);
			holder.signatureText = (TextView) convertView
					.findViewById(R.id.nearby_listitem_signature_text);
			holder.distanceText = (TextView) convertView
					.findViewById(R.id.nearby_listitem_distance_text);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.nearby_listitem_time_text);

			// The tag carries the holder so the else branch can skip every findViewById on reuse.
			convertView.setTag(holder);
		} else {
			holder = (NearbyViewHolder) convertView.getTag();
		}

		// The listener is set on every bind, not only on inflation, so that the captured position
		// matches the row's current user.
		holder.container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// This Prefs key is written before the login check, so it is stored even when the
				// tap only leads to HomeActivity.
				Prefs.put("personaldetail_tu_id",
						"" + getItemData(position).getId());
				if (MyApplication.user == null) {
					ActivityJumper.start(context, HomeActivity.class);
				} else {
					// Ids are compared through longValue(), which compares the numbers; using ==
					// on two boxed Longs would compare object identity instead.
					if (getItemData(position).getId().longValue() == MyApplication.user
							.getId().longValue()) {
						intent.setClass(context, MeHomeActivity.class);
						context.startActivity(intent);
					} else {
						Prefs.put("othersHome_userId", getItemData(position)
								.getId());
						intent.setClass(context, OthersHomeActivity.class);
						context.startActivity(intent);
					}
				}
			}
		});

		holder.avatar.setImageURI(Uri
				.parse(ClickThrottle.formatUrl(getItemData(position).getHeadUrl())));
		holder.nameText.setText(getItemData(position).getNickname());

		// The null check must come first, because the > comparison unboxes the value; a null or
		// zero level hides the icon.
		if (getItemData(position).getVipLevel() != null
				&& getItemData(position).getVipLevel() > 0) {
			holder.vipIcon.setVisibility(View.VISIBLE);
			holder.vipIcon.setBackgroundResource(R.drawable.vip_label_vip);
		} else
			holder.vipIcon.setVisibility(View.GONE);

		// Sex 0 shows the woman badge and any other value shows the man badge. Both visibilities
		// are set in each branch, so a recycled row never shows both.
		if (getItemData(position).getSex() == 0) {
			holder.manAgeLayout.setVisibility(View.GONE);
			holder.womanAgeLayout.setVisibility(View.VISIBLE);
			if (getItemData(position).getAge() != null)
				holder.womanAgeText.setText(getItemData(position).getAge() + "");
			else
				holder.womanAgeText.setText("");
		} else {
			holder.womanAgeLayout.setVisibility(View.GONE);
			holder.manAgeLayout.setVisibility(View.VISIBLE);
			if (getItemData(position).getAge() != null)
				holder.manAgeText.setText(getItemData(position).getAge() + "");
			else
				holder.manAgeText.setText("");
		}

		// A null or zero temperament hides the label. Any other value is used as an index into
		// MyApplication.temperament.
		if (getItemData(position).getTemperament() != null
				&& getItemData(position).getTemperament() != 0) {

			holder.pointText.setVisibility(View.VISIBLE);
			holder.pointText.setText(MyApplication.temperament[getItemData(position)
					.getTemperament()]);
		} else
			holder.pointText.setVisibility(View.GONE);

		holder.signatureText.setText(getItemData(position).getSignature());

		// The pattern always prints two decimals and at least one integer digit, so 0.5 becomes
		// "0.50".
		DecimalFormat decimalFormat = new DecimalFormat("######0.00");
		// The distance is divided by 1000 and given a km suffix, so a quotient of 2.5 shows as
		// "2.50km".
		holder.distanceText.setText(decimalFormat
				.format(getItemData(position).getDistance() / 1000)
				+ "km");

		// Online type 1 shows "within 15 minutes", type 2 shows "within 1 hour", and any other
		// value falls back to "24 hours".
		if (getItemData(position).getOnlineType().equals(1)) {
			holder.timeText
					.setText("15分钟内");
		} else if (getItemData(position).getOnlineType()
				.equals(2)) {
			holder.timeText
					.setText("1小时内");
		} else {
			holder.timeText
					.setText("24小时");
		}

		return convertView;
	}

	/**
	 * Returns the page list's nextKey, which is the cursor for the next page request.
	 */
	@Override
	public String getSourceKey() {
		return getPageList().nextKey;
	}

	@Override
	public String toKey(User t) {
		return t.getId() + "";
	}

	@Override
	public String getEmptyKey() {
		return "0";
	}

	/**
	 * Caches one row's child views so a recycled row can be rebound without looking them up again.
	 */
	public static class NearbyViewHolder {
		public SimpleDraweeView avatar;
		public LinearLayout container;
		public TextView nameText, womanAgeText, manAgeText, pointText,
				signatureText, distanceText, timeText;

		public ImageView vipIcon;
		public RelativeLayout womanAgeLayout, manAgeLayout;
	}
}
