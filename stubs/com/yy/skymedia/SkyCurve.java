package com.yy.skymedia;

/** Stand-in for the SkyMedia SDK's parameter curve: values at times. */
public class SkyCurve {
    public double[] times = new double[0];
    public double[] values = new double[0];
}
