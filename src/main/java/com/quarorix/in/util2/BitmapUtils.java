/*
 * Decodes image files into bitmaps and writes bitmaps out as JPEG or PNG at full quality. Most
 * decode methods first read only the bounds and derive a sample size from them. Storage paths are
 * built from the external storage root, which is empty when storage is not mounted, so ensureDir
 * then works on the given directory alone.
 */
package com.quarorix.in.util2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decodes image files into bitmaps and saves bitmaps to files.
 */
public class BitmapUtils {

	public static final String SAVE_DIR = "/acmesoft/printapp/PRINTAPP/";
	/**
	 * Decodes at full size with no sampling, and returns null when the file can't be decoded.
	 */
	public static Bitmap decodeFile(String path){
		BitmapFactory.Options localOptions = new BitmapFactory.Options();
		localOptions.inJustDecodeBounds=false;
		localOptions.inPurgeable=true;
		localOptions.inSampleSize=1;
		return BitmapFactory.decodeFile(path, localOptions);
	}
	
	public static Bitmap decodeSampled(String path,int maxW,int maxH){
		Bitmap bitmap=null;
		try{
			BitmapFactory.Options opts=new BitmapFactory.Options();
			opts.inJustDecodeBounds=true;	
			BitmapFactory.decodeFile(path,opts);
			final int rawWidth=opts.outWidth;
			final  int rawHeight=opts.outHeight;	
			// The ratios use integer division: a 4000x3000 image for 1000x1000 gives min(4, 3) =
			// 3. A zero maxW or maxH throws ArithmeticException, which is caught below and leaves
			// the result null.
			int minRatio=Math.min(rawWidth/maxW, rawHeight/maxH);
			opts.inSampleSize=(minRatio>1?minRatio:1);
			opts.inJustDecodeBounds=false;
			bitmap=BitmapFactory.decodeFile(path,opts);
		}catch(Exception e){
			e.printStackTrace();
		}catch(Error e){
			// Catching Error also turns an OutOfMemoryError during decoding into a null result.
			e.printStackTrace();
		}
		
		return bitmap;
	}
	
	public static Bitmap decodeScaled(String path,int maxSize){
		Bitmap bitmap=null;
		try{
			BitmapFactory.Options opts=new BitmapFactory.Options();
			opts.inJustDecodeBounds=true;	
			BitmapFactory.decodeFile(path,opts);
			final int rawWidth=opts.outWidth;
			final  int rawHeight=opts.outHeight;	
			int maxRaw=Math.max(rawWidth, rawHeight);
			if(maxSize<maxRaw){
				// At 3000 px and maxSize 1024 this gives 2, so the long side decodes near 1500,
				// which is above maxSize.
				opts.inSampleSize=(maxRaw/maxSize);
			}else{
				opts.inSampleSize=1;
			}
		
			opts.inJustDecodeBounds=false;
			bitmap=BitmapFactory.decodeFile(path,opts);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return bitmap;
	}
	
	/***
	 * @param maxSize 长边的最大尺寸
	 */
	public static Bitmap decodeFit(String path,int maxSize){
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			
			int maxRaw = Math.max(opts.outWidth, opts.outHeight);
			
			if (maxRaw <= maxSize) {
				opts.inSampleSize = 1;
			}
			
			if (maxRaw > maxSize) {
				// The +1 aims below maxSize: 3000 px at 1024 gives 3000/1024 + 1 = 3, about 1000
				// px.
				opts.inSampleSize = (maxRaw / maxSize + 1);
			}
			
			opts.inJustDecodeBounds = false;
			
			bitmap = BitmapFactory.decodeFile(path, opts);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		return bitmap;
	}
	/**
	 * 将bitmap保存到指定目录中去
	 * @param dir 不包括文件名
	 * @return 文件大小
	 */
	public static long saveBitmapToDir(Bitmap bmp,String dir,String fileName){
		// A missing or recycled bitmap writes nothing and reports size 0.
		if (bmp==null ||bmp.isRecycled()) {
			 return 0;
		}
		File dirFile=new File(dir);//目录转化成文件夹
		if(!dirFile.exists()){              //如果不存在，那就建立这个文件夹
			dirFile.mkdirs();
		}                          //文件夹有啦，就可以保存图片啦

		
        return saveJpeg(bmp,dir+File.separator+fileName);
	}
	public static long saveJpeg(Bitmap bmp,String path){

        File f = new File(path);
        f.getParentFile().mkdirs();
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(f));
            // Quality is 100. If the file cannot be opened, the error is only printed, and the
            // method returns the size of whatever is at the path, or 0 if nothing is there.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return f.length();
    }

	public static void savePng(Bitmap bmp,String path){
		File f = new File(path);
		f.getParentFile().mkdirs();
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(f));
            bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
	}
	/**
	 * 确保对应目录存在
	 * @param dir 相对于sdcard的目录
	 */
	public static String ensureDir(String dir) {
		String path = getStorageRoot() + dir;
		if (path.length() >= 4) {
			// Every "/mnt" in the path is dropped, so /mnt/sdcard/a becomes /sdcard/a.
			if (path.substring(0, 4).equals("/mnt")) {
				path = path.replace("/mnt", "");
			}
		}
		File dircFile=new File(path);//目录转化成文件夹
		if(!dircFile.exists()){              //如果不存在，那就建立这个文件夹
			dircFile.mkdirs();
		}  
		
		return path;
	}
	
	private static String getStorageRoot(){
		String sdcardRoot = "";
		File f = null;
		// The root stays empty unless external storage is mounted.
		if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ){
			f = Environment.getExternalStorageDirectory();
		}
		if(f != null){
			
			sdcardRoot = f.toString();
		}
		return sdcardRoot;
	}
	
    public static boolean isMntStorage(){
        String path=getStorageRoot();
        // This is false when storage is not mounted, since the root is then empty.
        return path.length() >= 4 && path.substring(0, 4).equals("/mnt");
    }

    /**
     * Decodes a local image file for a thumbnail: kind 1 is a small thumbnail, kind 2 a larger one.
     */
    public static Bitmap loadBitmap(String path, int kind) {
        // Any kind other than 1 takes the 1024 limit.
        int maxSide = kind == 1 ? 512 : 1024;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // Doubles the sample while half the decoded long side still reaches maxSide. For an image
        // at least maxSide long, this leaves the long side between maxSide and twice it: 4000 px
        // at 1024 stops at 2 and decodes 2000 px. An unreadable file leaves outWidth at -1, so the
        // sample stays 1 and the decode returns null.
        while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }
}
