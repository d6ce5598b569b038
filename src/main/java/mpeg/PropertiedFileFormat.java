/*
 * An AudioFileFormat that also carries a property map, copied when set and exposed both as that
 * copy and as a read-only view of it.
 */
package mpeg;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A file format with properties.
 */
public class PropertiedFileFormat extends AudioFileFormat {

  public Map properties;
  public Map unmodifiableProperties;

  public PropertiedFileFormat(AudioFileFormat.Type type, AudioFormat format,
                               int frameLength, int byteLength, Map properties) {
    // The base constructor takes byteLength before format, which is not the order of this
    // constructor's parameters.
    super(type, byteLength, format, frameLength);
    setProperties(properties);
  }

  public final void setProperties(Map properties){
    // A fresh copy means later changes to the caller's map don't show here, and a null map throws
    // in putAll.
    this.properties = new HashMap();
    this.properties.putAll(properties);
    this.unmodifiableProperties = Collections.unmodifiableMap(this.properties);
  }
}
