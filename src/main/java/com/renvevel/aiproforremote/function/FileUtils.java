/*
 * Manages the app's files under the external files directory, inside an "Aipro" folder and its
 * subfolders. It creates the default folders, deletes, copies and measures files, and appends
 * timestamped text. Its scan methods list files by name pattern and return paths built from the
 * FileSystemManager download directories. The instance is built lazily through a static holder
 * whose construction calls init, which reads mContext, so setContext must run before the first
 * getInstance. The greenDAO objects used to load Collect rows from the database named "db" live in
 * static fields shared by getCollectFile and searchAllFile.
 */
package com.renvevel.aiproforremote.function;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.renvevel.aiproforremote.app.BaseApplication;
import com.renvevel.aiproforremote.manager.FileSystemManager;

import de.greenrobot.daoexample.Collect;
import de.greenrobot.daoexample.CollectDao;
import de.greenrobot.daoexample.DaoMaster;
import de.greenrobot.daoexample.DaoSession;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("resource")
public class FileUtils {

	static final String TAG = "FileUtils";

	/**
	 * Set only by setContext and read by init during construction; it is static, so it outlives
	 * any single instance.
	 */
	private static Context mContext;
	/**
	 * Absolute path of the app's external files directory with a trailing "/", so sub-paths are
	 * appended without a separator.
	 */
	String SDPATH;

	public static void setContext(Context context){
		mContext = context;
	}

	//单例模式的静态内部类
	private static class FileUtilsProduce{
		/**
		 * The holder class is initialized only when getInstance first touches it, so the
		 * constructor, and thus init, runs on that first call.
		 */
		public static FileUtils instance = new FileUtils();
	}

	public static FileUtils getInstance(){
		return FileUtilsProduce.instance;
	}

	boolean mIsHaveExternalStorage;
	String[] defaultDirectory;

	//获取文件路径(SD卡根目录)
	public void init(){
		//获取SD卡根目录 Aipro
		SDPATH = mContext.getExternalFilesDir(null).getAbsolutePath() + "/";
		// Captured once in init and not refreshed, so externalIsExist reports the state at
		// construction time.
		mIsHaveExternalStorage = Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED );

		// createDefaultDir creates these folders; the parking folder read by getParkingVideo is
		// not listed and is created only by that method.
		defaultDirectory = new String[]{
				SDPATH + "Aipro/",
				SDPATH + "Aipro/cache/",                         //cache子目录
				SDPATH + "Aipro/update/",                        //update子目录
				SDPATH + "Aipro/update2/" ,                      //update2子目录
				SDPATH + "Aipro/emer/",                          //emer子目录
        };

