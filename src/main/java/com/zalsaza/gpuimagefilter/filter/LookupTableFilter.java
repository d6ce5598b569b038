/*
 * Applies an ElbeDex lookup-table filter, created in init under the current ElbeDex context, to
 * every media sample. Framebuffer reuse is switched on in the constructor, so the output texture
 * comes from setOutputTextures and the result is passed on by swapping texture ids. updateParams
 * sends only the table path and intensity that changed since the last call, using the fields below
 * as the last values sent.
 */
package com.zalsaza.gpuimagefilter.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.elbedex.ElbeDex;
import com.zalsaza.gpuimagefilter.param.BaseFilterParameter;
import com.zalsaza.gpuimagefilter.param.LookupTableFilterParameter;
import com.zalsaza.toolbox.gles.utils.GLTrace;
import com.zalsaza.toolbox.log.Logger;
import com.zalsaza.ymrmodel.YYMediaSample;

import java.util.Iterator;
import java.util.Map;

/**
 * Lookup-table filter backed by an ElbeDex filter; always runs with framebuffer reuse, so its
 * output texture and framebuffers come from outside through setOutputTextures and setCacheFBO.
 */
public class LookupTableFilter extends BaseFilter
{
    /**
     * Last intensity sent, kept at zero or above; it starts at 0, so an intensity of 0 is not sent
     * on the first update.
     */
    public float intensity = 0.0f;
    public String lookupPath = null;

    public LookupTableFilter(){
        super();
        // Turned on before init so the base class skips allocating its own texture and
        // framebuffers.
        setFrameBufferReuse(true);
    }

    /**
     * Frees the base GL state first and then the ElbeDex filter; resetting the id to -1 makes a
     * second call skip the ElbeDex destroy.
     */
    @Override
    public void destroy() {
        GLTrace.trace("destroy start");
        super.destroy();

        if(mFilterId != -1)
        {
            ElbeDex.destroyFilter(mOFContext,mFilterId);
            mFilterId = -1;
        }
        GLTrace.trace("destroy end");
        Logger.info("OFLookupTableFilter", "destroy");
    }

    @Override
    public void init(Context context, int outputWidth, int outputHeight, boolean isExtTexture,int ofContext){
        GLTrace.trace("init start");
        super.init(context, outputWidth, outputHeight, isExtTexture,ofContext);

        // Filter creation needs mOFContext, which super.init has just set.
        mFilterId = ElbeDex.createFilter(mOFContext, "LookUpTableFilter");
        GLTrace.trace("init end");
        Logger.info("OFLookupTableFilter", "init outputWidth=" + outputWidth + " outputHeight=" + outputHeight);
    }


    /**
     * Renders the input texture through the lookup table into mTexture at the output size, then
     * hands the result downstream and always reports the sample as handled.
     */
    @Override
    public boolean processMediaSample(YYMediaSample sample, Object callerToFilter) {
        //应用OrangeFilter滤镜
        ElbeDex.applyFilter(mOFContext, mFilterId, sample.mTextureId,GLES20.GL_TEXTURE_2D, mTexture.getTextureId(),GLES20.GL_TEXTURE_2D, 0,0, mOutputWidth, mOutputHeight, null);
        // With reuse, the ElbeDex output texture is handed to the sample by swapping ids
        // rather than by drawing again.
        if(mFBOReuse){
            // Without reuse, the base draw copies mTexture into framebuffer 0 instead.
            swapTexture(sample);
        }else{
            drawToFrameBuffer(sample);
        }

        deliverToDownStream(sample);
        return true;
    }

    //OrangeFilter滤镜的参数设置
    @Override
    public void updateParams() {
        // Needs mFilterInfo.parameters to be non-null, which setFilterInfo checks before calling
        // this.
        Iterator<Map.Entry<Integer, BaseFilterParameter>> iter = mFilterInfo.parameters.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry<Integer, BaseFilterParameter> entry = iter.next();
            // Every entry is cast to LookupTableFilterParameter, so a parameter of another type
            // throws ClassCastException.
            LookupTableFilterParameter param = (LookupTableFilterParameter)entry.getValue();
            // The table is loaded again only when the path changes; a null path keeps the current
            // table.
            if(param.mPathParam != null && !param.mPathParam.equals(lookupPath)){
                lookupPath = param.mPathParam;
                ElbeDex.setLookupTable(mOFContext,mFilterId,lookupPath);
                Logger.info("OFLookupTableFilter", "updateParams setLookupTable: " + lookupPath);
            }
            if(intensity != param.mIntensityParam){
                // Negative values are clamped to 0, and there is no upper clamp.
                intensity = param.mIntensityParam < 0 ? 0 : param.mIntensityParam;
                ElbeDex.OF_Paramf of_paramf = new ElbeDex.OF_Paramf();
                // Reads parameter 0 to get its minimum and maximum so intensity can be scaled to
                // that range.
                ElbeDex.getFilterParamfData(mOFContext, mFilterId, 0, of_paramf);
                //将强度映射到参数的取值范围
                float intensityToSet = of_paramf.minVal + intensity * (of_paramf.maxVal - of_paramf.minVal);
                // With minVal 0, maxVal 100 and intensity 0.5, the value sent is 0 + 0.5 × 100 =
                // 50.
                ElbeDex.setFilterParamf(mOFContext,mFilterId,0, intensityToSet);
                Logger.info("OFLookupTableFilter", "updateParams intensityParam: " + intensity);
            }
        }
    }


    @Override
    public String getFilterName()
    {
        return "OFLookupTableFilter";
    }

}
