/*
 * Declares three server calls: upload a file, submit a request of a given type with its input
 * config, and query a result by task id. Each call returns its own result type.
 */
package com.yy.bi.videoeditor.serverapi;

import com.yy.bi.videoeditor.pojo.InputBean;

import apiresult.QueryResponse;
import apiresult.SubmitResponse;
import apiresult.UploadResult;

import java.io.File;

import tv.athena.annotation.ProguardKeepClass;

@ProguardKeepClass
public interface ServerAPIService {
    UploadResult upload(File file);

    SubmitResponse requestApi(String type, InputBean.ServerInputCfg cfg);

    QueryResponse query(String taskId);
}
