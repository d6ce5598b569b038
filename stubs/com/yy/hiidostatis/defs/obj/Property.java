package com.yy.hiidostatis.defs.obj;

/**
 * Stand-in for the statistics SDK's event property type (the app calls none of its members).
 */
public class Property {
}
