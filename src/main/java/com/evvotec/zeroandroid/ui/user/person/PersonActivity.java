package com.evvotec.zeroandroid.ui.user.person;

import android.os.Bundle;

import com.evvotec.zeroandroid.App;
import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.base.BaseActivity;

/**
 * A user's page: PersonDetailsFragment with the extras the screen is started with ("User",
 * "isMySelf"); without a "User" it shows the signed-in user.
 */
public class PersonActivity extends BaseActivity {

    @Override
    protected int provideViewLayoutId() {
        return R.layout.activity_person;
    }

    @Override
    protected void initPresenter(Bundle savedInstanceState) {

    }

    @Override
    protected void init() {
        // Works on a copy, so adding "User" leaves the intent's own extras unchanged. With no
        // extras at all, "isMySelf" is simply absent.
        Bundle args = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
        if (!args.containsKey("User")) {
            // A "User" extra that was passed in is always kept, even when it is not the signed-in
            // user.
            args.putSerializable("User", App.getInstance().getUser_2());
        }
        // replace keeps at most one details fragment in the container.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_person_content, PersonDetailsFragment.newInstance(args))
                .commit();
    }
}
