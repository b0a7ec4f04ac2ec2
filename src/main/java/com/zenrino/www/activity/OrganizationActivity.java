/*
 * Shows the organization contact list from a local store, with a search entry and item taps. A tap
 * routes to a group's info, to the group list, or to a person's profile. The activity overrides
 * the hooks of its base activity: the layout id, a title hook, view binding, click wiring and data
 * loading. The title hook returns null because the title bar is configured in initView instead.
 * getData reads the whole organization tree at once and converts it into contact items for the
 * list.
 */
package com.zenrino.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.Utils;
import com.zenrino.www.R;
import com.zenrino.www.constant.Constants;
import com.zenrino.www.contact.FriendProfileActivity;
import com.zenrino.www.contact.GroupListActivity;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.bean.OrgPersonBean;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.dao.OrgDaoHelper;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactListView;

/**
 * 组织架构
 */
public class OrganizationActivity extends BaseBncActivity {
    private TitleBarLayout mTitleBar;
    private LinearLayout mLlSearch;
    private ContactListView mContactListview;

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_organization;
    }

    @Override
    protected String getTitleText() {
        // Returns no title; initView sets the title bar text itself.
        return null;
    }

    @Override
    protected void initView() {
        mTitleBar = findViewById(R.id.tbl_create_group);
        mLlSearch = findViewById(R.id.ll_search);
        mContactListview = findViewById(R.id.contact_listview);

        mTitleBar.setTitle(getResources().getString(R.string.mine_organization), ITitleBarLayout.POSITION.MIDDLE);
        mTitleBar.getRightIcon().setVisibility(View.GONE);
        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void setListener() {
        mLlSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SearchActivity.class);
                // Search opens in a mode that covers both private contacts and groups.
                intent.putExtra("intentType", Constants.SearchType.TYPE_FOR_PRIVATE_AND_GROUP);
                startActivity(intent);
            }
        });

        mContactListview.setOnItemClickListener(new ContactListView.OnItemClickListener() {
            @Override
            public void onItemClick(int position, ContactItemBean contact) {
                // Checks run in order: group items open group info by id, an item whose id equals
                // the R.string.group text opens the group list, and every other item opens a
                // profile with the whole contact bean as the extra.
                if (contact.isGroup()) {
                    Intent intent = new Intent(mContext, GroupInfoActivity.class);
                    intent.putExtra("group_id", contact.getId());
                    startActivity(intent);
                } else if (TextUtils.equals(Utils.getApp().getString(R.string.group), contact.getId())) {
                    Intent intent = new Intent(mContext, GroupListActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, FriendProfileActivity.class);
                    intent.putExtra("content", contact);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void getData() {
        OrgPersonBean beans = OrgDaoHelper.queryAll();
        // When the store returns nothing, the list is hidden rather than shown empty; otherwise
        // the stored tree is converted into contact items for the list.
        if (beans == null){
            mContactListview.setVisibility(View.GONE);
        }else {
            mContactListview.setVisibility(View.VISIBLE);
            mContactListview.setDataSource(OrgDaoHelper.convertOrgPersonBean(beans));
        }
    }
}
