package com.veldatra.bottle.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
* 主要文件操作过程中通用的一些操作类;下载的文件目录必须按照几大原则存放,因此这个类是必须要继承的
* <audio>:存放下载的音频文件
* <img>:存放下载的图片文件
* <text>:存放下载的纯文本文件
*/
public class FileOperation {
	
	//文件存放的主目录PATH;以下一班的子文件目录
	public static final String PATH = Environment.getExternalStorageDirectory().getPath()+"/"+"mobibottle"+"/";
	//次级目录名字
	private static String secondarydir = "";
	//文件名字
	private String filename = null;
	//SDCard的路径:可用的名字
    private String rootName = null;
    /**
     * Default suffix; the constructor keeps it when passed null.
     */
    private String suffix = ".dat";
    public boolean insertdata = false;
	/** 操作的文件 */
	private File file;
	public int startPosition;
	
	/**
	* 构造函数，生成文件对象
	* @param secd
	* 次级目录
	* @param suffix
	* 文件后缀,为null时使用默认后缀
	*/
	public FileOperation(String secd,String suffix) {
		// secondarydir is static, so the last constructed instance sets the directory for every
		// instance and for getDownloadedFilePath.
		secondarydir = secd;
		if(suffix != null)this.suffix = suffix;
	}
	/**
	* 初始化文件信息,否则操作此文件会产生空指针异常
	* @param fileName
	* 所需要创建 的文件的名字
	* @return
	* 返回true表示创建成功了；返回false则创建失败,sdcard不可用或者创建时出现异常
	*/
	public boolean initFile(String fileName) {
		boolean rb = true;
		filename = PATH + secondarydir + "/";
		boolean sdCardExist=checkSDcard();
		try{
			if(sdCardExist){  
				// A null or one-character name only creates the directory, and file then points at
				// that directory rather than a file.
				if(fileName!=null && fileName.length()>1){
					file=new File(filename);
					if(!file.exists()) file.mkdirs();
					if (fileName != null && !"".equals(fileName)) {
		    			filename += fileName + suffix;
						file = new File(filename);
						if (!file.exists()) file.createNewFile();
					}
				}else{
					file=new File(filename);
					if(!file.exists())file.mkdirs();
				}
			}else{
				// Returns false without touching the disk when external storage is not mounted.
				rb = false;
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("创建文件失败");
			rb = false;
		}
		return rb;
	}
	/**
	* 根据指定路径创建文件。
	* 先创建好路径,再创建该文件
	* @param fileName
	* @return
	*/
	public boolean initFile(String root,String fileName) {
		boolean rb = true;
		filename = root + secondarydir + "/";
		boolean sdCardExist=checkSDcard();
		try{
			if(sdCardExist){  
				if(fileName!=null && fileName.length()>1){
					file=new File(filename);
					if(!file.exists())file.mkdirs();
					if (fileName != null && !"".equals(fileName)) {
		    			filename += fileName + suffix;
						file = new File(filename);
						if (!file.exists())	file.createNewFile();
					}
				}else{
					file=new File(filename);
					if(!file.exists()) file.mkdirs();
				}
			}else{
				rb = false;
			}
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("创建文件失败");
			rb = false;
		}
		return rb;
	}
	/**
	* 返回当前文件的大小
	* @return
	* 当前的文件的大小
	*/
	public long getFileSize(){
		// Needs initFile first; file is null until then.
		if(!file.exists())return -1;
		return file.length();
	}
	/**
	* SD卡可用时返回提示文字,否则返回null
	* @return
	*/
	public static String getRootName() {
		String rootName = null;
		try {
			boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			if (sdCardExist) {
				rootName = "可用sdcrad";
			}
		} catch (Exception err) {
		}
		return rootName;
	}
	
	/**
	*检查SD卡是否存在，写sd卡前调用
	* @return 存在true;不存在false
	*/
	public static synchronized boolean checkSDcard() {
		return  Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}
	
   /**  当sd卡剩余空间小于5M时,返回true，提示界面*/
   public static synchronized boolean lowSDcard() {
   		// 5242880 is 5 × 1024 × 1024 bytes, so 5 MB or less counts as low.
   		return getAvailaleSize() <= 5242880;
   }
   	
   /**
    * 获取SD卡可用空间
    * @return
    */
   public static long getAvailaleSize() {
   		File path = Environment.getExternalStorageDirectory();
   		StatFs stat = new StatFs(path.getPath());
   		//获得sd卡上block的大小
   		long blockSize = stat.getBlockSize();
   		//获得sd卡上可以使用的block的个数
   		long availableBlocks = stat.getAvailableBlocks();
   		//sd卡的可用容量
   		return availableBlocks * blockSize;
   }
   
	/**
	* 返回文件存放的目录列表信息，对目录下的文件名进行封装
	* @return
	*/
	public String[] getFileList() {
		if(!checkSDcard()) return null;
		Vector<String> fileName = new Vector<String>();
		// Only lists when file is the directory, as after initFile with a short name or
		// getDowloadFiles.
		if (file.exists()) {
			if (file.isDirectory()) {
				String flist[] = file.list();
				for (String f: flist) {
					//判断是否是文件
					if (new File(file, f).isFile())
						//保存去掉扩展名的文件名
						fileName.addElement(f.lastIndexOf(".") < 0 ? f : f.substring(0, f.lastIndexOf(".")));
				}
				String fnamelist[] = new String[fileName.size()];
				fileName.copyInto(fnamelist);
				return fnamelist;
			}
		}
		return null;
	}
	/**
	* 往文件中写入数据,替换原来的数据
	* @param bytedata
	* 添加到文件中的字节数据
	* @return
	* 返回boolean,表示是否添加数据成功;true成功了，false失败
	*/
	public boolean addLine(byte[] bytedata){
		if(!checkSDcard())  return true;
		if(!file.exists()) return false;
		
		try {
			// Opening the stream truncates, so this replaces the whole file content.
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(bytedata);
			} finally {
				fos.close();
			}
		} catch (FileNotFoundException exe1) {
			System.out.println("写存储卡错误");
			exe1.printStackTrace();
			return false;
		} catch (IOException exe2) {
			System.out.println("写存储卡错误");
			exe2.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	* 关闭文件,这个只关闭了当前处理的文件,将占用的资源全部释放掉;
	*/
	public void closeFile(){
		try {
			if (file != null) file = null;
		} catch (Exception excep) {
			excep.printStackTrace();
		}
	}

	/**
	* 读取文件中所有的内容，提供给文件内容进行组合操作
	* @return
	*/
	public  byte[] getData() {
		if(!checkSDcard()) return null;
		if(file==null || !file.exists()) return null;
		byte[] src = null;
		// The file length is cast to int, so the whole file is read into one array.
		int length = (int) file.length();
		src = new byte[length];
		try {
			FileInputStream fis = new FileInputStream(file);
			fis.read(src, 0, length);
			fis.close();
		} catch (FileNotFoundException exe1) {

		} catch (IOException exe2) {

		}
		// An empty file gives null, not a zero-length array.
		if(length==0)src=null;
		return src;
	}
	
	/**
	* 添加除第一次以外的追加数据到文件,每次保存需要的是原有文件中的byte数据,如果暂时还没有则去读字节
	* @param bytedata
	* 添加到文件中的字节数据
	* @return
	* 返回boolean,表示是否添加数据成功;true成功了，false失败
	*/
	public boolean extraAddLine(byte[] bytedata){
		if(!checkSDcard())  return true;
		if(file==null || !file.exists()) return false;
        //先将原来的文件中的数据存下来
        byte[] src = null;
		// Appending is done by reading the whole old content and writing it back followed by the
		// new bytes, so each call costs the full file size.
		int length = (int) file.length();
        src = new byte[length];
        try {
			FileInputStream fis = new FileInputStream(file);
			fis.read(src, 0, length);
			fis.close();
		} catch (FileNotFoundException exe1) {

		} catch (IOException exe2) {

		}
		//在新写进新的字节数据
		try {
			// Opening the stream truncates the file, which is why the old bytes must be read
			// before this line.
			FileOutputStream fos = new FileOutputStream(file);
			try {
				if(src!=null)fos.write(src);
				fos.write(bytedata);
			} finally {
				fos.close();
			}
		} catch (FileNotFoundException exe1) {
			System.out.println("写存储卡错误");
			exe1.printStackTrace();
			return false;
		} catch (IOException exe2) {
			System.out.println("写存储卡错误");
			exe2.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**删除文件操作，如果删除成功,则返回true;失败则返回false*/
	public boolean deleteFile() {
		try{
			if (file != null) file.delete();
		}catch(Exception e){
			System.out.println("删除文件IO异常");
			return false;
		}
		return true;
	}
	
	/**提供指定文件名称信息的判断:此处只针对文件操作文件夹里面的文件的判断*/
	public boolean exist(String name){
		String mypath = PATH+secondarydir+"/";
		File file = new File(mypath,name+suffix);
		return file.exists();
	}
	
	/**删除指定目录里面的所有文件；主要用在临时文件夹里面的数据~清理操作的时候*/
	public static boolean deletDirectory(String path){
		// Returns true only when path is a directory and its own delete succeeds.
		boolean del = false;
		if(!checkSDcard())  return false;
		File f = new File(path);
		if (!f.exists()) return false;
		if (f.isFile()) {
			f.delete();
			return false;
		}
		if (f.isDirectory()) {
			//如果当前是目录的话,则需要遍历本文件夹里面的所有文件。因为这样会有一个递归的过程
			String[] files = f.list();
			for (int i = 0; i < files.length; i++) {
				deletDirectory(path+"/"+files[i]);
			}
			// 删除完了当前所有的文件,这个时候再删除当前传递进来路径下的文件夹
			del = f.delete();
			return del;
		}
		return del;
	}

	public static void deleteAllFile(){
		// Removes everything under PATH, including the PATH directory itself.
		delDir(PATH);
	}
	private static void delDir(String path) {
		File f = new File(path);
		if (!f.exists()) return;
		if (f.isFile()) {
			f.delete();
			return;
		}
		if (f.isDirectory()) {
			//如果当前是目录的话,则需要遍历本文件夹里面的所有文件。因为这样会有一个递归的过程
			String[] files = f.list();
			for (int i = 0; i < files.length; i++)
				deletDirectory(path+"/"+files[i]);
			f.delete();
		}
	}
	
	/**下载处理文件操作*/
	public File initDownloadFile(String fileName){
		if(fileName==null) file = null;
		filename = PATH+secondarydir;
		file = new File(filename);
		if(!file.exists()) file.mkdirs();
		// Only the directory is created here; the file itself is left for the caller to write.
		file=new File(filename, fileName+suffix);
		return file;
	}
	
	public File getDownloadFile(String fileName){
		// The name is used as given; no suffix is appended, unlike initDownloadFile.
		return new File(PATH+secondarydir+'/'+fileName);
	}
	
	public static String getDownloadedFilePath(String fileName){
		return PATH+secondarydir+'/'+fileName;
	}

	/**
	 * Repoints file and filename at the directory; null when it does not exist.
	 */
	public File[] getDowloadFiles() {
		filename = PATH+secondarydir;
		file = new File(filename);
		if (!file.exists()) return null;
		return file.listFiles();
	}
	
	public boolean initAllFile(String id){
		// Searches every subdirectory of PATH for the first non-empty file named id plus suffix;
		// on a match file and filename point at it.
		String filename = id+suffix;
		File rootFile = new File(PATH);
		if(!rootFile.exists() || !rootFile.isDirectory())return false;
		File[] files = rootFile.listFiles();
		for(int i=0;i<files.length;i++){
			if(initAllFile(files[i], filename))return true;
		}
		return false;
	}
	
	private boolean initAllFile(File f,String id){
		if(!checkSDcard() || id == null || "".equals(id.trim()))return false;
		if(!f.exists())return false;
		if(f.isDirectory()){
			File[] files =f.listFiles();
			for(int i=0;i<files.length;i++){
				if(initAllFile(files[i], id))return true;
			}
		}else if(f.isFile() && f.exists()){
			// Zero-length files never match.
			if(f.length()>0 && id.equals(f.getName())){
				file = f;
				filename= f.getPath();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the File even when writing failed; the caller must check its content.
	 */
	public static File getFileFromBytes(byte[] b, String outputFile) {
		BufferedOutputStream stream = null;
		File file = null;
		try {
		    file = new File(outputFile);
		    FileOutputStream fstream = new FileOutputStream(file);
		    stream = new BufferedOutputStream(fstream);
		    stream.write(b);
		} catch (Exception e) {
		    e.printStackTrace();
		} finally {
		    if (stream != null) {
		        try {
		            stream.close();
		        } catch (IOException e1) {
		            e1.printStackTrace();
		        }
		    }
		}
		return file;
	}
	public File getFile() {
		return file;
	}
}
