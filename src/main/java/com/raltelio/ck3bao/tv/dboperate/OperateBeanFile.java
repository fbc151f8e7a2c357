/*
 * Wraps FinalDb queries for BeanFile rows, building each where clause as SQL text over the
 * file_id, file_select and file_exist columns. The static methods share no state, and the caller
 * owns the FinalDb passed to every call. Lookups and deletes by file_id pass the id through escape
 * so it can sit inside a quoted literal. List queries return rows ordered by file_index, file_name
 * or file_status.
 */
package com.raltelio.ck3bao.tv.dboperate;

import com.raltelio.ck3bao.tv.model.BeanFile;

import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * @Description : 用于添加文件upload相关的bean的操作方法
 * ClassName : OperateBeanFile
 */
public class OperateBeanFile {
	private static String TAG = OperateBeanFile.class.getSimpleName();

	/**
	 * 转义单引号,用于拼接到SQL字符串常量中
	 */
	private static String escape(String pValue) {
		return pValue == null ? null : pValue.replace("'", "''");
	}

	/** 
	 * 添加上传的文件, 防止重复
	 */
	public static void saveData(FinalDb pDb, BeanFile pBeanFile){
		// Skips the insert when any row already has this file_id, so calling saveData twice with
		// the same id leaves one row.
		List<BeanFile> _historys = pDb.findAllByWhere(BeanFile.class, "file_id = '" + escape(pBeanFile.getFile_id()) + "'");
		if (_historys != null && _historys.size() > 0){
			return;
		}
		pDb.save(pBeanFile);
	}
	
	/** 
	 * 获取文件的指定数据
	 */
	public static BeanFile getBeanSqlData(FinalDb pDb, String file_id){
		List<BeanFile> _historys = pDb.findAllByWhere(BeanFile.class, "file_id = '" + escape(file_id) + "'");
		BeanFile _bean = null;
		// Returns the first match, or null when no row has the id.
		if (_historys != null && _historys.size() > 0){
			_bean = _historys.get(0);
		}
		return _bean;
	}
	
	/** 
	 * 修改数据
	 */
	public static void updateData(FinalDb pDb, BeanFile pBeanFile){
		pDb.update(pBeanFile);
	}
	
	/** 
	 * 获取文件列表
	 */
	public static List<BeanFile> getBeanFile(FinalDb pDb, int pFile_exist, int pSelected){
		// Example: pFile_exist 1 and pSelected 0 give the clause " file_select =0 and file_exist
		// =1 ORDER BY file_index ASC".
		String _sqlStr = " file_select =" + pSelected + " and file_exist =" + pFile_exist + " ORDER BY file_index ASC";
		List<BeanFile> _files = pDb.findAllByWhere(BeanFile.class, _sqlStr);
		return _files;
	}
	
	/** 
	 * 获取文件列表
	 */
	public static List<BeanFile> getBeanFile(FinalDb pDb, int pSelected){
		String _sqlStr = " file_select =" + pSelected + " ORDER BY file_index ASC";
		List<BeanFile> _files = pDb.findAllByWhere(BeanFile.class, _sqlStr);
		return _files;
	}
	
	/**
	 * 获取全部文件,按file_index升序排序
	 * @param pDb
	 * @return
	 */
	public static List<BeanFile> getBeanFileAll(FinalDb pDb){
		String _sqlStr = " file_index ASC";
		// The empty where text and the separate order text select every row sorted by file_index.
		List<BeanFile> _files = pDb.findAllByWhere(BeanFile.class, "", _sqlStr);
		return _files;
	}
	
	/**
	 * 按照文件名进行排序
	 * @param pDb
	 * @return
	 */
	public static List<BeanFile> getBeanFileAllOrderByName(FinalDb pDb, String pAscDESC){
		// pAscDESC is appended as-is after the column, so the caller must pass ASC or DESC.
		String _sqlStr = " file_select =" + 0 + " ORDER BY file_name "+ pAscDESC;
		List<BeanFile> _files = pDb.findAllByWhere(BeanFile.class,_sqlStr);
		return _files;
	}
	/**
	 * 按照文件状态进行排列
	 * @param pDb
	 * @return
	 */
	public static List<BeanFile> getBeanFileAllOrderByStatus(FinalDb pDb, String pAscDESC){
		String _sqlStr = " file_select =" + 0 + " ORDER BY file_status " + pAscDESC;
		List<BeanFile> _files = pDb.findAllByWhere(BeanFile.class, _sqlStr);
		return _files;
	}
	
	/**
	 * 删除指定文件
	 * @param dbFinal
	 * @param file_id
	 */
	public static void delete(FinalDb dbFinal, String file_id) {
		dbFinal.deleteByWhere(BeanFile.class, "file_id = '" + escape(file_id) + "'");
	}
	/**
	 * 删除所有文件
	 * @param dbFinal
	 */
	public static void deleteAll(FinalDb dbFinal) {
		dbFinal.deleteAll(BeanFile.class);
	}
}
