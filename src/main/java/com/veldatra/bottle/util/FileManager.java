package com.veldatra.bottle.util;

import java.util.Date;

/**
 * Log lines go to one file per Utility.getDate() value, under the Log subdirectory with the
 * default .dat suffix.
 */
public class FileManager {
	
	/**
	 * Synchronized so two callers cannot interleave the read-then-rewrite that extraAddLine does
	 * on the same file.
	 */
	public static synchronized boolean addLog(String msg) {
		String newmsg = Utility.getTime(new Date(System.currentTimeMillis()))+"--------------->:"+msg;
		System.out.println(newmsg);
		newmsg += " \n";
		FileOperation file = null;
		boolean state = false;
		try{
			file = new FileOperation("Log", null);
		    file.initFile(Utility.getDate()+"log");
			if(file.extraAddLine(newmsg.getBytes())){
				state = true;
				System.gc();
			}else{
				state = false;
				System.gc();
			}
		}catch(OutOfMemoryError memoer){
			memoer.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try{if(file!=null)file.closeFile();}catch(Exception ex){}
		}
		return state;
	}

}
