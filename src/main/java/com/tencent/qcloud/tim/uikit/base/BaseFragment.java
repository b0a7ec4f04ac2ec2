/*
 * Base class for the kit's fragments; its only behaviour is a back action that depends on whether
 * the parent fragment manager has back-stack entries.
 */
package com.tencent.qcloud.tim.uikit.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class BaseFragment extends Fragment {

    /**
     * 返回：有回退栈时弹出当前页，否则关闭所在的 Activity
     */
    protected void backward() {
        FragmentManager fragmentManager = getParentFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
