/*
 * Compresses byte arrays with Snappy through a native codec loaded once when the class
 * initialises. compress and compressBuffer first allocate the worst-case output size reported by
 * the codec, let it compress into that buffer, then copy only the bytes it wrote into an exactly
 * sized result.
 */
package com.wellato.snappy;

import java.io.IOException;

import app.snappy.SnappyNativeLoader;

public class SnappyCodec {
	public static SnappyNative nativeCodec;
    
    static {
        // Wrapping the failure in ExceptionInInitializerError makes class loading fail, so every
        // later use of this class throws NoClassDefFoundError instead of using a null codec.
        try {
        	nativeCodec = SnappyNativeLoader.getSnappy();
        } 
        catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }
	
    public static byte[] compress(byte[] input) throws IOException
    {
        // Compresses the whole array; a null input throws NullPointerException here.
        return compressBuffer(input, input.length);
    }
    
    public static int maxCompressedLength(int sourceLen)
    {
        return nativeCodec.maxCompressedLength(sourceLen);
    }
	
    public static byte[] compressBuffer(Object input, int byteSize) throws IOException
    {
    	// Sized to the worst case so the codec can never write past the end of the buffer.
    	byte[] dst = new byte[maxCompressedLength(byteSize)];
        // Reads byteSize bytes of input from offset 0, writes from offset 0 of dst, and returns
        // how many bytes it wrote.
        int compressLen = nativeCodec.rawCompress(input, 0, byteSize, dst, 0);
        // Trim the worst-case buffer down to the actual compressed size
        byte[] result = new byte[compressLen];
        System.arraycopy(dst, 0, result, 0, compressLen);
        
        return result;
    }
}
