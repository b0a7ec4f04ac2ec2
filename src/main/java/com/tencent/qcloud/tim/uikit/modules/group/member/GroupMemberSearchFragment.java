/*
 * Shows a keyword search over a fixed list of people and reports the one the user taps. The people
 * are loaded once in init from the arguments. In invite mode they are organisation persons who are
 * not yet group members; otherwise they are the group's own members. Each non-empty edit to the
 * search field rebuilds the rows in mAdapterList: a header, up to five matches and a "more" row.
 * Tapping "more" expands the rows to every match from the last search. A tapped person goes to the
 * listener set through setOnItemClickListener.
 */
package com.tencent.qcloud.tim.uikit.modules.group.member;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.TUIKitImpl;
import com.tencent.qcloud.tim.uikit.base.BaseFragment;
import com.tencent.qcloud.tim.uikit.bean.PersonsBean;
import com.tencent.qcloud.tim.uikit.dao.OrgDaoHelper;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;
import com.tencent.qcloud.tim.uikit.modules.group.apply.GroupMemberSearchAdapter;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfo;
import com.tencent.qcloud.tim.uikit.utils.SoftKeyBoardUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupMemberSearchFragment extends BaseFragment {
    
    private View mBaseView;
    private ImageView mIvBack;
    private LinearLayout mLlSearch;
    private EditText mEtSearchKey;
    private RecyclerView mRcvList;

    /**
     * Backing list handed to the adapter in init; it is always cleared and refilled in place,
     * never replaced, so the adapter keeps seeing the same instance.
     */
    private ArrayList<ContactItemBean> mAdapterList;

    /**
     * Search candidates, filled once in init and only read afterwards.
     */
    private ArrayList<ContactItemBean> mPersonList;
    /**
     * Matches from the latest search, kept so the "more" row can later show all of them rather
     * than the first five.
     */
    private ArrayList<ContactItemBean> mPersonFilterList;
    private ArrayList<ContactItemBean> mGroupList;
    private ArrayList<ContactItemBean> mGroupFilterList;

    private GroupMemberSearchAdapter mAdapter;
    private OnItemClickListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.group_member_search_layout, container, false);
        mIvBack = mBaseView.findViewById(R.id.iv_back);
        mLlSearch = mBaseView.findViewById(R.id.ll_search);
        mEtSearchKey = mBaseView.findViewById(R.id.et_search_key);
        mRcvList = mBaseView.findViewById(R.id.rcv_list);

        mAdapterList = new ArrayList<>();

        mPersonList = new ArrayList<>();
        mPersonFilterList = new ArrayList<>();

        mGroupList = new ArrayList<>();
        mGroupFilterList = new ArrayList<>();

        // Must run after the views and lists above are assigned, since init registers listeners on
        // them and may fill mPersonList.
        init();
        return mBaseView;
    }

    private void init() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backward();
            }
        });

        mEtSearchKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field triggers no search, so clearing the text leaves the previous rows
                // on screen.
                if (!TextUtils.isEmpty(editable)) {
                    toSearch(editable.toString());
                }
            }
        });

        Bundle bundle = getArguments();
        if (bundle != null) {
            GroupInfo groupInfo = (GroupInfo) bundle.getSerializable("groupInfo");
            // Defaults to false when the argument is absent, which selects the member-list branch
            // below.
            boolean invite = bundle.getBoolean("invite", false);

            if (groupInfo != null) {

                List<GroupMemberInfo> groupMemberInfos = groupInfo.getMemberDetails();
                // Invite mode removes every person whose identifier equals an existing member's
                // account, leaving only people outside the group; members A and B against persons
                // A, B, C leave just C.
                if (invite) {
                    List<PersonsBean> personsBeans = OrgDaoHelper.queryAllPersonsWithoutSelf();
                    if (!personsBeans.isEmpty()) {
                        for (GroupMemberInfo groupMemberInfo : groupMemberInfos) {
                            // Removal goes through the iterator because removing from the list
                            // inside a for-each would throw ConcurrentModificationException.
                            Iterator<PersonsBean> it = personsBeans.iterator();
                            while (it.hasNext()) {
                                PersonsBean personsBean = it.next();
                                // The scan continues after a match, so duplicate entries with the
                                // same identifier are all removed.
                                if (groupMemberInfo.getAccount().equals(personsBean.getIdentifier())) {
                                    it.remove();
                                }
                            }
                        }

                    }
                    ArrayList<ContactItemBean> contactItemBeans = OrgDaoHelper.convertPersonBeans(personsBeans);
                    mPersonList.addAll(contactItemBeans);

                } else {
                    // Without invite, each current member becomes a view type 2 row, with the
                    // account as the id and the icon URL as the avatar.
                    for (GroupMemberInfo groupMemberInfo : groupMemberInfos) {
                        ContactItemBean contactItemBean = new ContactItemBean();
                        contactItemBean.setItemViewType(2);
                        contactItemBean.setNickname(groupMemberInfo.getNickName());
                        contactItemBean.setId(groupMemberInfo.getAccount());
                        contactItemBean.setAvatarurl(groupMemberInfo.getIconUrl());

                        mPersonList.add(contactItemBean);
                    }
                }

            }
        }


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(TUIKitImpl.getAppContext(),
                RecyclerView.VERTICAL, false);

        mRcvList.setLayoutManager(linearLayoutManager);

        // The adapter wraps mAdapterList itself, so later clear/addAll calls followed by
        // notifyDataSetChanged are what refresh the screen.
        mAdapter = new GroupMemberSearchAdapter(mAdapterList);
        mAdapter.setOnItemClickListener(new GroupMemberSearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ContactItemBean contactItemBean) {
                if (listener != null) {
                    listener.onItemClick(contactItemBean);
                    // The keyboard is hidden only when a listener is registered; with no listener
                    // the tap does nothing.
                    SoftKeyBoardUtil.hideKeyBoard(mEtSearchKey);
                }
            }

            @Override
            public void onMoreClick(int itemViewType) {
                // Type 3 is the "more" row built by toSearch through addPrivateFilter. The
                // truncated rows are replaced by a header plus all of mPersonFilterList, and the
                // adapter keyword from the last search stays as it was.
                if (itemViewType == 3) {
                    mAdapterList.clear();
                    addPrivateHeader(mAdapterList, mPersonFilterList, R.string.search_header_private);
                    mAdapterList.addAll(mPersonFilterList);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        mRcvList.setAdapter(mAdapter);
    }

    /**
     * Builds the rows in a temporary list and copies them into mAdapterList at the end. For 7
     * matches that gives a header, 5 people and a "more" row; 3 matches give a header and 3
     * people; 0 matches give no rows and a toast.
     */
    private void toSearch(String searchKey) {
        ArrayList<ContactItemBean> searchList = new ArrayList<>();
        mAdapterList.clear();

        // Cleared first so that matches do not pile up across keystrokes.
        mPersonFilterList.clear();

        for (ContactItemBean personChild : mPersonList) {
            addKeywordFilter(searchKey, personChild, mPersonFilterList);
        }

        addPrivateHeader(searchList, mPersonFilterList, R.string.search_header_private);
        addPrivateFilter(searchList, mPersonFilterList, 3, R.string.search_view_more);

        // The header is added whenever there is at least one match, so this list is empty only
        // when nothing matched.
        if (searchList.isEmpty()) {
            ToastUtils.showShort(Utils.getApp().getString(R.string.contact_search_result_empty));
        }
        mAdapterList.addAll(searchList);
        mAdapter.setKeyword(searchKey);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Case-sensitive substring test against the nickname, then the phone, then each company name.
     * The else-if chain and the break mean one call adds a person at most once, even when several
     * fields match.
     */
    private void addKeywordFilter(String searchKey, ContactItemBean child, ArrayList<ContactItemBean> filterList) {
        if (!TextUtils.isEmpty(child.getNickname()) && child.getNickname().contains(searchKey)) {
            filterList.add(child);
        } else if (!TextUtils.isEmpty(child.getPhone()) && child.getPhone().contains(searchKey)) {
            filterList.add(child);
        } else if (child.getCompanyNames() != null) {
            for (String companyName : child.getCompanyNames()) {
                if (!TextUtils.isEmpty(companyName) && companyName.contains(searchKey)) {
                    filterList.add(child);
                    break;
                }
            }
        }

    }

    private void addPrivateFilter(ArrayList<ContactItemBean> searchList, ArrayList<ContactItemBean> filterList, int type, int moreLabelRes) {
        // Exactly five matches are all shown with no "more" row; only six or more get truncated to
        // five.
        if (filterList.size() > 5) {
            searchList.addAll(filterList.subList(0, 5));
            ContactItemBean contactItemBean = new ContactItemBean();
            // The caller's type becomes the row's view type, and onMoreClick relies on it being 3
            // to recognise the row.
            contactItemBean.setItemViewType(type);
            contactItemBean.setNickname(Utils.getApp().getString(moreLabelRes));
            searchList.add(contactItemBean);
        } else {
            searchList.addAll(filterList);
        }

    }

    private void addPrivateHeader(ArrayList<ContactItemBean> searchList, ArrayList<ContactItemBean> filterList, int titleRes) {
        // An empty match list gets no header, which keeps searchList empty for the no-result
        // check.
        if (filterList.size() > 0) {
            ContactItemBean contactItemBean = new ContactItemBean();
            // View type 1 marks a section header, as opposed to type 2 person rows and type 3
            // "more" rows.
            contactItemBean.setItemViewType(1);
            contactItemBean.setNickname(Utils.getApp().getString(titleRes));
            searchList.add(contactItemBean);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(ContactItemBean contactItemBean);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the soft keyboard opened for the search field once the view is gone.
        SoftKeyBoardUtil.hideKeyBoard(mEtSearchKey);
    }
}
