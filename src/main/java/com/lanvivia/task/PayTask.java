/*
 * Places a payment order over HTTP, then starts the client-side payment on the main thread. The
 * request callback stores the server's result string in the SyPayparam, as a notify URL for type 1
 * or an Alipay result for type 2. It reports any order number through ReportSender and posts a
 * Message whose what is the pay type and whose data holds the ret code and the param.
 * resultHandler then shows a toast for ret 1, an identity prompt for 98 and a limit notice for 97.
 * For other ret values it opens the WeChat web helper, the Alipay web helper or UnionPay for types
 * 1, 2 and 3. A PayingDialog is shown on start and dismissed on finish.
 */
package com.lanvivia.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lanvivia.SyPayparam;
import com.lanvivia.api.SYSDK;
import com.lanvivia.bean.UserBean;
import com.lanvivia.dialog.BaseDialog;
import com.lanvivia.dialog.IdCardDialog;
import com.lanvivia.dialog.PayingDialog;
import com.lanvivia.http.HttpListener;
import com.lanvivia.http.HttpRequester;
import com.lanvivia.listener.IDCardListener;
import com.lanvivia.listener.PayListener;
import com.lanvivia.manager.AlipayWebHelper;
import com.lanvivia.manager.WxPayWebHelper;
import com.lanvivia.task.log.ReportSender;
import com.lanvivia.util2.LogUtils;
import com.lanvivia.util2.ResourceIds;
import com.lanvivia.util2.SpStore;
import com.unionpay.UPPayAssistEx;

import org.json.JSONObject;

import java.util.Map;

public class PayTask extends Activity implements SdkTask {

	Context context;
	SyPayparam payParam;
	PayListener payListener;
	BaseDialog loadingDialog;
	private Map<String, String> params;
	private String requestUrl;
	IDCardListener idCardListener;
	/**
	 * Pay type of the last successful response, copied from payParam and reused as the Message's
	 * what.
	 */
	int payType = 0;

