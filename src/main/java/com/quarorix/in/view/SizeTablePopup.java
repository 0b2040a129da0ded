/*
 * Shows a full-screen popup that renders a size chart from a JSON string into a TableLayout. The
 * constructor inflates the layout, makes two views dismiss the popup, and sizes the bottom bar to
 * a quarter of the available screen height. It then fills the table: populateTitle writes the
 * header cells and populateContent appends a divider and a row for each entry of the "content"
 * array. Both fill methods parse the json field, so it is assigned before they run;
 * SIZE_TABLE_JSON shows the expected keys. A parse or lookup error is printed and leaves the table
 * partly filled.
 */
package com.quarorix.in.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quarorix.in.R;
import com.quarorix.in.util2.DisplayUtils;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SizeTablePopup extends PopupWindow {

    TableLayout table;
    /**
     * Read only while the constructor fills the table, so changing it later does not redraw
     * anything.
     */
    public String json;

    // json example
    public static final String SIZE_TABLE_JSON =
            "{ \n" +
            "  \"title\": \n" +
            "  { \"unit\": \"单位：cm\", \n" +
            "    \"cloth\": \"衣长\", \n" +
            "    \"sleeve\": \"胸宽\", \n" +
            "    \"shoulder\": \"肩宽\", \n" +
            "    \"chest\": \"袖长\" \n" +
            "  }, \"content\": [\n" +
            "  { \"unitName\": \"男 165-170\", \"unitDetail\": \"S/165/80A\", \"cloth\": \"64\", \"sleeve\": \"47\", \"shoulder\": \"40\", \"chest\": \"18\" }, \n" +
            "  { \"unitName\": \"男 170-175\", \"unitDetail\": \"M/170/84A\", \"cloth\": \"68\", \"sleeve\": \"50\", \"shoulder\": \"43\", \"chest\": \"19\" },\n" +
            "  { \"unitName\": \"男 175-180\", \"unitDetail\": \"L/175/88A\", \"cloth\": \"72\", \"sleeve\": \"53\", \"shoulder\": \"46\", \"chest\": \"20\" },\n" +
            "  { \"unitName\": \"女 155-160\", \"unitDetail\": \"S/160/80A\", \"cloth\": \"59\", \"sleeve\": \"40\", \"shoulder\": \"35\", \"chest\": \"15\" },\n" +
            "  { \"unitName\": \"女 160-165\", \"unitDetail\": \"M/165/84A\", \"cloth\": \"62\", \"sleeve\": \"43\", \"shoulder\": \"38\", \"chest\": \"16\" },\n" +
            "  { \"unitName\": \"女 165-170\", \"unitDetail\": \"L/170/88A\", \"cloth\": \"65\", \"sleeve\": \"46\", \"shoulder\": \"41\", \"chest\": \"17\" } \n" +
            "  ]\n" +
            "}";

    public SizeTablePopup(Context context, String json) {
        super(context);

        this.json = json;

        View popup = LayoutInflater.from(context).inflate(
                R.layout.lofterin_tshirt_size_pop_layout, null);


        // Both this layer and the close icon dismiss the popup.
        popup.findViewById(R.id.rl_cancle_layer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        popup.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        // Filling the window in both directions and taking focus lets the popup cover the screen
        // and receive key input.
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setContentView(popup);

        View bottomBar = popup.findViewById(R.id.bottom_bar);
        int screenHeight = SizeTablePopup.getAvailableHeight(context);

        // Full screen width by a quarter of the available height; with a 1920 px screen and a 72
        // px status bar that is (1920-72)/4 = 462 px. If the screen height lookup fails it starts
        // from 0.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                DisplayUtils.getScreenWidth(), screenHeight / 4);

        bottomBar.setLayoutParams(params);

        this.setBackgroundDrawable(new ColorDrawable(context.getResources()
                .getColor(R.color.lofterin_tshirt_pop_window_bg)));

        // The table has to be found before the two fill calls below, which add to it.
        table = (TableLayout) popup.findViewById(R.id.tshirt_info_table);

        populateTitle();
        populateContent(context);
    }

    private void populateTitle() {
        try {
            JSONObject jsonObj = new JSONObject(json);

            JSONObject title = jsonObj.getJSONObject("title");

            // A missing key throws, and the catch below skips the remaining header cells, which
            // keep their layout text.
            setRowText(table, R.id.tv_tee_title_unit, title.get("unit").toString());
            setRowText(table, R.id.tv_tee_title_cloth, title.get("cloth").toString());
            setRowText(table, R.id.tv_tee_title_sleeve, title.get("sleeve").toString());
            setRowText(table, R.id.tv_tee_title_shoulder, title.get("shoulder").toString());
            setRowText(table, R.id.tv_tee_title_chest, title.get("chest").toString());

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void populateContent(Context context) {
        try {
            JSONObject jsonObj = new JSONObject(json);

            JSONArray contentJsonArray = jsonObj.getJSONArray("content");

            // Each entry appends two children to the table, a divider first and then its row; six
            // entries add twelve views.
            for (int i = 0; i < contentJsonArray.length(); i++) {
                // An element that is not an object throws ClassCastException, which the generic
                // catch handles, so rows added before it stay and later ones are skipped.
                JSONObject content = (JSONObject) contentJsonArray.get(i);

                // prepare a divider
                View divider = new View(context);
                // Each divider spans the table width and is 2 dp tall.
                TableLayout.LayoutParams parm = new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(2.0F));
                divider.setBackgroundResource(R.drawable.lofterin_tshirt_dash_divider);
                divider.setLayoutParams(parm);

                // prepare a row
                TableRow row = (TableRow) LayoutInflater.from(context).inflate(R.layout.lofterin_tshirt_info_table_row, table, false);

                // The row was inflated against the table without attaching, so it gets table
                // layout params and is attached only by addView below.
                setRowText(row, R.id.tv_unitName, content.get("unitName").toString());
                setRowText(row, R.id.tv_unitDetail, content.get("unitDetail").toString());
                setRowText(row, R.id.tv_cloth, content.get("cloth").toString());
                setRowText(row, R.id.tv_sleeve, content.get("sleeve").toString());
                setRowText(row, R.id.tv_shoulder, content.get("shoulder").toString());
                setRowText(row, R.id.tv_chest, content.get("chest").toString());

                // add divider and row
                table.addView(divider);
                table.addView(row);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the TextView by id under the given view, so row ids are resolved inside each new
     * row and header ids inside the whole table.
     */
    public void setRowText(View row, int tvId, String content) {
        TextView tv = (TextView) row.findViewById(tvId);
        tv.setText(content);
    }

    /**
     * 获取当前应用的可用高度(屏幕高度-状态栏高度)
     * @param context
     * @return
     */
    public static int getAvailableHeight(Context context) {
        // Available height is the real display height minus the status bar height.
        return getScreenHeight(context) - DisplayUtils.getStatusBarHeight();
    }

    /**
     * 获取屏幕实际高度，失败时返回0
     * @param context
     * @return 全屏绘制区域高度
     */
    public static int getScreenHeight(Context context) {
        // Uses Display.getRealMetrics through reflection, which gives the full display height
        // without subtracting system bars; any failure, including a missing method, leaves the
        // result at 0.
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();

        int screenHeight = 0;
        try {
            // 获得屏幕的高度
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            screenHeight = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return screenHeight;
    }
}
