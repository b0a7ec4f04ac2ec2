/*
 * Static helpers for the app's screen flow. They mask phone numbers, and they reorder the app's
 * own tasks through ActivityManager.AppTask, bringing some to the front and hiding others from
 * recents. They also launch MainActivity with the saved cookie set as a common OkGo header, report
 * login state from the saved cookie or the IM SDK, and take the last path segment. The task
 * helpers match class names by substring, except moveRecentTaskToFront, which compares the top
 * activity exactly. No state is held; everything is read from SPUtils, TIMManager or
 * ActivityManager.
 */
package com.zenrino.www.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.zenrino.www.activity.MainActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpHeaders;
import com.tencent.imsdk.TIMManager;

import java.util.List;

public class ToolUtil {

    /**
     * Keeps the first three and last two characters and stars the rest. For "13812345678" (length
     * 11), indices 3 to 8 become '*', giving "138******78". Lengths 3 to 5 have no index in that
     * range, so they come back unchanged. Null or empty input gives "".
     */
    public static String hideMobile(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return "";
        }
        char[] arr = mobile.toCharArray();
        if (arr.length > 2) {
            for (int i = 0; i < arr.length; i++) {
                if (i > 2 && i < arr.length - 2) {
                    arr[i] = '*';
                }
            }
            return String.valueOf(arr);
        } else if (arr.length == 2) {
            // Two characters keep the first and star the second; a single character falls through
            // and is returned as is.
            return mobile.substring(0, 1) + "*";
        } else {
            return mobile;
        }
    }

    /**
     * The name matches by substring against each task's base activity. Each task that does not
     * match is moved to the front, which blocks the caller for 100 ms per task.
     */
    public static void moveTaskToFront(final Context context, final String activityName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> appTaskList = activityManager.getAppTasks();
        for (ActivityManager.AppTask appTask : appTaskList) {
            ActivityManager.RecentTaskInfo recentTaskInfo = appTask.getTaskInfo();
            // Tasks with no activities are skipped entirely.
            if (recentTaskInfo.numActivities > 0) {
                //不包含指定Activity的任务移到前台，包含的任务在有多个任务时从最近任务中隐藏
                if (!recentTaskInfo.baseActivity.getClassName().contains(activityName)) {
                    SystemClock.sleep(100);
                    appTask.setExcludeFromRecents(false);
                    appTask.moveToFront();
                } else {
                    // Hiding applies only when the app has at least two tasks, so a lone matching
                    // task stays visible in recents.
                    if (appTaskList.size() >= 2) {
                        appTask.setExcludeFromRecents(true);
                    }
                }
            }
        }
    }

    /**
     * Tasks whose base and top activities are both io.dcloud classes are left alone. A task whose
     * top class equals currentTopClassName exactly is moved to the front after a 100 ms pause.
     * Every other task is hidden from recents, but only when there are two or more tasks.
     */
    public static void moveRecentTaskToFront(final Activity activity, final String currentTopClassName) {
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> appTaskList = activityManager.getAppTasks();
        for (ActivityManager.AppTask appTask : appTaskList) {
            ActivityManager.RecentTaskInfo recentTaskInfo = appTask.getTaskInfo();
            if (recentTaskInfo.numActivities > 0) {
                String baseClassName = recentTaskInfo.baseActivity.getClassName();
                String topClassName = recentTaskInfo.topActivity.getClassName();
                if (baseClassName.contains("io.dcloud") && topClassName.contains("io.dcloud")) {
                    continue;
                }

                if (!topClassName.equals(currentTopClassName)) {
                    if (appTaskList.size() >= 2) {
                        LogUtils.dTag("", "------moveTaskToFront-setExcludeFromRecents--->" + baseClassName);
                        appTask.setExcludeFromRecents(true);
                    }
                } else {
                    SystemClock.sleep(100);
                    LogUtils.dTag("", "------moveTaskToFront---->" + baseClassName);
                    appTask.setExcludeFromRecents(false);
                    appTask.moveToFront();
                }
            }
        }
    }

    /**
     * Shows in recents only the tasks whose top activity name contains className and hides all
     * others, whatever the task count. With one non-matching task, the app therefore has no
     * visible entry in recents.
     */
    public static void setTaskExcludeFromRecents(final Activity activity, final String className) {
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> appTaskList = activityManager.getAppTasks();
        for (ActivityManager.AppTask appTask : appTaskList) {
            ActivityManager.RecentTaskInfo recentTaskInfo = appTask.getTaskInfo();
            if (recentTaskInfo.numActivities > 0) {
                String topClassName = recentTaskInfo.topActivity.getClassName();
                LogUtils.dTag("", topClassName + "------setExcludeFromRecents--->" + className);
                if (topClassName.contains(className)) {
                    appTask.setExcludeFromRecents(false);
                } else {
                    LogUtils.dTag("", "------setExcludeFromRecents--->" + topClassName);
                    appTask.setExcludeFromRecents(true);
                }
            }
        }
    }

    /**
     * Finishes and removes only the first task whose base activity name contains className; the
     * break stops later matches.
     */
    public static void finishTaskAndRemove(final Activity activity, final String className) {
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> appTaskList = activityManager.getAppTasks();

        for (ActivityManager.AppTask appTask : appTaskList) {
            ActivityManager.RecentTaskInfo recentTaskInfo = appTask.getTaskInfo();
            if (recentTaskInfo.numActivities > 0) {
                if (recentTaskInfo.baseActivity.getClassName().contains(className)) {
                    appTask.finishAndRemoveTask();
                    break;
                }
            }
        }
    }

    /**
     * "MainActivity" is the name to skip. Tasks whose base is not MainActivity are moved forward,
     * and the MainActivity task is hidden from recents when there are two or more tasks.
     */
    public static void moveTaskToMuiFront(final Activity activity) {
        ToolUtil.moveTaskToFront(activity, "MainActivity");
    }

    /**
     * Same as above with "PandoraEntryActivity" as the skipped name.
     */
    public static void moveTaskToAndroidFront(final Activity activity) {
        ToolUtil.moveTaskToFront(activity, "PandoraEntryActivity");
    }

    public static void startMainActivity(final Activity activity) {
        // If MainActivity is already in the stack, it is simply brought up again, with no header
        // change and no tab extra.
        if (ActivityUtils.isActivityExistsInStack(MainActivity.class)) {
            ActivityUtils.startActivity(MainActivity.class);
        } else {
            // The saved cookie becomes a common OkGo header, so requests made after the launch
            // carry it. Its content is not checked here.
            String cookie = SPUtils.getInstance().getString("cookieValue");
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.put("Cookie", cookie);
            OkGo.getInstance().addCommonHeaders(httpHeaders);

            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("tabIndex", MainActivity.TAB_INDEX_MESSAGE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);

            // After the launch, the task reordering hides the PandoraEntryActivity task and moves
            // the other tasks forward.
            moveTaskToAndroidFront(activity);
        }
    }

    /**
     * Logged in means only that a non-empty "cookieValue" is saved; no request is made to confirm
     * it.
     */
    public static boolean checkLoginStatus() {
        String cookieValue = SPUtils.getInstance().getString("cookieValue");
        if (TextUtils.isEmpty(cookieValue)) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean checkIMLoginStatus() {
        TIMManager timManager = TIMManager.getInstance();
        // Every status other than 3 returns true.
        int loginStatus = timManager.getLoginStatus();
        // 3：未登录
        if (loginStatus == 3) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the text after the last '/', so "a/b/c.jpg" gives "c.jpg". A path with no slash
     * comes back whole, a trailing slash gives "", and null or empty gives "".
     */
    public static String subString(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        int lastIndex = path.lastIndexOf("/");
        if (lastIndex != -1) {
            path = path.substring((lastIndex + 1));
        }
        return path;
    }

}
