/*
 * Builds the app's storage paths under its app-specific external files directory, and measures and
 * deletes cached files there. Most directory paths go through getExternalDir, which creates the
 * directory; getRecordPath is built from the cache directory instead. Cache size and cache
 * clearing cover the listenRes and apk directories, and files are removed by renaming them to a
 * timestamp name and deleting that.
 */
package app.json;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;

import com.asdagsfgdfg.qwewerert.R;
import com.ralviLia.MainApplication;

import java.io.File;

public class StorageUtils {
    /**
     * The returned path has no trailing separator, so callers add "/" themselves.
     */
    public static String getListenResRoot() {
        String fileRoot = StorageUtils.getExternalDir("/listenRes/");
        File rootFile = new File(fileRoot);

        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }

        return fileRoot;
    }

    /**
     * For example, id 42 gives "<root>/42/"; this directory is not created here.
     */
    public static String getListenResDirById(long id){
        return StorageUtils.getListenResRoot() + "/" + id + "/";
    }
    /**
     * One subdirectory per type, created by getExternalDir.
     */
    public static String getListenResDir(String type){
        return StorageUtils.getExternalDir("/listenRes/"+type+"/");
    }

    public static String getApkDir(){
        return StorageUtils.getExternalDir("/apk/");
    }

    /**
     * The file name joins the paper id, the given user id and the stored user's id, for example
     * "listenpaper_p1_7_9.wav"; UserInfoStore has to hold a user.
     */
    public static String getListenPaperPath(String paperId,long userId){
        String fileRoot = StorageUtils.getExternalDir("evalAudio");

        return fileRoot +"/listenpaper_"+paperId+"_"+userId+"_"+UserInfoStore.getInstance().getInfo().getUserId()+".wav";
    }
    public static String getTestAudioPath(){
        String fileRoot = StorageUtils.getExternalDir("/testAudio");
        File rootFile = new File(fileRoot);
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }

        // The file name is fixed, so every call returns the same path.
        return fileRoot +"/0.mp3";
    }
    public static String getTradeAudioPath(String tradeCode,int qid){
        String fileRoot = StorageUtils.getExternalDir("/evalAudio");


        return fileRoot +"/tradeType_"+tradeCode+"_"+qid+".mp3";
    }
    public static String getLogDir(){
        String fileRoot = StorageUtils.getExternalDir("/logData/");
        File rootFile = new File(fileRoot);
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }
        return fileRoot;
    }

    /**
     * Renames the file to its parent path plus the current time in milliseconds, then deletes
     * under the new name. The rename result is not checked, so if the rename fails the delete
     * targets a missing file and returns false. Empty directories are removed the same way by
     * deleteRecursively.
     */
    public static boolean deleteFile(File file) {
        if (file != null) {
            String tmpPath = file.getParent() + File.separator + System.currentTimeMillis();
            File to = new File(tmpPath);
            file.renameTo(to);
            return to.delete();
        }

        return false;
    }

    public static String getRecordPath(String qid){
        String cachePath =  MainApplication.getInstance().getExternalCacheDir().getPath();
        // replaceAll changes every "/cache" match: ".../cache" becomes ".../files/record/", and
        // then qid and ".wav" are appended. The record directory is not created here.
        String rootPath = cachePath.replaceAll("/cache","/files/record/");

        return rootPath +qid+".wav";
    }

    /**
     * Returns an empty string when the platform gives no directory or throws.
     */
    public static String getExternalDir(String dirName) {
        String dir = "";

        try {
            File externalFilesDir = MainApplication.getInstance().getExternalFilesDir(dirName);
            if (externalFilesDir != null) {
                dir = externalFilesDir.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        File dirFile =new File(dir);
        if (!dirFile.exists()){
            dirFile.mkdirs();
        }
        return dir;
    }

    /**
     * Total size in bytes of the listenRes root and the apk directory.
     */
    public static long getCacheSize(){
        File listenResDir = new File(getListenResRoot());
        File apkDir = new File(getApkDir());
        long listenResSize = getDirSize(listenResDir);
        long apkSize = getDirSize(apkDir);
        long totalSize = 0;
        totalSize+=listenResSize;
        totalSize+=apkSize;
        return totalSize;
    }
    public static boolean clearCache(){
        File listenResDir = new File(getListenResRoot());
        File apkDir = new File(getApkDir());
        boolean cleared = deleteRecursively(listenResDir);
        // The compound & still runs the apk deletion after a failure but keeps the result false;
        // both root directories themselves are kept.
        cleared &= deleteRecursively(apkDir);

        return cleared;
    }
    /**
     * Adds up file lengths in bytes, descending into subdirectories. If the directory cannot be
     * listed, listFiles returns null, the loop throws and the exception is logged, so that
     * directory counts as 0.
     */
    public static long getDirSize(File file) {
        long size = 0;

        try {
            File flist[] = file.listFiles();
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getDirSize(flist[i]);
                } else {
                    size = size + flist[i].length();
                }
            }
        }catch (Exception err){
            err.printStackTrace();
        }
        return size;
    }

    //sd卡是否被挂载
    public static boolean isSdCardMounted(){
        String sdcardState = Environment.getExternalStorageState();
        if (sdcardState.equals(Environment.MEDIA_MOUNTED)){
            return true;
        }

        return false;
    }

    /**
     * The positive button has no listener, so it only dismisses the dialog, as does a touch
     * outside it.
     */
    public static void showSdCardDialog(Context context){
        AlertDialog alertDialog;
        alertDialog = new AlertDialog.Builder(context).setTitle("提示").setMessage(context.getResources().getString(R.string.sdcard_disable))
                .setPositiveButton("确定",null).create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    // ==================================================
    // 删除文件夹以及目录下的文件
    // ==================================================
    public static boolean deleteRecursively(File root)
    {
        // Works depth first: each subdirectory is emptied before it is removed, and the root
        // itself stays. The method returns false at the first delete that fails; a null listing
        // counts as success.
        File[] files = root.listFiles();

        if (files != null)
            for (File f : files)
            {
                if (f.isDirectory())
                {

                    // 判断是否成功，不成功则直接跳出
                    boolean bSuccess = deleteRecursively(f);

                    if (!bSuccess)
                    {

                        return false;
                    }

                    try {
                        boolean rs = StorageUtils.deleteFile(f);
                        if (!rs)
                        {
                            return false;
                        }
                    } catch (Exception e) {
                        // An exception during a delete is only logged, and the loop moves on to
                        // the next entry.
                        e.printStackTrace();

                    }

                } else
                {
                    if(f.exists())
                    {// 判断是否存在
                        try {
                            boolean dr = StorageUtils.deleteFile(f);
                            if (!dr)
                            {
                                return false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        return true;
    }
}
