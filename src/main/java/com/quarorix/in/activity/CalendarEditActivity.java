/*
 * Lets the user edit one month's days (an icon and an event text per day) and hands the edited
 * list back to the caller. loadIntentData reads the month time, calendar id and day list from the
 * launching intent and keeps a copy of every day. initViews then builds the calendar grid around
 * an edit adapter over the same list. Tapping an editable day checks that cell and opens an inline
 * CalendarEditView under it, whose listener writes changes straight into the shared CalendarDay
 * objects. The confirm action and back navigation both compare the live list with the copies,
 * which decides whether a new id is returned or a discard prompt appears.
 */
package com.quarorix.in.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarorix.in.R;
import com.quarorix.in.widget.ConfirmPopupWindow;
import com.quarorix.in.entity.CalendarDay;
import com.quarorix.in.entity.CalendarDayRender;
import com.quarorix.in.entity.CalendarIconContract;
import com.quarorix.in.util2.ActivityUtils;
import com.quarorix.in.util2.DisplayUtils;
import com.quarorix.in.view.CalendarEditView;
import com.quarorix.in.view.CalendarListAdapter;
import com.quarorix.in.view.CalendarView.CalendarCell;
import com.quarorix.in.view.CalendarView.CalendarDayCell;
import com.quarorix.in.view.CalendarView.CalendarItemView;
import com.quarorix.in.view.CalendarView.CalendarView;
import com.quarorix.in.view.CalendarView.OnCellItemClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class CalendarEditActivity extends QuarorixInBaseActivity {

    /**
     * Request code the caller uses to recognize results from this screen; CalendarListActivity
     * matches it in onActivityResult.
     */
    public static final int REQUEST_CODE_EDIT=10;

    public static final float ITEM_HEIGHT_RATIO =1.20202f;
    public static final float TOP_PADDING_RATIO=0.222222f;
    public static final float ICON_FACTOR_1=0.40404f;
    public static final float ICON_FACTOR_2=0.352941f;
    public static final float ICON_FACTOR_4=0.210084f;
    public static final float ICON_FACTOR_3=0.29798f;
    /**
     * Month being edited; only its time is read, for the title and the returned "time" extra.
     */
    private Calendar calendar;
    /**
     * Days passed in by the caller; the adapter and the edit listeners change these same objects,
     * and this list is what gets returned.
     */
    private ArrayList<CalendarDay> days;
    /**
     * Snapshots from CalendarDay.copy(), aligned index by index with days and used only to detect
     * changes.
     */
    private ArrayList<CalendarDay> originalDays;
    private CalendarListAdapter.CalendarEditAdapter adapter;
    private CalendarView calendarView;
    private CalendarEditView editView;
    /**
     * Id from the launching intent, -1 if absent; it is incremented and returned only when
     * positive and something changed.
     */
    private int calendarId;
    /**
     * First child of calendarView; edit views are inserted into it between rows.
     */
    private ViewGroup monthContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lofterin_calendar_edit);
        loadIntentData();
        // loadIntentData has already called finish() when the list is missing, so views that would
        // read the null fields are not built.
        if(days==null){
            return;
        }
        initViews();

        ActivityUtils.trackEvent("inpin_imgreview_canlendardateedit_uv",false);
    }

    private void loadIntentData() {
        Intent intent=getIntent();
        long time=intent.getLongExtra("time",-1);
        calendarId=intent.getIntExtra("id",-1);
        if(time==-1){
            finish();
        }
        calendar=Calendar.getInstance();
        calendar.setTimeInMillis(time);

        days= (ArrayList<CalendarDay>) intent.getSerializableExtra("items");
        if(days==null){
            finish();
            return;
        }

        // Keep untouched copies to detect edits later
        originalDays=new ArrayList<>(days.size());

        for(CalendarDay day:days){
            originalDays.add(day.copy());
        }
        // The adapter wraps days itself rather than a copy, so edits made through the grid show up
        // in the list that is returned.
        adapter=new CalendarListAdapter.CalendarEditAdapter(days);

    }

    private void initViews() {

        findViewById(R.id.nav_divide_line).setVisibility(View.GONE);
        TextView nextTxt=(TextView)findViewById(R.id.next_txt);
        nextTxt.setText("完成");
        nextTxt.setVisibility(View.VISIBLE);
        nextTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stops at the first changed day; index i of days is compared with index i of
                // originalDays, so both lists must keep the same order and length.
                boolean hasEdited=false;
                int size=days.size();
                for(int i=0;i<size;i++){
                    CalendarDay day=days.get(i);
                    CalendarDay originalDay=originalDays.get(i);
                    if(isDayChanged(originalDay,day)){
                        hasEdited=true;
                        break;

                    }
                }



                Intent data=new Intent();
                data.putExtra("items",days);
                data.putExtra("time",calendar.getTimeInMillis());
                // A new id is sent only for an existing positive id with edits, e.g. 5 becomes 6;
                // otherwise there is no "id" extra and the caller reads its default -1, leaving
                // that month's identification unchanged.
                if(calendarId>0&&hasEdited){
                    calendarId+=1;
                    data.putExtra("id",calendarId);
                }
                setResult(Activity.RESULT_OK,data);
                finish();
            }
        });



        TextView backTxt=(TextView)findViewById(R.id.back_icon);
        backTxt.setText("放弃");
        backTxt.setCompoundDrawables(null,null,null,null);
        backTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        TextView titleTxt=(TextView)findViewById(R.id.nav_bar_title);
        SimpleDateFormat format=new SimpleDateFormat("yyyy年M月");
        titleTxt.setText(format.format(calendar.getTime()));



        calendarView= (CalendarView) findViewById(R.id.calendar_month);
        // Seven equal columns across the screen minus 28dp: on a 1080px screen where 28dp is 84px,
        // itemWidth is 996/7 = 142, itemHeight 142*1.20202 = 170 and the top padding below
        // 142*0.222222 = 31.
        int itemWidth=(DisplayUtils.getScreenWidth()-DisplayUtils.dpToPx(28.0f))/7;
        int itemHeight=(int) (itemWidth*ITEM_HEIGHT_RATIO);
        calendarView.setItemHeight(itemHeight);
        findViewById(R.id.inner_content).setPadding(0, (int) (itemWidth*TOP_PADDING_RATIO),0,0);

        CalendarDayRender render=new CalendarDayRender(this);
        render.setSummaryTextColor(getResources().getColor(R.color.lofterin_normal_text_font));
        render.setMaxSummaryLength(3);
        render.setTitleTextColor(Color.BLACK);
        render.setTextSize(DisplayUtils.dpToPx(18.0f));
        render.setSummaryTextSize(DisplayUtils.dpToPx(10.0f));
        render.setSpaceFactor(0);
        render.setIconFactor(ICON_FACTOR_1,ICON_FACTOR_2,ICON_FACTOR_3,ICON_FACTOR_4);


        calendarView.setItemRender(render);
        calendarView.setCalendarAdapter(adapter);
        calendarView.setSwipeEnabled(false);
        // Captured once; showEditView inserts into and counts CalendarEditView children of this
        // container.
        monthContainer= (ViewGroup) calendarView.getChildAt(0);


        calendarView.setOnCellItemClick(new OnCellItemClickListener() {

            @Override
            public void onCellItemClick(CalendarItemView itemView, CalendarCell cell) {
                // Empty cells carry no data and are ignored.
                if(cell==null||cell.getData()==null){
                    return;
                }
                CalendarDayCell dayCell=(CalendarDayCell)cell;
                if(!dayCell.isEditable()){
                    return;
                }
                // Unchecks every other cell so at most one day is selected at a time.
                for(CalendarItemView view: calendarView.getItems()){
                    if(view!=itemView){
                        view.setChecked(false);
                    }
                }
                // A second tap on the selected day deselects it and collapses the editor.
                if(itemView.isChecked()){

                    itemView.setChecked(false);
                    hideEditView();
                }else {
                    itemView.setChecked(true);
                    // Passes the row index plus two as the child position at which the editor is
                    // inserted.
                    showEditView(monthContainer,calendarView.getRowIndex(dayCell.getPosition())+2);

                    // Final so the listener can write to it; since it is the same object held by
                    // days and the adapter, invalidating the cell redraws the change.
                    final CalendarDay day= (CalendarDay) dayCell.getData();
                    editView.setDay(day);
                    editView.setOnEditListener(new CalendarEditView.EditListener() {
                        @Override
                        public void onIconChanged(CalendarIconContract.CalendarEditDisplay display) {
                            // A null display clears the icon by storing drawable id 0.
                            day.setDrawableId(display==null?0:display.getDrawableId());
                            itemView.invalidate();
                        }

                        @Override
                        public void onEventChanged(String text) {
                            day.setEvent(text);
                            itemView.invalidate();
                        }
                    });
                }

            }
        });



    }




    private void hideEditView() {

        // Nothing to collapse before the first editor has been created.
        if(editView!=null){
            editView.collapse();
        }
    }

    private void showEditView(ViewGroup parent, int column) {

        if(editView==null){
            editView=createEditView();
        }
        // Reuses the editor when it is already expanded at this position; otherwise a view is
        // inserted and expanded at the requested position.
        if(!editView.isExpanded()||editView.getColumn()!=column){

            // An attached editor is collapsed and replaced by a new instance, because addView
            // throws for a child that already has a parent.
            if(editView.getParent()!=null){
                hideEditView();
                editView=createEditView();
            }

            // Skip past edit views that are still attached above the target position
            int index=column;
            int count=column+1;
            // Scans children 0 to column; each CalendarEditView found there pushes the index one
            // further, e.g. column 4 with an editor at child 2 inserts at 5.
            for(int i=0;i<count;i++){
                if(monthContainer.getChildAt(i) instanceof CalendarEditView){
                    index+=1;
                }
            }
            parent.addView(editView,index);
            editView.setColumn(column);
            editView.expand();
        }

    }

    private CalendarEditView createEditView() {
        CalendarEditView editView= (CalendarEditView) LayoutInflater.from(this).inflate(R.layout.lofterin_calendar_edit_layout,null);
        // Editor height is a fixed share of screen width: 1080px gives 1080*0.309333 = 334px.
        int height= (int) (DisplayUtils.getScreenWidth()*0.309333f);

        editView.setHeight(height);
        return editView;
    }

    @Override
    public void onBackPressed(){

        if(days==null||originalDays==null){
            super.onBackPressed();
        }

        // Same day-by-day comparison as the confirm action.
        boolean isChanged=false;
        int size=days.size();
        for(int i=0;i<size;i++){
            CalendarDay day=days.get(i);
            CalendarDay originalDay=originalDays.get(i);
            if(isDayChanged(originalDay,day)){
                isChanged=true;
                break;
            }
        }

        if(isChanged){
            // Only an edited list asks for confirmation; the cancel button just closes the popup.
            final ConfirmPopupWindow confirmPopupWindow=new ConfirmPopupWindow(this,null,"放弃编辑吗?","取消","确定");
            confirmPopupWindow.showWithListeners(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmPopupWindow.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmPopupWindow.dismiss();
                    // Calls the base implementation directly, so the change check is not run again
                    // and the screen closes.
                    CalendarEditActivity.super.onBackPressed();
                }
            });
        }else{
            super.onBackPressed();
        }
    }

    /**
     * True when the icon id differs or the event text differs, with null equal only to null: null
     * against "" counts as changed, null against null does not.
     */
    private boolean isDayChanged(CalendarDay originalDay,CalendarDay day){

        return originalDay.getDrawableId()!=day.getDrawableId()||
                (originalDay.getEvent()!=null?!originalDay.getEvent().equals(day.getEvent()):day.getEvent()!=null);

    }
}
