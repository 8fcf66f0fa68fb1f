/*
 * Binds each UserAccount in the list to an inflated item_list_account row, showing its name, its
 * account text and an icon picked from its type. Taps on the menu icon and on the row body both go
 * to the single OnMenuClickListener with the row position, so the listener can tell the two apart
 * only by the view it receives.
 */
package com.valrinor.filemanager.ui.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.filemanager.listener.OnMenuClickListener;
import com.valrinor.filemanager.models.UserAccount;

import java.util.ArrayList;
import java.util.List;

public class AccountAdapter extends ArrayAdapter<UserAccount> {

    public Context context;
    /**
     * Holds accounts of every type, not just one service. The constructor replaces this empty
     * default with the caller's list, the same list handed to the ArrayAdapter superclass, so
     * get(position) here and the base adapter read one list.
     */
    public List<UserAccount> listGoogleAccount = new ArrayList<>();
    public OnMenuClickListener onMenuClickListener;

    public AccountAdapter(Context context, int resource, List<UserAccount> listGoogleAccount, OnMenuClickListener onMenuClickListener) {
        super(context, resource, listGoogleAccount);
        this.context = context;
        this.listGoogleAccount = listGoogleAccount;
        this.onMenuClickListener = onMenuClickListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is passed in; a recycled row is rebound below, field
        // by field.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_account, null);
        }
        final UserAccount googleAccount = listGoogleAccount.get(position);
        ViewGroup viewItemAccount = convertView.findViewById(R.id.view_item_account);
        TextView tvTitle = convertView.findViewById(R.id.tv_title_account);
        TextView tvName = convertView.findViewById(R.id.tv_name_account);
        ImageView ivMenuCloud = convertView.findViewById(R.id.iv_menu_cloud);
        ImageView ivThumbnail = convertView.findViewById(R.id.iv_thumbnail_cloud);
        tvName.setText(googleAccount.name);
        tvTitle.setText(googleAccount.account);
        // The type is matched ignoring case, so "dropbox" and "DROPBOX" both pick the Dropbox
        // icon. A type matching none of the four leaves the image view as it was.
        if (googleAccount.type.equalsIgnoreCase("DROPBOX")) {
            ivThumbnail.setImageResource(R.drawable.ic_dropbox);
        } else if (googleAccount.type.equalsIgnoreCase("GOOGLE_DRIVE")) {
            ivThumbnail.setImageResource(R.drawable.ic_google);
        } else if (googleAccount.type.equalsIgnoreCase("ONE_DRIVE")) {
            ivThumbnail.setImageResource(R.drawable.ic_onedrive);
        } else if (googleAccount.type.equalsIgnoreCase("BOX")) {
            ivThumbnail.setImageResource(R.drawable.ic_box);
        }
        // The handler captures this call's position, so each rebind of a recycled row replaces the
        // listener with one for the new position.
        ivMenuCloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMenuClickListener.onItemClick(view, position);
            }
        });
        viewItemAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMenuClickListener.onItemClick(view, position);
            }
        });
        return convertView;
    }
}
