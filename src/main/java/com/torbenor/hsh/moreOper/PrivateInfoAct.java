/*
 * Shows the signed-in user's private profile. On start and on each refresh it blocks clicks and
 * runs GetOneUserInfoTask, which posts the stored phone and token to the server and fills the
 * profile fields; onPostExecute then writes the name, member level and approval state into the
 * views and draws a QR code of the AES-encrypted phone and member id. Without network only that QR
 * code is drawn, from the default member id. Other handlers open edit, password and verification
 * screens, show the stored photo turned upright, or log out by wiping cached data. The profile
 * fields are written on the task's worker thread and read on the UI thread after it ends.
 */
package com.torbenor.hsh.moreOper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sina.cloudstorage.auth.AWSCredentials;
import com.sina.cloudstorage.auth.BasicAWSCredentials;
import com.sina.cloudstorage.services.scs.SCS;
import com.sina.cloudstorage.services.scs.SCSClient;
import com.torbenor.hsh.R;
import com.torbenor.hsh.UserLoginAct;
import com.torbenor.hsh.VerifyMemberSelectActivity;
import com.torbenor.hsh.common.AES;
import com.torbenor.hsh.common.BaseUIActivity;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.mycontrol.MyDialogControl;
import com.torbenor.hsh.mycontrol.ToastControl;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PrivateInfoAct extends BaseUIActivity
{
	/**
	 * Set in onCreate so other code can reach the live screen, for example to call refreshInfo().
	 */
	public static PrivateInfoAct instance_PrivateInfoAct=null;
	private ProgressDialog pd;
	/**
	 * The QR code is encoded straight to 210x210 modules, so the bitmap needs no later scaling.
	 */
	private final int QR_WIDTH = 210;
	private final int QR_HEIGHT = 210;
	
	private ImageView sweepIV, iv_logo, iv_showPic;
	
	private TextView tv_userName, tv_userPhone, tv_verifyState;
	private TextView tv_uploadPersent;
	private Button bt_verify;
	/**
	 * Non-null only while a lookup runs; onPostExecute and onCancelled reset it, and onDestroy
	 * checks it to cancel a running task.
	 */
	private GetOneUserInfoTask getOneUserInfoTask = null;
	private View layout_forbidClick;
	private TextView tv_memberInfoContent, tv_memberLevelContent;
	private ProgressBar pb_Progress, pb_uploadProgress;
	
	private SCS conn;  
	private AWSCredentials credentials; 
	
	/**
	 * Written by doInBackground: 100 means success, 999 means the request or parsing threw, and
	 * any other value is the server's own code.
	 */
	private int state = 0;
	private String errorInfo;
	private String PhotoName;
	private String PicPath;
	private RelativeLayout layout_showPic;

	/**
	 * memberId starts as "00000000", so a QR code drawn before a successful lookup carries that
	 * value.
	 */
	private String userName, wechatId, homeAddress, privateEmail, birthday, hobby, memberId="00000000";
	
	/**
	 * memberLevel starts at 5, the value the result switch shows as the non-member label.
	 */
	private int gender = 0, approvalState = 0, country=0, region=0, memberLevel=5;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		//去掉标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_private_info);
		
		instance_PrivateInfoAct = this;
		CommonValues.mapActivity.put("PrivateInfoAct", this);
		
		credentials = new BasicAWSCredentials("YOUR_ACCESS_KEY", "YOUR_SECRET_KEY");
		conn = new SCSClient(credentials);
		
		// The photo file is keyed by phone number, so each user on the device gets a separate file
		// on external storage.
		PhotoName = CommonValues.UserPhone + "JinCai.jpg";
		PicPath = Environment.getExternalStorageDirectory() + "/" + PhotoName;
		
		bt_verify = (Button) findViewById(R.id.bt_verify); 
		sweepIV = (ImageView) findViewById(R.id.iv_myNumberIdQR);
		tv_userName = (TextView) findViewById(R.id.tv_userName);
		tv_userPhone = (TextView) findViewById(R.id.tv_userPhone);
		tv_verifyState = (TextView) findViewById(R.id.tv_verifyState);
		pb_Progress = (ProgressBar) findViewById(R.id.pb_Progress);
		layout_forbidClick = (View) findViewById(R.id.layout_forbidClick);	
		tv_memberInfoContent = (TextView) findViewById(R.id.tv_memberInfoContent);
		tv_memberLevelContent = (TextView) findViewById(R.id.tv_memberLevelContent);
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		
		// Only a masked form of the phone number is shown on screen.
		tv_userPhone.setText(hidePartPhoneNum(CommonValues.UserPhone));
		sweepIV.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				View view = getLayoutInflater().inflate(R.layout.dialog_show_big_qr, null);
				ImageView iv_bigQR = (ImageView) view.findViewById(R.id.iv_bigQR);
				final MyDialogControl builder = new MyDialogControl(PrivateInfoAct.this, 0,0,view,R.style.dialog_update);
				// The QR payload is phone, a "%" separator, then member id; it is encrypted and a
				// trailing ":" is added before encoding, the same steps used in GetUserInitInfo
				// and onPostExecute.
				String originalText = CommonValues.UserPhone + "%" + memberId;
				AES mcrypt = new AES();
				try
				{
					byte[] bytesAES = originalText.getBytes("UTF8");
					String encryptingCode = mcrypt.encrypt(bytesAES); //加密后的编码 
					createQRImage(encryptingCode + ":", iv_bigQR);
					
				} catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
	
				builder.show();
			}
		});
		
		pb_uploadProgress = (ProgressBar) findViewById(R.id.pb_uploadProgress); 
		pb_uploadProgress.setVisibility(View.GONE);
		tv_uploadPersent = (TextView) findViewById(R.id.tv_uploadPersent); 
		tv_uploadPersent.setVisibility(View.GONE);
		
		// Clicks stay blocked until onPostExecute hides this layer; when offline it stays visible
		// because no task runs.
		layout_forbidClick.setVisibility(View.VISIBLE);
		GetUserInitInfo();
	}
	
	private void GetUserInitInfo(){
		// Offline, no request is made: a toast is shown and the small QR code is built from the
		// current phone and memberId.
		if(IsNetAviliable())
		{
			pd = ProgressDialog.show(this, "", "正在查询,请稍后...");
			getOneUserInfoTask = new GetOneUserInfoTask();
			getOneUserInfoTask.execute((Void) null);

		} else
		{
			ToastControl.showToast(getApplicationContext(), "网络无法连接", CommonValues.ToastShowTime);
			iv_logo.setVisibility(View.VISIBLE);
			String originalText = CommonValues.UserPhone + "%" + memberId;
			AES mcrypt = new AES();
			try
			{
				byte[] bytesAES = originalText.getBytes("UTF8");
				String encryptingCode = mcrypt.encrypt(bytesAES);
				createQRImage(encryptingCode + ":", sweepIV);
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
	}

	//二维码
	public void createQRImage(String content, ImageView image) 
	{
		try
		{
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			
			// 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放
			BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE,QR_WIDTH, QR_HEIGHT, hints);
			
			// 二维矩阵转为一维像素数组,也就是一直横着排了
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			// The matrix is flattened row by row into a single array; module (x=5, y=2) lands at
			// index 2*210+5 = 425.
			for (int y = 0; y < QR_HEIGHT; y++)
			{
				for (int x = 0; x < QR_WIDTH; x++)
				{
					// Set modules get the opaque dark colour and clear modules opaque white, so
					// the code reads on any background.
					if (bitMatrix.get(x, y)){
						pixels[y * QR_WIDTH + x] = 0xff71422A;
					}else{
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			image.setVisibility(View.VISIBLE);// 显示二维码
			image.setImageBitmap(bitmap);
		} catch (WriterException e)
		{
			e.printStackTrace();
		} catch (Exception ex)
		{
			// Any other failure, such as a layout error, is shown to the user as a short toast
			// with the exception message.
			Toast.makeText(getApplicationContext(),ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Passes the last fetched profile values to the edit screen, with fromPage 1 marking a modify
	 * request; if no lookup has succeeded, the strings are null and the ints hold their defaults.
	 */
	public void modifyUserInfo(View v){
		Intent intent = new Intent(getApplicationContext(), ChangePrivateInfo.class);
		intent.putExtra("fromPage", 1); //modify
		
		intent.putExtra("wechatId", wechatId);
		intent.putExtra("country", country);
		intent.putExtra("region", region);
		intent.putExtra("homeAddress", homeAddress);
		intent.putExtra("privateEmail", privateEmail);
		intent.putExtra("birthday", birthday);
		intent.putExtra("hobby", hobby);
		intent.putExtra("gender", gender);
		intent.putExtra("approvalState", approvalState);
		startActivity(intent);
	}
	
	public void modifyUserPsw(View v){
		Intent intent = new Intent(getApplicationContext(), ModifyPasswordAct.class);
		startActivity(intent);
	}
	
	public void returnBack(View v)
	{
		finish();
	}
	
	public void refreshInfo(View v)
	{
		GetUserInitInfo();
	}
	
	/**
	 * Overload with no View so code outside the layout's click handlers can reload the profile.
	 */
	public void refreshInfo()
	{
		GetUserInitInfo();
	}
	
	public void uploadPhoto(View v){
		if(IsNetAviliable())
		{
			Intent intent = new Intent(getApplicationContext(), VerifyMemberSelectActivity.class);
			intent.putExtra("fromPage", 2);
			startActivity(intent);
		}else
		{
			// Offline, state code 0 with an empty message goes to the shared error handler instead
			// of opening the verification screen.
			getServerStateCode(0,"");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		dealPhoto(requestCode, resultCode, data);
	}

	public void dealPhoto(int requestCode, int resultCode, Intent data)
	{
		// A result code of 0 is Activity.RESULT_CANCELED, so a cancelled capture shows nothing.
		if (resultCode != 0)
		{
			switch (requestCode)
			{
			case 1:
				{
					ToastControl.showToast(getApplicationContext(), "拍摄成功", CommonValues.ToastShowTime);
					layout_showPic.setVisibility(View.VISIBLE);
					Options options = new Options();
					// inSampleSize 2 halves each side, so a 2000x1500 file decodes as 1000x750 and
					// uses a quarter of the memory.
					options.inSampleSize = 2;
					Bitmap bm = BitmapFactory.decodeFile(PicPath, options);
					
					iv_showPic.setImageBitmap(bm);
				}
				break;
			default:
				break;
			}
		}
	}
	
		/**
	     * 读取图片属性：旋转的角度
	     * @param path 图片绝对路径
	     * @return degree旋转的角度
	     */
	    public static int readPictureDegree(String path) {
	        // Stays 0 for normal, missing or unlisted orientations and when the file can't be
	        // read, so callers then rotate by nothing.
	        int degree  = 0;
	        try {
	                ExifInterface exifInterface = new ExifInterface(path);
	                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
	                switch (orientation) {
	                case ExifInterface.ORIENTATION_ROTATE_90:
	                        degree = 90;
	                        break;
	                case ExifInterface.ORIENTATION_ROTATE_180:
	                        degree = 180;
	                        break;
	                case ExifInterface.ORIENTATION_ROTATE_270:
	                        degree = 270;
	                        break;
	                }
	        } catch (IOException e) {
	                e.printStackTrace();
	        }
	        return degree;
	    }
	/*
	 * 旋转图片
	 * @param angle
	 * @param bitmap
	 * @return Bitmap
	 */
    public static Bitmap rotaingImageView(int angle , Bitmap bitmap) {
		        //旋转图片 动作
		        Matrix matrix = new Matrix();;
		        // Rotates about the origin; createBitmap with this matrix shifts the result back
		        // into view, so a 90 degree turn swaps width and height.
		        matrix.postRotate(angle);
		        System.out.println("angle2=" + angle);
		        // 创建新的图片
		        Bitmap resizedBitmap = null;
				try
				{
					// On failure resizedBitmap stays null, and callers get null instead of an
					// exception.
					resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					        bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				} catch (Exception e)
				{
					
				}
		        return resizedBitmap;
	 }
     
    public void viewPhoto(View v){
		View view = getLayoutInflater().inflate(R.layout.dialog_show_photo, null);
		ImageView iv_bigQR = (ImageView) view.findViewById(R.id.iv_myPhoto);
		final MyDialogControl builder = new MyDialogControl(PrivateInfoAct.this, 0,0,view,R.style.dialog_update);

		Options options = new Options();
		options.inSampleSize = 2;
		// Decoded at half size as in dealPhoto; if the file is missing bm is null, getWidth
		// throws, and the catch leaves the dialog image empty.
		Bitmap bm = BitmapFactory.decodeFile(PicPath, options);
		
		try
		{
			int width = bm.getWidth();
			int height = bm.getHeight();
			Bitmap newbitmap = null;
			
	        int degree=readPictureDegree(PicPath);//获取相应的旋转角度
	        
			// Portrait bitmaps follow the EXIF angle; landscape ones are always turned 90 degrees,
			// so a 1000x750 decode is shown as 750x1000.
			if(width<height)
			{
				newbitmap=rotaingImageView(degree, bm);
			}else
			{
				newbitmap=rotaingImageView(90,bm);
			}	
			
			iv_bigQR.setImageBitmap(newbitmap);
		} catch (Exception e)
		{
			
		}
		// Tapping the photo closes the dialog.
		iv_bigQR.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				builder.cancel();
			}
		});

		builder.show();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		CommonValues.mapActivity.remove("PrivateInfoAct");
		// An info task still running is cancelled and its dialog closed, so its answer touches no
		// view of this finished screen.
		if (getOneUserInfoTask != null)
		{
			getOneUserInfoTask.cancel(true);
			pd.dismiss();
		}
	}
	
	public void quite(View v){
		View view = getLayoutInflater().inflate(R.layout.dialog_update, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		Button bt_ensure = (Button) view.findViewById(R.id.bt_ensure);
		Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
		final MyDialogControl builder = new MyDialogControl(PrivateInfoAct.this, 0,0,view,R.style.dialog_update);
		
		tv_title.setText("注销提示");
		tv_content.setText("确定要注销账号?");

		// Confirming logout deletes cached pictures, database tables and every key in the
		// "HuiShengHuo" preferences, then opens the login screen and ends the process.
		bt_ensure.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// 清空本地缓存的图片
				cleanPicture();
				// 清空所有DB
				clearAllTable();
				
				// 清空所有的缓存
		       	SharedPreferences.Editor DBEditor;
		       	CommonValues.appSharedPrefs = getSharedPreferences("HuiShengHuo", Activity.MODE_PRIVATE);
		  		DBEditor = CommonValues.appSharedPrefs.edit();
		  		DBEditor.clear();
		  		DBEditor.commit();

		  		Intent intent = new Intent(getApplicationContext(), UserLoginAct.class);
				startActivity(intent);
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				
				builder.cancel();
			}
		});

		builder.show();
		
		// The cancel button only closes the dialog and leaves all stored data in place.
		bt_cancel.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				builder.cancel();
			}
		});
	}
	
	/**
	 * Loads one user's private profile off the UI thread and applies it to the views when it
	 * finishes.
	 */
	private class GetOneUserInfoTask extends AsyncTask<Void, Void, Integer>
	{

		@Override
		protected Integer doInBackground(Void... params) 
		{
			HttpClient httpclient = new DefaultHttpClient();

			// The body is a UTF-8 JSON object with the UserPhone and Token held in CommonValues.
			HttpPost httpRequest = new HttpPost(CommonValues.AppUrl + "User/GetOneUserPrivateInfo");
			
			JSONObject jsonObject0 = new JSONObject();
			try
			{
				jsonObject0.put("UserPhone", CommonValues.UserPhone);
				jsonObject0.put("Token", CommonValues.Token);

				StringEntity se = new StringEntity(jsonObject0.toString(), "UTF-8");
				se.setContentEncoding("UTF-8");
				se.setContentType("application/json");

				httpRequest.setEntity(se);

				HttpResponse httpResponse = httpclient.execute(httpRequest);
				String retSrc = EntityUtils.toString(httpResponse.getEntity());

				JSONObject result = new JSONObject(retSrc);
				// errorInfo and state are read before the state check, so a failed lookup still
				// brings the server's message to getServerStateCode.
				errorInfo = result.getString("errorInfo");
				state = result.getInt("state");
				if(state == 100){
					userName = result.getString("userName");
					wechatId = result.getString("weChatId");
					country = result.getInt("country");
					region = result.getInt("region");
					privateEmail = result.getString("privateEmail");
					homeAddress = result.getString("homeAddress");
					birthday = result.getString("birthday");
					hobby = result.getString("hobby");
					gender = result.getInt("gender");
					memberId = result.getString("memberId");
					memberLevel = result.getInt("memberLevel");
					approvalState = result.getInt("approvalState");
				}
			} catch (Exception e)
			{
				// Any network, HTTP or JSON error, including a missing key in a success reply, is
				// reduced to code 999.
				state = 999;
			}

			return state;
		}

		@Override
		protected void onPostExecute(final Integer state)
		{
			// Cleared first so onDestroy no longer treats this task as running.
			getOneUserInfoTask = null;
			pd.dismiss();
			
			layout_forbidClick.setVisibility(View.GONE);
			String memberLevelContent = "";
			if (state == 100)
			{
				tv_userName.setText(hidePartName(userName));
				tv_memberInfoContent.setText(memberId);
				// Levels 0, 1, 2 and 5 have labels; any other value leaves the previous text in
				// place.
				switch(memberLevel){
					case 0:
						memberLevelContent = "白银会员";
						tv_memberLevelContent.setText(memberLevelContent);
						break;
					case 1:
						memberLevelContent = "黄金会员";
						tv_memberLevelContent.setText(memberLevelContent);
						break;
					case 2:
						memberLevelContent = "钻石会员";
						tv_memberLevelContent.setText(memberLevelContent);
						break;
					case 5:
						memberLevelContent = "非会员";
						tv_memberLevelContent.setText(memberLevelContent);
						break;
					default:
						break;
				}
				String approvalStateContent = "";
				// Approval states 0 to 4 each set a label and colour; 0 keeps the first-time
				// verify caption on the button and every other state uses the re-verify caption.
				switch(approvalState){
					case 0:
						approvalStateContent = "未审核";
						
						tv_verifyState.setText(approvalStateContent);
						tv_verifyState.setTextColor(Color.parseColor("#8C0000"));
						bt_verify.setText("身份认证");
						break;
					case 1:
						approvalStateContent = "审核中";
						
						tv_verifyState.setText(approvalStateContent);
						tv_verifyState.setTextColor(Color.parseColor("#666666"));
						bt_verify.setText("重新认证");
						break;
					case 2:
						approvalStateContent = "审核通过";
						
						tv_verifyState.setText(approvalStateContent);
						tv_verifyState.setTextColor(Color.parseColor("#8D663B"));
						bt_verify.setText("重新认证");
						break;
					case 3:
						approvalStateContent = "再次审核中";
						
						tv_verifyState.setText(approvalStateContent);
						tv_verifyState.setTextColor(Color.parseColor("#888888"));
						bt_verify.setText("重新认证");
						break;
					case 4:
						approvalStateContent = "未通过审核";
						
						tv_verifyState.setText(approvalStateContent);
						tv_verifyState.setTextColor(Color.parseColor("#FF0000"));
						bt_verify.setText("重新认证");
						break;
					default:
						break;
				}
				
    		       	SharedPreferences.Editor DBEditor;
    		       	CommonValues.appSharedPrefs = getSharedPreferences("HuiShengHuo", Activity.MODE_PRIVATE);
    		  		DBEditor = CommonValues.appSharedPrefs.edit();
    		  		// Saves the approval state under "ApproState" so other screens can read it
    		  		// without a new request.
    		  		DBEditor.putInt("ApproState", approvalState);
    		  		DBEditor.commit();
    		  		
    		  		iv_logo.setVisibility(View.VISIBLE);
					String originalText = CommonValues.UserPhone + "%" + memberId;
					AES mcrypt = new AES();
					try
					{
						byte[] bytesAES = originalText.getBytes("UTF8");
						String encryptingCode = mcrypt.encrypt(bytesAES);
						// Redrawn after success because memberId now holds the server value rather
						// than the default.
						createQRImage(encryptingCode + ":", sweepIV);
					} catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
    		  		
			}else
			{
				getServerStateCode(state,errorInfo);
			}
		};

		@Override
		protected void onCancelled()
		{
			// Runs instead of onPostExecute after cancel, so the dialog and views are left as they
			// are.
			getOneUserInfoTask = null;
		}
	}
}
