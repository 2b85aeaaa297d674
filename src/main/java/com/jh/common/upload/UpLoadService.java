/*
 * Runs chunked, resumable file uploads through one shared instance that keeps pending tasks both
 * in a map, keyed by GUID or file path, and in a bounded queue, and starts UploadAndroidService
 * after each asynchronous enqueue. An UploadTask asks UploadDBCache where a previous attempt
 * stopped, then posts the file in 100 KB Base64 pieces, each POST going to the URL the previous
 * reply produced. After each piece it records progress in the cache and posts a message to a
 * main-thread Handler. That Handler relays progress, success or failure to the task's own listener
 * and the global listener, drops the task from the map and queue, and marks the cache row. The
 * synchronous entry points run the task on the caller's thread instead of queueing it.
 */
package com.jh.common.upload;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.FileDTO;
import com.jh.common.bean.FileUploadDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.Base64Util;
import com.jh.util.GsonUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 文件上传管理器
 */
public class UpLoadService {

    /**
     * Maps a task key to its task so it can be found again for cancelling, for hasTask and for
     * cleanup once it finishes; the key is the GUID when one is given, otherwise the file path.
     */
    private Map<String, BaseTask> taskMap = new HashMap<String, BaseTask>(0);
    /**
     * Capacity 100: offer does not block, so when 100 tasks are already waiting it returns false
     * and the new task is held only in the map.
     */
    private BlockingQueue<BaseTask> taskQueue = new LinkedBlockingQueue<BaseTask>(100);

    /**
     * Bundle keys under which progress messages carry the cumulative byte count and the total file
     * size.
     */
    private final String UPLOADEDSIZESTRING = "uploadedSize";
    private final String AllSIZESTRING = "allFileSize";
    private static UpLoadService instance;

    private UpLoadService() {
    }

    /**
     * Creates the instance lazily on first call; every later call returns that same object.
     */
    public static UpLoadService getInstance() {
        if (instance == null) {
            instance = new UpLoadService();
        }

        return instance;
    }

    /**
     * 异步重传
     *
     * @param filePath
     * @param fileName
     * @param GUID
     * @param listener
     * @throws UploadException
     */
    public synchronized void executeRetryUploadTask(String filePath, String fileName, String GUID, UploadListener listener) throws UploadException {
        // Wraps the plain upload in an AdvanceUploadTask, so the queue holds the wrapper while the
        // callbacks still go to the inner UploadTask.
        UploadTask task = new UploadTask(filePath, fileName, listener, GUID);
        AdvanceUploadTask advanceUploadTask = new AdvanceUploadTask(task);
        // Chooses the key the same way getFileTag does, so removeUploadCache later finds this same
        // entry.
        if (TextUtils.isEmpty(GUID)) {
            taskMap.put(filePath, advanceUploadTask);
        } else {
            taskMap.put(GUID, advanceUploadTask);
        }
        // Queues first, then starts the service, so the task is already in the queue when the
        // service begins.
        taskQueue.offer(advanceUploadTask);
        Intent intent = new Intent(AppSystem.getInstance().getContext(), UploadAndroidService.class);
        AppSystem.getInstance().getContext().startService(intent);
    }

    /**
     * @param filePath
     * @param fileName
     * @throws UploadException
     */
    public synchronized void executeUploadTask(String filePath, String fileName) throws UploadException {
        // Upload without a listener; only the global listener, if set, hears about it.
        executeUploadTask(filePath, fileName, null);
    }

    /**
     * 斯过文件上传
     *
     * @param filePath
     * @param fileName
     */
    public synchronized void executeAdvanceTask(String filePath, String fileName) throws UploadException {
        // Resumable upload without a GUID or listener; the task is keyed by file path.
        executeAdvanceTask(filePath, fileName, null);
    }

    /**
     * Counts the tasks in the map, including ones still waiting in the queue.
     */
    public int getTaskSize() {
        return taskMap.size();
    }


