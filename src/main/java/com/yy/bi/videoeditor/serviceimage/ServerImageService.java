package com.yy.bi.videoeditor.serviceimage;

import java.io.File;

/**
 * The image server's styling API: upload a photo, ask for a style, query the job by its token.
 */
public interface ServerImageService {

    String getMsgByCode(int code);

    String makeImageByServer(String imageUrl, String style);

    ServerImageQueryResponse.Data queryServerImageState(String token);

    String uploadImage(File source);
}
