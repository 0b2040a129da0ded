/*
 * Shows the twelve months of a calendar as a reorderable list, each month pairing a picture with
 * its day grid, and starts the upload. The presenter, a CalendarListController, receives the
 * selected gallery items at start-up, pushes month items back through showItems and reports
 * composition progress through updateProgress and showProgress. Two tabs flip the visible months
 * between picture and day views with staggered animations while the month-header decoration fades.
 * Results from CalendarPhotoEditActivity and CalendarEditActivity are written into the matching
 * month item, which is then flagged as pending and redrawn.
 */
package com.quarorix.in.activity;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quarorix.in.R;
import com.quarorix.in.controller.CalendarContract;
import com.quarorix.in.controller.CalendarListController;
import com.quarorix.in.widget.ConfirmPopupWindow;
import com.quarorix.in.widget.ProgressDialog;
import com.quarorix.in.entity.CalendarDay;
import com.quarorix.in.entity.CalendarMonth;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.pull2refresh.drag.DragItemTouchCallback;
import com.quarorix.in.util2.ActivityUtils;
import com.quarorix.in.util2.DisplayUtils;
import com.quarorix.in.view.CalendarCellState;
import com.quarorix.in.view.CalendarListAdapter;
import com.quarorix.in.view.CalendarMonthView;
import com.quarorix.in.view.ImageLoadAdapter;
import com.quarorix.in.view.MonthHeaderDecoration;

import java.util.ArrayList;
import java.util.List;

public class CalendarListActivity extends QuarorixInBaseActivity implements CalendarContract.CalendarListView {

    /**
     * Created in onCreate after initViews and detached in finish.
     */
    private CalendarContract.CalendarPresenter presenter;
    private CalendarListAdapter listAdapter;
    private View indicator;
    private RadioGroup tabGroup;

    private ValueAnimator indicatorAnimator;
    private MonthHeaderDecoration dividerDecoration;
    /**
     * True while months are flipping; tab changes and new flips are ignored until the delayed
     * reset in playMonthAnimation.
     */
    private boolean animating;
    private ProgressDialog progressDialog;
    /**
     * Set once any date edit returns a new id; reported with the upload click event.
     */
    private boolean hasEdited;

    private View photoTab;
    private View calendarTab;

    /**
     * Closes the screen with no exit transition when a broadcast with the action registered in
     * onCreate arrives; unregistered in onDestroy.
     */
    private BroadcastReceiver closeReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
            overridePendingTransition(0,0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lofterin_calendar_list);
        // Views come first: showItems and the progress callbacks use listAdapter and
        // progressDialog, which initViews creates.
        initViews();
        presenter=new CalendarListController(this);


        presenter.attachView(this);

        // Hands over the twelve selected pictures; month items come back through showItems.
        presenter.onItemsChanged(getSelectedItems());





        ActivityUtils.trackEvent("inpin_imgreview_uv_canlendar_pic", false);

