/*
 * Provides a contact search screen that filters locally stored persons by a typed keyword and
 * shows matches in sections. When opened with the private-and-group type, it also filters the
 * user's IM groups. onBaseCreate reads the search type, and initView binds views and creates the
 * empty lists. getData then loads persons, starts the asynchronous group and member loading, and
 * builds the adapter. After that, every non-empty text change runs toSearch, which refills
 * mAdapterList from mPersonFilterList and mGroupFilterList. onMoreClick later reuses those two
 * filter lists. A row click either opens a group or profile page or, in private-only mode, hands
 * the contact back to the caller as the activity result.
 */
package com.zenrino.www.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.zenrino.www.R;
import com.zenrino.www.adapter.ContactSearchAdapter;
import com.zenrino.www.constant.Constants;
import com.zenrino.www.contact.FriendProfileActivity;
import com.zenrino.www.utils.BncLog;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupBaseInfo;
import com.tencent.qcloud.tim.uikit.bean.PersonsBean;
import com.tencent.qcloud.tim.uikit.dao.OrgDaoHelper;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseBncActivity {

    private final static String TAG = SearchActivity.class.getSimpleName();

    private ImageView mIvBack;
    private LinearLayout mLlSearch;
    private EditText mEtSearchKey;
    private RecyclerView mRcvList;


    // list data
    private ContactSearchAdapter mAdapter;
    /**
     * Rows shown by the list; this is the object passed to the ContactSearchAdapter constructor,
     * and it is cleared and refilled in place rather than replaced.
     */
    private ArrayList<ContactItemBean> mAdapterList;
    /**
     * Every person loaded once in getData; the pool that each search filters.
     */
    private ArrayList<ContactItemBean> mPersonList;
    /**
     * Persons matched by the last search, kept so group matching can test membership and so
     * onMoreClick can rebuild the person section without searching again.
     */
    private ArrayList<ContactItemBean> mPersonFilterList;
    /**
     * Filled by loadGroupListData as soon as the group list returns; each entry's member ids and
     * faces are set later by separate callbacks.
     */
    private ArrayList<ContactItemBean> mGroupList;
    private ArrayList<ContactItemBean> mGroupFilterList;
    /**
     * Set once from the intent; decides whether groups are loaded and searched and what a row
     * click does.
     */
    private int searchType;

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra falls back to private-only search.
            searchType = intent.getIntExtra("intentType", Constants.SearchType.TYPE_FOR_PRIVATE);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_search;
    }

    @Override
    protected String getTitleText() {
        return null;
    }

    @Override
    protected void initView() {
        mIvBack = findViewById(R.id.iv_back);
        mLlSearch = findViewById(R.id.ll_search);
        mEtSearchKey = findViewById(R.id.et_search_key);
        mRcvList = findViewById(R.id.rcv_list);
        mAdapterList = new ArrayList<>();
        mPersonList = new ArrayList<>();
        mPersonFilterList = new ArrayList<>();
        mGroupList = new ArrayList<>();
        mGroupFilterList = new ArrayList<>();
    }

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mEtSearchKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only non-empty text starts a search; clearing the box does not rebuild the list.
                if (!TextUtils.isEmpty(editable)) {
                    toSearch(editable.toString());
                }
            }
        });
    }

    /**
     * Rebuilds the whole result list on every text change. The layout is a header (type 1), up to
     * 5 persons and a type 3 "more" row, then the same for groups with a type 4 row.
     */
    private void toSearch(String keyword) {
        // Rows are gathered in a scratch list so the empty check below sees only this search's
        // rows.
        ArrayList<ContactItemBean> tempData = new ArrayList<>();
        mAdapterList.clear();
        mPersonFilterList.clear();
        for (ContactItemBean contactItemBean : mPersonList) {
            addKeywordFilter(keyword, contactItemBean, mPersonFilterList);
        }
        addPrivateHeader(tempData, mPersonFilterList, R.string.search_header_private);
        addPrivateFilter(tempData, mPersonFilterList, Constants.ItemViewType.VIEW_TYPE_OF_PRIVATE, R.string.search_view_more);
        // In private-only mode the group lists are neither filled nor shown.
        if (searchType == Constants.SearchType.TYPE_FOR_PRIVATE_AND_GROUP) {
            mGroupFilterList.clear();
            for (ContactItemBean contactItemBean : mGroupList) {
                // Group matching needs the person matches from above, because a group also matches
                // through one of its matched members.
                addKeywordFilterGroup(keyword, contactItemBean, mPersonFilterList, mGroupFilterList);
            }
            addPrivateHeader(tempData, mGroupFilterList, R.string.search_header_group);
            addPrivateFilter(tempData, mGroupFilterList, Constants.ItemViewType.VIEW_TYPE_OF_GROUP,
                R.string.search_view_more);
        }
        // Nothing matched in either section; the cleared list is still pushed to the adapter so
        // old rows disappear.
        if (tempData.isEmpty()) {
            ToastUtils.showShort(Utils.getApp().getString(R.string.contact_search_result_empty));
        }
        mAdapterList.addAll(tempData);
        // The adapter receives the keyword along with the rows before the refresh.
        mAdapter.setKeyword(keyword);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Adds a group when its nickname contains the keyword. Otherwise the member-id branch below
     * adds it when one of the matched persons is its member. The contains check stops that
     * branch from adding the same group twice.
     */
    private void addKeywordFilterGroup(String keyword, ContactItemBean contactItemBean,
                                       ArrayList<ContactItemBean> privateFilterList,
                                       ArrayList<ContactItemBean> groupFilterList) {
        if (!TextUtils.isEmpty(contactItemBean.getNickname()) && contactItemBean.getNickname()
            .contains(keyword)) {
            groupFilterList.add(contactItemBean);
        } else if (!privateFilterList.isEmpty()) {
            for (ContactItemBean bean : privateFilterList) {
                // Member ids arrive asynchronously from getGroupMembers, so until that callback
                // runs a group can match only by name.
                if (contactItemBean.getMemberIds() != null && contactItemBean.getMemberIds().contains(bean.getId())) {
                    if (!groupFilterList.contains(contactItemBean)) {
                        groupFilterList.add(contactItemBean);
                    }
                }
            }
        }
    }

    /**
     * Adds the contact at most once when the keyword is a case-sensitive substring of its
     * nickname, its phone or any company name, tested in that order; the else chain and the break
     * keep a second field match from adding it again. Example: keyword "12" matches phone
     * "13812345678" even if the nickname lacks it.
     */
    private void addKeywordFilter(String keyword, ContactItemBean contactItemBean, ArrayList<ContactItemBean> filterList) {
        if (!TextUtils.isEmpty(contactItemBean.getNickname()) && contactItemBean.getNickname().contains(keyword)) {
            filterList.add(contactItemBean);
        } else if (!TextUtils.isEmpty(contactItemBean.getPhone()) && contactItemBean.getPhone().contains(keyword)) {
            filterList.add(contactItemBean);
        } else if (contactItemBean.getCompanyNames() != null) {
            for (String companyName : contactItemBean.getCompanyNames()) {
                if (!TextUtils.isEmpty(companyName) && companyName.contains(keyword)) {
                    filterList.add(contactItemBean);
                    break;
                }
            }
        }
    }

    /**
     * Copies at most five matches into the row list; above five, a synthetic row with the given
     * view type and the more label follows them, and that type is what onMoreClick later receives.
     * Example: 7 matches give 5 rows plus a more row; exactly 5 give 5 rows and no more row.
     */
    private void addPrivateFilter(ArrayList<ContactItemBean> privateList, ArrayList<ContactItemBean> privateFilterList, int type, int moreLabelRes) {
        if (privateFilterList.size() > 5) {
            privateList.addAll(privateFilterList.subList(0, 5));
            ContactItemBean contactItemBean = new ContactItemBean();
            contactItemBean.setItemViewType(type);
            contactItemBean.setNickname(Utils.getApp().getString(moreLabelRes));
            privateList.add(contactItemBean);
        } else {
            privateList.addAll(privateFilterList);
        }
    }

    /**
     * Adds a titled header row only when the section has matches, so an empty section shows no
     * header.
     */
    private void addPrivateHeader(ArrayList<ContactItemBean> privateList, ArrayList<ContactItemBean> privateFilterList, int titleRes) {
        if (privateFilterList.size() > 0) {
            ContactItemBean contactItemBean = new ContactItemBean();
            contactItemBean.setItemViewType(Constants.ItemViewType.VIEW_TYPE_OF_HEADER);
            contactItemBean.setNickname(Utils.getApp().getString(titleRes));
            privateList.add(contactItemBean);
        }
    }

    @Override
    protected void getData() {
        // Persons come synchronously from the local store, excluding the current user.
        List<PersonsBean> personsBeanList = OrgDaoHelper.queryAllPersonsWithoutSelf();
        if (!personsBeanList.isEmpty()) {
            mPersonList.addAll(OrgDaoHelper.convertPersonBeans(personsBeanList));
        }
        // Group loading runs asynchronously and the adapter below is set up without waiting, so a
        // search typed early may see few or no groups.
        if (searchType == Constants.SearchType.TYPE_FOR_PRIVATE_AND_GROUP) {
            // 加载群详情
            loadGroupListData();
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext,
            LinearLayoutManager.VERTICAL, false);
        mRcvList.setLayoutManager(layoutManager);
        // The adapter exists only from here on; toSearch calls it on every search.
        mAdapter = new ContactSearchAdapter(mAdapterList);
        mAdapter.setOnItemClickListener(new ContactSearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ContactItemBean contactItemBean) {
                // With groups enabled, a click opens the group or person page; otherwise the
                // contact is returned as the "chatInfo" result, which SelectShareActivity reads in
                // onActivityResult.
                if (searchType == Constants.SearchType.TYPE_FOR_PRIVATE_AND_GROUP) {
                    if (contactItemBean.isGroup()) {
                        Intent intent = new Intent(mContext, GroupInfoActivity.class);
                        intent.putExtra("group_id",
                            contactItemBean.getId());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, FriendProfileActivity.class);
                        intent.putExtra("content", contactItemBean);
                        mContext.startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("chatInfo", contactItemBean);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }

            // Expands only the tapped section to all its matches and rebuilds the other with its
            // five-row cap. Example: with 8 persons and 7 groups matched, tapping the person more
            // row gives a header, 8 persons, a group header, 5 groups and a group more row.
            @Override
            public void onMoreClick(int itemViewType) {
                // 点击了显示更多按钮
                if (itemViewType == Constants.ItemViewType.VIEW_TYPE_OF_PRIVATE) {
                    mAdapterList.clear();
                    addPrivateHeader(mAdapterList, mPersonFilterList, R.string.search_header_private);
                    mAdapterList.addAll(mPersonFilterList);
                    // In private-only mode mGroupFilterList is never filled, so these group calls
                    // add nothing.
                    addPrivateHeader(mAdapterList, mGroupFilterList, R.string.search_header_group);
                    addPrivateFilter(mAdapterList, mGroupFilterList, Constants.ItemViewType.VIEW_TYPE_OF_GROUP,
                        R.string.search_view_more);
                    mAdapter.notifyDataSetChanged();
                } else if (itemViewType == Constants.ItemViewType.VIEW_TYPE_OF_GROUP) {
                    mAdapterList.clear();
                    addPrivateHeader(mAdapterList, mPersonFilterList, R.string.search_header_private);
                    addPrivateFilter(mAdapterList, mPersonFilterList, Constants.ItemViewType.VIEW_TYPE_OF_PRIVATE,
                        R.string.search_view_more);
                    addPrivateHeader(mAdapterList, mGroupFilterList, R.string.search_header_group);
                    mAdapterList.addAll(mGroupFilterList);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        mRcvList.setAdapter(mAdapter);
    }

    /**
     * 加载群列表信息
     */
    private void loadGroupListData() {
        // The spinner is hidden when the group list returns, before any member lookups finish.
        showLoading();
        TIMGroupManager.getInstance().getGroupList(new TIMValueCallBack<List<TIMGroupBaseInfo>>() {
            @Override
            public void onError(int code, String desc) {
                BncLog.i(TAG, "Error code = " + code + ", desc = " + desc);
                hideLoading();
            }

            @Override
            public void onSuccess(List<TIMGroupBaseInfo> timGroupBaseInfos) {
                BncLog.i(TAG, "getGroupList success: " + timGroupBaseInfos.size());
                hideLoading();
                // With no groups nothing is added and mGroupList stays empty.
                if (timGroupBaseInfos.size() == 0) {
                    TUIKitLog.i(TAG, "getGroupList success but no data");
                    return;
                }

                // 将群添加到群列表中
                for (TIMGroupBaseInfo baseInfo : timGroupBaseInfos) {
                    ContactItemBean bean = new ContactItemBean();
                    bean.setId(baseInfo.getGroupId());
                    bean.setNickname(baseInfo.getGroupName());
                    bean.setAvatarurl(baseInfo.getFaceUrl());
                    bean.setGroup(true);
                    // Members are requested per group and written later onto this same bean, which
                    // is already in mGroupList and searchable by name.
                    getGroupMembers(baseInfo.getGroupId(), bean);
                    mGroupList.add(bean);
                }
            }
        });
    }

    /**
     * 获取群成员信息
     *
     * @param groupId 群id
     */
    private void getGroupMembers(String groupId, ContactItemBean bean) {
        TIMGroupManager.getInstance().getGroupMembers(groupId,
            new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
                @Override
                public void onError(int code, String desc) {
                    TUIKitLog.e(TAG, "loadGroupMembers failed, code: " + code + "|desc: " + desc);
                    hideLoading();
                    // On failure the group gets a single group icon as its faces and no member
                    // ids, so it can then match only by name.
                    List<Object> list = new ArrayList<>();
                    list.add(R.drawable.chat_group);
                    bean.setFaces(list);
                }

                @Override
                public void onSuccess(List<TIMGroupMemberInfo> memberInfos) {
                    // Every member id is kept for search, while faces use at most the first nine
                    // members.
                    List<String> memberIds = new ArrayList<>();
                    for (TIMGroupMemberInfo memberInfo : memberInfos) {
                        memberIds.add(memberInfo.getUser());
                    }
                    bean.setMemberIds(memberIds);
                    // 加载群列表成员，最多9人
                    int size = memberInfos.size() > 9 ? 9 : memberInfos.size();
                    List<Object> faces = new ArrayList<>();
                    List<String> idsWithoutProfile = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        // A member with a cached profile contributes its face URL, or the default
                        // head when that is empty; a member without one is queued for a fetch.
                        TIMUserProfile profile =
                            TIMFriendshipManager.getInstance().queryUserProfile(memberInfos.get(i).getUser());
                        if (profile == null) {
                            idsWithoutProfile.add(memberInfos.get(i).getUser());
                        } else {
                            if (TextUtils.isEmpty(profile.getFaceUrl())) {
                                faces.add(R.drawable.default_head);
                            } else {
                                faces.add(profile.getFaceUrl());
                            }
                        }
                    }

                    // Equal sizes mean every one of the first size members had a cached profile.
                    // Example: 12 members with 7 cached gives size 9, faces holding 7, and 2 ids
                    // to fetch.
                    if (faces.size() == size) {
                        bean.setFaces(faces);
                        return;
                    }
                    // 本地没有资料的成员从网络拉取
                    TIMFriendshipManager.getInstance().getUsersProfile(idsWithoutProfile, true,
                        new TIMValueCallBack<List<TIMUserProfile>>() {
                            @Override
                            public void onError(int code, String desc) {
                                TUIKitLog.e(TAG, "loadGroupMembers , code: " + code + " desc: " + desc);
                                hideLoading();
                                // One default head is added, after the local faces, for each
                                // member that had no local profile.
                                for (int i = 0; i < idsWithoutProfile.size(); i++) {
                                    faces.add(R.drawable.default_head);
                                }
                                bean.setFaces(faces);
                            }

                            @Override
                            public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                                hideLoading();
                                // Fetched faces join the local ones.
                                for (TIMUserProfile profile : timUserProfiles) {
                                    if (TextUtils.isEmpty(profile.getFaceUrl())) {
                                        faces.add(R.drawable.default_head);
                                    } else {
                                        faces.add(profile.getFaceUrl());
                                    }
                                }
                                bean.setFaces(faces);
                            }
                        });
                }
            });
    }
}
