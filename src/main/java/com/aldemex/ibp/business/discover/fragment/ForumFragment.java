package com.aldemex.ibp.business.discover.fragment;

import android.net.Uri;
import android.os.Bundle;

import com.aldemex.ibp.constant.WeexJumpConstant;
import com.vk.weex.WeexFragment;

public class ForumFragment extends WeexFragment {

    public static ForumFragment newInstance(String url) {
        ForumFragment forumFragment = new ForumFragment();
        forumFragment.setArguments(getArgumentsBundle(url));
        return forumFragment;
    }

    private static Bundle getArgumentsBundle(String url) {
        Bundle args = new Bundle();
        args.putString("URI", "storage://" + url);
        args.putString("Params", WeexJumpConstant.getToWeexBaseParams().toJSONString());
        return args;
    }

    @Override
    protected Uri getPageUri() {
        Bundle args = getArguments();
        if (args == null) {
            return null;
        }
        if (!args.containsKey("URI")) {
            return null;
        }
        return Uri.parse(args.getString("URI"));
    }

    @Override
    protected String getParams() {
        Bundle args = getArguments();
        if (args == null) {
            return null;
        }
        if (!args.containsKey("Params")) {
            return null;
        }
        return args.getString("Params");
    }

    public void changeMarket(String url) {
        // Only an attached fragment has a context, so when it is detached the new URL is dropped
        // and nothing reloads.
        if (getContext() != null) {
            setArguments(getArgumentsBundle(url));
            reloadDataAndRefreshPage();
        }
    }
}
