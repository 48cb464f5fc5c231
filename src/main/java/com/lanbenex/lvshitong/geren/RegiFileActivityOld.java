/*
 * Lets the user browse external storage folders and pick a file, returning the file's path to the
 * activity that started it. It opens at the storage root. Tapping a folder row lists that folder
 * and appends a breadcrumb view to the header layout. Tapping a file row ends the activity with
 * result code 1 and the path in the "filePath" extra. Every folder change goes through
 * setListView, which rebuilds the adapter from getFileList, records currentPath and adds a
 * breadcrumb. Each row is a map keyed "wjm" (name), "size" and "flag" ("wj" for a file, "wjj" for
 * a folder).
 */
package com.lanbenex.lvshitong.geren;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lanbenex.lvshitong.R;
import com.lanbenex.lvshitong.util.ComparatorList;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class RegiFileActivityOld extends Activity{

	/**
	 * Folder now on screen; child paths are built by appending "/" and a row's "wjm" value to it.
	 */
	private String currentPath=null;
	private ListView listView;
	private Context mContext;
	private SimpleAdapter adapter;
	/**
	 * Replaced on every folder change, so item-click positions always index the list for the
	 * folder currently shown.
	 */
	private ArrayList<HashMap<String, String>>data;
	private File[] files; 
	private ComparatorList cmp;
	private LayoutInflater inFlater;
	private ImageView goback;
	private LinearLayout layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		setContentView(R.layout.activity_filebrowser);
		cmp=new ComparatorList();
		initView();
	} 
	
	private void initView(){
		listView=(ListView) findViewById(R.id.listview);
		layout=(LinearLayout) findViewById(R.id.layout_wjj);
		goback=(ImageView) findViewById(R.id.back);
		setClick();
		initData();
	}
	
	private void initData(){
		inFlater=getLayoutInflater();
		// The root passes an empty name, which addWjj shows as "SD卡"; if storage is not mounted
		// the path is "" and the list comes back empty.
		setListView(getSDPath(),"");
	}
	
	private void setClick(){
		
		goback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position,long arg3) {
				if (data.get(position).get("flag").equals("wj")) {
					Bundle bundle=new Bundle();  
					bundle.putString("filePath", currentPath+"/"+data.get(position).get("wjm"));
					Intent intent=new Intent();  
					intent.putExtras(bundle);
					// Result code 1 with the full path, e.g. "/storage/x" plus "/" plus "a.txt".
					setResult(1, intent);
					finish();
				}else{
					String wjjmc=data.get(position).get("wjm");
					// A folder row re-lists the tapped folder and adds a breadcrumb named after
					// it.
					setListView(currentPath+"/"+wjjmc,wjjmc);
				}
			}
		});
		
	}
	 
	
	private void setListView(String filePath,final String fileName){
		data=getFileList(filePath);
		// getFileList returns null when storage is not mounted; an empty list keeps the adapter
		// and item clicks working.
		if (data==null) {
			data=new ArrayList<HashMap<String,String>>();
		}
		adapter=new SimpleAdapter(mContext, data, R.layout.file_wj_item, 
				new String[]{"wjm","size"}, new int[]{R.id.wjm,R.id.size});
		listView.setAdapter(adapter); 
		// Set before addWjj so the new breadcrumb captures this folder's path.
		currentPath=filePath;
		addWjj(fileName);
	}
	/**
	 * @param wjjmc 文件夹的名字
	 */
	private void addWjj(final String wjjmc){
		View view=inFlater.inflate(R.layout.file_wjj_item, null,false);
		TextView textView=(TextView) view.findViewById(R.id.wjjmc);
		textView.setText(wjjmc.equals("")?"SD卡":wjjmc);
		// Captured in a final local so the breadcrumb reopens its own folder even after
		// currentPath moves on.
		final String filePath=currentPath;
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				setListView(filePath,wjjmc);
				// setListView appends a fresh breadcrumb first, so the count excludes that last
				// child; e.g. children [A,B,C], clicking A adds A' (4 children), then
				// removeViews(0, 4-0-1=3) drops A, B and C, leaving A'.
				layout.removeViews(layout.indexOfChild(view),layout.getChildCount()-layout.indexOfChild(view)-1);
			}
		});
		layout.addView(view);	
	}
	
	//得到该路径下的文件夹和文件的列表
	public ArrayList<HashMap<String,String >> getFileList(String filePath){
		ArrayList<HashMap<String,String >> list=new ArrayList<HashMap<String,String >>();
		ArrayList<HashMap<String,String >> list_wjj=new ArrayList<HashMap<String,String >>();
		ArrayList<HashMap<String,String >> list_wj=new ArrayList<HashMap<String,String >>();
		// When storage is not mounted the method returns null rather than an empty list.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File f=new File(filePath);
			files=f.listFiles();
			if (files != null) {
				// Only a readable directory updates currentPath; otherwise the listing is simply
				// empty.
				currentPath=f.getPath(); 
			}else{
				return list;
			}
			for(int i=0;i<files.length;i++){
			                File temp=files[i];
			                HashMap<String,String> maps=new HashMap<String,String>();			                         
				                if(temp.isFile()){
					                	// The map is added before it is filled so that the catch
					                	// block can drop it as the last entry.
					                	list_wj.add(maps);
				                        try {
					                        	maps.put("size", this.getFileSizes(temp));
												maps.put("flag", "wj");
											} catch (Exception e) {
												e.printStackTrace();
												// A file whose size can't be read is left out of the listing.
												list_wj.remove(list_wj.size() - 1);
												continue;
											}
					             }else{ //如果是文件夹
					                        list_wjj.add(maps);
					                        maps.put("size", "文件夹");
					                        maps.put("flag", "wjj");
				             }
			                // The name is added after the branch; rows skipped by continue never
			                // reach this line.
			                maps.put("wjm", files[i].getName());
			                }
			//文件夹在前，文件在后
			Collections.sort(list_wjj, cmp);
			Collections.sort(list_wj, cmp);
			list.addAll(list_wjj);
			list.addAll(list_wj);
			return list;
		
		}else{
			return null;
		}
	}
	
	/**
	 * @description 获得文件的大小 
	 * @param f 文件
	 * @return FormetFileSize()文件大小的字符串表示
	 */
	public String getFileSizes(File f) throws Exception{
		long s=0;
		// A file that does not exist is reported with size 0.
		if (f.exists()) {
		    s = f.length();
		}else{
		    f.createNewFile();
		    System.out.println("文件不存在");
		}
		String size=this.FormetFileSize(s);
		return size;
	}
	/**
	 * 反馈文件的大小
	 * @param fileS 文件大小（字节）
	 * @return fileSizeString 文件大小的字符串表示
	 */
	public String FormetFileSize(long fileS) {//会自动的检测文件大小 
		    DecimalFormat df = new DecimalFormat("#.00");
		    String fileSizeString = "";

		    // Binary steps of 1024, 1024² and 1024³ with two decimals; e.g. 512 gives "512.00B",
		    // 1536 gives "1.50K", and 5242880 gives "5.00M".
		    if (fileS < 1024) {
		        fileSizeString = df.format((double) fileS) + "B";
		    } else if (fileS < 1048576) {
		        fileSizeString = df.format((double) fileS / 1024) + "K";
		    } else if (fileS < 1073741824) {
		        fileSizeString = df.format((double) fileS / 1048576) + "M";
		    } else {
		        fileSizeString = df.format((double) fileS / 1073741824) + "G";
		     }

		    return fileSizeString;
	}
	/**
	 * @description 得到SD卡的路径
	 * @return sdDir 返回路径
	 */
	public String getSDPath(){
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().
											equals(Environment.MEDIA_MOUNTED); 
		if   (sdCardExist){                              
			sdDir = Environment.getExternalStorageDirectory();
		}
		// An empty string means storage is not mounted.
		return sdDir == null ? "" : sdDir.toString(); 
	}
}
