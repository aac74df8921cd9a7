package com.lorvotor.elementary.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.lorvotor.elementary.R;

public class ChildContainerFragment extends Fragment {

    /**
     * 用来处理并显示子Fragment
     *
     * @param targetFragment
     * @param addToBackStack 是否加入回退栈
     */
    public void showFragment(Fragment targetFragment, boolean addToBackStack) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                R.anim.slide_in_right, R.anim.slide_out_left);
        transaction.replace(R.id.fragment_basecontainer_framelayout, targetFragment);
        transaction.commit();
        getChildFragmentManager().executePendingTransactions();
    }

    /**
     * The content of the container is replaced as showFragment does.
     */
    public void replaceFragment(Fragment targetFragment, boolean addToBackStack) {
        showFragment(targetFragment, addToBackStack);
    }

    /**
     * A new child on top of the stack: showFragment with the old one kept on the back stack when
     * addToBackStack is true.
     */
    public void pushFragment(Fragment targetFragment, boolean addToBackStack) {
        showFragment(targetFragment, addToBackStack);
    }

    /**
     * 用来处理子Fragment栈
     */
    public boolean popFragment() {
        boolean flag = false;
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            flag = true;
            getChildFragmentManager().popBackStack();
        }
        return flag;
    }
}
