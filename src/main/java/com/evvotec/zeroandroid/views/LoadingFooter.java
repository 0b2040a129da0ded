/*
 * Builds a list footer from load_more_footer that shows a spinner while loading, fades out a "no
 * more" text at the end, and is hidden otherwise. State changes can be applied immediately or
 * after a delay, posted on the footer view. Setting the state it already holds does nothing, so
 * views change only on real transitions.
 */
package com.evvotec.zeroandroid.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvotec.zeroandroid.R;

public class LoadingFooter {

    protected LinearLayout mListViewFooter;

    protected RelativeLayout mLoadingFooter;

    private View mProgressBarLoadMore;

    TextView mLoadingText;

    /**
     * Set by the three-argument setState at call time, while the state change itself lands only
     * after the delay.
     */
    private int type = 0;

    public LoadingFooter(Context context) {
        // Inflated with no parent, so the root's layout_ attributes are not applied until a list
        // adds this view.
        mListViewFooter = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.load_more_footer, null);
        mLoadingFooter = (RelativeLayout) mListViewFooter.findViewById(R.id.load_more_footer);
        mListViewFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // consume clicks on the footer
            }
        });
        mProgressBarLoadMore = mLoadingFooter.findViewById(R.id.load_more_progressBar);
        mLoadingText = (TextView) mLoadingFooter.findViewById(R.id.no_more_textView);
        // mState is already Idle from its field initializer, so this call returns at the equality
        // check and the footer keeps the visibility from the layout.
        setState(State.Idle);
    }

    public void setState(State status, long delay, int msg_type) {

        setState(status, delay);

        type = msg_type;
    }

    public View getView() {
        return mListViewFooter;
    }

    public State getState() {
        return mState;
    }

    protected State mState = State.Idle;

    public void setState(final State state, long delay) {

        // Each call posts its own runnable and none is cancelled, so when calls overlap, whichever
        // runs last decides the state.
        mLoadingFooter.postDelayed(new Runnable() {
            @Override
            public void run() {

                setState(state);
            }
        }, delay);
    }

    public void setState(State status) {
        if (mState == status) {
            return;
        }
        mState = status;

        // Made visible first so that Loading and TheEnd show; TheEndShow and Idle hide it again
        // below.
        mLoadingFooter.setVisibility(View.VISIBLE);

        switch (status) {
            case Loading:
                mLoadingText.setVisibility(View.GONE);
                mProgressBarLoadMore.setVisibility(View.VISIBLE);
                break;

            case TheEnd:
                mLoadingText.setVisibility(View.VISIBLE);

                // Fades the text from alpha 1 to 0 over 2000 ms; it stays VISIBLE but transparent,
                // and the next TheEnd restarts the fade from 1.
                ObjectAnimator bappyAnimator = ObjectAnimator.ofFloat(mLoadingText, "alpha", 1.0F,
                        0.0f);
                bappyAnimator.setDuration(2000).start();

                mProgressBarLoadMore.setVisibility(View.GONE);

                break;

            case TheEndShow:
                mLoadingFooter.setVisibility(View.GONE);
                break;

            default:
                mLoadingFooter.setVisibility(View.GONE);
                break;
        }
    }

    public enum State {
        Idle, TheEnd, Loading, TheEndShow
    }
}
