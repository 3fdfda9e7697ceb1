/*
 * Shows every profile in the list as a row built with the view-holder pattern, so a recycled row
 * is filled again without new view lookups. Each row's on/off image stores its current Profile in
 * its tag. The adapter is the single click listener for all these images and switches activation
 * through LockerApplication.
 */
package com.mivavan.applocker.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivavan.applocker.LockerApplication;
import com.mivavan.applocker.engine.model.Profile;
import com.mivavan.applocker.utils.LockParser;

import java.util.ArrayList;

import org.dalritro.ad.R;

public class ProfileListAdapter extends ArrayAdapter<Profile> implements
        View.OnClickListener {

    private Context mContext;
    protected LayoutInflater mInflater;

    public ProfileListAdapter(Context context, ArrayList<Profile> data) {
        super(context, data);
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProfileItemHolder holder;

        // Inflates a new row and caches its child views in a holder only when no recycled view is
        // passed in. Otherwise it reuses the holder stored in the view's tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_profile, null);
            holder = new ProfileItemHolder();

            holder.mIcon = (ImageView) convertView
                    .findViewById(R.id.imgVProfileIcon);
            holder.mName = (TextView) convertView
                    .findViewById(R.id.txtVProfileNameMain);
            holder.mLockMethod = (TextView) convertView
                    .findViewById(R.id.txt_lock_method);
            holder.mAmountOfApps = (TextView) convertView
                    .findViewById(R.id.txtVAmountOfApps);
            holder.mSchedule = (ImageView) convertView
                    .findViewById(R.id.image_schedule);
            holder.mIsActivated = (ImageView) convertView
                    .findViewById(R.id.imgVOnOffProfileLock);

            // One listener serves every row. The clicked profile is found through the tag set on
            // each bind.
            holder.mIsActivated.setOnClickListener(this);

            convertView.setTag(holder);

        } else {

            holder = (ProfileItemHolder) convertView.getTag();
        }

        Profile p = getItem(position);
        holder.mIcon.setImageBitmap(p.getIcon());
        holder.mName.setText(p.getName());
        holder.mLockMethod.setText(LockParser.parseToString(getContext(),
                p.getLockMethod()));
        // The count is joined to a fixed English suffix, for example 3 gives "3 applications".
        holder.mAmountOfApps.setText(p.getAmountOfApps() + " applications");
        holder.mSchedule.setVisibility(p.isScheduled() ? View.VISIBLE
                : View.GONE);
        holder.mIsActivated.setSelected(p.isActivated());

        // Set again on every bind because a recycled row moves to other positions. A stale tag
        // would make the toggle act on a profile shown earlier.
        holder.mIsActivated.setTag(p);

        return convertView;
    }

    private static class ProfileItemHolder {
        public ImageView mIcon;
        public TextView mName;
        public TextView mLockMethod;
        public TextView mAmountOfApps;
        public ImageView mSchedule;
        public ImageView mIsActivated;
    }

    @Override
    public void onClick(View v) {
        Profile profile = (Profile) v.getTag();
        if (profile.isActivated()) {
            LockerApplication.deactiveProfile(mContext, profile);
        } else {
            LockerApplication.activeProfile(mContext, profile);
        }
        // The selected state is read back from the profile after the call, so the image shows
        // whatever isActivated reports once activeProfile or deactiveProfile has run.
        v.setSelected(profile.isActivated());
    }
}
