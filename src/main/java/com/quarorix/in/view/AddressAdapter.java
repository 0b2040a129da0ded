/*
 * Shows the user's shipping addresses in a list with an "add" header, and lets the user pick a
 * default, edit an address or delete one. Picking a default updates the rows at once and then asks
 * the server to confirm it. On success the hosting activity returns the chosen address and closes;
 * on refusal the old default is restored. Deleting asks the user to confirm, posts the request off
 * the UI thread and, on success, removes the row and marks the default the server reports. Network
 * calls run through TaskRunner, and each result is handed back to the UI thread, which is the only
 * place the rows and the loading dialog are changed.
 */
package com.quarorix.in.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.quarorix.in.R;
import com.quarorix.in.activity.AddressAddActivity;
import com.quarorix.in.entity.YinConsign;
import com.quarorix.in.pull2refresh.BaseRecyclerAdapter;
import com.quarorix.in.pull2refresh.BaseViewHolder;
import com.quarorix.in.util2.ActivityUtils;
import com.quarorix.in.util2.TaskRunner;
import com.quarorix.in.widget.ConfirmPopupWindow;
import com.quarorix.in.widget.ProgressDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AddressAdapter extends BaseRecyclerAdapter<YinConsign> implements BaseRecyclerAdapter.OnItemChildClickListener{
    /**
     * Stored as view tags on each row's edit and delete buttons; onItemChildClick switches on the
     * tag to tell which button was pressed.
     */
    public static final int ACTION_DELETE = 1;
    public static final int ACTION_EDIT = 2;
    /**
     * Data position of the row last bound with its default flag set, or -1 before any such row has
     * been bound. It is refreshed only in convert, so it follows rebinding rather than each change
     * to a flag.
     */
    private int defaultPosition = -1;
    /** Default row before the last local change, restored if the server refuses it. */
    private int previousDefaultPosition = -1;
    /**
     * Must be an Activity: it is cast to one to start the edit screen, post results to the UI
     * thread and finish.
     */
    Context context;
    ProgressDialog loadingDialog;

    public AddressAdapter(Context context, int layoutId, List<YinConsign> dataList){
        super(layoutId, dataList);
        this.context = context;
        initialize();
    }

    /**
     * Runs once from the constructor; the loading dialog is built here so it exists before any
     * click can start a request.
     */
    private void initialize(){
        addHeaderView(createHeaderView()); // 添加头部
        setOnItemChildClickListener(this); // 设置子控件监听事件

        // 选择一个地址为默认地址
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                setDefaultAddress(position);
            }
        });

        loadingDialog =  new ProgressDialog(context, null);
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, YinConsign data) {
        viewHolder.setText(R.id.tv_address_name, data.getReceiverName()); // 地址名称
        viewHolder.setText(R.id.tv_address_phone, data.getReceiverPhone()); // 地址电话
        viewHolder.setText(R.id.tv_address_detail, formatAddress(data)); // 地址详情
        viewHolder.setChecked(R.id.tv_address_choose, data.getIsDefault()); // 是否选中

        // 编辑事件
        viewHolder.setTag(R.id.tv_address_edit, AddressAdapter.ACTION_EDIT);
        viewHolder.setOnClickListener(R.id.tv_address_edit, new ClickDelegate());

        // 删除事件
        viewHolder.setTag(R.id.tv_address_delete, AddressAdapter.ACTION_DELETE);
        viewHolder.setOnClickListener(R.id.tv_address_delete, new ClickDelegate());

        // 默认地址

        if (data.getIsDefault()) {
            // Records the default row as rows are bound, so setDefaultAddress knows which flag to
            // clear on the next tap.
            defaultPosition = getDataPosition(viewHolder);
        }
    }

    @Override
    public void onItemChildClick(BaseRecyclerAdapter adapter, View clickView, final int position) {
        Object object = clickView.getTag();
        // Unboxes the tag set in convert, so only views tagged with an Integer action reach this
        // switch.
        switch ((int) object) {
            case AddressAdapter.ACTION_DELETE: // 删除事件
                // The last remaining address cannot be deleted: with one item only a toast is
                // shown and nothing is sent.
                if(adapter.getData().size()>1){
                    final ConfirmPopupWindow popup = new ConfirmPopupWindow(context, null,
                            "\n确定要删除该地址吗?","确定","取消");
                    popup.showWithListeners(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityUtils.trackEvent("inpin_shippingaddress_delclick");
                            popup.dismiss();
                            // The request is sent only after the user confirms, and the tracking
                            // event is recorded first.
                            requestDelete(position);
                        }
                    },null);
                }else{
                    Toast.makeText(context, "至少保留一条地址", Toast.LENGTH_SHORT).show();
                }

                break;
            case AddressAdapter.ACTION_EDIT:
                // Opens the form filled in with this address under the key "YinConsigh". Request
                // code 101 marks an edit, while the header's add button uses 100, so the host can
                // tell the two results apart.
                Intent intent = new Intent(context, AddressAddActivity.class);
                Bundle bundle = new Bundle();
                YinConsign consign = (YinConsign) adapter.getItem(position);
                bundle.putSerializable("YinConsigh",consign);
                intent.putExtras(bundle);
                ((Activity) context).startActivityForResult(intent, 101);
                break;
        }
    }

    @Override
    protected void bindHeaderView(BaseViewHolder viewHolder) {
        viewHolder.setOnClickListener(R.id.btn_add_address, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.trackEvent("inpin_shippingaddress_addnewclick");
                Intent intent = new Intent(context, AddressAddActivity.class);
                ((Activity) context).startActivityForResult(intent, 100);
            }
        });
    }

    private View createEmptyView() {
        View view = new View(context);
        return view;
    }

    private View createHeaderView() {
        View headerView = LayoutInflater.from(context).inflate(R.layout.lofterin_address_manage_headview, null);
        return headerView;
    }

    /**
     * Replaces the first row whose id matches the given address and redraws; if no row matches,
     * the list is left as it was.
     */
    public void updateConsign(YinConsign consign) {
        for (int i = 0; i < getData().size(); i++) {
            if (consign.getId() == getItem(i).getId()) {
                getData().set(i, consign);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Updates the rows before the server answers. Example: the default is at row 2 and the user
     * taps row 4. previousDefaultPosition becomes 2, row 2 is cleared, row 4 is set and drawn
     * checked, then the request goes out. If the server refuses, row 4 is set back to false and
     * row 2 to true.
     */
    private void setDefaultAddress(int position) {
        previousDefaultPosition = defaultPosition;
        if (defaultPosition != -1) {
            getItem(defaultPosition).setIsDefault(false);
        }
        getItem(position).setIsDefault(true);
        notifyDataSetChanged();
        requestSetDefault(position);
    }

    /**
     * Only sets the flag on the first row with this id; it never clears other rows, and with no
     * match it just redraws.
     */
    private void setDefaultById(long id) {
        for (int i = 0; i < getData().size(); i++) {
            if (getItem(i).getId() == id) {
                getItem(i).setIsDefault(true);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Builds one line from province, city, district and street. When the city text already begins
     * with the province, the province is left out: province "AB" and city "ABC" give "ABC"
     * followed by the rest. A district equal to the literal 其他 is dropped.
     */
    private String formatAddress(YinConsign data) {
        String province = data.getReceiverPro();
        String district = data.getReceiverCity();
        String mDistrict = data.getReceiverReg();
        if (district.startsWith(province)) {
            province = "";
        }
        return province + district + (mDistrict.equals("其他") ? "" : mDistrict) + data.getReceiverAddress();
    }

    /**
     * Runs the request on a TaskRunner thread; the dialog shown here is cancelled on every path,
     * including a parse error.
     */
    private void requestSetDefault(final int position) {
        loadingDialog.show();
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                String url = "update.api?" ;
                Map<String, String> param = new HashMap<String, String>();
                param.put("method", "selectConsign");
                param.put("consignId", "" + getItem(position).getId());
                String result = ActivityUtils.postDataToServerRefreshToken(context, url, param);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getJSONObject("meta").getInt("status");
                    // On success the chosen address goes back to the caller as RESULT_OK and the
                    // activity finishes, so the list is not redrawn here.
                    if (status == 200) {
                        final Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("YinConsigh", getItem(position));
                        intent.putExtras(bundle);

                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.cancel();
                                ((Activity) context).setResult(Activity.RESULT_OK, intent);
                                ((Activity) context).finish();
                            }
                        });
                    } else {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.cancel();
                                // Undoes setDefaultAddress: the tapped row loses the flag, and the
                                // row saved in previousDefaultPosition, if any, gets it back.
                                getItem(position).setIsDefault(false);
                                if (previousDefaultPosition != -1) {
                                    getItem(previousDefaultPosition).setIsDefault(true);
                                }
                                notifyDataSetChanged();
                            }
                        });
                    }
                } catch (Exception e) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // If the reply cannot be read, only the dialog is closed and the rows
                            // keep the local change.
                            loadingDialog.cancel();
                        }
                    });
                }
            }
        });
    }

    /**
     * Deletes the address at the data position captured when the delete button was clicked; the
     * row is removed only after the server accepts.
     */
    private void requestDelete(final int position) {
        loadingDialog.show();
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                String url = "update.api?";
                Map<String, String> param = new HashMap<String, String>();
                param.put("method", "removeConsign");
                param.put("consignId", "" + getItem(position).getId());
                String result = ActivityUtils.postDataToServerRefreshToken(context, url, param);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getJSONObject("meta").getInt("status");
                    // msg is read before the status check, so a reply without meta.msg goes to the
                    // catch block even when the status is not 200.
                    final String msg = jsonObject.getJSONObject("meta").getString("msg");
                    if (status == 200) {
                        // The server names the address that is the default after the deletion; get
                        // returns Object, so the value must be an Integer for this cast.
                        final int defaultId = (int) jsonObject.getJSONObject("response").get("defaultConsignId");
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The row is removed before setDefaultById runs, so the id lookup
                                // covers the shortened list. dataVersion, kept by the base
                                // adapter, is incremented to record the change.
                                getData().remove(position);
                                setDefaultById(defaultId);
                                dataVersion++;
                                loadingDialog.cancel();
                            }
                        });
                    }else{
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.cancel();
                                // A refusal leaves the list untouched and shows the server's
                                // message.
                                ActivityUtils.showToast(context,msg);
                            }
                        });
                    }
                } catch (Exception e) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.cancel();
                        }
                    });
                }
            }
        });
    }
}