	@SuppressLint({ "HandlerLeak", "SetJavaScriptEnabled" })
	Handler resultHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {

			// ret comes from the response's top-level ret field, or is 98 or 97 when the identity
			// or limit callbacks post it. Those two messages carry no payinfo, so their branches
			// must return before the param is read.
			int ret = msg.getData().getInt("data");

			if (ret == 1) {
				// ret 1 shows the submit-failure string resource and stops without starting any
				// payment.
				Object obj = context.getResources().getString(
						ResourceIds.getStringId(context,
								"com_dravirel_submit_FAIL__1"));

				if (obj instanceof String) {
					Toast.makeText(context, (String) obj, Toast.LENGTH_SHORT)
							.show();
				}
				return;

			} else if (ret == 98) {
				String idCardMsg = msg.getData().getString("idcardmsg");
				showAuthDialog(idCardMsg);
				return;
			}else if (ret == 97) {
				String fcmMsg = msg.getData().getString("fcmmsg");
				showConfirmDialog(fcmMsg);
				return;
			}

			SyPayparam param = (SyPayparam) msg.getData().getSerializable(
					"payinfo");

			// what equals payType, e.g. 2 opens the Alipay helper; any type outside 1 to 3 is only
			// logged.
			switch (msg.what) {
			case 1:

				try {
					String payNotifyUrl = "";

					// A null or empty notify URL is passed on as an empty string.
					if (param.getPayNotifyUrl() != null
							&& !param.getPayNotifyUrl().equals("")) {
						payNotifyUrl = param.getPayNotifyUrl();
					}

					WxPayWebHelper helper = new WxPayWebHelper(
							(Activity) context, true);
					helper.loadPayUrl(payNotifyUrl);

				} catch (Exception e) {
					// Any exception from the WeChat helper shows a non-cancelable notice asking
					// the user to update WeChat.
					new AlertDialog.Builder(context)
							.setTitle("支付提示")
							.setCancelable(false)
							.setMessage("微信支付仅支持6.0.2 及以上版本，请将微信更新至最新版本")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
											dialog.cancel();
										}
									}).show();
				}

				break;
			case 2:

				try {
					String alipayResult = "";

					if (param.getAlipayResult() != null
							&& !param.getAlipayResult().equals("")) {
						alipayResult = param.getAlipayResult();
					}

					// A null or empty Alipay result reaches the helper as an empty string, and any
					// exception becomes a short toast.
					AlipayWebHelper helper = new AlipayWebHelper(
							(Activity) context, true);
					helper.loadPayUrl(alipayResult);

				} catch (Exception e) {
					 Log.e("SYSDK", "e:" + e);
					Toast.makeText(context, "支付异常", Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:

				// For UnionPay the order id field carries the payment info, and the scheme and
				// source are passed as null.
				String unionPayInfo = param.getOrderId();

				String urlSchem = null;
				String urlSource = null;
				UPPayAssistEx.startPay((Activity) context, urlSchem, urlSource,
						unionPayInfo, "00");

				break;
			default:
				LogUtils.printLine("未定义的储值方式");
				break;
			}

		}
	};

	/**
	 * payParam is changed by the response and then travels in the Message; loadingDialog hosts the
	 * PayingDialog.
	 */
	public PayTask(Context context, String requestUrl,
			Map<String, String> params, SyPayparam payParam,
			PayListener payListener, BaseDialog loadingDialog) {
		this.context = context;
		this.requestUrl = requestUrl;
		this.params = params;
		this.payListener = payListener;
		this.payParam = payParam;
		this.loadingDialog = loadingDialog;
	}

	/**
	 * 显示实名认证提示对话框
	 */
	private void showAuthDialog(String msg) {
		// Built on SYSDK's context, not the task's. The positive button opens an IdCardDialog
		// filled with the stored user name and password, and the negative button only closes the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(SYSDK.getContext());
		 builder.setTitle("温馨提示");
		 builder .setPositiveButton("前往认证", new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int which) {
			 IdCardDialog idCardDialog = new IdCardDialog(context,idCardListener);
			 // SYSDK.getShareInfo runs before each SpStore read.
			 SYSDK.getShareInfo();
			 String userName = SpStore.getUserName();
			 SYSDK.getShareInfo();
			 String password = SpStore.readPassword(SpStore.defaultValue);
			 
			 UserBean userBean = new UserBean();
			 userBean.setUserName(userName);
			 userBean.setPwd(password);
			 idCardDialog.showForUser(userBean);
		 }
		 });
		 builder.setNegativeButton("下次再说", new
		 DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int which) {

		 }
		 });
		 builder.setMessage(msg);
		 builder.setCancelable(false);
		 builder.create().show();
		
	}
	
	private void showConfirmDialog(String msg) {
		// Shows the limit message with one button that only closes it; the dialog is not
		// cancelable, so the user must press that button.
		AlertDialog.Builder builder = new AlertDialog.Builder(SYSDK.getContext());
		 builder.setTitle("温馨提示");
		 builder .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int which) {
		 }
		 });
		 builder.setMessage(msg);
		 builder.setCancelable(false);
		 builder.create().show();
		 
	}

	/**
	 * Passes the order number to ReportSender together with the fixed value 3000.
	 */
	private static void reportPayNo(String payNo) {
		ReportSender.sendReport(payNo, 3000L);
	}

	/**
	 * Builds the same request and callbacks as execute.
	 */
	private void requestPay() {
		HttpRequester.send(requestUrl, params, new HttpListener() {
			@Override
			public void onStart() {
				super.onStart();
				loadingDialog.setCurrentDialog(new PayingDialog(loadingDialog.getContext())).show();
			}

			@Override
			public void onSuccess(JSONObject json, String msg) {
				if (SYSDK.isDebug()) {
					Log.i("SYSDK", "PayTask onSuccess:" + json + msg);
				}
				super.onSuccess(json, msg);

				JSONObject jObject = json.optJSONObject("data");

				if (jObject != null) {

					int ret = json.optInt("ret");
					payType = payParam.getPayType();

					if (payType == 1) {
						payParam.setPayNotifyUrl(jObject.optString("result"));
					}

					if (payType == 2) {
						payParam.setAlipayResult(jObject.optString("result"));
					}

					String payNo = jObject.optString("pn");

					if (payNo != null && !payNo.equals("")) {
						Log.i("SYSDK", "PayTask order success, order number="+payNo);
						reportPayNo(payNo);
					}

					Message msgPay = new Message();
					msgPay.what = payType;
					msgPay.obj = json;
					msgPay.getData().putInt("data", ret);

					Bundle bundle = msgPay.getData();
					bundle.putSerializable("payinfo", payParam);
					msgPay.setData(bundle);
					resultHandler.sendMessage(msgPay);

				} else {
					onFailure("-1", "服务器异常");
				}
			}
			
			@Override
			public void onIDCard(String msg) {
				Log.i("SYSDK", "onIDCard start" + msg);
				Message msgPay = new Message();
				msgPay.getData().putString("idcardmsg", msg);
				msgPay.getData().putInt("data", 98);
				resultHandler.sendMessage(msgPay);
			}
			
			@Override
			public void onFCMLimit(String msg) {
				Log.i("SYSDK", "onFCMLimit start" + msg);
				Message msgPay = new Message();
				msgPay.getData().putString("fcmmsg", msg);
				msgPay.getData().putInt("data", 97);
				resultHandler.sendMessage(msgPay);
			}

			@Override
			public void onFailure(String errno, String msg) {

				Log.i("SYSDK", "PayTask onFailure");
				super.onFailure(errno, msg);

				if (payListener != null) {
					payListener.onFailure();
				}

				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onExcetion(String msg) {
				Log.i("SYSDK", "PayTask onExcetion");
				super.onExcetion(msg);

				if (payListener != null) {
					payListener.onFailure();
				}

				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				Log.i("SYSDK", "PayTask onFinish");
				super.onFinish();

				loadingDialog.dismissCurrentDialog();
			}

		});
	}

	@Override
	public void execute() {
		
		// This method shows progress, sends the request and hands off to resultHandler; the
		// payment itself starts only when the handler runs.
		HttpRequester.send(requestUrl, params, new HttpListener() {
			@Override
			public void onStart() {
				super.onStart();
				loadingDialog.setCurrentDialog(new PayingDialog(loadingDialog.getContext())).show();
			}

			@Override
			public void onSuccess(JSONObject json, String msg) {
				if (SYSDK.isDebug()) {
					Log.i("SYSDK", "PayTask onSuccess:" + json + msg);
				}
				super.onSuccess(json, msg);

				// A response without a data object goes to this listener's onFailure, which
				// notifies payListener and shows a toast.
				JSONObject jObject = json.optJSONObject("data");

				if (jObject != null) {

					// ret is read from the top level, not from data.
					int ret = json.optInt("ret");
					// The pay type comes from the param, not from the response.
					payType = payParam.getPayType();

					if (payType == 1) {
						payParam.setPayNotifyUrl(jObject.optString("result"));
					}

					if (payType == 2) {
						payParam.setAlipayResult(jObject.optString("result"));
					}
					
					String payNo = jObject.optString("pn");

					// optString returns an empty string when pn is absent, so no report is sent in
					// that case.
					if (payNo != null && !payNo.equals("")) {
						Log.i("SYSDK", "PayTask order success, order number="+payNo);
						reportPayNo(payNo);
					}

					Message msgPay = new Message();
					msgPay.what = payType;
					msgPay.obj = json;
					// getData creates the Bundle on first use, so the getData and setData pair
					// below adds payinfo to the same Bundle that already holds ret.
					msgPay.getData().putInt("data", ret);

					Bundle bundle = msgPay.getData();
					bundle.putSerializable("payinfo", payParam);
					msgPay.setData(bundle);
					resultHandler.sendMessage(msgPay);

				} else {
					onFailure("-1", "服务器异常");
				}
			}
			
			@Override
			public void onIDCard(String msg) {
				Log.i("SYSDK", "onIDCard start" + msg);
				Message msgPay = new Message();
				msgPay.getData().putString("idcardmsg", msg);
				msgPay.getData().putInt("data", 98);
				resultHandler.sendMessage(msgPay);
			}

			@Override
			public void onFCMLimit(String msg) {
				Log.i("SYSDK", "onFCMLimit start" + msg);
				Message msgPay = new Message();
				msgPay.getData().putString("fcmmsg", msg);
				msgPay.getData().putInt("data", 97);
				resultHandler.sendMessage(msgPay);
			}

			@Override
			public void onFailure(String errno, String msg) {

				Log.i("SYSDK", "PayTask onFailure");
				super.onFailure(errno, msg);

				// payListener hears only of failures and exceptions; nothing in this class reports
				// success to it.
				if (payListener != null) {
					payListener.onFailure();
				}

				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onExcetion(String msg) {
				Log.i("SYSDK", "PayTask onExcetion");
				super.onExcetion(msg);

				if (payListener != null) {
					payListener.onFailure();
				}

				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				Log.i("SYSDK", "PayTask onFinish");
				super.onFinish();

				// Closes the PayingDialog opened in onStart.
				loadingDialog.dismissCurrentDialog();
			}

		});
	}

}
