/*
 * Prepares the native im360 library for an app. initData drives the sequence: it loads the shared
 * libraries and fills the global Config with storage paths, device and display facts, and a
 * version and device-id query string. It also opens the log file and copies the app's top-level
 * assets into private storage. getDefaultOrientation and getDisplaySizeInMeters supply the
 * orientation and physical size it records.
 */
package com.im360.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.im360.Config;
import com.im360.device.ScreenOrientation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Utility class to help to initialize IM360 code library
 * 
 */
public class LibraryUtil
{
	/**
	 * The exact inches-to-meters factor, used by getDisplaySizeInMeters.
	 */
	static final float METERS_PER_INCH = 0.025400f;
	
	/**
	 * Loads each library by name with System.loadLibrary; im360 comes last, so every other library
	 * listed here is already loaded by the time it is.
	 */
	public static void loadLibs()
	{
		System.loadLibrary("zlib");
		System.loadLibrary("unzip");
		System.loadLibrary("devIL");
		System.loadLibrary("json");
		System.loadLibrary("sqlite");
		System.loadLibrary("openal");
		System.loadLibrary("webm");
		System.loadLibrary("vpx");
		System.loadLibrary("bullet");
		// AndroidProxy3 is loaded only on platforms older than API level 14.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			System.loadLibrary("AndroidProxy3");
		}
		