    /**
     * 异步重传
     *
     * @param filePath
     * @param fileName
     * @param listener
     * @throws UploadException
     */
    public synchronized void executeAdvanceTask(String filePath, String fileName, UploadListener listener) throws UploadException {
        // Passing a null GUID makes the task key and the cache lookup fall back to the file path.
        executeRetryUploadTask(filePath, fileName, null, listener);
    }

    /**
     * 异步上传
     *
     * @param filePath
     * @param fileName
     * @param listener
     * @throws UploadException
     */
    public synchronized void executeUploadTask(String filePath, String fileName, UploadListener listener) throws UploadException {
        // Cancels and removes any task already keyed by this path, so a repeated call replaces the
        // old upload instead of adding a duplicate entry.
        stopUpload(filePath);//删除已经存在的任务
        UploadTask task = new UploadTask(filePath, fileName, listener);
        taskMap.put(filePath, task);
        taskQueue.offer(task);
        Intent intent = new Intent(AppSystem.getInstance().getContext(), UploadAndroidService.class);
        AppSystem.getInstance().getContext().startService(intent);
    }

    /**
     * 同步上传
     *
     * @param filePath
     * @param fileName
     * @param listener
     */

    public void synExecuteUploadTask(String filePath, String fileName, UploadListener listener) {
        // Runs on the caller's thread; a JHException thrown by doTask propagates to the caller.
        UploadTask task = new UploadTask(filePath, fileName, listener);

        // success() and fail() only post messages, so the listener is called later on the main
        // thread, not before this method returns.
        task.doTask();
        if (task.isSuccess()) {
            task.success();
        } else {
            task.fail("");
        }
    }

    /**
     * 取消全部文件的上传
     */
    public synchronized void cancelAll() {
        // Clears the queue before cancelling, so no waiting task is taken out while the map is
        // walked.
        taskQueue.clear();

        Collection<BaseTask> allTasks = taskMap.values();

        for (BaseTask task : allTasks) {
            task.cancelTask();
        }

        taskMap.clear();

    }

    /**
     * 取消单个文件的上传
     */
    public synchronized void stopUpload(String localPath) {
        // Matches only the exact key; a task stored under a GUID is not found by its path.
        BaseTask task = taskMap.remove(localPath);
        // If no task had this key, remove(null) on the queue just returns false.
        taskQueue.remove(task);

        if (task != null) {
            task.cancelTask();
        }
    }

    /**
     * Drops a finished task from the map and queue without cancelling it; the Handler calls it on
     * success and on failure.
     */
    private void removeUploadCache(String key) {
        BaseTask task = taskMap.remove(key);
        taskQueue.remove(task);
    }

    /**
     * 判断是否存在任务
     *
     * @param localPath
     * @return
     */
    public boolean hasTask(String localPath) {
        // Checks for the key only, so it sees path-keyed tasks or tasks looked up by their GUID.
        return taskMap.get(localPath) != null;
    }

    /**
     * Gives the GUID when it is non-empty, otherwise the path; it is the key under which the task
     * was stored and what the listeners receive.
     */
    private String getFileTag(UploadTask task) {
        return TextUtils.isEmpty(task.GUID) ? task.filePath : task.GUID;
    }


    /**
     * 文件上传任务
     */
    public class UploadTask extends BaseTask {
        String uploadUrl;
        private UploadListener listener;
        private String filePath;
        private String fileName;
        /**
         * uploadedSize is the resume offset and grows by each accepted piece; allSize is set from
         * the file length once reading starts.
         */
        long uploadedSize = 0;
        long allSize = 0;
        /**
         * After each piece, holds the URL built from the server reply; after the final piece it is
         * the download address passed to the listeners.
         */
        String resultUrl = null;
        RandomAccessFile randomAccessFile = null;
        /**
         * When empty, the cache and callbacks identify the task by filePath instead.
         */
        String GUID;

        public UploadTask(String filePath, String fileName, UploadListener listener, String GUID) {
            this.filePath = filePath;
            this.fileName = fileName;
            this.listener = listener;
            this.GUID = GUID;
        }

