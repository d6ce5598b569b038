/*
 * Wraps clearing a target directory and extracting a zip archive into it as a cold RxJava
 * Observable that emits one placeholder item on success. unzip only builds the Observable. The
 * file work runs on an IO thread once it is subscribed to, and extraction failures reach
 * subscribers through onError as UnZipException.
 */
package com.fenlatra.download;

import com.dralavo.commonutil.util.FileUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

/**
 * 资源解压器
 *
 */
public class ResourceUnzipper {

    /**
     * Nothing is deleted or unzipped until subscription; the work runs on the scheduler from
     * Schedulers.io().
     */
    public static Observable<?> unzip(String zipPath, String unzipDir, boolean clearDir) {
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                // With clearDir set, each entry of unzipDir whose path does not end in .nomedia is
                // deleted recursively. If unzipDir is a plain file, that file is deleted instead.
                // Any exception here is swallowed, so extraction still runs.
                if (clearDir) {//删除已有的文件
                    try {
                        File unzipParent = new File(unzipDir);
                        if (unzipParent.exists()) {
                            if (unzipParent.isDirectory()) {
                                File[] files = unzipParent.listFiles();
                                if (files != null) {
                                    for (File file : files) {
                                        String path = file.getAbsolutePath();
                                        if (!path.endsWith(".nomedia")) {
                                            FileUtil.deleteRecursively(file);
                                        }
                                    }
                                }
                            } else {
                                unzipParent.delete();
                            }
                        }
                    } catch (Exception ignore) {
                    }
                }
                try {
                    FileUtil.unzip(zipPath, unzipDir);
                } catch (Exception e) {
                    // Subscribers get an UnZipException whose tag holds this message and whose
                    // cause is the original error.
                    throw new UnZipException("Failed to unzip resources", e);
                }
                // The emitted Object carries no data; it only signals that extraction finished.
                emitter.onNext(new Object());
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io());
    }
}
