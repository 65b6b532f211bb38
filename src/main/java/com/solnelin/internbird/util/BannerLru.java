/*
 * Caches a banner image per URL in the "home_banner" SharedPreferences file as Base64-encoded JPEG
 * text. readImage shows the cached image if it decodes into a bitmap. Otherwise it downloads the
 * URL on a new thread, posts the bitmap to the ImageView and then calls writeImage to store it for
 * next time. The ImageView, URL and Context are fixed at construction, so each instance serves
 * exactly one banner.
 */
package com.solnelin.internbird.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class BannerLru {
		private ImageView img;
		private String url;
		private Context con;

		public BannerLru(ImageView img, String url, Context con) {
			this.img = img;
			this.url = url;
			this.con = con;
		}

		/**
		 * 将图片压缩为JPEG后以Base64编码，按url存入SharedPreferences缓存
		 */
		public void writeImage(Bitmap bitmap) throws Throwable {
			SharedPreferences sharedPreferences = con.getSharedPreferences("home_banner", Context.MODE_PRIVATE);
			// 调用SharedPreferences.Edit()函数来创建Editor
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// 需要将BitMap转化为byte数组，方便编码。所以将bitmap的压缩参数设置为50
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			// Quality 50 trades image detail for a smaller string in the preferences file.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
			// Encode
			String imageString = new String(Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
			// The URL is the key, so writing the same URL again replaces the earlier cached image.
			editor.putString(url, imageString);
			editor.commit();
			// 关闭ByteArrayOutputStream对象
			byteArrayOutputStream.close();
		}

		/**
		 * 读取缓存图片，以Base64解码后在ImageView中显示；没有缓存时从网络下载并缓存
		 */
		public void readImage() throws Throwable {
			SharedPreferences sharedPreferences = con.getSharedPreferences("home_banner", Context.MODE_PRIVATE);
			// 将存于Base64的imageString取出,同时定义一个作为缺省值的空字符
			String imageString = sharedPreferences.getString(url, "");
			byte[] image = Base64.decode(imageString.getBytes(), Base64.DEFAULT);
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(image);
			Bitmap bit = BitmapFactory.decodeStream(byteArrayInputStream);
			// A null bitmap means nothing decodable is cached for this URL, so the image is
			// fetched from the network instead.
			if (bit == null) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						HttpClient httpClient = new DefaultHttpClient();
						HttpGet httpGet = new HttpGet(url);
						try {
							HttpResponse response = httpClient.execute(httpGet);
							InputStream inputStream = response.getEntity().getContent();
							final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
							// 界面只能在主线程更新
							img.post(new Runnable() {
								@Override
								public void run() {
									img.setImageBitmap(bitmap);
								}
							});
							// The cache is written on the download thread after the display is
							// posted, so the image may appear before it is saved; any failure here
							// is only logged by the catches below.
							writeImage(bitmap);
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}).start();
			} else {
				img.setImageBitmap(bit);
			}
			byteArrayInputStream.close();
		}
}
