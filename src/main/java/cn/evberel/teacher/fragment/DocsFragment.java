/*
 * Shows a lesson's documents in a pull-to-refresh list, and opens, downloads or uploads their
 * files. The lesson JSON comes from the host activity's "lesson" extra; its lessonId goes into
 * each DocsDataJob, and with catalogId into each UpLoadDocJob. Tapping a row opens the file if it
 * already sits in the public xer folder; otherwise DownloadManager fetches it there and
 * CompleteReceiver opens it when it is done. An upload starts in onActivityResult and records its
 * URL in uploads. The OSS callback turns a success into an UpLoadDocJob, whose EvtUpLoadDocData
 * result reloads the list.
 */
package cn.evberel.teacher.fragment;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.evberel.comm.job.SvcConst;
import cn.evberel.comm.model.User;
import cn.evberel.comm.utils.AliOSSUtil;
import cn.evberel.comm.utils.PathUtil;
import cn.evberel.comm.view.PullToRefreshBase;
import cn.evberel.comm.view.PullToRefreshListView;
import cn.evberel.teacher.MyApplication;
import cn.evberel.teacher.R;
import cn.evberel.teacher.activity.LessonsActivity;
import cn.evberel.teacher.adapter.DocsAdapter;
import cn.evberel.teacher.chatlib.controller.HXSDKHelper;
import cn.evberel.teacher.event.EvtGetDocsData;
import cn.evberel.teacher.event.EvtUpLoadDocData;
import cn.evberel.teacher.job.DocsDataJob;
import cn.evberel.teacher.job.UpLoadDocJob;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocsFragment extends Fragment {


    /**
     * Parsed lesson JSON; lessonId and catalogId are read from it.
     */
    private JSONObject mParentParam;
    private List<JSONObject> mListItems;
    private PullToRefreshListView mPullRefreshListView;
    private DocsAdapter mAdapter;

    /**
     * Created and registered on the first download only, then kept, so one receiver handles every
     * later download too.
     */
    CompleteReceiver completeReceiver = null;
    // The stored URL of each upload under way, by its object key (the file's name).
    private final Map<String, String> uploads = new HashMap<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_docs, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mListItems = new ArrayList<>();
        // Registered before any job is queued; sticky registration also delivers a matching event
        // that was posted as sticky earlier.
        EventBus.getDefault().registerSticky(this);
        String lesson = getActivity().getIntent().getStringExtra("lesson");
        try {
            mParentParam = new JSONObject(lesson);
        } catch (JSONException e) {
            // An extra that is not valid JSON shows a toast, closes the activity and stops setup
            // before any listener or job exists.
            Toast.makeText(getActivity(), "参数传递错误", Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        }

        mPullRefreshListView = (PullToRefreshListView) getView().findViewById(R.id.pull_refresh_list);
        // Pull-down reloads the list and pull-up loads more, each through its own callback.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down sends no paging id, matching the first load.
                MyApplication.getInstance().getJobManager().addJobInBackground(
                        new DocsDataJob(mParentParam.optString("lessonId"), null, null));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The paging id is the lessonId of the last row held. When there are no rows, or
                // that key is missing, it stays null and the request equals the first load.
                String firstId = null;
                if (mListItems.size() > 0)
                    try {
                        firstId = mListItems.get(mListItems.size() - 1).getString("lessonId");
                    } catch (JSONException e) {

                    }
                MyApplication.getInstance().getJobManager().addJobInBackground(
                        new DocsDataJob(mParentParam.optString("lessonId"), null, firstId));
            }
        });


        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SuppressLint("NewApi")
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // One is subtracted so that list position 1 maps to adapter item 0.
                JSONObject o = (JSONObject) mAdapter.getItem(position - 1);
                Intent it = new Intent(getActivity(), LessonsActivity.class);

                try {
                   String filename = o.getString("title");
                    String urlpath = o.getString("filepath");
                    // A path without a scheme is treated as relative to the site: "/f/a.pdf"
                    // becomes SvcConst.URL_SITE followed by "/f/a.pdf", while a value already
                    // containing "://" is kept as is.
                    if (urlpath.indexOf("://") < 0)
                        urlpath = SvcConst.URL_SITE + urlpath;
                    DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(urlpath));

                    // The download below is saved to this same folder, which is how the exists
                    // check finds files downloaded earlier.
                    File baseDir = Environment.getExternalStoragePublicDirectory("/xer");
                    File f2 = new File(baseDir, filename);
                    // The row's title is used as a file name, so it must resolve inside the
                    // folder; a title such as "../x" resolves outside it and the tap does nothing.
                    if (!isInsideFolder(baseDir, f2)) {
                        return;
                    }
                    if (f2.exists()) {
                        // 告诉它使用什么应用程序打开文件
                        Intent activityIntent = new Intent(Intent.ACTION_VIEW);

                        Uri path = Uri.parse("file://" + f2.getPath());
                        activityIntent.setDataAndType(path ,getMIMEType(f2));
                        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(activityIntent);
                        } catch (ActivityNotFoundException e) {
                        }
                    } else {
                        // The file is saved under the same folder and name that the exists check
                        // looks for, so a second tap opens it instead of downloading it again.
                        request.setDestinationInExternalPublicDir("/xer/", filename);
                        request.setTitle(filename);
                        // The system notification is shown while the download runs and stays after
                        // it completes.
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        downloadManager.enqueue(request);
                        // The null check keeps repeated downloads from registering more receivers
                        // with the activity.
                        if (completeReceiver == null) {
                            completeReceiver = new CompleteReceiver();
                            getActivity().registerReceiver(completeReceiver, new IntentFilter(
                                    DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                        }
                    }


                } catch (Exception e) {
                }
                it.putExtra("course", o.toString());
            }
        });

        // Initial load with no paging id, queued with addJob rather than addJobInBackground.
        MyApplication.getInstance().getJobManager().addJob(
                new DocsDataJob(mParentParam.optString("lessonId"), null, null));
    }

    /**
     * Runs on the main thread for each documents result. Result code "0" with a non-empty array
     * updates the rows, an empty array only stops the spinner and shows a toast, and any other
     * code shows the event's error text.
     */
    public void onEventMainThread(EvtGetDocsData event) {


        if (event.getResult_code().equals("0")) {
            JSONArray a = event.getList();
            if (a.length() != 0) {

                // A refresh replaces the rows; otherwise the page is appended.
                if (event.isRefresh()) mListItems.clear();
                for (int i = 0; i < a.length(); i++) {
                    try {
                        // A malformed element is logged and skipped; the others are still added.
                        mListItems.add(a.getJSONObject(i));
                    } catch (JSONException e) {
                        Log.e(DocsFragment.class.getName(), e.getMessage());
                    }
                }

                // The adapter is created on the first non-empty page and only notified afterwards.
                if (mAdapter == null) {
                    mAdapter = new DocsAdapter(getActivity(), mListItems);
                    mPullRefreshListView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
                mPullRefreshListView.onRefreshComplete();
            } else {
                mPullRefreshListView.onRefreshComplete();
                Toast.makeText(getActivity(), "没有更多数据.", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(getActivity(), event.getResult_error(), Toast.LENGTH_SHORT).show();
            mPullRefreshListView.onRefreshComplete();
        }

    }

    /**
     * Result of an UpLoadDocJob: on code "0" the list is reloaded from the first page, and in
     * every case the event's result_error text is shown as a toast.
     */
    public void onEventMainThread(EvtUpLoadDocData event) {
        if (event.getResult_code().equals("0")) {
            MyApplication.getInstance().getJobManager().addJob(
                    new DocsDataJob(mParentParam.optString("lessonId"), null, null));
        }
        Toast.makeText(getActivity(), event.getResult_error(), Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Wrapped in try because completeReceiver stays null until a download has been started.
        try {
            getActivity().unregisterReceiver(completeReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }


    /**
     * One callback serves every OSS upload this fragment starts; entries in uploads are looked up
     * by the objectKey it reports.
     */
    private SaveCallback osscallback = new SaveCallback() {
        @Override
        public void onProgress(String objectKey, int currentSize, int totalSize) {
        }

        @Override
        public void onFailure(String objectKey, OSSException exception) {
            // Removing the entry on failure keeps that upload's URL from staying in the map.
            uploads.remove(objectKey);
            Toast.makeText(getActivity(), R.string.connect_failuer_toast, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(String objectKey) {
            // The doc is registered only once its file is stored.
            final User me = HXSDKHelper.getInstance().getUser();
            // uploads.remove both returns the stored URL and clears the entry; when no entry has
            // this key, the job gets null as its URL.
            MyApplication.getInstance().getJobManager().addJob(
                    new UpLoadDocJob(me.getId(), objectKey, "3", mParentParam.optString("catalogId"), mParentParam.optString("lessonId"), uploads.remove(objectKey)));
        }
    };

    /**
     * While registered, it gets every DOWNLOAD_COMPLETE broadcast and tries to open the finished
     * file.
     */
    class CompleteReceiver extends BroadcastReceiver {
        public CompleteReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // 下载完成后打开已下载的文件
            try {

                // -1 is used when the broadcast carries no download id.
                long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

                String filepath = getFileUriByDownloadId(completeDownloadId);
                Uri path = Uri.parse(filepath);
                String mimetype = getMIMEType(new File(filepath));
                Intent activityIntent = new Intent(Intent.ACTION_VIEW);
                activityIntent.setDataAndType(path ,mimetype);
                activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(activityIntent);

            } catch (Exception e) {

            }
        }
    }

    /**
     * Compares canonical paths, so "." and ".." segments are resolved first. The separator added
     * to the base means a base of /x/xer accepts /x/xer/a.pdf but not /x/xer2/a.pdf. Throws
     * IOException when a path cannot be resolved, and the click handler's catch then ends the
     * click.
     */
    private boolean isInsideFolder(File base, File f) throws IOException {
        String basePath = base.getCanonicalPath() + File.separator;
        return f.getCanonicalPath().startsWith(basePath);
    }

    private String getMIMEType(File f) {
        String type = "";
        String fName = f.getName();
        /* 取得扩展名 */
        String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();
        /* 按扩展名的类型决定MimeType */
        if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
            type = "audio";
        } else if (end.equals("3gp") || end.equals("mp4")) {
            type = "video";
        } else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp")) {
            type = "image";
        } else if (end.equals("apk")) {
            type = "application/vnd.android.package-archive";
        } else {
            type = "*";
        }
        /* 除apk外都使用通配子类型 */
        if (end.equals("apk")) {
        } else {
            type += "/*";
        }
        return type;
    }


    /**
     * Queries DownloadManager for one id and returns the COLUMN_LOCAL_URI of the first row. It
     * returns null when there is no row or the query throws. On the normal path the cursor is
     * closed before returning.
     */
    @SuppressLint("NewApi")
    public String getFileUriByDownloadId(long DownloadId) {
        String filename = null;
        try {
            DownloadManager mDownloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

            DownloadManager.Query myDownloadQuery = new DownloadManager.Query();

            //set the query filter to our previously Enqueued download
            myDownloadQuery.setFilterById(DownloadId);

            //Query the download manager about downloads that have been requested.
            Cursor cursor = mDownloadManager.query(myDownloadQuery);

            if (cursor.moveToFirst()) {
                filename = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            }
            cursor.close();

        } catch (Exception e) {

        }

        return filename;
    }

    // 这个是进入选择文件的页面
    public void selecFileFromLocal() {

        // Any type of openable content may be picked; the chosen item comes back to
        // onActivityResult with request code 0.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*"); // 无类型限制
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            startActivityForResult(Intent.createChooser(intent, "请选择一个要上传的文件"), 0);
        } catch (android.content.ActivityNotFoundException ex) {

            // Shown when no app can answer the get-content chooser.
            Toast.makeText(getActivity(), "请安装文件管理器", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that carries data starts an upload; a cancelled pick does
        // nothing.
        if (resultCode == getActivity().RESULT_OK) {
            if (data != null) {

                // The picked URI is turned into a path so the file can be read and named; its name
                // becomes the key in uploads.
                String filepath = PathUtil.getPath(getActivity(), data.getData());
                File file = new File(filepath);
                String fileName = file.getName();
                String fileUrl = AliOSSUtil.asyncOssUpload(file.getAbsolutePath(), null, osscallback);
                // The URL returned by asyncOssUpload is kept until the callback reports this key,
                // then either passed to UpLoadDocJob or dropped.
                uploads.put(fileName, fileUrl);
            }
        }
    }


}
