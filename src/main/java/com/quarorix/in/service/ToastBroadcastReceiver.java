/*
 * Shows a custom toast for a broadcast carrying a "msg" text, an optional "ok" flag and a
 * "duration". ToastManager is checked and marked first, so a text already marked as showing is not
 * shown again.
 */
package com.quarorix.in.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarorix.in.R;
import com.quarorix.in.util2.DisplayUtils;
import com.quarorix.in.util2.ToastManager;

public class ToastBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String text = intent.getStringExtra("msg");
		boolean ok = intent.getBooleanExtra("ok", false);
		
		ToastManager toastMgr = ToastManager.getInstance();
		
		// An empty message or one already marked showing does nothing. The text is marked before
		// the view is built.
		if(!TextUtils.isEmpty(text) && !toastMgr.isShowing(text)){
			toastMgr.markShowing(text);
			
			View layout = LayoutInflater.from(context).inflate(R.layout.lofterin_custom_toast , null);
			
	        ImageView imageView = (ImageView) layout.findViewById(R.id.toast_image);
	        // hasExtra is checked because getBooleanExtra defaults to false. A missing "ok" would
	        // otherwise show the error icon instead of hiding the image.
	        if(intent.hasExtra("ok")){
	        	imageView.setImageResource(ok ? R.drawable.lofterin_toast_tip_ok: R.drawable.lofterin_toast_tip_error);
	        }else{
	        	imageView.setVisibility(View.GONE);
	        }

	        TextView textView = (TextView) layout.findViewById(R.id.toast_text);
	        textView.setText(text);
	        textView.setGravity(Gravity.CENTER);
	        
			Toast toast = new Toast(context);
			toast.setView(layout);
			
			// The M040 model gets an extra vertical offset
			if("M040".equalsIgnoreCase(android.os.Build.MODEL)){
				toast.setGravity(Gravity.CENTER, 0, DisplayUtils.dpToPx(16.0F));
			} else {
				toast.setGravity(Gravity.CENTER, 0, 0);
			}
			
			// Only a duration equal to LENGTH_SHORT (0, also the default when the extra is absent)
			// gives a short toast. Any other value, for example 1 or 5, gives a long one.
			toast.setDuration(intent.getIntExtra("duration", 0) == Toast.LENGTH_SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
	        toast.show();
		}
	}
}