		// Each init call replaces the public lists with empty ones; searchAllFile only appends to
		// them.
		videoList = new ArrayList<String>();
		PictureList = new ArrayList<String>();
		UrgentList = new ArrayList<String>();
		CollectList = new ArrayList<String>();
		GpsList = new ArrayList<>();
	}

	/**
	 * 递归求取目录下匹配文件的总大小
	 *
	 * @param f
	 * @return
	 */
	public  long getFileSizesTraverse(File f, String type)  throws Exception {
		// Recurses into subfolders and adds only files that getFileSize accepts for the given
		// type.
		long size = 0;
		File flist[] = f.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileSizesTraverse(flist[i], type);
			} else {
				size = size + getFileSize(flist[i], type);
			}
		}
		return size;
	}

	/**
	 *    取得文件大小
	 * @param f
	 * @return
	 * @throws Exception
	 */
	public long getFileSize(File f, String type)   throws Exception {
		String lowerType = type.toLowerCase();
		long size = 0;
		// A file counts only if its name contains type, ignoring case: for type "mp4", "A.MP4"
		// adds its length, and "A.JPG" adds 0 and logs.
		if(f.exists() && f.getName().toLowerCase().contains(lowerType)) {
			size = f.length();
		}
		else {
			Log.e("获取文件大小","文件不存在!");
		}

		return size;
	}

	public String getSDPATH(){
		return SDPATH;
	}

	public boolean externalIsExist(){
		return mIsHaveExternalStorage;
	}
	
	//在SD卡上创建文件
	public File creatSDFile(String fileName) throws IOException{
		File file = new File(SDPATH + fileName);
		file.createNewFile();
		return file;
	}
	
	//在SD卡上创建目录
	public File creatSDDir(String dirName){
		File dir = new File(SDPATH + dirName);
		if(!dir.exists()){
			dir.mkdirs();
		}
		
		return dir;
	}
	
	//删除文件(成功返回true)
	public boolean deleteFile(String filePath){
		File file = new File(filePath);
		// Starts as true, so a path that does not exist is reported as deleted.
		boolean isDelete = true;
		if(file.exists()){
			isDelete = file.delete();
		}
		
		return isDelete;
	}
	
	//使用绝对路径删除文件(成功返回true)
	public boolean deleteFileByLocation(String fileLocation){
		File file = new File(fileLocation);
		boolean isDelete = true;
		if(file.exists()){
			isDelete = file.delete();
		}
		
		return isDelete;
	}
	
	//使用绝对路径分享文件(成功返回true)
	public boolean shareFileByLocation(String fileLocation){
		File file = new File(fileLocation);

		if(file.exists()){
			Logd("File is exist");
		}
		
		return true;
	}
	
	//删除目录下的文件
	public void RecursionDeleteFile(File file){
		// Children are removed first because File.delete does not remove a non-empty directory.
		if(file.isFile()){
			file.delete();
			return;
		}
		
		if(file.isDirectory()){
			File[] childFile = file.listFiles();
			if(childFile == null || childFile.length == 0){
				file.delete();
				return;
			}
			
			for(File f : childFile) {
				RecursionDeleteFile(f);
			}
			
			file.delete();
		}
	}
	
	//在SD卡上创建必要目录
	public void createDefaultDir(){
		for (String directory : defaultDirectory) {
			File file = new File(directory);
			if(!file.exists()){
				// mkdirs also creates missing parents, so the first entry does not have to exist
				// first.
				file.mkdirs();
			}
		}
	}

	//在AiproDir里创建更新文档
	public void createDefaultFile(){
		String filename = SDPATH + "Aipro/android_update.txt";

		try {
			File UpdateFile = new File( filename );
			// The file is seeded only when missing, so existing content is kept; print appends a
			// timestamped line to it.
			if(!UpdateFile.exists()){
				UpdateFile.createNewFile();
				String defaultContent = "hello";
				print(defaultContent, filename);
			}
		} catch (Exception e) {}
	}

	//写文档
	public void print(String content, String filenameTemp) {

		BufferedWriter bf = null;
		FileWriter fw = null;

		try {
			//获取系统当前时间
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss");
			// Uses "hh", the 12-hour clock with no AM/PM marker, so morning and evening times look
			// the same.
			String now = dateFormat.format(new Date()).toString();

			//获取文件名,自动创建文件
			File filename = new File(filenameTemp);
			//文件追加写入
			fw = new FileWriter(filename, true);

			// 创建新缓冲区
			 bf = new BufferedWriter(fw);

			// Each entry reads "<date time>[]<content>"; the explicit "\n" plus newLine leave an
			// empty line after it.
			String writename = now + "[]" + content;

			bf.write(writename + "\n");
			bf.newLine();// 换行

			bf.flush();

			bf.close();
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
			try {
				if (bf != null) {
					bf.close();
				}
				if (fw != null) {
					fw.close();
				}
			} catch (IOException e1) {
			}
		}
	}


	//    判断文件路径是否存在
	public boolean isFilePathExist(String filename){
		File file = new File(filename);
		return file.exists();
	}

    //将一个InoutStream里面的数据写入到SD卡中

	public File write2SDFromInput(String path, String fileName, InputStream input){
		File file = null;
		OutputStream output = null;
		
		try {
			// path is relative to SDPATH and must end with a separator, because fileName is
			// appended directly.
			creatSDDir(path);
			file = creatSDFile( path + fileName );
			output = new FileOutputStream(file);
			// Copies in 4 KiB chunks until read returns -1; the input stream is not closed here,
			// so the caller keeps ownership of it.
			byte buffer[] = new byte[4 * 1024];
			int count;
			
			while ((count = input.read(buffer)) != -1){
				output.write(buffer, 0, count);
			}
			
			output.flush();
		}catch (Exception e) {
			e.printStackTrace();
			// A file cut short is not handed back as if it were complete.
			file = null;
		}finally{
			try {
				output.close();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return file;
	}
	
//  获取本地Aipro目录下文件
	public List<Map<String, Object>> getLocalFile(List<Map<String, Object>> listData, String FileName){
		FileUtils fileUtil = FileUtils.getInstance();
        // Does nothing when storage was not mounted at init and returns listData unchanged.
        if (fileUtil.externalIsExist()){
            File rootFtp = new File( fileUtil.getSDPATH()+"Aipro/" );
			if (!rootFtp.exists()) {
				rootFtp.mkdirs();
				// Returns null, not listData, when the Aipro folder had to be created.
				return null;
			}
            File[] files = rootFtp.listFiles();
            for( int i=0; i<files.length; i++ ){
                // The name is upper-cased but FileName is not, so FileName must be given in upper
                // case; indexOf(...) > 0 means a match at the very start of the name is not
                // counted, so ".JPG" matches "A.JPG" at index 1.
                if(files[i].getName().toUpperCase().indexOf( FileName ) > 0){
                    Map<String, Object> map = new HashMap<String, Object>();
                    // Each matching file becomes a map with the single key "fileName", whose value
                    // is the download directory path plus the name.
                    map.put("fileName", FileSystemManager.getInstance().getFileDownDirectory() + files[i].getName());
                    listData.add(map);
					Logd("----------------" + files[i].getName() + "-size:" + files[i].length());
                }
            }
        }

        return listData;
	}
	
	/**
	 * Get Aipro History
	 * @param listData
	 * @param FileName
	 * @return
	 */
	public ArrayList<String> getLocalFile(ArrayList<String> listData, String FileName){
		FileUtils fileUtil = FileUtils.getInstance();
		if( fileUtil.externalIsExist()){
			File rootFtp = new File( fileUtil.getSDPATH()+"Aipro/" );
			if( !rootFtp.exists() ){
				rootFtp.mkdirs();
				return null;
			}
			File[] files = rootFtp.listFiles();

			for( int i=0; i<files.length; i++ ){
				// Adds files that match FileName and also any ".MOV" file, so both kinds end up in
				// one list.
				if(files[i].getName().toUpperCase().indexOf( FileName ) > 0){
					listData.add(FileSystemManager.getInstance().getFileDownDirectory() + files[i].getName());
					Logd("----------------" + files[i].getName() + "-size:" + files[i].length());
				}else if (files[i].getName().toUpperCase().indexOf(".MOV") > 0){
					listData.add(FileSystemManager.getInstance().getFileDownDirectory() + files[i].getName());
					Logd("----------------" + files[i].getName() + "-size:" + files[i].length());
				}
			}
		}
		return listData;
	}
	
	/**
	 * Get collected files in Aipro
	 * @param listData
	 * @param context
	 * @return
	 */
	public ArrayList<String> getCollectFile(ArrayList<String> listData, Context context){

		SQLiteDatabase.CursorFactory factory = null;
		// The database is opened on every call and closed once the rows are loaded, and the DAO
		// objects are stored in the static fields shared with searchAllFile.
		db = new DaoMaster.DevOpenHelper(context, "db", factory).getWritableDatabase();
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
		collectDao = daoSession.getCollectDao();
		// Loads every Collect row into the shared static list before the folder is scanned.
		collectList = collectDao.loadAll();
		db.close();
		ArrayList<String> keys = new ArrayList<String>();
		FileUtils fileUtil = FileUtils.getInstance();
		if( fileUtil.externalIsExist()){
			File rootFtp = new File( fileUtil.getSDPATH()+"Aipro/" );
			if( !rootFtp.exists() ){
				rootFtp.mkdirs();
				return null;
			}
			File[] files = rootFtp.listFiles();

			for( int i=0; i<files.length; i++ ){
				for (Collect collect:collectList) {
					// A name matches if its upper-case or lower-case form equals the stored name;
					// a file is added once for each row that matches it.
					if (files[i].getName().toUpperCase().equals(collect.getName()) ||files[i].getName().toLowerCase().equals(collect.getName())){
						listData.add(FileSystemManager.getInstance().getFileDownDirectory() + files[i].getName());
						Logd("----------------" + files[i].getName() + "-size:" + files[i].length());
					}
				}
			}
		}
		return listData;
	}

	/**
	 * 读取紧急录像
	 * @param listData
	 * @param FileName
	 * @return
	 */
	public ArrayList<String> getLocalUrgentVideo(ArrayList<String> listData, String FileName){
		FileUtils fileUtil = FileUtils.getInstance();
		if( fileUtil.externalIsExist()){
			File rootFtp = new File( fileUtil.getSDPATH()+"Aipro/emer/" );
			if( !rootFtp.exists() ){
				rootFtp.mkdirs();
				// Unlike getLocalFile, returns listData rather than null when the emer folder is
				// missing.
				return listData;
			}
			File[] files = rootFtp.listFiles();

			for( int i=0; i<files.length; i++ ){
				if(files[i].getName().toUpperCase().indexOf( FileName ) > 0){
					listData.add(FileSystemManager.getInstance().getEmerFileDownDirectory() + files[i].getName());
					Logd("----------------" + files[i].getName() + "-size:" + files[i].length());
				}else if (files[i].getName().toUpperCase().indexOf(".MOV") > 0){
					listData.add(FileSystemManager.getInstance().getEmerFileDownDirectory() + files[i].getName());
					Logd("----------------" + files[i].getName() + "-size:" + files[i].length());
				}
			}
		}
		return listData;
	}

	/**
	 * 读取停车录像
	 * @param listData
	 * @param FileName
	 * @return
	 */
	public ArrayList<String> getParkingVideo(ArrayList<String> listData, String FileName){
		FileUtils fileUtil = FileUtils.getInstance();
		if( fileUtil.externalIsExist()){
			// Reads the parking subfolder and builds paths from the parking download directory.
			File rootFtp = new File( fileUtil.getSDPATH()+"Aipro/parking/" );
			if( !rootFtp.exists() ){
				rootFtp.mkdirs();
				return listData;
			}
			File[] files = rootFtp.listFiles();

			for( int i=0; i<files.length; i++ ){
				if(files[i].getName().toUpperCase().indexOf( FileName ) > 0){
					listData.add(FileSystemManager.getInstance().getParkingFileDownDirectory() + files[i].getName());
					Logd("----------------" + files[i].getName() + "-size:" + files[i].length());
				}else if (files[i].getName().toUpperCase().indexOf(".MOV") > 0){
					listData.add(FileSystemManager.getInstance().getParkingFileDownDirectory() + files[i].getName());
					Logd("----------------" + files[i].getName() + "-size:" + files[i].length());
				}
			}
		}
		return listData;
	}
	
	public boolean searchUpdatePacket(){
		File rootFtp = new File( getSDPATH()+"Aipro/update/" );
        if( !rootFtp.exists() ){
            rootFtp.mkdirs();
            return false;
        }
        File[] files = rootFtp.listFiles();

        for( int i=0; i<files.length; i++ ){
            // Only an exact, case-sensitive match on this file name counts.
            if( files[i].getName().equals("M17W-zip.zip") )
            	return true;
        }
        return false;
	}
	
	
	
    /**
     * Public result lists: searchAllFile fills PictureList and videoList, and init resets all
     * five.
     */
    public ArrayList<String> videoList;
    public ArrayList<String> PictureList;
    public ArrayList<String> UrgentList;
	public ArrayList<String> CollectList;
	public ArrayList<String> GpsList;

	public void searchAllFile( Context context ){
        File rootFtp = new File( getSDPATH()+"Aipro/" );
        if( !rootFtp.exists() ){
            rootFtp.mkdirs();
            return;
        }

		SQLiteDatabase.CursorFactory factory = null;
		db = new DaoMaster.DevOpenHelper(context, "db", factory).getWritableDatabase();
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
		collectDao = daoSession.getCollectDao();
		// Refreshes the shared collectList, the same static field getCollectFile fills.
		collectList = collectDao.loadAll();
		db.close();
		ArrayList<String> keys = new ArrayList<String>();

        File[] files = rootFtp.listFiles();

		Logd("DEV - Aipro文件数目 : " + files.length);
        for( int i=0; i<files.length; i++ ){
			// Tests run in order .JPG, then .MP4, then .MOV, so each file goes to at most one
			// list; other files are skipped.
			if (files[i].getName().toUpperCase().indexOf(".JPG") > 0){
				PictureList.add(FileSystemManager.getInstance().getFileDownDirectory() + files[i].getName());
				Logd("----------------PictureList:" + files[i].getName() + "-size:" + files[i].length());
			}else if (files[i].getName().toUpperCase().indexOf(".MP4") > 0){
				videoList.add(FileSystemManager.getInstance().getFileDownDirectory() + files[i].getName());
			}else if (files[i].getName().toUpperCase().indexOf(".MOV") > 0){
				videoList.add(FileSystemManager.getInstance().getFileDownDirectory() + files[i].getName());
			}
        }
	}

	void Logd(String msg){
		BaseApplication.Logd("FileUtils", msg);

	}
	/**
	 * 拷贝文件方法
	 * 
	 * @param target
	 * @param source
	 */
	public boolean copyFile(File target, File source) throws IOException {

		// An existing target is never overwritten; false is returned with nothing copied.
		if (target.exists()) {
			return false;
		}
		InputStream in = new FileInputStream(source);
		target.createNewFile();
		FileOutputStream out = new FileOutputStream(target);
		byte[] buf = new byte[1024];
		int count = 0;
		try {
			while ((count = in.read(buf)) != -1) {
				out.write(buf, 0, count);
			}
		} finally {
			// Both streams are closed in finally, even when a read or write throws.
			in.close();
			out.close();
		}
		return true;
	}
	
	public long getFileSize(String fileName){
		File file = new File(fileName);
		// File.length returns 0 for a missing file, so absence and an empty file look the same.
		return file.length();
	}

	/**
	 * Static DAO state shared by every instance; each load in getCollectFile or searchAllFile
	 * overwrites it.
	 */
	private static DaoMaster daoMaster;
	private static DaoSession daoSession;
	private static SQLiteDatabase db;
	private static CollectDao collectDao;
	private static List<Collect> collectList;

	public FileUtils() {
		// Calls init, which reads mContext, so setContext must be called before the first
		// getInstance.
		init();
	}

}
