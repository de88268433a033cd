/*
 * Shows a payment picker: it loads a layout by name, fills in the product name and amount from a
 * SyPayparam, and adds one clickable row per pay type. Clicking a row records that row's pay type
 * on the SyPayparam. It then packs the SyPayparam and the user id into a string map, hands the map
 * to PayTask along with the listener and this dialog, and dismisses. The close button dismisses
 * and reports onCancel to the PayListener. The back key is swallowed, and a text view opens the
 * customer service view through SYSDK.
 */
package com.lanvivia.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvivia.NetworkConfig;
import com.lanvivia.SyPayparam;
import com.lanvivia.api.SYSDK;
import com.lanvivia.bean.UserBean;
import com.lanvivia.listener.PayListener;
import com.lanvivia.task.PayTask;
import com.lanvivia.util2.ResourceIds;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class PayDialog extends BaseDialog implements Serializable {

    /**
     * Pay-type codes. Each code becomes the view id of its row, so the id a click reports is the
     * code that startPay sends as payType.
     */
    public static final int PAY_TYPE_WECHAT = 1;
    public static final int PAY_TYPE_ALIPAY = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;
    public static final int TYPE_7 = 7;
    public static final int TYPE_8 = 8;
    public static final int TYPE_10 = 10;
    public static final int CODE_10014 = 10014;
    public static final int CODE_10015 = 10015;
    private static final String LOG_TAG = "SYSDK";
    private PayListener payListener;
    private SyPayparam payParam;
    private ImageButton  closeButton;
    private UserBean userBean;
    private TextView productNameView, moneyView;
    /**
     * Parallel arrays read by the same index when rows are built. Index 0 pairs PAY_TYPE_WECHAT
     * with the type2 icon and name, and index 1 pairs PAY_TYPE_ALIPAY with type1. The loop runs to
     * payTypeIcons.length, so all three arrays must stay the same length.
     */
    private int[] payTypeIds;
    private int[] payTypeIcons;
    private int[] payTypeNames;
    /**
     * Dismisses first, then tells the listener, if one was given, that payment was cancelled, and
     * shows a short toast.
     */
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PayDialog.this.dismiss();
            if (payListener != null) {
                payListener.onCancel();
            }
            Toast.makeText(context, "返回游戏",
                    Toast.LENGTH_SHORT).show();
        }
    };
    private View.OnClickListener payTypeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The id is the pay-type code set in createPayTypeView, which is 1 or 2 for the rows
            // built here; any other id only reaches the log in the else branch.
            int id=v.getId();
            Log.i(LOG_TAG, "onClick ID" + String.valueOf(id));
            if (id >  0){
                // Payment starts before dismissal, so PayTask is created with this dialog while it
                // is still showing.
                startPay(id);
                dismiss();
            }else {
                Log.i(LOG_TAG, "onClickelse ID" + String.valueOf(id));

            }

        }
    };
    private View.OnClickListener customerServiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SYSDK.showCustomerView();
        }
    };

    /**
     * setContentView has to run before any findViewById here, because every view lookup and the
     * product and money text depend on the inflated layout. param must be non-null because its
     * name and money are read at once.
     */
    public PayDialog(Context context, SyPayparam param, PayListener payListener) {

        super(context);
        this.setContentView(ResourceIds.getLayoutId(this.context,"dravirel_sdk_activity_pay"));
        this.payListener = payListener;
        this.payParam = param;
        this.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // consume the back key so the dialog is not closed by it
                if (keyCode == KeyEvent.KEYCODE_BACK)
                    return true;
                else
                    return false;
            }
        });
        payTypeIds = new int[] {
                PAY_TYPE_WECHAT, PAY_TYPE_ALIPAY
        };
        payTypeIcons = new int[] {ResourceIds.getDrawableId(this.context,"dravirel_sdk_botton_deposit_type2"),
                ResourceIds.getDrawableId(this.context,"dravirel_sdk_botton_deposit_type1")
        };
        payTypeNames = new int[] {
                ResourceIds.getStringId(this.context,"dravirel_sdk_deposit_type2"),
                ResourceIds.getStringId(this.context,"dravirel_sdk_deposit_type1")
        };
        closeButton = findViewById(ResourceIds.getViewId(this.context,"dravirel_main_title_close"));
        closeButton.setOnClickListener(backListener);
        productNameView = findViewById(ResourceIds.getViewId(this.context,"tv_sdk_deposits_user"));
        moneyView = findViewById(ResourceIds.getViewId(this.context,"tv_sdk_deposits_money"));
        productNameView.setText(payParam.getProductName());
        moneyView.setText(payParam.getMoney());
        TextView customerServiceView = findViewById(ResourceIds.getViewId(this.context,"tv_deposit_customer_service"));
        customerServiceView.setOnClickListener(customerServiceListener);
        LinearLayout payTypeRoot = findViewById(ResourceIds.getViewId(this.context,"ll_deposit_type_root"));
        LinearLayout payTypeParentRoot = findViewById(ResourceIds.getViewId(this.context,"ll_deposit_type_parent_root"));
        // Builds one row per pay type from the parallel arrays. Each row is inflated with
        // payTypeParentRoot supplying layout params, but it is added to payTypeRoot.
        for (int i = 0; i < payTypeIcons.length; i++) {
            int payTypeId = payTypeIds[i];
            int drawableId = payTypeIcons[i];
            int textId = payTypeNames[i];
            View view = createPayTypeView(payTypeParentRoot, payTypeId, drawableId, textId);
            payTypeRoot.addView(view);
        }
    }

    /**
     * Repeats the constructor's setup step for step. Each call appends a further set of pay-type
     * rows to payTypeRoot, since addView keeps the children already there.
     */
    private void initViews() {
        payTypeIds = new int[] {
                PAY_TYPE_WECHAT, PAY_TYPE_ALIPAY
        };
        payTypeIcons = new int[] {ResourceIds.getDrawableId(context,"dravirel_sdk_botton_deposit_type2"),
                ResourceIds.getDrawableId(context,"dravirel_sdk_botton_deposit_type1")
        };
        payTypeNames = new int[] {
                ResourceIds.getStringId(context,"dravirel_sdk_deposit_type2"),
                ResourceIds.getStringId(context,"dravirel_sdk_deposit_type1")
        };
        closeButton = findViewById(ResourceIds.getViewId(context,"dravirel_main_title_close"));
        closeButton.setOnClickListener(backListener);
        productNameView = findViewById(ResourceIds.getViewId(context,"tv_sdk_deposits_user"));
        moneyView = findViewById(ResourceIds.getViewId(context,"tv_sdk_deposits_money"));
        productNameView.setText(payParam.getProductName());
        moneyView.setText(payParam.getMoney());
        TextView customerServiceView = findViewById(ResourceIds.getViewId(context,"tv_deposit_customer_service"));
        customerServiceView.setOnClickListener(customerServiceListener);
        LinearLayout payTypeRoot = findViewById(ResourceIds.getViewId(context,"ll_deposit_type_root"));
        LinearLayout payTypeParentRoot = findViewById(ResourceIds.getViewId(context,"ll_deposit_type_parent_root"));
        for (int i = 0; i < payTypeIcons.length; i++) {
            int payTypeId = payTypeIds[i];
            int drawableId = payTypeIcons[i];
            int textId = payTypeNames[i];
            View view = createPayTypeView(payTypeParentRoot, payTypeId, drawableId, textId);
            payTypeRoot.addView(view);
        }
    }
    /**
     * Inflates one pay-type row without attaching it (attachToRoot is false), so the caller must
     * add it; mainLayout only supplies layout params.
     */
    private View createPayTypeView(LinearLayout mainLayout, int payTypeId, int drawableId, int textId) {
        LinearLayout payTypeView = (LinearLayout) getLayoutInflater().inflate(ResourceIds.getLayoutId(context,"dravirel_sdk_layout_deposit_type"), mainLayout, false);
        // The row's id is replaced by the pay-type code, which is how the shared click listener
        // tells the rows apart.
        payTypeView.setId(payTypeId);
        ImageView iconImage = payTypeView.findViewById(ResourceIds.getViewId(context,"dravirel_deposit_type_icon"));
        iconImage.setImageResource(drawableId);
        TextView nameView = payTypeView.findViewById(ResourceIds.getViewId(context,"dravirel_deposit_type_name"));
        nameView.setText(textId);
        payTypeView.setOnClickListener(payTypeClickListener);
        return payTypeView;
    }

    public void showDialog()
    {
        super.show();
    }

    /**
     * Records the chosen type on payParam, then copies payParam into a request map; for a click on
     * the second row, payType is "2". A null userId, extraInfo or notifyUrl becomes an empty
     * string, and a null level or vip becomes "0". The other fields are put in exactly as
     * returned.
     */
    private void startPay(int payType) {
        payParam.setPayType(payType);
        Map<String, String> map = new HashMap<String, String>();
        map.put("payType", payParam.getPayType() + "");
        map.put("money", payParam.getMoney());
        map.put("userId", SYSDK.getUserId()==null?"":SYSDK.getUserId());
        map.put("roleId", payParam.getRoleId());
        map.put("roleName", payParam.getRoleName());
        map.put("roleLevel", payParam.getLevel()==null?"0":payParam.getLevel());
        map.put("roleVip", payParam.getVip()!=null?payParam.getVip():"0");
        map.put("productId", payParam.getProductId());
        map.put("productName", payParam.getProductName());
        map.put("type","1");
        map.put("serverId", payParam.getServerId());
        map.put("serverName", payParam.getServerName());
        if(payParam.getExtraInfo()==null) map.put("extraInfo","");
        else
            map.put("extraInfo", payParam.getExtraInfo());
        if(payParam.getNotifyUrl()==null) map.put("notifyUrl","");
        else
            map.put("notifyUrl", payParam.getNotifyUrl());

        String url = NetworkConfig.baseUrl + "/appstore/order";
        // PayTask receives the dialog itself, the listener and the original payParam, which by now
        // carries the chosen pay type.
        PayTask task = new PayTask(context,url,map,payParam,payListener,this);
        task.execute();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