		System.loadLibrary("im360");
	}
	
	/**
	 * Function to initialize configuration string and set some of the most basic settings based on the device information 
	 * @param context This is an Activity or Context of your Application. If Activity pass "this" as a context. 
	 * If Application, get context handler as getApplicationContext() and pass it 
	 * @param folderName string to use as a storage folder name (ex: "marble360", "im360", etc).
	 */
	public static void initData(Context context, String folderName)
	{
		// Libraries load first because the Logger calls below are native methods, which cannot run
		// until their library is in memory.
		loadLibs();
		
		// With external storage at E and folderName im360, paths.im360 becomes E/im360/, and the
		// keys below become E/im360/.temp/ and E/im360/public/; paths.assets sits under the app's
		// private files folder.
		String im360Path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+folderName+"/";
		String im360PathApp = context.getFilesDir().getAbsolutePath()+"/";
		
		Config.instance().setString("paths.app", im360PathApp);
		Config.instance().setString("paths.im360", im360Path);
		Config.instance().setString("paths.temp", im360Path + ".temp/");
		Config.instance().setString("paths.public", im360Path + "public/");
		Config.instance().setString("paths.assets", im360PathApp + "assets/");
		
		// Read only after paths.public is set, since the config file's location is built from it.
		Config.instance().fromFile(new File(Config.instance().getString("paths.public") + "marble360.cfg"));
		
		// Opens im360.log in the same public folder, through open(File), which passes overwrite as
		// true.
		Logger.instance().open(new File(Config.instance().getString("paths.public") + "im360.log"));
		// Stores the enum ordinal, so readers must map the integer back through
		// ScreenOrientation's declaration order.
		Config.instance().setInt("info.screenOrientation", getDefaultOrientation(context).ordinal());

		try
		{
			String udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 
			// If getPackageInfo throws NameNotFoundException, none of the info keys in this block
			// are written and the method carries on.
			String info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			@SuppressWarnings("deprecation")
			Point size = new Point();
			wm.getDefaultDisplay().getSize(size);
			
			Config.instance().setString("info.appVersion", info);
			Config.instance().setString("info.cpuAbi1", Build.CPU_ABI);
			Config.instance().setString("info.cpuAbi2", Build.CPU_ABI2);
			Config.instance().setString("info.product", Build.PRODUCT);
			Config.instance().setString("info.brand", Build.BRAND);
			Config.instance().setString("info.board", Build.BOARD);
			Config.instance().setString("info.buildManufacturer", Build.MANUFACTURER);
			Config.instance().setString("info.buildModel", Build.MODEL);
			Config.instance().setString("info.deviceModel", Build.MANUFACTURER + ":"+ Build.MODEL);
			Config.instance().setString("info.systemName", Build.HARDWARE + ":"+ Build.DEVICE);
			Config.instance().setString("info.systemVersion", "android "+ Build.VERSION.SDK_INT);
			Config.instance().setString("info.uniqueIdentifier", udid);
			Config.instance().setString("info.videoCodec", "h264");
			// The larger pixel side is always stored as width, so a 1080 by 1920 screen records
			// width 1920 and height 1080 whatever its current orientation.
			Config.instance().setInt("info.screenWidth", Math.max(size.x,size.y));
			Config.instance().setInt("info.screenHeight", Math.min(size.x,size.y));
			
			PointF sizeMeters = getDisplaySizeInMeters(context);
			
			Config.instance().setFloat("info.screenWidthInMeters", Math.max(sizeMeters.x,sizeMeters.y));
			Config.instance().setFloat("info.screenHeightInMeters", Math.min(sizeMeters.x,sizeMeters.y));
			
		    Logger.instance().info("im360", "appVersion: "+Config.instance().getString("info.appVersion"));
		    Logger.instance().info("im360", "cpuAbi1: "+Config.instance().getString("info.cpuAbi1"));
		    Logger.instance().info("im360", "cpuAbi2: "+Config.instance().getString("info.cpuAbi2"));
		    Logger.instance().info("im360", "product: "+Config.instance().getString("info.product"));
		    Logger.instance().info("im360", "brand: "+Config.instance().getString("info.brand"));
		    Logger.instance().info("im360", "board: "+Config.instance().getString("info.board"));
		    Logger.instance().info("im360", "deviceModel: "+Config.instance().getString("info.deviceModel"));
		    Logger.instance().info("im360", "systemName: "+Config.instance().getString("info.systemName"));
		    Logger.instance().info("im360", "systemVersion: "+Config.instance().getString("info.systemVersion"));
		    Logger.instance().info("im360", "uniqueIdentifier: "+Config.instance().getString("info.uniqueIdentifier"));
		    
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
		// Builds v=<appVersion>&udid=<id> from the values just stored, so version 2.1 and id abc
		// give v=2.1&udid=abc.
		String commonParams = "v="+Config.instance().getString("info.appVersion")+"&udid="+Config.instance().getString("info.uniqueIdentifier");
		Config.instance().setString("ws.im360.commonParams", commonParams);
		
		// copy the application assets into the configured assets folder
		File assetsDir = new File(Config.instance().getString("paths.assets"));
		// mkdirs creates the folder and any missing parents, so FileOutputStream can create files
		// inside it.
		assetsDir.mkdirs();
		InputStream in = null;
		AssetManager assetMgr = context.getAssets();
		String[] assets;
		try
		{
			// list("") names only the top level of the assets tree; each name is copied to a file
			// of the same name, and an existing file is replaced.
			assets = assetMgr.list("");
	        for (int i = 0; i < assets.length; ++i) {
	            FileOutputStream out = null;
	            File outFile;
	            try{

	                in = assetMgr.open(assets[i]);
	                outFile = new File(assetsDir.getAbsolutePath() + "/" +assets[i]);
	                out = new FileOutputStream(outFile);
	                // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
	                byte[] buffer = new byte[1024];
	                int read;
	                while((read = in.read(buffer)) != -1){
	                    out.write(buffer, 0, read);
	                }
	                in.close();
	                out.close();
	            } catch(Exception x) {
	                // A failure on one asset, such as an entry that cannot be opened, is logged
	                // and both streams are closed before the loop moves to the next name.
	                Log.d("im360lib", "failed to copy asset: "+assets[i]);
	                try { if (in != null) in.close(); } catch (Exception e) {}
	                try { if (out != null) out.close(); } catch (Exception e) {}
	            }
	        }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * A minimal mutable pair of floats, used as the return type of getDisplaySizeInMeters.
	 */
	protected static class PointF {
		public float x;
		public float y;
	}
	
	/**
	 * determine the rotation of the screen
	 * @param context
	 */
	private static ScreenOrientation getDefaultOrientation(Context context)
	{
		ScreenOrientation so;
		WindowManager winMgr = (WindowManager)  context.getSystemService(Context.WINDOW_SERVICE);
		@SuppressWarnings("deprecation")
		Display display = winMgr.getDefaultDisplay();
		// getWidth and getHeight report the display as it is currently rotated, so the rotation is
		// needed to recover the natural sides.
		int rotation = display.getRotation();
		
		int width = 0;
		int height = 0;
		
		switch (rotation) {
		case Surface.ROTATION_0:
		case Surface.ROTATION_180:
			 Logger.instance().debug("im360", "Rotation is: 0 or 180");
			width = display.getWidth();
			height = display.getHeight();
			break;
		case Surface.ROTATION_90:
		case Surface.ROTATION_270:
			Logger.instance().debug("im360", "Rotation is: 90 or 270");
			// At 90 or 270 degrees the sides are swapped back: a screen that is 1280 by 800 at
			// rotation 0 and now reports 800 by 1280 is measured as 1280 by 800.
			width = display.getHeight();
			height = display.getWidth();
			break;
		}
		
		// Wider than tall gives LANDSCAPE_LEFT; a square screen, or an unmatched rotation that
		// leaves both sides 0, gives PORTRAIT.
		if (width > height)
		{
			 Logger.instance().debug("im360", "Normal Orientation is landscape");
			so = ScreenOrientation.LANDSCAPE_LEFT;
		}
		else
		{
			 Logger.instance().debug("im360", "Normal Orientation is portrait");
			so = ScreenOrientation.PORTRAIT;
		}
		
		return so;
	}
	
	/**
	 * Function to return device display size in meters
	 * @param context This is an Activity or Context of your Application. If Activity pass "this" as a context. 
	 * If Application, get context handler as getApplicationContext() and pass it 
	 * @return screen width and height in meters
	 */
	public static PointF getDisplaySizeInMeters(Context context)
	{
		 WindowManager winMgr = (WindowManager)  context.getSystemService(Context.WINDOW_SERVICE);
		 @SuppressWarnings("deprecation")
		 Display display = winMgr.getDefaultDisplay();
		 DisplayMetrics metrics = new DisplayMetrics();
		 display.getMetrics(metrics);
		 PointF p = new PointF();
		 // Pixels divided by dots per inch give inches, which are then turned into meters: 1080
		 // pixels at 432 dpi is 2.5 inches, or 0.0635 m.
		 p.x = (metrics.widthPixels / metrics.xdpi) * METERS_PER_INCH;
		 p.y = (metrics.heightPixels / metrics.ydpi) * METERS_PER_INCH;
		 return p;
	}

}
