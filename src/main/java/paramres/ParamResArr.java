package paramres;

/**
 * The "paramresarr" object of an effect filter (read and written with Gson): the video and picture
 * resources that an embed effect adds.
 */
public class ParamResArr {
    private ResourceList videoRes;
    private ResourceList picRes;

    public ResourceList getVideoRes() {
        return videoRes;
    }

    public void setVideoRes(ResourceList videoRes) {
        this.videoRes = videoRes;
    }

    public ResourceList getPicRes() {
        return picRes;
    }

    public void setPicRes(ResourceList picRes) {
        this.picRes = picRes;
    }
}
