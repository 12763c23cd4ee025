/*
 * Hosts one category child fragment inside the R.id.category_p container and swaps it between two
 * child kinds according to the channel id. onCreateView picks the first child from the "channel"
 * argument. refreshCategory later either forwards a new channel and category to the shown child or
 * calls switchFragment. switchFragment reuses a child already added under its class-name tag, or
 * else creates one by reflection. mCurrentFragment is shared by all of these methods and tracks
 * the shown child. Switched-out children are hidden rather than removed, so a later switch back
 * can find and show them again.
 */
package cn.com.lannotro.swiftmedia.android.category;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.lannotro.swiftmedia.android.main.AbstractFragmentFactory;
import cn.com.lannotro.swiftmedia.sdk.model.CategoryItem;
import cn.com.lannotro.swiftmedia.sdk.model.ChannelItem;

import ph.com.smart.viewstream.R;

public class CategoryFragmentParentFactory extends AbstractFragmentFactory {

    private static String TAG = "CategoryFragmentParentFactory";

    @Override
    public Fragment newFragment() {
        return new CategoryFragmentParentFactory.CategoryFragmentParent();
    }

    public static class CategoryFragmentParent extends Fragment {

        /**
         * The child now shown. It stays null when onCreateView gets no arguments, because no child
         * is added then.
         */
        private Fragment mCurrentFragment = null;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.category_p, null);

            Bundle args = getArguments();
            // With no arguments no child is created here. A later refreshCategory then switches
            // one in, because mCurrentFragment is null for either channel kind.
            if (args != null) {
                ChannelItem currentChannel = (ChannelItem)args.getSerializable("channel");
                FragmentManager fm = getChildFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                if (currentChannel != null) {
                    // Channel id -1 is the DailyMotion channel
                    if (currentChannel.getChannelId() == -1) {
                        mCurrentFragment = new DMCategoryFragment();
                    } else {
                        mCurrentFragment = new CategoryFragment();
                    }
                    mCurrentFragment.setArguments(args);
                    // Tagging with the class name is what lets switchFragment find this child
                    // again through findFragmentByTag.
                    ft.replace(R.id.category_p, mCurrentFragment, mCurrentFragment.getClass().getName());
                } else {
                    // A missing channel falls back to the DM child, which still gets the parent's
                    // full arguments.
                    mCurrentFragment = new DMCategoryFragment();
                    mCurrentFragment.setArguments(args);
                    ft.replace(R.id.category_p, mCurrentFragment, mCurrentFragment.getClass().getName());
                }
                ft.commit();
            }
            return rootView;
        }

        /**
         * Example: a DM child is shown and channelItem has id 5, so switchFragment moves to
         * CategoryFragment; if a CategoryFragment is shown instead, it gets the channel and
         * category directly. For id -1 with a DM child shown, nothing happens. A null channel is
         * ignored, and categoryItem is dropped on every switch.
         */
        public void refreshCategory(ChannelItem channelItem, CategoryItem categoryItem) {
            if (channelItem != null) {
                if (channelItem.getChannelId() == -1) {
                    if (!(mCurrentFragment instanceof DMCategoryFragment)) {
                        switchFragment(DMCategoryFragment.class.getName(), channelItem);
                    }
                } else {
                    if (mCurrentFragment == null || mCurrentFragment instanceof DMCategoryFragment) {
                        switchFragment(CategoryFragment.class.getName(), channelItem);
                    } else {
                        ((CategoryFragmentInterface)mCurrentFragment).refreshCategory(channelItem, categoryItem);
                    }
                }
            }
        }

        /**
         * Passes the visibility change on to the shown child, since child fragments are not told
         * when this parent is hidden or shown. A child not created yet is left to do its own
         * first load from its arguments.
         */
        @Override
        public void onHiddenChanged(boolean hidden) {
            if (mCurrentFragment != null && mCurrentFragment.getView() != null) {
                mCurrentFragment.onHiddenChanged(hidden);
            }
        }

        /**
         * toFragmentName serves as both the tag and the class to instantiate. It must be the fully
         * qualified name of a Fragment with a public no-argument constructor that implements
         * CategoryFragmentInterface.
         */
        public void switchFragment(String toFragmentName, ChannelItem channelItem) {

            if (!TextUtils.isEmpty(toFragmentName)) {
                FragmentManager fm = getChildFragmentManager();
                Fragment fragment = fm.findFragmentByTag(toFragmentName);

                if (fragment != null && fragment.isAdded()) {
                    // Switching to the child already shown does nothing, not even a refresh.
                    if (mCurrentFragment != fragment) {
                        ((CategoryFragmentInterface)fragment).refreshCategory(channelItem, null);
                        FragmentTransaction ft = fm.beginTransaction();

                        if (mCurrentFragment != null) {
                            ft.hide(mCurrentFragment);
                        }

                        ft.show(fragment).commit();
                        mCurrentFragment = fragment;
                    }
                } else {
                    // A reflection failure is only printed and leaves fragment null, so the switch
                    // is skipped and the current child stays shown.
                    try {
                        fragment = (Fragment)Class.forName(toFragmentName).newInstance();
                    } catch (java.lang.InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }

                    if (fragment != null) {
                        // A new child gets only the "channel" argument, not the parent's full
                        // bundle as in onCreateView.
                        Bundle args = new Bundle();
                        args.putSerializable("channel", channelItem);
                        fragment.setArguments(args);

                        FragmentTransaction ft = fm.beginTransaction();

                        if (mCurrentFragment != null) {
                            ft.hide(mCurrentFragment);
                        }

                        // Adding instead of replacing keeps the hidden previous child alive, so
                        // its tag can be found on a later switch.
                        ft.add(R.id.category_p, fragment, toFragmentName).commit();

                        mCurrentFragment = fragment;
                    }
                }
            }
        }
    }
}