        public UploadTask(String filePath, String fileName, UploadListener listener) {
            this(filePath, fileName, listener, null);
        }

        @Override
        public void doTask() throws JHException {
            File file = new File(filePath);
            UploadDBCache.QueryResult result = null;
            try {
                // Asks the cache for a saved upload URL and offset; a cache failure is rethrown as
                // UploadException before any file access.
                result = UploadDBCache.getInstance(AppSystem.getInstance().getContext()).startUpload(filePath, GUID);
            } catch (JHException e) {
                throw new UploadException(e);
            }
            // With a saved record the upload resumes at uploadedLen, using the stored URL rather
            // than the base service URL.
            if (null != result) {
                uploadUrl = result.httpUrl;
                uploadedSize = result.uploadedLen;
            }
            // A missing path or a directory skips the whole upload; neither success flag is set
            // here.
            if (file.exists() && file.isFile()) {
                if (uploadUrl == null) {
                    uploadUrl = UPLOAD_SERVICE_URL;
                }
                try {
                    randomAccessFile = new RandomAccessFile(filePath, "r");
                    // Skips the bytes the server already has, so the first read starts at the
                    // resume offset.
                    randomAccessFile.seek(uploadedSize);
                    allSize = file.length();
                    // One buffer of maxBufferSize is reused for every read.
                    byte[] buf = new byte[maxBufferSize];
                    do {
                        int readed = randomAccessFile.read(buf);
                        // Cancelling is checked once per piece, so a piece already being sent
                        // still finishes.
                        if (readed <= 0 || isCancel())
                            break;
                        // 最后一块不足缓冲区大小时复制出实际读取的部分
                        byte[] piece = buf;
                        // A short read copies out just the bytes read: for a 250 KB file the third
                        // read gives 51200 bytes, so piece has length 51200 and not 102400.
                        if (readed != buf.length) {
                            piece = new byte[readed];
                            System.arraycopy(buf, 0, piece, 0, readed);
                        }

                        // Each piece is sent to the URL the previous reply produced, and the
                        // offset advances only after the server answers.
                        String tmpUrl = uploadFilePiece(uploadUrl, uploadedSize, piece, file.length());
                        if (null != tmpUrl) {
                            uploadUrl = tmpUrl;
                            uploadedSize += piece.length;
                        } else {
                            // Removes only a path-keyed entry from the map and queue and cancels
                            // it.
                            stopUpload(filePath);
                            break;
                        }
                    } while (true);
                    // Reached after a normal end of file and also after a break for cancelling;
                    // the Handler ignores messages from cancelled tasks.
                    setSuccessFlag(true);
                } catch (FileNotFoundException e) {
                    setSuccessFlag(false);
                    e.printStackTrace();
                } catch (IOException e) {
                    setSuccessFlag(false);
                    e.printStackTrace();
                } catch (Exception e) {
                    // An empty server reply throws JHException from uploadFilePiece; it is
                    // unchecked, since that method does not declare it, so it lands here and marks
                    // the task failed.
                    setSuccessFlag(false);
                    e.printStackTrace();
                } finally {
                    // Closes the file on every path, including failures.
                    if (randomAccessFile != null) {
                        try {
                            randomAccessFile.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }

        @Override
        public void fail(String errorString) {
            super.fail(errorString);
            // Fail messages carry no progress flag, so the Handler handles them as a final result.
            Message msg = handler.obtainMessage();
            msg.obj = this;
            handler.sendMessage(msg);
        }

        @Override
        public void success() {
            super.success();
            Message msg = handler.obtainMessage();
            msg.obj = this;
            // Final message: uploadPath carries the last URL built by uploadFilePiece.
            Bundle bundle = new Bundle();
            bundle.putString("uploadPath", resultUrl);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }

        /**
         * 文件上传
         *
         * @param url
         * @param pos
         * @param filePiece
         * @param fileSize
         * @return
         * @throws ContextDTO.UnInitiateException
         * @throws UnsupportedEncodingException
         */
        private String uploadFilePiece(String url, long pos, byte[] filePiece, long fileSize) throws ContextDTO.UnInitiateException, UnsupportedEncodingException {
            FileDTO fileDTO = new FileDTO();
            fileDTO.setStartPosition(pos);
            fileDTO.setFileSize(fileSize);
            fileDTO.setIsClient(true);
            // The piece is sent Base64-encoded with its start offset and the whole file size,
            // which lets the server place it.
            fileDTO.setFileDataFromPhone(Base64Util.encode(filePiece));
            fileDTO.setUploadFileName(fileName);
            FileUploadDTO fileUploadDTO = new FileUploadDTO();
            fileUploadDTO.setFileDTO(fileDTO);

            // Reports the offset before the request is made, so the listener sees progress up to
            // where this piece starts.
            if (listener != null) {
                listener.setUpAllSize(fileSize);
                listener.setUploadedSize(pos);
            }
            JHHttpClient client = ContextDTO.getWebClient();
            // One retry and 10-second connect and read timeouts apply to each piece.
            client.setRetryTimes(1);
            client.setConnectTimeout(10 * 1000);
            client.setReadTimeout(10 * 1000);
            resultUrl = client.request(url, GsonUtil.format(fileUploadDTO));
            // Strips quotes and halves doubled backslashes, turning the reply into the server's
            // file path.
            resultUrl = resultUrl.replace("\"", "").replace("\\\\", "\\");
            if (TextUtils.isEmpty(resultUrl)) {
                throw new JHException();
            }
            Message msg = handler.obtainMessage();
            // When bytes remain, the next upload URL embeds the server path. For a 250 KB file,
            // 51200 + 204800 = 256000 equals the size, so only the third piece takes the else
            // branch.
            if (filePiece.length + pos < fileSize) {
                resultUrl = UPLOAD_SERVICE_URL + "?fileUrl=" + URLEncoder.encode(resultUrl, "UTF-8");
            } else {
                // The last piece turns the server path into the download URL.
                resultUrl = PREFIX + URLEncoder.encode(resultUrl, "UTF-8");
            }
            msg.obj = this;
            Bundle bundle = new Bundle();
            bundle.putBoolean("progresss", true);
            bundle.putString("filePath", filePath);
            bundle.putString("uploadPath", resultUrl);
            // Cumulative bytes after this piece; the Handler reads the task fields instead, as
            // they stand when the message is handled.
            bundle.putLong(UPLOADEDSIZESTRING, filePiece.length + pos);
            bundle.putLong(AllSIZESTRING, fileSize);
            msg.setData(bundle);
            // Saves the new URL and offset before posting, so an upload cut off here resumes after
            // this piece.
            UploadDBCache.getInstance(AppSystem.getInstance().getContext()).updateUploadProcess(GUID, resultUrl, filePiece.length + pos);
            handler.sendMessage(msg);
            return resultUrl;
        }

    }

    /**
     * 斯过任务上传
     */
    public class AdvanceUploadTask extends IRetryTask {
        /**
         * Holds the UploadTask; success and failure are passed back to it, so its messages reach
         * the Handler.
         */
        public AdvanceUploadTask(BaseTask task) {
            super(task);
        }


        @Override
        public void fail(JHException e) {
            task.fail(e);
        }


        @Override
        public void success() {
            task.success();
        }

    }

    public BlockingQueue<BaseTask> getTaskQueue() {
        return taskQueue;
    }

    /**
     * Adds nothing to IRetryTask beyond wrapping a task.
     */
    private class RetryUpLoadTask extends IRetryTask {

        public RetryUpLoadTask(BaseTask task) {
            super(task);
        }

    }


    /**
     * Bound to the main looper, so every listener callback and cache update below runs on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message sent in this class carries an UploadTask as obj, so the cast holds.
            UploadTask task = (UploadTask) msg.obj;
            long uploadedSize = task.uploadedSize;
            long allFileSize = task.allSize;
            String filePath = task.filePath;
            String uploadUrl = null;
            Bundle bundle = msg.getData();
            boolean progresss = false;
            if (bundle != null) {
                progresss = bundle.getBoolean("progresss", false);
            }
            // A cancelled task produces no callback and no cache update.
            if (!task.isCancel()) {
                // Without the progress flag the message is a final result, judged by the task's
                // success flag.
                if (!progresss) {
                    if (task.isSuccess()) {
                        if (bundle != null)
                            uploadUrl = bundle.getString("uploadPath");

                        // Removes the task before calling the listeners, so a listener that starts
                        // the same upload again is not removed here.
                        removeUploadCache(getFileTag(task));
                        if (task.listener != null) {
                            task.listener.success(getFileTag(task), uploadUrl);
                        }
                        // The global listener is told of every upload.
                        if (globalListener != null)
                            globalListener.success(getFileTag(task), uploadUrl);
                        // Marks the cache row by GUID when there is one, otherwise by path, in
                        // line with how startUpload looked it up.
                        if (!TextUtils.isEmpty(task.GUID)) {
                            UploadDBCache.getInstance(AppSystem.getInstance().getContext()).setSuccess(task.GUID);
                        } else
                            UploadDBCache.getInstance(AppSystem.getInstance().getContext()).setSuccessByPath(task.filePath);
                    } else {
                        removeUploadCache(getFileTag(task));
                        if (task.listener != null) {
                            task.listener.failed(getFileTag(task), task.getException());
                        }
                        if (globalListener != null)
                            globalListener.failed(getFileTag(task), task.getException());

                        if (!TextUtils.isEmpty(task.GUID)) {
                            UploadDBCache.getInstance(AppSystem.getInstance().getContext()).setFailed(task.GUID);
                        } else
                            UploadDBCache.getInstance(AppSystem.getInstance().getContext()).setFailedByPath(task.filePath);

                    }
                } else {
                    // The per-task listener gets bare sizes; the global listener also gets the
                    // task key.
                    if (task.listener != null) {
                        task.listener.setUploadedSize(uploadedSize);
                        task.listener.setUpAllSize(allFileSize);
                    }
                    if (globalListener != null) {
                        globalListener.setUpAllSize(getFileTag(task), allFileSize);
                        globalListener.setUploadedSize(getFileTag(task), uploadedSize);
                    }
                }
            }
        }

    };
    /**
     * One listener shared by all tasks, kept on the singleton; it may be null.
     */
    private GlobalUploadListener globalListener;


    public GlobalUploadListener getListener() {
        return globalListener;
    }

    public void setListener(GlobalUploadListener listener) {
        this.globalListener = listener;
    }

    //文件块的最大值
    private static final int maxBufferSize = 100 * 1024;
    /**
     * Both URLs are built from the configured file-server address when the class loads, so a later
     * address change does not affect them.
     */
    private static final String UPLOAD_SERVICE_URL = AddressConfig.getInstance().getFileServerAddress() + "Pelmedor.JAP.BaseApp.FileServer.SV.FileSV.svc/" + "UploadFile";
    private static final String PREFIX = AddressConfig.getInstance().getFileServerAddress() + "Pelmedor.JAP.BaseApp.FileServer.UI/FileManage/GetFile" + "?fileURL=";

    /**
     * Runs the retry wrapper on the caller's thread and calls the listener directly, which must
     * not be null.
     */
    public void syncRetryUploadTask(String filePath, String fileName, String GUID, UploadListener listener) {
        UploadTask task = new UploadTask(filePath, fileName, listener, GUID);
        AdvanceUploadTask advanceUploadTask = new AdvanceUploadTask(task);
        advanceUploadTask.doTask();
        // A cancelled task gets no direct callback; any messages it posted are still dropped by
        // the Handler.
        if (!advanceUploadTask.isCancel()) {
            if (advanceUploadTask.isSuccess()) {
                // resultUrl is the URL built from the last accepted piece.
                listener.success(getFileTag(task), task.resultUrl);
            } else {
                listener.failed(getFileTag(task), advanceUploadTask.getException());
            }
        }
    }


}
