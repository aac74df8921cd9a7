/*
 * Crops a chosen image to avatar proportions and uploads it. The file path arrives in an extra
 * keyed by this class's full name. onCreate decodes the file into the static avatarBitmap and
 * shows it in a CropImageView with a fixed aspect ratio. On confirm, the crop is compressed to
 * JPEG at quality 100, Base64-encoded and sent with a PUT to the avatar upload URL built from the
 * account id and access token, while a loading dialog is shown. On success the returned account is
 * saved in an ActiveAndroid transaction, the session is cleared, RESULT_OK is set and the screen
 * closes. On failure a toast is shown and the confirm button works again.
 */
package com.lorvotor.elementary.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.c.a.a.a.b.a_2;
import com.d.a.b;
import com.edmodo.cropper.CropImageView;
import com.lorvotor.elementary.R;
import com.lorvotor.elementary.api.ApiUrls;
import com.lorvotor.elementary.api.AvatarSizes;
import com.lorvotor.elementary.modelAdapter.JsonAccountUpdated;
import com.lorvotor.elementary.utils.LogUtils;
import com.lorvotor.elementary.utils.ActivityStack;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.Base64;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.apache.http.Header;

public class AccountEditAvatarActivity extends FragmentActivity {

	private final String tag = "AccountEditAvatarActivity";
	/**
	 * This id is passed to showDialog and dismissDialog, and onCreateDialog builds the loading
	 * dialog only for this id.
	 */
	private final int loadingDialogId = 1000;
	
	private CropImageView cropView;
	private TextView cancelText;
	private TextView confirmText;
	private File avatarFile;
	/**
	 * Decoded in onCreate and recycled in onDestroy.
	 */
	private static Bitmap avatarBitmap;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().push(this);
		setContentView(R.layout.activity_avatar_edit);

		String path = getIntent().getStringExtra("com.lorvotor.elementary.activity.AccountEditAvatarActivity");
		cropView = (CropImageView)findViewById(R.id.activity_avatar_edit_cropper);
		cropView.setFixedAspectRatio(true);
		// Fixed ratio taken from the width and height entries of AvatarSizes.imageSize, so every
		// crop has the avatar's proportions.
		cropView.setAspectRatio(AvatarSizes.imageSize.get("width"), AvatarSizes.imageSize.get("height"));
		// If the extra is missing, avatarFile stays null and the exception from the next line is
		// caught here. The confirm handler then does nothing, because it checks avatarFile first.
		try{
			avatarFile = path == null? null : new File(path);
			avatarBitmap = BitmapFactory.decodeFile(avatarFile.getAbsolutePath());
			cropView.setImageBitmap(avatarBitmap);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		cancelText = (TextView)findViewById(R.id.activity_avatar_edit_quxiao);
		confirmText = (TextView)findViewById(R.id.activity_avatar_edit_queding);
	}
	
	/**
	 * The listener is kept in a field so onFailure can attach the same instance again.
	 */
	private View.OnClickListener confirmClickListener = new View.OnClickListener(){
		@Override
		public void onClick(final View v) {
			if(avatarFile != null){
				// The listener is removed to block duplicate uploads. onFailure restores it, and
				// the success path closes the screen.
				v.setOnClickListener(null);
				final Intent intent = new Intent();
				final Bitmap bitmap = cropView.getCroppedImage();
		        ByteArrayOutputStream baos = new ByteArrayOutputStream();
		        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		        byte[] imageBytes = baos.toByteArray();
		        // The JPEG bytes are sent as Base64 text in the data form field.
		        String imageString = Base64.encodeToString(imageBytes,Base64.DEFAULT);
		        RequestParams params = new RequestParams();
		        // Appending the current time in milliseconds gives repeated uploads of the same
		        // file different names.
		        params.put("filename", a_2.c(avatarFile.getName()) + String.valueOf(System.currentTimeMillis()) + ".jpg");
		        params.put("data", imageString);
		        Application.getInstance().put(ApiUrls.avatarUploadUrl(String.valueOf(Application.getInstance().getSession().accountid), Application.getInstance().getSession().access_token), params, new AsyncHttpResponseHandler(){
		            @Override
		            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
		            	String json = new String(body);
		            	LogUtils.debug(tag, json);
		                JsonAccountUpdated object = (new Gson()).fromJson(json, new TypeToken<JsonAccountUpdated>(){}.getType());
		                // The updated account is written inside an explicit transaction, which
		                // commits because it is marked successful before endTransaction.
		                ActiveAndroid.beginTransaction();
		                object.account.update();
		                ActiveAndroid.setTransactionSuccessful();
		                ActiveAndroid.endTransaction();
		                Application.getInstance().setSession(null);
		                // RESULT_OK reaches AccountEditActivity's request 33000 handler, which
		                // then reloads the avatar.
		                setResult(Activity.RESULT_OK, intent);
		            	ActivityStack.getInstance().finishTop();
		                dismissDialog(loadingDialogId);
		                // The cropped bitmap is recycled on both the success and the failure path,
		                // because it is used only to build the upload.
		                bitmap.recycle();
		            }
		            @Override
		            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
		                dismissDialog(loadingDialogId);
		                // body is null when the request fails without a response
		                if (body != null) {
		                	LogUtils.debug(tag, new String(body));
		                }
		            	Toast.makeText(getApplicationContext(), "发生错误, 请重试", Toast.LENGTH_SHORT).show();
						confirmText.setOnClickListener(confirmClickListener);
		                bitmap.recycle();
		            }});
				// The dialog is shown after the request is queued, and each response callback
				// dismisses it.
				showDialog(loadingDialogId);
			}
		}};
	
	@Override
	public void onResume() {
		super.onResume();
		b.b(this);
		TCAgent.onResume(this);
		
		// The confirm listener is attached on every resume, so it is back in place whenever the
		// screen becomes active.
		confirmText.setOnClickListener(confirmClickListener);
		
		cancelText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				v.setOnClickListener(null);
				ActivityStack.getInstance().finishTop();
			}});
	}

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case loadingDialogId:
                dialog = new Dialog(this, android.R.style.Theme_Translucent);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.component_loading);
                // The cancel listener is empty, so cancelling only hides the dialog and the upload
                // keeps running.
                dialog.setCancelable(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
					@Override
					public void onCancel(DialogInterface arg0) {
					}});
                break;
        }
        return dialog;
    }
	
	@Override
	public void onPause() {
		super.onPause();
		b.a(this);
		TCAgent.onPause(this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers the case where decoding failed or never ran in onCreate.
		if (avatarBitmap != null) {
			avatarBitmap.recycle();
		}
	}
	@Override
	public void onBackPressed()
	{
		ActivityStack.getInstance().finishTop();
	}

}
