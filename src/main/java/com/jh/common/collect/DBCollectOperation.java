/*
 * Reads, writes and deletes the locally collected behaviour records (sessions, screen visits,
 * locations and app info) through CollectDataOrmUtil. Each save inserts a row and then counts all
 * rows of that type; once the count reaches the CollectConfig threshold it starts CollectService
 * for that type. Deleting rows after an upload is left to the caller. All database access goes
 * through one synchronized instance, so saves, reads and deletes never overlap, and database
 * errors are printed rather than thrown.
 */
package com.jh.common.collect;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

/**
 * 收集数据库（CollectDataOrmUtil）的读写。某类记录攒到保存的频率（CollectConfig 中的条数）时
 * 启动 CollectService 上传该类；上传成功后由 CollectService 删除。
 * 崩溃信息（ILoginService.getErrorDto 给出的 BehaviourSessionDTO）存在会话表里，启动时 checkUploadForError 上传。
 */
public class DBCollectOperation {
	public enum UploadInfoType {
		location, login, operation, app
	}

	private static DBCollectOperation instance;
	private Context context;
	private CollectDataOrmUtil orm;

	/**
	 * The application context is kept so the singleton never holds an Activity alive.
	 */
	private DBCollectOperation(Context context) {
		this.context = context.getApplicationContext();
		orm = CollectDataOrmUtil.getInstance(this.context);
	}

	public static synchronized DBCollectOperation getInstance(Context context) {
		if (instance == null) {
			instance = new DBCollectOperation(context);
		}
		return instance;
	}

	/** 有存下的错误（会话表）就上传 */
	public void checkUploadForError() {
		// getLoginList returns an empty list on any database error, so a failed read is treated as
		// nothing to upload.
		if (!getLoginList().isEmpty()) {
			CollectService.startCollectService(context, UploadInfoType.login);
		}
	}

	public void saveLoginInfo(BehaviourSessionDTO dto) {
		// The threshold comes from CollectConfig.getLoginFrequence(1), so session rows are
		// compared against it like every other type in save.
		save(BehaviourSessionDTO.class, dto, CollectConfig.getLoginFrequence(1), UploadInfoType.login);
	}

	public void saveOperatorInfo(BehaviourOperateDTO dto) {
		// Example: with a threshold of 10, the save that brings the table to 10 rows starts the
		// upload, and each later save starts it again until rows are deleted.
		save(BehaviourOperateDTO.class, dto, CollectConfig.getOperationFrequence(10), UploadInfoType.operation);
	}

	public void saveLocationInfo(BehaviourLocationDTO dto) {
		save(BehaviourLocationDTO.class, dto, CollectConfig.getLocationFrequence(10), UploadInfoType.location);
	}

	public List<BehaviourLocationDTO> getLocationList() {
		return list(BehaviourLocationDTO.class);
	}

	public List<BehaviourSessionDTO> getLoginList() {
		return list(BehaviourSessionDTO.class);
	}

	public List<BehaviourOperateDTO> getOperationList() {
		return list(BehaviourOperateDTO.class);
	}

	public List<BehaviourAppInfoDTO> getAppList() {
		return list(BehaviourAppInfoDTO.class);
	}

	public void delBehaviourLocationDTO(List<BehaviourLocationDTO> list) {
		del(BehaviourLocationDTO.class, list);
	}

	public void delBehaviourAppInfoDTO(List<BehaviourAppInfoDTO> list) {
		del(BehaviourAppInfoDTO.class, list);
	}

	public void delLoginInfo(List<BehaviourSessionDTO> list) {
		del(BehaviourSessionDTO.class, list);
	}

	public void delOperatorInfo(List<BehaviourOperateDTO> list) {
		del(BehaviourOperateDTO.class, list);
	}

	@SuppressWarnings("unchecked")
	private synchronized <T> void save(Class<T> clazz, T dto, int frequency, UploadInfoType type) {
		try {
			Dao<T, Integer> dao = orm.getDao(clazz);
			dao.create(dto);
			// Counts every stored row of this type, not just new ones, so rows left after a failed
			// upload still count toward the next trigger.
			if (dao.countOf() >= frequency) {
				CollectService.startCollectService(context, type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private synchronized <T> List<T> list(Class<T> clazz) {
		try {
			Dao<T, Integer> dao = orm.getDao(clazz);
			return dao.queryForAll();
		} catch (Exception e) {
			e.printStackTrace();
			// A new empty list on failure means callers never receive null.
			return new ArrayList<T>();
		}
	}

	private synchronized <T> void del(Class<T> clazz, List<T> list) {
		try {
			Dao<T, Integer> dao = orm.getDao(clazz);
			// Rows are matched by their generated id, so the list should hold objects read from
			// this database.
			dao.delete(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
