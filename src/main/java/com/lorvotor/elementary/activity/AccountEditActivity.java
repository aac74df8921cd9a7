/*
 * Shows the signed-in account's avatar, name, gender and signature, and sends each tap to its own
 * edit screen. onCreate binds the views and the logout confirmation. onResume reloads the profile
 * from the Application session and attaches the remaining click listeners again, because most of
 * them remove themselves when clicked so a double tap cannot start a screen twice. Changing the
 * avatar takes two result steps: ImageSelectActivity returns a picked path under request 2000, and
 * that path goes to AccountEditAvatarActivity under request 33000, whose OK result reloads the
 * avatar. Logout deletes the ActiveAndroid database file, clears the session, reinitialises
 * ActiveAndroid and restarts at SecondSplashActivity.
 */
package com.lorvotor.elementary.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.d.a.b;
import com.lorvotor.elementary.R;
import com.lorvotor.elementary.utils.LogUtils;
import com.lorvotor.elementary.utils.ActivityStack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.List;

public class AccountEditActivity extends FragmentActivity {

	private Button logoutButton;
	private Button bindButton;
	private ImageView avatarImage;
	private TextView nameText;
	private TextView genderText;
	private TextView autographText;
	private View leftNav;
	private Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is pushed onto ActivityStack because both onBackPressed and logout close
		// screens through finishTop rather than calling finish directly.
		ActivityStack.getInstance().push(this);
		setContentView(R.layout.activity_account_edit);
		avatarImage = (ImageView) findViewById(R.id.activity_account_edit_account_avatar_img);
		nameText = (TextView) findViewById(R.id.activty_account_edit_account_name_value);
		genderText = (TextView) findViewById(R.id.activity_account_edit_account_gender_value);
		autographText = (TextView) findViewById(R.id.activity_account_edit_account_autograph_value);
		logoutButton = (Button) findViewById(R.id.activity_account_edit_logout_button);
		bindButton = (Button)findViewById(R.id.activity_account_edit_bind);
		// The context is kept in a field so the anonymous listeners can build dialogs and intents
		// without writing AccountEditActivity.this.
		this.context = this;
		leftNav = findViewById(R.id.activity_account_edit_left);
		
		logoutButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(context).setMessage("退出账户将删除缓存信息，确定吗？");
				// The back key cannot dismiss the dialog, so the user has to pick one of the two
				// buttons.
				dialog.setCancelable(false);
				// The positive button, labelled "取消", only dismisses the dialog. The logout work
				// is on the negative button below.
				dialog.setPositiveButton("取消", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}});
				dialog.setNegativeButton("退出", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The file is the database ActiveAndroid has open, so deleting it removes
						// every cached record at once.
						File db = new File(ActiveAndroid.getDatabase().getPath());
						// The session is reset only if the delete reports success. On failure the
						// dialog just closes and the user stays signed in.
						if(SQLiteDatabase.deleteDatabase(db)){
							Application.getInstance().setSession(null);
							// ActiveAndroid is disposed and then initialised again so that it
							// opens a fresh, empty database instead of keeping the handle to the
							// deleted one.
							ActiveAndroid.dispose();
							ActiveAndroid.initialize(Application.getInstance());
							Intent intent = new Intent(AccountEditActivity.this, SecondSplashActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							ActivityStack.getInstance().finishTop();
						}
					}});
  				
  				AlertDialog alertDialog=dialog.create();
  				alertDialog.show();
			}});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The profile is reloaded on every resume, so changes saved in the name, gender and
		// signature screens appear when the user returns here.
		loadProfile();
		b.b(this);
		TCAgent.onResume(this);

		// The listeners are registered here rather than in onCreate. Each handler clears its own
		// listener when clicked, and setting them again on every resume restores them after the
		// child screen closes.
		leftNav.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				v.setOnClickListener(null);
				onBackPressed();
			}});


		
		avatarImage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			}});
		findViewById(R.id.activity_account_edit_avatar_area).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				v.setOnClickListener(null);
				Intent intent = new Intent();
	    		// The picker is given a maximum count of 1, and onActivityResult reads only the
	    		// first entry of the returned list.
	    		intent.putExtra("CLEAR_SELECTED_OR_NOT", 0);
	    		intent.putExtra("KEY_OF_MAX_COUNT", 1);
	    		intent.setClass(context, ImageSelectActivity.class);
	    		startActivityForResult(intent, 2000);
			}});
		nameText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				v.setOnClickListener(null);
				Intent intent =new Intent();
				intent.setClass(AccountEditActivity.this, AccountEditNameActivity.class);
				startActivity(intent);
			}});
		genderText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				v.setOnClickListener(null);
				Intent intent =new Intent();
				intent.setClass(AccountEditActivity.this, AccountEditGenderActivity.class);
				startActivity(intent);
			}});
		autographText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				v.setOnClickListener(null);
				Intent intent =new Intent();
				intent.setClass(AccountEditActivity.this, AccountEditAutographActivity.class);
				startActivity(intent);
			}});
		bindButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				v.setOnClickListener(null);
				Intent intent =new Intent();
				intent.setClass(AccountEditActivity.this, AccountBindActivity.class);
				startActivity(intent);
			}});
	}
	
	@Override
	public void onPause() {
		super.onPause();
		b.a(this);
		TCAgent.onPause(this);
	}
	
	/**
	 * When the session has no account, nothing is bound and the layout defaults stay visible. The
	 * avatar is requested at size 150, and the default drawable is shown while it loads and again
	 * if loading fails or is cancelled.
	 */
	private void loadProfile() {
		if (Application.getInstance().getSession().account != null) {
			String userAvatar = Application.getInstance().getSession().account.getAvatar(150);
			LogUtils.debug(userAvatar);
			ImageLoader.getInstance().displayImage(userAvatar, avatarImage, new ImageLoadingListener(){
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					avatarImage.setImageResource(R.drawable.yonghu_moren_touxiang);
				}
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					avatarImage.setImageResource(R.drawable.yonghu_moren_touxiang);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					avatarImage.setImageResource(R.drawable.yonghu_moren_touxiang);
				}});
			nameText.setText(Application.getInstance().getSession().account.name);
			genderText.setText(Application.getInstance().getSession().account.gender);
			autographText.setText(Application.getInstance().getSession().account.autograph);
		}
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2000 is the image picker. Its OK result carries the selected paths under the key
        // read below.
        if (requestCode == 2000) {
            if(Activity.RESULT_OK == resultCode){
            	List<String> list = data.getStringArrayListExtra("SelectMainActivity_Result");
            	Intent intent = new Intent();
        		// The extra key is the same string AccountEditAvatarActivity reads in onCreate to
        		// find the file to crop.
        		intent.putExtra("com.lorvotor.elementary.activity.AccountEditAvatarActivity", list.get(0).toString());
        		intent.setClass(context, AccountEditAvatarActivity.class);
        		startActivityForResult(intent, 33000);
            }
        }
        else if(requestCode == 33000){
        	if(Activity.RESULT_OK == resultCode){
        		String userAvatar = Application.getInstance().getSession().account.getAvatar(100);
    			LogUtils.debug(userAvatar);
    			ImageLoader.getInstance().displayImage(userAvatar, avatarImage, new ImageLoadingListener(){
    				@Override
    				public void onLoadingStarted(String imageUri, View view) {
    					avatarImage.setImageResource(R.drawable.yonghu_moren_touxiang);
    				}
    				@Override
    				public void onLoadingFailed(String imageUri, View view,
    						FailReason failReason) {
    					avatarImage.setImageResource(R.drawable.yonghu_moren_touxiang);
    				}

    				@Override
    				public void onLoadingComplete(String imageUri, View view,
    						Bitmap loadedImage) {
    				}
    				@Override
    				public void onLoadingCancelled(String imageUri, View view) {
    					avatarImage.setImageResource(R.drawable.yonghu_moren_touxiang);
    				}});
        	}
        }
	}
	/**
	 * Back goes through ActivityStack instead of the default finish, which keeps the stack in step
	 * with the activities that are open.
	 */
	@Override
	public void onBackPressed()
	{
		ActivityStack.getInstance().finishTop();
	}
}