        IntentFilter intentFilter=new IntentFilter("com.quarorix.in.pay");
        registerReceiver(closeReceiver,intentFilter);
    }

    private void initViews() {




        TextView nextTxt=(TextView)findViewById(R.id.next_txt);
        nextTxt.setText("上传");



        nextTxt.setTextAppearance(this,R.style.upload_text_style);
        nextTxt.setVisibility(View.VISIBLE);
        nextTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The first tap marks everything settled and asks for confirmation; once settled,
                // later taps upload straight away.
                if(listAdapter.isAllSettled()){
                    presenter.load();
                }else {
                    listAdapter.markAllSettled();
                    final ConfirmPopupWindow confirmPopupWindow = new ConfirmPopupWindow(CalendarListActivity.this, "确认上传吗？",
                            "你的日历将会按照预览样式印制，\n点按图片或日历可以进行编辑，长按图片\n后可以拖动调整顺序。", "返回编辑", "确定上传");
                    confirmPopupWindow.showWithListeners(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            confirmPopupWindow.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            confirmPopupWindow.dismiss();
                            presenter.load();
                        }
                    });
                }



                // Fires on every tap, before any upload finishes, tagged when a date edit has come
                // back.
                ActivityUtils.trackEvent("inpin_imgreview_uploadclick_canlendar",null,hasEdited?"CalDateEdited":"");
            }
        });

        View backIcon=findViewById(R.id.back_icon);

        findViewById(R.id.nav_divide_line).setVisibility(View.GONE);


        photoTab=findViewById(R.id.tab_photo_btn);
        calendarTab=findViewById(R.id.tab_calendar_btn);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        TextView titleTxt=(TextView)findViewById(R.id.nav_bar_title);
        titleTxt.setText("编辑和预览");

        recyclerView= (RecyclerView) findViewById(R.id.recycler_view);

        // Starts with no items; showItems fills it. Bound holders are passed back to the adapter's
        // own bindItem.
        listAdapter=new CalendarListAdapter(this,null);
        listAdapter.setItemBindListener(new ImageLoadAdapter.ItemBindListener() {
            @Override
            public void bindHolder(CalendarCellState.CalendarCellStateItem holder) {
                listAdapter.bindItem(holder);
            }
        });

        recyclerView.setAdapter(listAdapter);
        // Starts in edit mode; playMonthAnimation later sets it true for the photo tab and false
        // for the calendar tab.
        listAdapter.setEditMode(true);

        dividerDecoration=new MonthHeaderDecoration();
        int textColor=getResources().getColor(R.color.lofterin_normal_textcolor);
        dividerDecoration.setTextColor(textColor);
        recyclerView.addItemDecoration(dividerDecoration);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Idle and dragging both count as not scrolling and bind the visible holders; only
                // the remaining state, settling after a fling, marks the list as scrolling.
                if(newState==RecyclerView.SCROLL_STATE_IDLE||RecyclerView.SCROLL_STATE_DRAGGING==newState){
                    listAdapter.setScrolling(false);
                    listAdapter.bindVisibleHolders(recyclerView);
                }else{
                    listAdapter.setScrolling(true);
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }


        });

        indicator=findViewById(R.id.tab_indicator);
        ViewGroup.LayoutParams layoutParams=indicator.getLayoutParams();
        // The indicator spans half the screen, one tab's width; animateIndicator moves it by that
        // width.
        layoutParams.width= DisplayUtils.getScreenWidth()/2;
        indicator.setLayoutParams(layoutParams);
        tabGroup= (RadioGroup) findViewById(R.id.tab);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                // Changes made while months are flipping are ignored.
                if(animating){
                    return;
                }




                // Reads the group's checked id; the calendar tab flips months to their day grid,
                // fades the headers out and moves the indicator to position 1.
                int checkedId=radioGroup.getCheckedRadioButtonId();
                if(checkedId==R.id.tab_calendar_btn){

                    playMonthAnimation(false);
                    animateDecoration(false);
                    ActivityUtils.trackEvent("inpin_imgreview_uv_canlendar_date");
                    animateIndicator(1);
                }else if(checkedId==R.id.tab_photo_btn){

                    playMonthAnimation(true);
                    animateDecoration(true);
                    ActivityUtils.trackEvent("inpin_imgreview_uv_canlendar_pic");
                    animateIndicator(0);
                }

            }
        });

        DragItemTouchCallback touchCallback=new DragItemTouchCallback(listAdapter);

        // Swipe flags of 0 leave only dragging, used to reorder months.
        touchCallback.setSwipeFlags(0);
        ItemTouchHelper helper=new ItemTouchHelper(touchCallback);
        helper.attachToRecyclerView(recyclerView);

        // Drag is wired to the calendar_image view id inside each item.
        listAdapter.enableDrag(helper,R.id.calendar_image,true);



        View headerView=LayoutInflater.from(this).inflate(R.layout.lofterin_calendar_list_header,null);
        // One header sits above the months, so an adapter position is the month index plus
        // getHeaderCount().
        listAdapter.addHeaderView(headerView);


        progressDialog=new ProgressDialog(this,"日历合成中…0%");
        progressDialog.setCanceledOnTouchOutside(false);
        // Back key presses while the dialog is up go to onBackPressed; returning false leaves the
        // event unconsumed.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if(i== KeyEvent.KEYCODE_BACK){
                    onBackPressed();
                }
                return false;
            }
        });
    }

    private ArrayList<QuarorixGalleryItem> getSelectedItems() {

        Intent intent=getIntent();
        ArrayList<QuarorixGalleryItem> mItems = (ArrayList<QuarorixGalleryItem>) intent.getSerializableExtra("selGalleryItems");

        // A calendar needs exactly one picture per month
        if(mItems==null||mItems.size()!=12){
            finish();
        }





        return mItems;
    }

    private void animateIndicator(int position) {
        // Cancels a running slide so two animators do not both write leftMargin.
        if(indicatorAnimator!=null&&indicatorAnimator.isRunning()){
            indicatorAnimator.cancel();
        }
        int w= DisplayUtils.getScreenWidth()/2;
        final ViewGroup.MarginLayoutParams params= (ViewGroup.MarginLayoutParams) indicator.getLayoutParams();
        // Slides from the current margin to position times half the width: on a 1080px screen
        // position 1 targets 540 and position 0 targets 0, over 520 ms.
        indicatorAnimator=ValueAnimator.ofInt(new int[]{params.leftMargin,position*w});
        indicatorAnimator.setDuration(520L);
        indicatorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value=(Integer)animation.getAnimatedValue();
                params.leftMargin=value;
                // Reapplying the params requests a new layout on each frame.
                indicator.setLayoutParams(params);
            }
        });

        indicatorAnimator.start();

    }

    /**
     * Fades the month headers in for the photo tab and out for the calendar tab, redrawing the
     * list each frame because item decorations are drawn only as part of the RecyclerView's draw.
     */
    private void animateDecoration(boolean showPhoto) {

        ValueAnimator animator;
        if(showPhoto){
            animator=ValueAnimator.ofInt(new int[]{0,255});
            dividerDecoration.setAlpha(0);
        }else{
            animator=ValueAnimator.ofInt(new int[]{255,0});
            dividerDecoration.setAlpha(255);
        }
        // Header visibility switches at once; only the alpha animates.
        dividerDecoration.setHeaderVisible(showPhoto);
        recyclerView.invalidate();
        animator.setDuration(520L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value=(Integer)animation.getAnimatedValue();
                dividerDecoration.setAlpha(value);
                recyclerView.invalidate();
            }
        });
        animator.start();

    }

    private void playMonthAnimation(final boolean showPhoto) {
        if(animating){
            return;
        }
        // Both tabs stay disabled until the delayed reset below.
        calendarTab.setEnabled(false);
        photoTab.setEnabled(false);
        animating=true;
        // Edit mode follows the picture side.
        listAdapter.setEditMode(showPhoto);

        // Flip the visible months one after another
        int childCount=recyclerView.getChildCount();
        int count=0;
        for(int i=0;i<childCount;i++){
            View view=recyclerView.getChildAt(i);
            if(view instanceof CalendarMonthView){
                final CalendarMonthView monthView=(CalendarMonthView)view;
                // Each visible month starts 160 ms after the previous one; three visible months
                // start flipping at 0, 160 and 320 ms.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(showPhoto){
                            monthView.flipToImage();
                        }else{
                            monthView.flipToCalendar();
                        }

                    }
                },count*160);
                count++;
            }


        }
        // Runs 600 ms after the last start slot: three months give 3*160+600 = 1080 ms before the
        // tabs are enabled again.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(animating){
                    animating=false;
                }
                calendarTab.setEnabled(true);
                photoTab.setEnabled(true);
            }
        },count*160+600);
    }

    @Override
    public void showItems(List<CalendarListAdapter.CalendarMonthItem> itemViews) {

        listAdapter.setItems(itemViews);




    }

    @Override
    public void updateProgress(int progress) {

        // Shows the dialog and then updates its text; showProgress below only changes the text.
        progressDialog.show();
        progressDialog.setTips("日历合成中…"+progress+"%");


    }

    @Override
    public void showProgress(int progress) {
        progressDialog.setTips("日历合成中…"+progress+"%");
    }

    @Override
    public void showLoading() {
        progressDialog.hide();
    }

    @Override
    public boolean isActive() {
        return isFinishing();
    }

    @Override
    public void setState(CalendarContract.CalendarState state) {

    }


    @Override
    public void finish(){
        // Each finish() call in this class, including the close broadcast and the back routes,
        // detaches the presenter here.
        super.finish();

        presenter.detachView(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Photo results carry the month index in extraNum, which is checked against the adapter
        // count before use.
        if(requestCode==CalendarPhotoEditActivity.REQUEST_CODE_PICK_PHOTO&&resultCode==RESULT_OK&&data!=null){
            QuarorixGalleryItem galleryItem= (QuarorixGalleryItem) data.getSerializableExtra("galleryItem");
            if(galleryItem!=null&&galleryItem.getExtraNum()>=0&&galleryItem.getExtraNum()<listAdapter.getItemCount()){

                CalendarListAdapter.CalendarMonthItem itemView= (CalendarListAdapter.CalendarMonthItem) listAdapter.getItem(galleryItem.getExtraNum());
                itemView.getData().setCoverImage(galleryItem);
                itemView.setPendingChange(true);
                // Adapter positions include headers: month 3 with one header refreshes position 4.
                listAdapter.notifyItemChanged(galleryItem.getExtraNum()+listAdapter.getHeaderCount());

            }

        }else if(requestCode==CalendarEditActivity.REQUEST_CODE_EDIT&&resultCode==RESULT_OK&&data!=null){
            // The month is found by matching its month time with the returned time.
            long time=data.getLongExtra("time",-1);
            int id=data.getIntExtra("id",-1);
            ArrayList<CalendarDay> items= (ArrayList<CalendarDay>) data.getSerializableExtra("items");

            if(items!=null){
                int count=listAdapter.getItemCount();
                for(int index=0;index<count;index++){
                    CalendarListAdapter.CalendarMonthItem itemView= (CalendarListAdapter.CalendarMonthItem) listAdapter.getItem(index);
                    if(itemView.getData().getMonthTime()==time){
                        itemView.getData().setCalendarDays(items);
                        // CalendarEditActivity sends an id only when days changed and its id was
                        // positive, so -1 here leaves the identification as it was.
                        if(id!=-1){
                            itemView.getData().setIdentification(id);
                            hasEdited=true;
                        }
                        // Render data is rebuilt from the new days before the row is flagged and
                        // redrawn.
                        itemView.resetRenderData();
                        itemView.setPendingChange(true);
                        listAdapter.notifyItemChanged(listAdapter.getHeaderCount()+index);
                        break;
                    }
                }
            }

        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();

        // Set to null after unregistering so a later pass does not unregister again.
        if(closeReceiver!=null){
            unregisterReceiver(closeReceiver);
            closeReceiver=null;

        }
    }
}
