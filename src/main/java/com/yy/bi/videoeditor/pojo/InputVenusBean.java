/*
 * Empty serializable type with no fields of its own.
 */
package com.yy.bi.videoeditor.pojo;

import java.io.Serializable;

public class InputVenusBean implements Serializable {
}
