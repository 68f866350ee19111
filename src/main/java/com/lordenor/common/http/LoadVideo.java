/*
 * Fetches a URL with HTTP GET and returns either the response body as text or the path of a video
 * file cached on external storage. execute resolves relative URLs against a base URL and, for
 * video mode, returns an existing cache file without any network access. Otherwise it hands off to
 * get, which opens a connection with fixed timeouts, rejects non-200 responses and passes the
 * stream to one of two read overloads. The video read copies bytes into the cache file, reports
 * percent progress to the entity's listener, and abandons the download once the entity is no
 * longer live. The synchronized static methods let only one request run at a time across the
 * class.
 */
package com.lordenor.common.http;

import android.util.Log;

import com.example.android.bitmapfun.util.Utils;
import com.lordenor.chinahairshow.MyApplication;
import com.lordenor.utils.URLUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Map;

public class LoadVideo {
	private static final String LOG_HTTP_GET_ERROR = "com.imcore.common.http.GetError";// GET错误日志

	/**
	 * Both timeouts are in milliseconds: 80 seconds to connect and 150 seconds between reads.
	 */
	private static int connectTimeout = 80000;// 链接超时时间
	private static int readTimeout = 150000;// 链接读取时间
	/**
	 * execute and the video read must build the same name in this directory, url.hashCode() plus
	 * ".mp4", or cached videos are never found.
	 */
	public static final String CACHE_FILENAME = Utils.getExternalCacheDir(MyApplication.getContext()).getPath()+File.separator+"cache_video";
	/**
	 * Mode 0 returns the body as text and mode 1 returns a local file path. A url such as
	 * "video/1" becomes URLUtils.BASE_URL + "video/1", while "http..." and "https..." are used as
	 * given.
	 */
	protected static synchronized String execute(RequestEntity entity) throws Exception{
        int mode= entity.getMode();//0 读取文本 1 下载视频到缓存
		String url;
		if(entity.getUrl().startsWith("http")){
			url=entity.getUrl();
		}else{
			url= URLUtils.BASE_URL+entity.getUrl();
		}
		if(mode == 1){
			// The check uses the resolved url, so the cache name depends on the full address
			// string.
			File video=new File(CACHE_FILENAME+File.separator+url.hashCode()+".mp4");
			if(video.exists()){
				Log.e("tag","~~~~~~~~~本地缓存返回");
				return video.getPath();
			}
		}
        return get(url, mode,entity);
	}
	private static synchronized String get(String url, int mode,RequestEntity entity) throws Exception {
		return get(url, null, mode,entity);
	}
	/**
	 * Returns the cache file path, or "isOut" when the entity stops being live mid-download.
	 */
	private static String read(InputStream is,String url,int total, RequestEntity entity) throws IOException{
		File file=new File(CACHE_FILENAME);
		if(!file.exists()){
			file.mkdirs();
		}
		String path=CACHE_FILENAME+File.separator+url.hashCode()+".mp4";
		FileOutputStream ops = new FileOutputStream(new File(path));
		BufferedOutputStream bufOut=new BufferedOutputStream(ops);
		boolean complete=false;
		try {
		int len;// 读出的字节长度
		int count = 0;
		byte[] buffer = new byte[256];// 存放每次读出的二进制流
		// 写入数据到输出文件中
		for (;(len = is.read(buffer)) != -1;) {
			count+=len;
			bufOut.write(buffer, 0, len);
			// Example: 512 of 1024 bytes gives 0.5, which is reported as 50.
			Double personDouble=(double)count/total;
			NumberFormat nf =NumberFormat.getPercentInstance();
			String persentStr= nf.format(personDouble);
			bufOut.flush();
			// total comes from Content-Length, which is -1 when unknown, and in that case progress
			// stays 0 instead of going negative.
			int persent=total>0?(int)Math.round(personDouble*100):0;
            if(entity!=null&&entity.mOnHttpListener!=null){
                entity.mOnHttpListener.onProgressUpdate(persent);
            }
			// The check runs after every 256-byte buffer, so a cancelled download stops quickly
			// and its partial file is removed.
			if(!entity.isLive){
                bufOut.flush();
				closeStream(bufOut);
				closeStream(is);
                File file_random=new File(path);
                if(file_random.exists()){
                file_random.delete();
                }
				return "isOut";
			}
		}
		bufOut.flush();
		closeStream(bufOut);
		closeStream(is);
		complete=true;
		return path;
		} finally {
			closeStream(bufOut);
			if(!complete){
				new File(path).delete();
			}
		}
	}
	/**
	 * Any status other than 200 throws. MalformedURLException and IOException are logged and
	 * rethrown, the stream is closed in every case, and a mode other than 0 or 1 returns "".
	 */
	private static synchronized String get(String url, Map<String, Object> params, int mode, RequestEntity entity) throws Exception {
		String jsonResult = "";
		InputStream is = null;
		try {
			final HttpURLConnection conn = getHttpURLConnection(url);
			conn.setRequestMethod("GET");
			int responseCode = conn.getResponseCode();
			if (responseCode != 200) {
				Log.e("Get", "未连接成功");
				throw new Exception("服务器未连接成功"+",ResponseCode:"+conn.getResponseCode());
			} else {
				is = conn.getInputStream();
				if (mode==0) {
					jsonResult = read(is);
				} else if (mode==1) {
					jsonResult = read(is,url,conn.getContentLength(), entity);
				}
			}
		} catch (MalformedURLException e) {
			Log.e(
                    LOG_HTTP_GET_ERROR,
                    e.getLocalizedMessage());
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			Log.e(
                    LOG_HTTP_GET_ERROR,
                    e.getLocalizedMessage());
			e.printStackTrace();
			throw e;
		} finally {
			closeStream(is);
		}
		return jsonResult;
	}

	/**
	 * 获取HttpUrlConnection对象
	 */
	private static HttpURLConnection getHttpURLConnection(String strURL) throws IOException {
		URL url = new URL(strURL);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		return conn;
	}

	/**
	 * readLine drops line breaks, so a body "a\nb" comes back as "ab".
	 */
	private static String read(InputStream inputStream) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuffer builder = new StringBuffer();
        String line  = null;
		while ((line = reader.readLine()) != null) {
			builder.append(line);
		}
        String text = builder.toString();
        builder.setLength(0);
		return text;
	}



	/**
	 * null and unmatched objects are ignored and close errors are printed, not thrown, so the
	 * video read can close the same streams again without failing.
	 */
	public static void closeStream(Object obj) {
		if (obj != null && obj instanceof InputStream) {
			InputStream is = (InputStream) obj;
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (obj != null && obj instanceof OutputStream) {
			OutputStream os = (OutputStream) obj;
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (obj != null && obj instanceof Writer) {
			Writer os = (Writer) obj;
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (obj != null && obj instanceof BufferedReader) {
			BufferedReader os = (BufferedReader) obj;
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
