/*
 * Reads and writes files under the external storage directory, and every path given to it is taken
 * relative to baseDir.
 */
package app.token.util;

import android.os.Environment;

import app.url.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 手机文件存储操作
 *
 */
public class FileStorage {  
	
	/**
	 * Always ends in a slash, so callers pass paths with no leading slash.
	 */
	public String baseDir;
	public FileStorage(){
		baseDir = Environment.getExternalStorageDirectory() + "/";
	}
	
    /**
     *  保存到SD卡中
     * @param targetFolder 文件存储路径  ex:targetFolder = "mydir/";
     * @return 成功后返回文件对象
     */
    public File saveStream(String targetFolder, String targetFileName, InputStream in) throws IOException {
    	File file ;
    	OutputStream out = null;
    	try{
    		// mkdir creates only the last folder level, so a nested targetFolder needs its parent
    		// folder to exist already.
    		ensureDir(targetFolder);
    		file = createFile(targetFolder + targetFileName);
    		// An existing file of the same name is truncated, because createNewFile leaves it in
    		// place and the stream overwrites it.
    		out = new FileOutputStream(file);
    		byte buffer[] = new byte[4096];
    		int len = 0;
    		// Copying stops as soon as read returns -1 or 0.
    		while( (len=in.read(buffer)) > 0){
    			out.write(buffer, 0, len);
    		}
    		out.close();
    		// The input stream is closed only when the copy succeeds.
    		in.close();
    	} catch(Exception ex){
    		ex.printStackTrace();
    		throw ex;
    	} finally{
    		// The output is closed again here so that it is closed on the error path too.
    		try{
    			if(out!=null){
    				out.close();
    			}
    		} catch(IOException ex){ex.printStackTrace();}
    	}
    	return file;	
    	
    }
 
    
    /**
     * 判断某一文件是否存在
     * @param filePath
     * @return
     */
    public boolean fileExists(String filePath){
    	File file = new File(TextUtils.appendPair(new StringBuilder(), baseDir, filePath));
    	return file.exists();
    }
    
    
    /**
     * 创建文件夹
     * @param folder
     * @return
     */
	public File ensureDir(String folder){
    	File dir = new File(TextUtils.appendPair(new StringBuilder(), baseDir, folder));
    	dir.mkdir();
    	return dir;
    }
    
    /**
     * 创建文件
     * @param filePath
     * @return
     * @throws IOException
     */
    public File createFile(String filePath) throws IOException {   
        File file = new File(TextUtils.appendPair(new StringBuilder(), baseDir, filePath));   
        file.createNewFile();   
        return file;   
    } 
    


   
}
